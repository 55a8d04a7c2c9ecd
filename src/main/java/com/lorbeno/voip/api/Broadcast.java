package com.lorbeno.voip.api;

import java.io.Serializable;

/**
 * A bodiless "broadcast" notice received over IM: who sent it, to whom, and its text.
 */
public class Broadcast implements Serializable {
    private boolean sender;
    private String senderName;
    private String receiver;
    private String body;

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setBody(String body) {
        this.body = body;
    }

    String getBody() {
        return body;
    }
}
