/*
 * Supplies the Smack debugger for each IM connection: create returns an Android debugger bound to
 * that connection, which writes its traffic to the platform log.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.debugger.SmackDebuggerFactory;
import org.jivesoftware.smackx.debugger.android.AndroidDebugger;

/**
 * Writes the IM connection's traffic to the platform log.
 */
public class ChatLogFactory implements SmackDebuggerFactory {

    @Override
    public SmackDebugger create(XMPPConnection connection) {
        return new AndroidDebugger(connection);
    }
}
