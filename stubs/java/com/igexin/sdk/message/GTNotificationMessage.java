// Stand-in for the Getui push SDK (com.igexin.sdk): a notification message.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing sets title or content here, so both getters return null; the real SDK fills them
     * from the received notification.
     */
    private String title;
    private String content;

    public String getTitle() { return title; }

    public String getContent() { return content; }
}
