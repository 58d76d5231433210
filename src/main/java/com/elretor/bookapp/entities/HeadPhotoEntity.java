/*
 * Response carrying code, msg and a head string in its result.
 */
package com.elretor.bookapp.entities;

public class HeadPhotoEntity {

    public int code;
    public String msg;
    public Result result;

    public class Result {
        public String head;
    }
}
