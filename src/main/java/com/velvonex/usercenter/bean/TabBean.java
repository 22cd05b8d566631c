/*
 * Serializable data holder for one user-centre tab with getters only, so a list of tabs can travel
 * in intent extras.
 */
package com.velvonex.usercenter.bean;

import java.io.Serializable;

/**
 * One tab of the user centre, as the server sends it.
 */
public class TabBean implements Serializable {
    private String image_name;
    private String text;
    private String url;
    private String event;
    /**
     * FloatWindowManager compares this with the count stored under the event key; -1 marks the tab
     * whatever is stored.
     */
    private int tab_point;

    public String getImage_name() {
        return image_name;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getEvent() {
        return event;
    }

    public int getTab_point() {
        return tab_point;
    }

    @Override
    public String toString() {
        return "TabBean{" +
                "image_name='" + image_name + '\'' +
                ", text='" + text + '\'' +
                ", url='" + url + '\'' +
                ", event='" + event + '\'' +
                ", tab_point=" + tab_point +
                '}';
    }
}
