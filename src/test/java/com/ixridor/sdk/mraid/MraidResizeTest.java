/*
 * Drives MRAID resize and close through PlacedAd and checks where the container and its close
 * region end up. RESIZE is filled with width, height, offsetX, close position and allowOffscreen,
 * then sent as the creative's resize command. A resized container moves to the activity's decor
 * view, and close returns it to the AdInline at 320x50. The refusal test checks both error events
 * and that the container did not move.
 */
package com.ixridor.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.resources.CloseImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdWebView.class)
public class MraidResizeTest {
    /**
     * offsetY is always 0, and every value is quoted, so the SDK receives each number as a string.
     */
    private static final String RESIZE = "{\"width\":\"%d\",\"height\":\"%d\",\"offsetX\":\"%d\",\"offsetY\":\"0\",\"customClosePosition\":\"%s\",\"allowOffscreen\":\"%s\"}";
    private PlacedAd placed;

    @Before
    public void setUp() throws Exception {
        placed = new PlacedAd();
    }

    @After
    public void tearDown() {
        placed.stop();
    }

    @Test
    public void resizeGrowsTheAdInPlaceAndCloseShrinksItBack() {
        placed.command("resize", String.format(RESIZE, 300, 250, 10, "top-right", "false"));

        assertSame(placed.activity.getWindow().getDecorView(), placed.container.getParent());
        // With offsetX 10, the 300-wide ad spans 10 to 310 and is 250 high.
        assertEquals(new Rect(10, 0, 310, 250), bounds(placed.container));
        assertTrue(placed.scripts().contains("mraid.fireChangeEvent({state:\"resized\"});"));
        // The top-right close region is 50x50 inside the 300-wide container, so it spans 250 to
        // 300 across and 0 to 50 down.
        assertEquals(new Rect(250, 0, 300, 50), bounds(closeRegion()));

        placed.command("close", "{}");

        assertSame(placed.ad, placed.container.getParent().getParent());
        assertEquals(new Rect(0, 0, 320, 50), bounds(placed.container));
        assertTrue(placed.lastScript(), placed.lastScript().contains("state:\"default\""));
    }

    @Test
    public void aTapOnACentredCloseRegionShrinksTheAdBack() {
        placed.command("resize", String.format(RESIZE, 300, 250, 0, "center", "false"));
        // Centred in 300x250: the middle is (150, 125), so the 50x50 region spans 125 to 175
        // across and 100 to 150 down.
        assertEquals(new Rect(125, 100, 175, 150), bounds(closeRegion()));

        closeRegion().performClick();
        // The idle lets the close that the click set off finish before the checks.
        PlacedAd.idle(1100);

        assertSame(placed.ad, placed.container.getParent().getParent());
        assertTrue(placed.lastScript(), placed.lastScript().contains("state:\"default\""));
    }

    @Test
    public void aResizeThatDoesNotFitIsRefused() {
        // A width of 900 is wider than the 320-wide screen, so the resize is refused.
        placed.command("resize", String.format(RESIZE, 900, 250, 0, "top-right", "false"));
        assertEquals("mraid.fireErrorEvent(\"resizeProperties specified ad size is bigger than screen size\",\"resize\");", placed.lastScript());

        // With offset 100 the ad spans 100 to 400, so its top-right close region would sit at 350
        // to 400, beyond the 320-wide screen, even though offscreen ads are allowed.
        placed.command("resize", String.format(RESIZE, 300, 250, 100, "top-right", "true"));
        assertEquals("mraid.fireErrorEvent(\"close region is not visible within the max allowed size\",\"resize\");", placed.lastScript());

        // Neither refused resize moved the container out of the AdInline or changed its 320x50
        // bounds.
        assertSame(placed.ad, placed.container.getParent().getParent());
        assertEquals(new Rect(0, 0, 320, 50), bounds(placed.container));
    }

    /**
     * Returns the first CloseImageButton child of the container and fails the test when there is
     * none.
     */
    private CloseImageButton closeRegion() {
        for (int i = 0; i < placed.container.getChildCount(); i++) {
            if (placed.container.getChildAt(i) instanceof CloseImageButton) return (CloseImageButton) placed.container.getChildAt(i);
        }
        throw new AssertionError("no close region");
    }

    /**
     * Left, top, right and bottom are in the coordinates of the view's parent.
     */
    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
