/*
 * Holds a list of ThreadInfo records for download information.
 */
package com.elretor.bookapp.entities;

import java.util.List;

/**
 * 下载相关信息
 */
public class DownLoadEntity {
    public List<ThreadInfo> lists;


}
