package com.lorbeno.voip.api;

/**
 * A plain text message (type 1); its body is the text itself.
 */
public class TextMessage extends CustomMessage {
    public TextMessage() {
        setType(1);
    }
}
