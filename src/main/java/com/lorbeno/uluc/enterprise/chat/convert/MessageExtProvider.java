/*
 * Parses the message-type extension by handing the parser to Smack's generic provider, which keeps
 * the element's name, namespace, attributes and children as a StandardExtensionElement.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the message-type element {@code <x xmlns='jabber:x:data' type='..'/>} with its attributes.
 */
public class MessageExtProvider extends ExtensionElementProvider<StandardExtensionElement> {

    @Override
    public StandardExtensionElement parse(XmlPullParser parser, int initialDepth) throws Exception {
        return StandardExtensionElementProvider.INSTANCE.parse(parser, initialDepth);
    }
}
