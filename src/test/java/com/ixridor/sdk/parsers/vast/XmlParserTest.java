/*
 * Feeds XML strings through XmlParser bound to VASTRoot and checks what lands in the VAST
 * entities. The first test covers element names, attributes, text, comments, CDATA, unknown
 * elements and unparsable numbers, plus a page with no VAST at all. The second reads the offsets
 * of progress tracking events and registers them with VASTTrackingController to check the keys it
 * builds from them.
 */
package com.ixridor.sdk.parsers.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixridor.sdk.controllers.VASTTrackingController;
import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents.VASTTracking.OffsetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    /**
     * Wraps the string as an input stream and parses it into a root, which is null when the
     * document holds no VAST, as the HTML case shows.
     */
    private static VASTRoot parse(String xml) throws Exception {
        return new XmlParser<VASTRoot>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(xml));
    }

    @Test
    public void elementsAttributesAndTextAreBound() throws Exception {
        // The root sits inside a Response wrapper and is spelled in lower case with an upper-case
        // VERSION attribute, and the asserts below still find it, so names match regardless of
        // case.
        VASTRoot root = parse("<?xml version=\"1.0\"?><Response><vast VERSION=\"2.0\" xmlns=\"http://www.iab.com/VAST\"><Ad><InLine>"
                + "<adtitle> Title &amp; more </adtitle><Error>e1</Error><!-- note --><Error><![CDATA[e2]]></Error>"
                + "<Unknown><Impression>inside an unknown element</Impression></Unknown>"
                + "<Impression id=\"i\">\n  <![CDATA[http://x/imp]]>\n</Impression>"
                + "<Creatives><Creative sequence=\"x\"><Linear skipoffset=\"10%\"><Duration>00:00:30</Duration></Linear></Creative>"
                + "<Creative><NonLinearAds><Tracking event=\"start\">n</Tracking></NonLinearAds></Creative></Creatives>"
                + "</InLine></Ad></vast></Response>");

        assertEquals("2.0", root.getVersion());
        VASTInLine inLine = root.getAds().get(0).getInLine();
        // Entities are decoded and the surrounding spaces trimmed.
        assertEquals("Title & more", inLine.getAdTitle());
        // The comment between the two Error elements is skipped and the CDATA body read as plain
        // text.
        assertEquals(Arrays.asList("e1", "e2"), inLine.getError());
        // Only one impression: the one nested in the unknown element is not bound.
        assertEquals(1, inLine.getImpression().size());
        assertEquals("http://x/imp", inLine.getImpression().get(0).getText());
        ArrayList<VASTCreatives.VASTCreative> creatives = inLine.getCreatives().getCreatives();
        // sequence="x" does not parse, so the field keeps its default of 0.
        assertEquals("an unparsable number is left out", 0, creatives.get(0).getSequence());
        // A 10% skip offset of a 30-second duration gives 3 seconds.
        assertEquals(3, creatives.get(0).getLinear().getSkipOffsetSeconds());
        assertNull(creatives.get(1).getLinear());
        assertNull("no VAST in an HTML page", parse("<html><body><p>VAST</p></body></html>"));
    }

    @Test
    public void trackingOffsetsAreRead() throws Exception {
        VASTTrackingEvents events = parse("<VAST><Ad><InLine><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"progress\" offset=\"25%\">p1</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:00:05.250\">p2</Tracking>"
                + "<Tracking event=\"progress\" offset=\"1:02:03\">p3</Tracking>"
                + "<Tracking event=\"progress\" offset=\"soon\">p4</Tracking>"
                + "<Tracking event=\"progress\">p5</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>")
                .getAds().get(0).getInLine().getCreatives().getCreatives().get(0).getLinear().getTrackingEvents();

        assertEquals(OffsetType.PERCENT, events.getEvents().get(0).identifyOffsetType());
        assertEquals(25, events.getEvents().get(0).getOffsetAsPercent());
        assertEquals(OffsetType.TIME, events.getEvents().get(1).identifyOffsetType());
        // 00:00:05.250 is 5 s and 250 ms, so 5250 ms.
        assertEquals(5250, events.getEvents().get(1).getOffsetAsTime());
        // 1:02:03, with a one-digit hour, is 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000, events.getEvents().get(2).getOffsetAsTime());
        // Text that is neither a percentage nor a time, and a missing offset, both leave the type
        // UNIDENTIFIED.
        assertEquals(OffsetType.UNIDENTIFIED, events.getEvents().get(3).identifyOffsetType());
        assertEquals(OffsetType.UNIDENTIFIED, events.getEvents().get(4).identifyOffsetType());

        VASTTrackingController tracking = new VASTTrackingController();
        tracking.registerTrackingEvents(events, "video");
        // Each key joins event, offset and a type number, 1 for percent, 0 for time and -1 for
        // unidentified with offset 0, under the name given at registration; the two unidentified
        // events share one key, so five events give four keys.
        assertEquals(new TreeSet<>(Arrays.asList("progress_25_1", "progress_5250_0", "progress_3723000_0", "progress_0_-1")),
                new TreeSet<>(tracking.getTrackingEvents().get("video").keySet()));
    }
}
