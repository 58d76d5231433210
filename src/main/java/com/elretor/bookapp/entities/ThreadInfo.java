/*
 * Carries the state of one download as a plain serializable bean: the source URL, a start/end
 * range with a finished amount, a state code, the file name, and the thumbnail, publish time and
 * album details. Being Serializable lets it travel in Intent extras and Bundles. Nothing in the
 * class validates or relates the values; each setter stores what it gets.
 */
package com.elretor.bookapp.entities;

import java.io.Serializable;

/**
 * 下载线程信息（对应数据库表infos的一行）
 */
public class ThreadInfo implements Serializable {

    private int id;
    private String url;
    private long start;
    private long end;
    /**
     * finished is stored on its own; nothing here ties it to start or end, so a value past end is
     * kept as given.
     */
    private long finished;
    private String fileName;
    private int state;
    private String thumb;
    private String publishtime;
    private int albumId;
    private String albumImg;
    private String albumName;

    /**
     * Leaves every number 0 and every string null, for callers that fill the fields through
     * setters.
     */
    public ThreadInfo() {
    }

    /**
     * Takes all twelve fields in declaration order; several share a type, so swapping e.g. start
     * and end, or thumb and publishtime, still compiles.
     */
    public ThreadInfo(int id, String url, long start, long end, long finished, String fileName, int state,
                      String thumb, String publishtime, int albumId, String albumImg, String albumName) {
        this.id = id;
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
        this.fileName = fileName;
        this.state = state;
        this.thumb = thumb;
        this.publishtime = publishtime;
        this.albumId = albumId;
        this.albumImg = albumImg;
        this.albumName = albumName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    /**
     * The getter is spelled getFilename while the setter is setFileName; callers must use these
     * exact names.
     */
    public String getFilename() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumImg() {
        return albumImg;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    public String toString() {
        // Leaves out thumb, publishtime and albumImg, so log output shows only id, range,
        // progress, file, state and album id and name.
        return "ThreadInfo{id=" + id + ", url='" + url + "', start=" + start + ", end=" + end
                + ", finished=" + finished + ", fileName='" + fileName + "', state=" + state
                + ", albumId=" + albumId + ", albumName='" + albumName + "'}";
    }
}
