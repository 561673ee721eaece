package com.example.smack.files.provider;

import com.example.smack.files.element.SlotIQ;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Parses the &lt;slot&gt; answer (put and get URLs) into a SlotIQ.
 */
public class SlotIQProvider extends IQProvider<SlotIQ> {

    @Override
    public SlotIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        SlotIQ slotIQ = new SlotIQ();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if ("put".equals(parser.getName())) {
                    slotIQ.setPut(parser.nextText());
                } else if ("get".equals(parser.getName())) {
                    slotIQ.setGet(parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                return slotIQ;
            }
        }
    }
}
