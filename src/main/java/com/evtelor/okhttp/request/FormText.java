package com.evtelor.okhttp.request;

/**
 * One form field: a name and its (already encrypted) value.
 */
public class FormText {

    private String name;
    private String value;

    public FormText(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
