/*
 * Robolectric tests for the AdInline banner, each against a local AdServer whose contract bodies
 * and hit paths the assertions inspect. The place helper gives the banner a fresh root layout and
 * a listener, then resumes and loads it, and the listener's load results collect in events. The
 * tests cover request contents, impressions, refresh timing, pausing and destroying, retry after
 * failures, fallback tags, dp sizing and viewability. Viewability is checked through the MRAID
 * calls evaluated in the creative's web view and through the state listener.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdInlineTest {
    private AdServer server;
    private Activity activity;
    /**
     * Load results in order: "loaded" for a success, "failed: " plus the message for a failure.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An app's code places the banner: size first, then into its layout, then listener and load.
     */
    private AdInline place(AdInline ad, int masterTag, AdSize size) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ad.setMasterTagId(masterTag);
        ad.setAdSize(size);
        root.addView(ad);
        ad.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFail(AdInline adInline, String message) {
                events.add("failed: " + message);
            }
        });
        // The banner is resumed before loadAd, as an app would do.
        ad.onResume();
        ad.loadAd();
        return ad;
    }

    private int contracts() {
        return server.getContractBodies().size();
    }

    @Test
    public void bannerLoadsShowsCountsItsImpressionAndRefreshesUntilPausedOrDestroyed() {
        server.setRefreshInterval(5);
        AdInline ad = new AdInline(activity);
        // The keyword and the key-value must both appear in the first contract body, together with
        // the master tag, the size and type inline.
        ad.addKeyword("news");
        ad.addKeyValue("section", "sport");
        place(ad, 1001, new AdSize(320, 50));

        // Creative.loading returns the web view while its page is still loading, so its HTML can
        // be checked before Creative.load finishes it.
        AdWebView first = Creative.loading(ad);
        String request = server.getContractBodies().get(0);
        assertTrue(request, request.contains("\"master_tag_id\":1001") && request.contains("\"320x50\"")
                && request.contains("news") && request.contains("sport") && request.contains("\"type\":\"inline\""));
        assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Ad 1001 320x50"));
        Creative.load(first);
        // Once shown, the web view is nested three levels below the banner, and only then is
        // "loaded" reported.
        Creative.until(() -> first.getParent().getParent().getParent() == ad);
        assertEquals(List.of("loaded"), events);
        Creative.until(() -> server.getHits().contains("/impression/1001"));
        assertEquals(View.VISIBLE, ad.getVisibility());
        // With no qualifiers, the test screen is at baseline density, so 50 dp come out as 50 px.
        assertEquals(50, ad.getLayoutParams().height);

        // At 4 s into a 5-s refresh interval there is still one contract; the second one follows,
        // and it brings a new web view and a second "loaded".
        Creative.idle(4000);
        assertEquals(1, contracts());
        Creative.until(() -> contracts() == 2);
        AdWebView second = Creative.show(ad);
        assertNotSame(first, second);
        assertEquals(List.of("loaded", "loaded"), events);

        // A paused banner makes no request for 20 s; resuming it gives the third contract.
        ad.onPause();
        Creative.idle(20000);
        assertEquals(2, contracts());
        ad.onResume();
        Creative.until(() -> contracts() == 3);

        // After destroy, no contract follows even 20 s later.
        ad.destroy();
        Creative.idle(20000);
        assertEquals(3, contracts());
    }

    @Test
    public void anEmptyAnswerFailsAndIsAskedAgainAfterThirtySeconds() {
        // A no-fill tag gets an HTTP 204, which is reported with this exact message. The retry
        // comes only after 30 s: at 29 s there is still one contract, and then a second failure
        // arrives with the second contract.
        server.setNoFill(1002);
        place(new AdInline(activity), 1002, new AdSize(320, 50));
        Creative.until(() -> !events.isEmpty());
        assertEquals(List.of("failed: SERVER error. Empty response (HTTP 204)"), events);
        Creative.idle(29000);
        assertEquals(1, contracts());
        Creative.until(() -> events.size() == 2);
        assertEquals(2, contracts());
    }

    @Test
    public void aWrapperWhoseAdCannotBeFetchedFailsAndIsAskedAgainAfterThirtySeconds() {
        // The wrapper's ad-tag URI cannot be fetched, so loading fails with some message, and the
        // same 30-s retry follows.
        server.serveTag(1006, "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[http://127.0.0.1:1/vast]]>"
                + "</VASTAdTagURI></Wrapper></Ad></VAST>");
        place(new AdInline(activity), 1006, new AdSize(320, 50));
        Creative.until(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("failed: "));
        Creative.idle(29000);
        assertEquals(1, contracts());
        Creative.until(() -> contracts() == 2);
    }

    @Test
    public void aVideoAnswerWithoutAnAdTriesTheFallbackTagOnce() {
        // An empty VAST with a fallback set triggers a second contract for 2002, whose creative
        // loads, and no event is reported yet.
        server.serveTag(1003, "<VAST version=\"3.0\"></VAST>");
        AdInline ad = new AdInline(activity);
        ad.setFallbackMasterTagId(2002);
        place(ad, 1003, new AdSize(320, 50));
        AdWebView web = Creative.loading(ad);
        assertTrue(server.getContractBodies().get(1).contains("\"master_tag_id\":2002"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad 2002"));
        assertTrue(events.isEmpty());

        // When the fallback is empty too, the failure is reported and no third tag is tried: two
        // contracts from each placement make 4 in all.
        server.serveTag(2002, "<VAST version=\"3.0\"></VAST>");
        AdInline second = new AdInline(activity);
        second.setFallbackMasterTagId(2002);
        place(second, 1003, new AdSize(320, 50));
        Creative.until(() -> !events.isEmpty());
        assertEquals(List.of("failed: Failed to find a valid media object to load!"), events);
        assertEquals(4, contracts());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void sizesAreInDpAndTheContractsSizeWinsOverAFixedSizeButNotOverASmartSize() {
        AdInline fixed = place(new AdInline(activity), 1001, new AdSize(300, 250));
        // xhdpi has 2 px per dp, so 300x250 dp become 600x500 px.
        assertEquals(600, fixed.getLayoutParams().width);
        assertEquals(500, fixed.getLayoutParams().height);

        // This contract sends its own 320x100 size, which replaces the requested 300x250: 640x200
        // px.
        server.serveTag(1004, "{\"type\":\"banner\",\"ad\":{\"id\":\"1004\",\"refreshInterval\":0,\"tagData\":{\"src\":\"<div>Ad</div>\"},"
                + "\"bannerSize\":{\"width\":320,\"height\":100}}}");
        AdInline contract = place(new AdInline(activity), 1004, new AdSize(300, 250));
        Creative.show(contract);
        Creative.idle(1000);
        assertEquals(640, contract.getWidth());
        assertEquals(200, contract.getHeight());

        // A smart size asks for no size and takes the parent's width inside its padding.
        AdInline smart = place(new AdInline(activity), 1004, new SmartAdSize());
        ((View) smart.getParent()).setPadding(20, 0, 20, 0);
        // A 360-dp screen is 720 px wide; the smart banner takes it minus 20 + 20 px of padding,
        // so 680 px, and 100 px tall. Its ad size then reads 340x50 dp.
        Creative.show(smart);
        Creative.idle(1000);
        assertEquals(680, smart.getWidth());
        assertEquals(100, smart.getHeight());
        assertEquals("340x50", smart.getAdSize().getWidth() + "x" + smart.getAdSize().getHeight());
        List<String> requests = new ArrayList<>(server.getContractBodies());
        // Of the requests for tag 1004, the fixed-size one carries creative_dimensions and the
        // smart one does not.
        requests.removeIf(body -> !body.contains("\"master_tag_id\":1004"));
        assertTrue(requests.get(0).contains("creative_dimensions"));
        assertFalse(requests.get(1).contains("creative_dimensions"));
    }

    @Test
    public void aContractWithoutRefreshStopsRefreshingAndOneWithoutAnIntervalRefreshesAfterThirtySeconds() {
        // The default contract for 1001 has no refresh, so neither pause and resume nor a minute's
        // wait brings a second request.
        AdInline still = place(new AdInline(activity), 1001, new AdSize(320, 50));
        Creative.show(still);
        still.onPause();
        still.onResume();
        Creative.idle(60000);
        assertEquals(1, contracts());

        // This contract has refresh but no interval, so it refreshes after 30 s: there are still
        // two contracts at 29 s, and then a third.
        server.serveTag(1005, "{\"type\":\"banner\",\"ad\":{\"id\":\"1005\",\"tagData\":{\"src\":\"<div>Ad</div>\"}}}");
        place(new AdInline(activity), 1005, new AdSize(320, 50));
        Creative.until(() -> contracts() == 2);
        Creative.idle(29000);
        assertEquals(2, contracts());
        Creative.until(() -> contracts() == 3);
    }

    /**
     * Scrolls and tells the scroll listeners, as the next drawn frame would: Robolectric draws none.
     */
    private static void scrollTo(ScrollView scroll, int y) {
        // ViewTreeObserver.dispatchOnScrollChanged is hidden, so reflection calls it to give the
        // banner the scroll notice it would get on the next frame; any reflective failure fails
        // the test.
        scroll.scrollTo(0, y);
        try {
            java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            dispatch.setAccessible(true);
            dispatch.invoke(scroll.getViewTreeObserver());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Gives the banner time to measure itself again and report to the creative.
        Creative.idle(500);
    }

    @Test
    public void viewabilityReachesTheCreativeAndTheStateListenerAsTheBannerScrollsAndPauses() {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        activity.setContentView(scroll);
        // A 300-px spacer above the 50-px banner and a 1000-px spacer below it give the scroll
        // view room to move the banner off the top.
        column.addView(new View(activity), new LinearLayout.LayoutParams(320, 300));
        AdInline ad = new AdInline(activity);
        ad.setMasterTagId(1001);
        ad.setAdSize(new AdSize(320, 50));
        column.addView(ad);
        column.addView(new View(activity), new LinearLayout.LayoutParams(320, 1000));
        final List<Boolean> visible = new ArrayList<>();
        ad.setStateListener(new AdStateListener() {
            @Override
            public void onAdOpen(AdInline adInline) {
            }

            @Override
            public void onAdClose(AdInline adInline) {
            }

            @Override
            public void onAdVisibilityChange(AdInline adInline, boolean isVisible) {
                visible.add(isVisible);
            }
        });
        ad.onResume();
        // The banner finds its scrolling parents shortly after it resumes.
        Creative.idle(500);
        ad.loadAd();
        AdWebView web = Creative.show(ad);
        Creative.idle(500);
        assertEquals(List.of(true), visible);
        assertEquals("mraid.fireChangeEvent({viewablePercentage: 100});", shadowOf(web).getLastEvaluatedJavascript());

        // Half of it above the top edge still counts as visible; one pixel more does not.
        scrollTo(scroll, 325);
        // At a scroll of 325, the banner's top is at 300 - 325 = -25: half of its 50 px is hidden,
        // giving 50% and still counting as visible.
        assertEquals("mraid.fireChangeEvent({viewablePercentage: 50});", shadowOf(web).getLastEvaluatedJavascript());
        // At 326, 26 px are hidden, which is more than half, so the last call becomes viewable
        // false.
        scrollTo(scroll, 326);
        assertEquals("mraid.fireChangeEvent({viewable: false});", shadowOf(web).getLastEvaluatedJavascript());
        // At 400, the banner is wholly above the top, so 0% is reported.
        scrollTo(scroll, 400);
        assertEquals("mraid.fireChangeEvent({viewablePercentage: 0});", shadowOf(web).getLastEvaluatedJavascript());
        scrollTo(scroll, 0);
        assertEquals("mraid.fireChangeEvent({viewable: true});", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(List.of(true, false, true), visible);

        // A paused banner is not viewable wherever it is.
        ad.onPause();
        Creative.idle(500);
        assertEquals("mraid.fireChangeEvent({viewablePercentage: 0});", shadowOf(web).getLastEvaluatedJavascript());
        ad.onResume();
        Creative.idle(500);
        assertEquals("mraid.fireChangeEvent({viewablePercentage: 100});", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(List.of(true, false, true, false, true), visible);
    }

    @Test
    public void aBannerThatIsAScrollViewsOwnChildIsClippedByIt() {
        // The ScrollView is only 20 px tall and the banner is 50 px, so 20 / 50 = 40% of the
        // banner is shown.
        FrameLayout root = new FrameLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        root.addView(scroll, new FrameLayout.LayoutParams(320, 20));
        activity.setContentView(root);
        AdInline ad = new AdInline(activity);
        ad.setMasterTagId(1001);
        ad.setAdSize(new AdSize(320, 50));
        scroll.addView(ad);
        ad.onResume();
        Creative.idle(500);
        ad.loadAd();
        AdWebView web = Creative.show(ad);
        Creative.idle(500);
        assertEquals("mraid.fireChangeEvent({viewablePercentage: 40});", shadowOf(web).getLastEvaluatedJavascript());
    }
}
