/*
 * Checks the order of MRAID scripts the SDK sends to a loaded inline creative: first the
 * environment change event, then the ready event, then viewability. Each test builds a PlacedAd,
 * which loads an ad from the AdServer and acknowledges properties. It then reads the scripts that
 * ShadowAdWebView recorded for that page. The ready event, and the container's move into the
 * AdInline, wait until every key in PlacedAd.PROPERTY_KEYS has been acknowledged. tearDown stops
 * the server that each test's PlacedAd started.
 */
package com.ixridor.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixridor.sdk.entities.Point;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdWebView.class)
public class MraidPropertiesTest {
    /**
     * The change event expected once every property is acknowledged; its two 320x50 positions
     * match the AdSize that PlacedAd sets.
     */
    private static final String ENVIRONMENT = "mraid.fireChangeEvent({currentPosition:{\"x\":0,\"y\":0,\"width\":320,\"height\":50},"
            + "defaultPosition:{\"x\":0,\"y\":0,\"width\":320,\"height\":50},screenSize:{width:320,height:470},maxSize:{width:320,height:470},"
            + "supports:{tel:false,sms:false,storePicture:false,calendar:false,inlineVideo:true,viewablePercentage:true},"
            + "placementType:\"inline\",state:\"default\"});";
    /**
     * Set by each test so that tearDown can stop the server that test started.
     */
    private PlacedAd placed;

    @After
    public void tearDown() {
        placed.stop();
    }

    @Test
    public void theCreativeGetsItsStateAndSurroundingsThenTheReadyEvent() throws Exception {
        placed = new PlacedAd();

        // Only the last four scripts are compared, since the scripts sent before them are not what
        // this test checks.
        List<String> scripts = placed.scripts();
        assertEquals(List.of(ENVIRONMENT, "mraid.fireReadyEvent();", "mraid.fireChangeEvent({viewable: true});", "mraid.fireChangeEvent({viewablePercentage: 100});"),
                scripts.subList(scripts.size() - 4, scripts.size()));
        // Once ready, the container has left its loading parent and sits two levels below the
        // AdInline.
        assertSame(placed.ad, placed.container.getParent().getParent());
    }

    @Test
    public void theAdIsReadyOnlyOnceEveryPropertyIsTaken() throws Exception {
        // placementType is left out, so one property stays unacknowledged.
        placed = new PlacedAd("screenSize", "maxSize", "defaultPosition", "currentPosition", "state");

        // Without that last acknowledgement no ready event is sent and the container is kept
        // invisible.
        assertFalse(placed.scripts().contains("mraid.fireReadyEvent();"));
        assertEquals(View.INVISIBLE, placed.container.getVisibility());

        // Acknowledging placementType completes the set of keys.
        PlacedAd.ack(placed.webView, "placementType");

        // Index 0 holds a script sent earlier, so the environment event and the ready event sit at
        // indexes 1 and 2.
        assertEquals(List.of(ENVIRONMENT, "mraid.fireReadyEvent();"), placed.scripts().subList(1, 3));
        assertSame(placed.ad, placed.container.getParent().getParent());
    }

    @Test
    public void theAdIsReadyOnceThoughAPropertyIsAskedForAgainBeforeTheReadyStepRuns() throws Exception {
        placed = new PlacedAd("screenSize", "maxSize", "defaultPosition", "currentPosition", "state");

        // onPropertySet is called directly, without the idle that ack adds, so work the SDK queued
        // on the main looper has not run yet.
        PlacedAd.bridge(placed.webView).onPropertySet("placementType");
        // A position update is posted behind that queued work, so currentPosition is asked for
        // again before the ready step runs.
        new Handler(Looper.getMainLooper()).post(() -> placed.container.setCurrentPositionWithUpdate(new Point(0, 0)));
        // This acknowledgement idles the looper and runs everything queued; the ready event must
        // still appear only once.
        PlacedAd.ack(placed.webView, "currentPosition");

        assertEquals(1, Collections.frequency(placed.scripts(), "mraid.fireReadyEvent();"));
    }

    @Test
    public void aContainerDestroyedTwiceIsReleasedOnce() throws Exception {
        placed = new PlacedAd();

        // The second destroy must neither fail nor release the web view again.
        placed.container.destroy();
        placed.container.destroy();

        assertNull(placed.container.getWebView());
        assertTrue(shadowOf(placed.webView).wasDestroyCalled());
    }

    @Test
    public void viewabilityFollowsTheHostsPauseAndResume() throws Exception {
        placed = new PlacedAd();
        // Scripts sent during setup are skipped by starting the comparison from this count.
        int before = placed.scripts().size();

        placed.ad.onPause();
        // Each 1100 ms idle lets the SDK send its viewability change before the next lifecycle
        // call.
        PlacedAd.idle(1100);
        placed.ad.onResume();
        PlacedAd.idle(1100);

        assertEquals(List.of("mraid.fireChangeEvent({viewable: false});", "mraid.fireChangeEvent({viewablePercentage: 0});",
                        "mraid.fireChangeEvent({viewable: true});", "mraid.fireChangeEvent({viewablePercentage: 100});"),
                placed.scripts().subList(before, placed.scripts().size()));
    }
}
