/*
 * Minimal response shape holding only a status code and message.
 */
package com.elretor.bookapp.entities;

public class CommonEntity {

    public int code;
    public String msg;

}
