package com.example.smack.files.element;

import org.jivesoftware.smack.packet.IQ;

/**
 * Upload slot of the old HTTP upload protocol: the https URL to PUT the file to and the one to GET it from.
 */
public class SlotIQ extends IQ {

    public static final String NAMESPACE = "urn:xmpp:http:upload";

    private String put;
    private String get;

    public SlotIQ() {
        super("slot", NAMESPACE);
    }

    public String getPut() {
        return put;
    }

    public void setPut(String put) {
        this.put = put;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.optElement("put", put);
        xml.optElement("get", get);
        return xml;
    }
}
