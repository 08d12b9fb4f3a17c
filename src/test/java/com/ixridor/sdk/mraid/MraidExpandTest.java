/*
 * Checks MRAID expand and close for an ad placed by PlacedAd. A one-part expand moves the ad's own
 * web view into an AdActivity, and close brings it back to its 320×50 slot. A two-part expand
 * loads a URL in a new AdWebView in that activity and leaves the ad in place. Listeners append
 * open, close, click and left to events so that tests can check their order. Helpers find the
 * activity's CloseImageButton and tell whether it shows its image.
 */
package com.ixridor.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.AdformBrowserActivity;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.resources.CloseImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdWebView.class)
public class MraidExpandTest {
    /**
     * Expand parameters with %s for useCustomClose, filled with "true" or "false" by each test.
     */
    private static final String EXPAND = "{\"width\":\"-1\",\"height\":\"-1\",\"useCustomClose\":\"%s\",\"isModal\":\"true\"}";
    private PlacedAd placed;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        placed = new PlacedAd();
        placed.ad.setStateListener(new AdStateListener() {
            @Override
            public void onAdOpen(AdInline adInline) {
                events.add("open");
            }

            @Override
            public void onAdClose(AdInline adInline) {
                events.add("close");
            }

            @Override
            public void onAdVisibilityChange(AdInline adInline, boolean visible) {
            }
        });
        placed.ad.setAdClickListener(new AdClickListener() {
            @Override
            public void onAdClick(AdInline adInline) {
                events.add("click");
            }

            @Override
            public void onAdLeftApplication(AdInline adInline) {
                events.add("left");
            }
        });
    }

    @After
    public void tearDown() {
        placed.stop();
    }

    @Test
    public void expandOpensTheAdFullScreenAndCloseBringsItBack() {
        placed.command("expand", String.format(EXPAND, "false"));
        // Starts the AdActivity the expand asked for and shows the given web view in it.
        ActivityController<AdActivity> expanded = placed.openExpanded(placed.webView);

        // The ad's container now sits in the activity's window and fills its height.
        assertSame(expanded.get().getWindow().getDecorView(), placed.container.getRootView());
        assertEquals(placed.container.getRootView().getHeight(), placed.container.getHeight());
        // The expanded state reports 320×470, and the default state after close reports 320×50.
        assertTrue(placed.lastScript(), placed.lastScript().contains("state:\"expanded\",size:{width:320,height:470}"));
        assertTrue(showsImage(closeButton(expanded)));
        assertEquals(List.of("open"), events);

        placed.command("close", "{}");

        assertTrue(expanded.get().isFinishing());
        // After close, the container's grandparent is the ad again, so it is back in its slot.
        assertSame(placed.ad, placed.container.getParent().getParent());
        assertEquals(50, placed.container.getHeight());
        assertTrue(placed.lastScript(), placed.lastScript().contains("state:\"default\",size:{width:320,height:50}"));
        assertEquals(List.of("open", "close"), events);
    }

    @Test
    public void twoPartExpandShowsTheUrlFullScreen() {
        String url = placed.server.getBaseUrl() + "/expanded";
        // The shadow's static last URL load is reset so the assertion below sees this expand's
        // page.
        ShadowAdWebView.lastUrlLoad = null;
        placed.command("expand", "{\"url\":\"" + url + "\",\"width\":\"-1\",\"height\":\"-1\",\"useCustomClose\":\"false\"}");

        AdWebView page = (AdWebView) ShadowAdWebView.lastUrlLoad;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // No activity starts until the new page has loaded.
        assertNull(shadowOf(placed.activity).peekNextStartedActivity());
        PlacedAd.loadPage(page, url);
        ActivityController<AdActivity> expanded = placed.openExpanded(page);

        assertSame(expanded.get().getWindow().getDecorView(), page.getRootView());
        assertTrue(page.isShown());
        // In a two-part expand the ad's own container stays in its slot.
        assertSame(placed.ad, placed.container.getParent().getParent());
        // Here the change event carries only the state, with no size.
        assertEquals("mraid.fireChangeEvent({state:\"expanded\"});", placed.lastScript());

        closeButton(expanded).performClick();
        // Time is advanced after the click so the close can finish.
        PlacedAd.idle(1100);

        assertTrue(expanded.get().isFinishing());
        // The page built for the expand is destroyed on close.
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertTrue(placed.lastScript(), placed.lastScript().contains("state:\"default\""));
        assertEquals(List.of("open", "close"), events);
    }

    @Test
    public void useCustomCloseHidesTheSdkCloseButton() {
        placed.command("expand", String.format(EXPAND, "true"));
        ActivityController<AdActivity> expanded = placed.openExpanded(placed.webView);
        CloseImageButton close = closeButton(expanded);
        // With custom close the button stays in the layout but shows no image.
        assertFalse(showsImage(close));

        // useCustomClose toggles the image of the button that is already showing.
        placed.command("useCustomClose", "{\"shouldUseCustomClose\":\"false\"}");
        assertTrue(showsImage(close));
        placed.command("useCustomClose", "{\"shouldUseCustomClose\":\"true\"}");
        assertFalse(showsImage(close));

        placed.command("close", "{}");
        assertTrue(expanded.get().isFinishing());
    }

    @Test
    public void expandedAdReportsClicksAndSetsTheOrientation() {
        AdformSDK.setOpenAdInInAppBrowser(true);
        placed.command("expand", String.format(EXPAND, "false"));
        ActivityController<AdActivity> expanded = placed.openExpanded(placed.webView);

        placed.command("open", "{\"url\":\"http://example.com/offer\"}");
        // Opens from an expanded ad start the browser from the AdActivity, not from the host
        // activity.
        assertEquals(AdformBrowserActivity.class.getName(), shadowOf(expanded.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("open", "click", "left"), events);

        placed.command("orientationProperties", "{\"allowOrientationChange\":\"false\",\"forceOrientation\":\"landscape\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, expanded.get().getRequestedOrientation());
        placed.command("orientationProperties", "{\"allowOrientationChange\":\"true\",\"forceOrientation\":\"none\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, expanded.get().getRequestedOrientation());
        // An unknown orientation leaves the orientation unspecified, sends an error and keeps the
        // activity open.
        placed.command("orientationProperties", "{\"allowOrientationChange\":\"false\",\"forceOrientation\":\"sideways\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, expanded.get().getRequestedOrientation());
        assertEquals("mraid.fireErrorEvent(\"Undefined orientation\",\"orientationProperties\");", placed.lastScript());
        assertFalse(expanded.get().isFinishing());
    }

    @Test
    public void anExpandedPageThatFailsToLoadGivesTheAdBack() {
        // The ad's loaded HTML without its html tags, used below as the page content the bridge
        // reports back.
        String html = shadowOf(placed.webView).getLastLoadDataWithBaseURL().data.replace("<html>", "").replace("</html>", "");
        placed.command("expand", String.format(EXPAND, "false"));
        // The activity is started by hand here because the expanded content never shows.
        ActivityController<AdActivity> expanded = Robolectric.buildActivity(AdActivity.class, placed.nextStarted()).setup();
        PlacedAd.idle(1000);
        // The page reports back what it was given, untouched: mraid.js did not load.
        PlacedAd.bridge(placed.webView).contentLoaded(html);
        PlacedAd.idle(1000);

        assertTrue(expanded.get().isFinishing());
        assertSame(placed.ad, placed.container.getParent().getParent());
        // Only close is reported, since the ad never opened.
        assertEquals(List.of("close"), events);
    }

    @Test
    public void aResizeWhileExpandingOrExpandedIsIgnored() {
        // A valid resize request, sent both while the expand is pending and after it has opened.
        String resize = "{\"width\":\"300\",\"height\":\"250\",\"offsetX\":\"0\",\"offsetY\":\"0\",\"customClosePosition\":\"top-right\",\"allowOffscreen\":\"false\"}";
        placed.command("expand", String.format(EXPAND, "false"));
        placed.command("resize", resize);
        ActivityController<AdActivity> expanded = placed.openExpanded(placed.webView);
        placed.command("resize", resize);

        // Neither resize closed the activity or shrank the container.
        assertFalse(expanded.get().isFinishing());
        assertSame(expanded.get().getWindow().getDecorView(), placed.container.getRootView());
        assertEquals(placed.container.getRootView().getHeight(), placed.container.getHeight());
    }

    private static boolean showsImage(CloseImageButton close) {
        // A hidden close button still has a BitmapDrawable, but its bitmap is null.
        return ((BitmapDrawable) close.getDrawable()).getBitmap() != null;
    }

    private static CloseImageButton closeButton(ActivityController<AdActivity> expanded) {
        return find(expanded.get().getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree that returns the first CloseImageButton in child order,
     * or null if none is found.
     */
    private static CloseImageButton find(View view) {
        if (view instanceof CloseImageButton) return (CloseImageButton) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            CloseImageButton found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
