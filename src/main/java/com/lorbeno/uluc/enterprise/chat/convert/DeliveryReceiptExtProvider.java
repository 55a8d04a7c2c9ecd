/*
 * Parses a delivery receipt element into a Smack DeliveryReceipt that carries the element's id
 * attribute.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a delivery receipt {@code <received xmlns='urn:xmpp:receipts' id='..'/>}.
 */
public class DeliveryReceiptExtProvider extends ExtensionElementProvider<DeliveryReceipt> {

    @Override
    public DeliveryReceipt parse(XmlPullParser parser, int initialDepth) throws Exception {
        String id = parser.getAttributeValue("", "id");
        // Advances until the end tag at the starting depth, so any child content is skipped and
        // the parser is left on this element's closing tag.
        while (parser.getDepth() > initialDepth || parser.getEventType() != XmlPullParser.END_TAG) {
            parser.next();
        }
        return new DeliveryReceipt(id);
    }
}
