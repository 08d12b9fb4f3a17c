/*
 * Checks how VASTConfigController chooses a media file from parsed VAST for a 1280×720 screen, and
 * how its tracking controller sends the impression, event, click and error URLs that the inline ad
 * and its wrappers carry. Documents come from a local AdServer through VastWrapperControllerTest's
 * static fetch and follow helpers. Each check builds a fresh controller and calls pickItems before
 * reading any result. The connectivity shadow is switched to Wi-Fi partway through a test, so a
 * controller only sees the connection that was active when it was built and picked.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import adserver.Await;

@RunWith(RobolectricTestRunner.class)
public class VASTConfigControllerTest {
    /**
     * Every controller here is built on this context, so the Wi-Fi shadow set through its
     * connectivity service reaches the later picks.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so the documents and hits of one test don't
        // reach another.
        server = AdServer.start();
        // NetworkUtils keeps the first context it is given; this test's application is a new one
        Field instance = NetworkUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A null target sets the static field rather than an instance field.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a new controller and picks at once, so the pick reflects the connectivity
     * state and root contents at that moment; getMediaObjects and isMediaObjectValid are only read
     * after pickItems.
     */
    private VASTConfigController picked(VASTRoot root) {
        VASTConfigController controller = new VASTConfigController(context, new Dimen(1280, 720), root);
        controller.pickItems();
        return controller;
    }

    @Test
    public void mediaFileIsPickedForScreenAndConnection() {
        // fetch parses the inline document as served, with no wrapper merging.
        VASTRoot root = VastWrapperControllerTest.fetch(server.getBaseUrl() + "/vast/inline");

        // No active network has been set yet, and the assertion message treats that connection as
        // mobile, so the smallest file is expected.
        VASTMediaObject mobile = picked(root).getMediaObjects().get(0);
        assertEquals("the smallest file on a mobile connection", server.getBaseUrl() + "/media/small.mp4", mobile.getUrl());
        assertEquals(20000, mobile.getDurationInMillis());
        assertEquals(1, mobile.getSequence());
        assertEquals(server.getBaseUrl() + "/landing", mobile.getClickThrough());
        assertEquals(server.getBaseUrl() + "/track/skip", mobile.getSkipUrl());

        // Only controllers built after this see Wi-Fi, which is why root is picked again through a
        // new controller below.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("the file nearest the screen size on Wi-Fi", server.getBaseUrl() + "/media/large.mp4", picked(root).getMediaObjects().get(0).getUrl());

        // Empties the media file list of the first ad's first linear creative in place, so the
        // next pick over the same root finds nothing to play.
        root.getAds().get(0).getInLine().getCreatives().getCreatives().get(0).getLinear().getMediaFiles().getMediaFiles().clear();
        assertFalse("no playable file", picked(root).isMediaObjectValid());
        // An empty VASTRoot covers the case of no ads at all.
        assertFalse("no ad", picked(new VASTRoot()).isMediaObjectValid());
    }

    @Test
    public void aLinearCreativeAfterACompanionIsPicked() {
        String base = server.getBaseUrl();
        // The first creative holds only a companion with no Linear, so the picker has to look past
        // it to the second creative.
        server.serve("/companion-first", "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative sequence=\"1\"><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/png\">" + base + "/picture.png</StaticResource></Companion>"
                + "</CompanionAds></Creative><Creative sequence=\"2\"><Linear><Duration>00:00:20</Duration><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">" + base + "/media/small.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");

        VASTConfigController controller = picked(VastWrapperControllerTest.fetch(base + "/companion-first"));
        assertTrue(controller.isMediaObjectValid());
        assertEquals(base + "/media/small.mp4", controller.getMediaObjects().get(0).getUrl());
        // 2 is the sequence attribute of the creative that holds the Linear, not that of the first
        // creative.
        assertEquals(2, controller.getMediaObjects().get(0).getSequence());
    }

    @Test
    public void trackingUrlsAreSent() {
        // follow resolves wrapper 1 into the inline ad, so the merged root also carries wrapper1's
        // impression, start and click URLs.
        VASTRoot root = (VASTRoot) VastWrapperControllerTest.follow(server.getBaseUrl() + "/vast/wrapper/1");
        VASTConfigController controller = picked(root);
        final VASTTrackingController tracking = controller.getTrackingController();
        final String url = controller.getMediaObjects().get(0).getUrl();
        // Earlier hits, such as the VAST fetches, are counted so that only requests from the
        // tracking calls are compared.
        int hitsBefore = server.getHits().size();

        // the player's events, passed on as VideoInnerContainer passes them
        final VASTTrackingEventHelper events = new VASTTrackingEventHelper(new VASTTrackingEventHelper.EventListener() {
            @Override
            public void onEventSend(VASTTrackingEventHelper.Event event) {
                // Impressions go out together with the start event, as they would when playback
                // begins.
                if (event == VASTTrackingEventHelper.Event.START) tracking.fireImpressions();
                tracking.fireTrackingEvents(url, event.toString());
            }

            @Override
            public void onProgressEventSend(String event) {
                tracking.fireTrackingEvents(url, event);
            }
        });
        // Percent offsets of 25, 50 and 75 become quartile events; any other progress event, such
        // as the 5-second one, is passed on raw.
        VASTTrackingProgressEventHelper progress = new VASTTrackingProgressEventHelper(event -> {
            if (event.getType() == VASTTrackingProgressEventHelper.EventType.PERCENT && event.getVariable() == 25L) {
                events.sendEvent(VASTTrackingEventHelper.Event.FIRST_QUARTILE);
            } else if (event.getType() == VASTTrackingProgressEventHelper.EventType.PERCENT && event.getVariable() == 50L) {
                events.sendEvent(VASTTrackingEventHelper.Event.MIDPOINT);
            } else if (event.getType() == VASTTrackingProgressEventHelper.EventType.PERCENT && event.getVariable() == 75L) {
                events.sendEvent(VASTTrackingEventHelper.Event.THIRD_QUARTILE);
            } else {
                events.sendProgressEvent(event);
            }
        });
        // Registers url's tracking events with the progress helper, which handle needs in order to
        // know which offsets to report.
        progress.registerProgressEvents(tracking.getTrackingEvents(), url);

        // START and COMPLETE are each sent twice but expected once in the hits, while both PAUSE
        // events are expected; the second START at 8000 ms acts as a resume.
        events.sendEvent(VASTTrackingEventHelper.Event.START);
        // Steps 0 to 20000 ms in 1000 ms steps over a 20000 ms ad: 5000 reaches 25% and the
        // 5-second progress mark, 10000 reaches 50% and 15000 reaches 75%.
        for (long position = 0; position <= 20000; position += 1000) {
            progress.handle(position, 20000);
            if (position == 8000) {
                events.sendEvent(VASTTrackingEventHelper.Event.PAUSE);
                events.sendEvent(VASTTrackingEventHelper.Event.START);
                events.sendEvent(VASTTrackingEventHelper.Event.PAUSE);
            }
        }
        events.sendEvent(VASTTrackingEventHelper.Event.COMPLETE);
        events.sendEvent(VASTTrackingEventHelper.Event.COMPLETE);
        tracking.fireClickEvents(url);
        // The expected hit shows the given code carried in the error URL's query.
        tracking.fireErrors("405");

        List<String> expected = new ArrayList<>(Arrays.asList("/impression/video", "/impression/wrapper1", "/track/start", "/track/wrapper1/start",
                "/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/progress5s", "/track/pause", "/track/pause",
                "/track/complete", "/track/click", "/track/wrapper1/click", "/error?code=405"));
        // Tracking requests arrive asynchronously, so the test waits until at least as many new
        // hits as expected have come in.
        Await.until(() -> server.getHits().size() >= hitsBefore + expected.size());
        List<String> hits = new ArrayList<>(server.getHits().subList(hitsBefore, server.getHits().size()));
        // Both lists are sorted because the order in which requests arrive isn't fixed.
        Collections.sort(hits);
        Collections.sort(expected);
        assertEquals(expected, hits);
        // The tracking map for url still holds the progress entry under this key after it has
        // fired.
        assertTrue(tracking.getTrackingEvents().get(url).containsKey("progress_5000_0"));
    }
}
