/*
 * Robolectric tests of the issue reader with the fake AdServer serving the SDK. The first issue is
 * opened by tapping the first cover in the archive grid, which starts SpreadActivity; the test
 * then pages through its ViewPager. Paging creates each page's fragment, and ad pages send one
 * contract request each, whose body carries the master tag and key/value targeting checked here.
 * An ad that gets no fill makes its page leave the pager, so the page count shrinks from six to
 * five. The pages and current helpers share the rule that the visible fragment is the one with its
 * user-visible hint set.
 */
package com.velrotor.reader;

import static com.ixridor.sdk.pub.views.Creative.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.pub.views.AdInlinePager;
import com.velrotor.reader.adform.AdformInterstitialDetailFragment;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.fragments.SpreadFragment;

import adserver.AdServer;
import adserver.Screen;
import com.ixridor.sdk.pub.views.Creative;
import host.AppHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The issue's three spreads; the first number is the left page and the second the right, with
     * -1 for a missing side, as in FRONT.
     */
    private static final Spread FRONT = new Spread(-1, 1, false), MIDDLE = new Spread(2, 3, false), BACK = new Spread(4, -1, false);

    @Test
    public void readerShowsTheIssueWithAnAdAfterTheConfiguredPagesTargetedByPageAndIssue() throws Exception {
        // Requests the SDK makes go to this server, which keeps each contract body it receives.
        AdServer server = AdServer.start().useForSdk();
        SpreadActivity reader = openFirstIssue();
        ViewPager pager = reader.findViewById(R.id.spread_pager);

        // Every spread is followed by an ad page with the same page numbers.
        assertEquals(Arrays.asList(FRONT, ad(FRONT), MIDDLE, ad(MIDDLE), BACK, ad(BACK)), pages(reader, pager));
        // One contract request per ad page; they arrive asynchronously, so the test waits for all
        // three.
        until(() -> server.getContractBodies().size() == 3);
        List<String> tags = new ArrayList<>();
        for (String body : server.getContractBodies()) {
            Matcher tag = Pattern.compile("\"master_tag_id\":(\\d+)").matcher(body);
            assertTrue(tag.find());
            tags.add(tag.group(1));
            // Every request targets by the catalog's prefix and folder, by the publication date
            // turned from 2025-06-09 into 09-06-2025, by platform and device type, and by today's
            // date in that same form.
            for (String keyValue : new String[]{"prefix\",\"value\":\"velrotor", "folder\",\"value\":\"20250609",
                    "publication_date\",\"value\":\"09-06-2025", "platform\",\"value\":\"android", "devicetype\",\"value\":\"phone",
                    "current_date\",\"value\":\"" + new SimpleDateFormat("dd-MM-yyyy").format(new Date())}) {
                assertTrue(body, body.contains("{\"key\":\"" + keyValue + "\"}"));
            }
        }
        // The requests arrive in no fixed order, so the tags are sorted naturally before they are
        // compared.
        tags.sort(null);
        assertEquals(Arrays.asList("7000001", "7000001", "7000003"), tags);

        // the last ad's creative finishes loading: the ad shows in place of the progress bar
        View page = current(reader).getView();
        AdInlinePager ad = Screen.find(page, AdInlinePager.class);
        // Creative.loading returns the creative's web view while it is still loading.
        AdWebView web = Creative.loading(ad);
        // Finishing the page load by hand is what lets the ad take the place of the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        until(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void anAdThatFailsToLoadLeavesTheReader() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        // Only the MIDDLE spread's ad disappears below, so that spread is the one that requested
        // tag 7000003.
        server.setNoFill(7000003);
        SpreadActivity reader = openFirstIssue();
        ViewPager pager = reader.findViewById(R.id.spread_pager);
        // Visiting every page is what starts the ad loads.
        pages(reader, pager);

        // The failed ad page is removed asynchronously; the wait ends once the adapter holds five
        // pages.
        until(() -> pager.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList(FRONT, ad(FRONT), MIDDLE, BACK, ad(BACK)), pages(reader, pager));
    }

    private static SpreadActivity openFirstIssue() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        RecyclerView grid = (RecyclerView) ((ViewGroup) main.findViewById(R.id.content_container)).getChildAt(0);
        // The grid is given a fixed 480 by 800 size so that it lays out its first cell, which
        // findViewByPosition needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.provisional_cover).performClick();
        return Robolectric.buildActivity(SpreadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Pages through the reader: the spread each page shows, ads as their fragments show them. */
    private static List<Spread> pages(SpreadActivity reader, ViewPager pager) {
        List<Spread> pages = new ArrayList<>();
        // The count is read on every pass, so pages removed during paging are never visited.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Jumping without animation and then idling gives the pager time to create the
            // fragment for that position.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = current(reader);
            // Each page fragment carries its spread in its arguments under "extra_spread".
            Spread spread = page.requireArguments().getParcelable("extra_spread");
            // Ad spreads show as Adform interstitial fragments, all others as spread fragments.
            assertEquals(spread.ad ? AdformInterstitialDetailFragment.class : SpreadFragment.class, page.getClass());
            pages.add(spread);
        }
        return pages;
    }

    @SuppressWarnings("deprecation")
    private static Fragment current(SpreadActivity reader) {
        // The pager keeps neighbouring pages alive too; only the page being shown has its
        // user-visible hint set.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) return fragment;
        }
        throw new AssertionError("no page shown");
    }

    private static Spread ad(Spread spread) {
        return new Spread(spread.pages.left, spread.pages.right, true);
    }
}
