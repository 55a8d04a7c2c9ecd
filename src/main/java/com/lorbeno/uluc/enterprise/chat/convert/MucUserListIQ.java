/*
 * An IQ that also serves as an extension element, taking its element name and namespace from the
 * child element given at construction. It writes no child content of its own.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class MucUserListIQ extends IQ implements ExtensionElement {

    public MucUserListIQ(String childElementName, String childElementNamespace) {
        super(childElementName, childElementNamespace);
    }

    @Override
    public String getNamespace() {
        return getChildElementNamespace();
    }

    @Override
    public String getElementName() {
        return getChildElementName();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return xml;
    }
}
