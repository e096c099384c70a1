// Stand-in for the Umeng push SDK: one pushed message, as the push service would hand it over.
package com.umeng.message.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UMessage implements Serializable {
    public String msg_id;
    public String message_id;
    public String task_id;
    public String display_type;
    public String alias;
    public String ticker;
    public String title;
    public String text;
    public String after_open;
    public String custom;
    public String url;
    public String sound;
    public String img;
    public String icon;
    public String activity;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
}
