/*
 * Plain record of a music item: id, name, url and image URL.
 */
package com.elretor.bookapp.entities;

public class MusicEntity {
    public int id;
    public String name;
    public String url;
    public String imageUrl;
}
