/*
 * Robolectric tests that wrap an app's plain text-row RecyclerView adapter in
 * AdformRecyclerViewAdapter and check the ad rows it mixes in. Each test starts its own AdServer
 * for the SDK and a set-up Activity, and stops the server afterwards. The first test lays out a
 * real RecyclerView and reads the rows it drew. The second checks the wrapper's row and item
 * arithmetic directly, and checks how it passes on a change notice from the wrapped adapter.
 */
package com.ixridor.sdk.pub.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixridor.sdk.pub.views.AdInlineLW;
import com.ixridor.sdk.pub.views.Creative;
import com.ixridor.sdk.utils.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdformRecyclerViewAdapterTest {
    /**
     * Started fresh for each test; getContractBodies lists the request bodies it has received, in
     * order, and the assertions count them.
     */
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, so every ad a test creates sends its requests to this
        // server.
        server = AdServer.start().useForSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts and stops its own server, so no test sees hits or contract bodies from
        // another.
        server.stop();
    }

    /**
     * An app's own list adapter: one text row per item.
     */
    private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row texts "Item 0", "Item 1", and so on; the text a row shows tells which item it holds.
         */
        final List<String> items = new ArrayList<>();

        TextAdapter(int count) {
            for (int i = 0; i < count; i++) items.add("Item " + i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is needed to hold the
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Builds ad params that only set the ad frequency: showAdEveryNTime returns n, and no layout
     * params are given.
     */
    private static AdformRecyclerViewAdParams every(final int n) {
        return new AdformRecyclerViewAdParams() {
            @Override
            public int showAdEveryNTime() {
                return n;
            }

            @Override
            public RelativeLayout.LayoutParams createAdRelativeLayoutParams() {
                return null;
            }
        };
    }

    @Test
    public void aWrappedListShowsEveryItemWithAnAdInEveryThirdRow() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Five items with every(3) give seven rows: items sit at rows 0, 1, 3, 4 and 6, and ads at
        // rows 2 and 5.
        list.setAdapter(new AdformRecyclerViewAdapter(new TextAdapter(5), 1001, new AdSize(320, 50), every(3)));
        activity.setContentView(list);
        // Gives the layout and pending work 100 ms to run before the drawn children are read.
        Creative.idle(100);

        List<String> rows = new ArrayList<>();
        List<AdInlineLW> ads = new ArrayList<>();
        // Any child that is not a TextView is an ad row: a ViewGroup whose first child is the
        // AdInlineLW.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                rows.add(((TextView) list.getChildAt(i)).getText().toString());
            } else {
                ads.add((AdInlineLW) ((ViewGroup) list.getChildAt(i)).getChildAt(0));
                rows.add("ad");
            }
        }
        assertEquals(List.of("Item 0", "Item 1", "ad", "Item 2", "Item 3", "ad", "Item 4"), rows);
        for (AdInlineLW ad : ads) {
            // Each ad is shown in turn, so two ad rows should give exactly two contract requests,
            // each for master tag 1001.
            Creative.show(ad);
        }
        assertEquals(2, server.getContractBodies().size());
        assertTrue(server.getContractBodies().get(1).contains("\"master_tag_id\":1001"));
    }

    @Test
    public void rowsAndItemsMapBothWaysAndAChangedItemRefreshesItsOwnRow() {
        TextAdapter items = new TextAdapter(30);
        AdformRecyclerViewAdapter adapter = new AdformRecyclerViewAdapter(items, 1001, new AdSize(320, 50), every(3));
        // Thirty items every third row give 44 rows: an ad follows every two items, and no ad
        // comes after the last item, so 30 items + 14 ads; row 43 holds item 29.
        assertEquals(44, adapter.getItemCount());
        assertFalse(adapter.isAdAt(43));
        int item = 0;
        for (int row = 0; row < adapter.getItemCount(); row++) {
            if (adapter.isAdAt(row)) {
                assertEquals(AdformRecyclerViewAdapter.AD_ITEM, adapter.getItemViewType(row));
                continue;
            }
            // getOriginalPosition and getRealPosition must be inverses on item rows, and together
            // they must visit items 0 to 29 in order with none skipped.
            assertEquals(item, adapter.getOriginalPosition(row));
            assertEquals(row, adapter.getRealPosition(item));
            item++;
        }
        assertEquals(30, item);
        // An empty list gets no ad row at all. With two items and every(2), the rows are item, ad,
        // item: 3 rows, and there is no trailing ad.
        assertEquals(0, new AdformRecyclerViewAdapter(new TextAdapter(0), 1001, new AdSize(320, 50), every(2)).getItemCount());
        assertEquals(3, new AdformRecyclerViewAdapter(new TextAdapter(2), 1001, new AdSize(320, 50), every(2)).getItemCount());

        final List<Integer> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
                changed.add(itemCount);
            }
        });
        // Item 20 sits after 10 ads (one per two items before it), so the wrapper reports a change
        // at row 20 + 10 = 30 with a count of 1.
        items.notifyItemChanged(20);
        assertEquals(List.of(30, 1), changed);
    }
}
