/*
 * Parses an IQ that lists group chat members into a MucUserListIQ. parse creates the IQ for a
 * query element in the muc#user namespace and attaches one extension per member. parseMucUserList
 * walks the XML from the current depth, turns each item tag that has a jid into an item element
 * carrying userId and role, and returns when the parser closes the element it started in.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MucUserListExtProvider extends IQProvider<MucUserListIQ>{
    /**
     * One shared instance is enough because the provider keeps no state.
     */
    public static final MucUserListExtProvider INSTANCE = new MucUserListExtProvider();

    @Override
    public MucUserListIQ parse(XmlPullParser parser, int initialDepth)
            throws Exception {
        MucUserListIQ userListIQ = new MucUserListIQ("query","http://jabber.org/protocol/muc#user");
        userListIQ.addExtensions(parseMucUserList(parser));
        return userListIQ;
    }

    private static Collection<ExtensionElement> parseMucUserList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The depth on entry marks the element being parsed. The END_TAG at that same depth ends
        // the loop, while deeper end tags are passed over.
        int initialDepth = parser.getDepth();
        Collection<ExtensionElement> extensionElements = new ArrayList<>();
        while (true) {
            int event = parser.next();
            switch (event) {
                case XmlPullParser.START_TAG:
                    switch (parser.getName()){
                        case "item":

                            String jid = parser.getAttributeValue("", "jid");
                            // Items without a jid are dropped. This break leaves only the inner
                            // switch.
                            if(TextUtils.isEmpty(jid)){
                                break;
                            }

                            // The longer suffix is removed first: "1001_uc@ul/call" becomes
                            // "1001", whereas removing "_uc@ul" first would leave "1001/call".
                            jid = jid.replace("_uc@ul/call","");
                            jid = jid.replace("_uc@ul","");
                            // role is null when the attribute is missing.
                            String role = parser.getAttributeValue("", "role");

                            // Each member comes out as an item in the muc#item namespace, with the
                            // stripped jid as userId.
                            StandardExtensionElement.Builder builder =
                                    StandardExtensionElement.builder("item","http://jabber.org/protocol/muc#item");
                            builder.addAttribute("userId",jid);
                            builder.addAttribute("role",role);
                            extensionElements.add(builder.build());

                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == initialDepth) {
                        return extensionElements;
                    }
                    break;
            }
        }
    }
}
