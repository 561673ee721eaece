package com.example.smack.files.element;

import org.jivesoftware.smack.packet.IQ;

/**
 * Slot request of the old HTTP upload protocol (urn:xmpp:http:upload): file name and size.
 */
public class SlotRequestIQ extends IQ {

    private final String fileName;
    private final long fileSize;

    public SlotRequestIQ(String fileName, long fileSize) {
        super("request", SlotIQ.NAMESPACE);
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.element("filename", fileName);
        xml.element("size", String.valueOf(fileSize));
        return xml;
    }
}
