/*
 * Bean holder for one notification text, made of an id, a title and a body, with no checks, so
 * each field is null until it is set; LocalPushData maps string keys to these.
 */
package com.minovex.push.local.data.db;

/**
 * One content a local push can show: its id, title and text.
 */
public class NotificationContentEntity {
    private String contentId;
    private String title;
    private String content;

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
