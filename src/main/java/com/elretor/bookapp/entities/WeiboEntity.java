/*
 * Weibo user fields: display name, profile image URL and id string.
 */
package com.elretor.bookapp.entities;

public class WeiboEntity {
    public String name;
    public String profile_image_url;
    public String idstr;

}
