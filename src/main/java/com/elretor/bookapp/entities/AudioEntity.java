/*
 * Audio list response: code, msg, and a result holding isvip and AudioInfo items.
 */
package com.elretor.bookapp.entities;

import java.util.List;

public class AudioEntity {

    public int code;
    public String msg;
    public Result result;

    public class Result {
        public int isvip;

        public List<AudioInfo> list;

    }




}
