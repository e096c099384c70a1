/*
 * Plain holder for one UMENG_MSG row. UMengMsgDao fills it through the setters when reading a
 * cursor and reads it through the getters when binding an insert or update. The fields run in the
 * same order as the table's columns, 0 to 19. Every field is a boxed or reference type, so a NULL
 * column reads back as null rather than 0.
 */
package com.evtelor.notification.db;

/**
 * One pushed message as stored. extra holds the message's extra map as a JSON string; received_time
 * is in seconds; user_action is one of NotificationUtil's USER_ACTION values.
 */
public class UMengMsg {

    /**
     * Row key, null until the entity is inserted; UMengMsgDao's updateKeyAfterInsert then writes
     * the new row id here. A null id binds as NULL, which lets SQLite choose the key.
     */
    private Long id;
    private String msg_id;
    private String message_id;
    private String task_id;
    private String display_type;
    private String alias;
    private String ticker;
    private String title;
    private String text;
    private String after_open;
    private String custom;
    private String url;
    private String sound;
    private String img;
    private String icon;
    private String activity;
    private String extra;
    /**
     * Stored as an INTEGER column; nothing in the entity or its DAO converts or checks its unit.
     */
    private Long send_time;
    private Long received_time;
    private String user_action;

    /**
     * readEntity in UMengMsgDao uses this no-argument constructor and then fills each field from
     * the cursor.
     */
    public UMengMsg() {
    }

    public Long getId() {
        return id;
    }

    /**
     * After an insert this receives the primitive row id, boxed. Setting it back to null makes the
     * next insert bind the key as NULL.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAfter_open() {
        return after_open;
    }

    public void setAfter_open(String after_open) {
        this.after_open = after_open;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long getSend_time() {
        return send_time;
    }

    public void setSend_time(Long send_time) {
        this.send_time = send_time;
    }

    public Long getReceived_time() {
        return received_time;
    }

    public void setReceived_time(Long received_time) {
        this.received_time = received_time;
    }

    public String getUser_action() {
        return user_action;
    }

    public void setUser_action(String user_action) {
        this.user_action = user_action;
    }
}
