/*
 * Plain data holder for one favorite record: a nullable Long id, a video id, a type, title,
 * picture URL, total time, add date, play count and video type. It has a getter and setter for
 * each field and no checks on any value.
 */
package com.evtelor.favorite.db;

public class Favorite {

    /**
     * Boxed Long, so a record can exist with no id yet. FavoriteDBManager sorts rows by this
     * value.
     */
    private Long id;
    /**
     * FavoriteDBManager looks rows up and removes duplicates by this value. As a primitive int it
     * is 0 until set when the no-argument constructor is used.
     */
    private int video_id;
    private int type;
    private String title;
    private String pic_url;
    private Long total_time;
    private Long add_date;
    /**
     * Boxed, so it stays null rather than 0 until set. The same holds for total_time, add_date and
     * video_type.
     */
    private Integer played_count;
    private Integer video_type;

    public Favorite() {
    }

    /**
     * Builds a record that carries only its id. Every other field keeps its default: null for
     * boxed and String fields, 0 for video_id and type.
     */
    public Favorite(Long id) {
        this.id = id;
    }

    public Favorite(Long id, int video_id, int type, String title, String pic_url, Long total_time, Long add_date, Integer played_count, Integer video_type) {
        this.id = id;
        this.video_id = video_id;
        this.type = type;
        this.title = title;
        this.pic_url = pic_url;
        this.total_time = total_time;
        this.add_date = add_date;
        this.played_count = played_count;
        this.video_type = video_type;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVideo_id() {
        return this.video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic_url() {
        return this.pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public Long getTotal_time() {
        return this.total_time;
    }

    public void setTotal_time(Long total_time) {
        this.total_time = total_time;
    }

    public Long getAdd_date() {
        return this.add_date;
    }

    public void setAdd_date(Long add_date) {
        this.add_date = add_date;
    }

    public Integer getPlayed_count() {
        return this.played_count;
    }

    public void setPlayed_count(Integer played_count) {
        this.played_count = played_count;
    }

    public Integer getVideo_type() {
        return this.video_type;
    }

    public void setVideo_type(Integer video_type) {
        this.video_type = video_type;
    }

}
