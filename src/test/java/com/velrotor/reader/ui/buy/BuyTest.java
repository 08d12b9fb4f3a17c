/*
 * Robolectric test of the Buy tab. Tapping the tab puts a product list into the main screen's
 * content container; it is given a fixed size so that its rows are laid out and can be read as
 * "title / price" labels. Tapping a row starts a purchase with the store, which the test then
 * reads back through the store's purchase query.
 */
package com.velrotor.reader.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.R;

import host.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Test
    public void buyTabListsTheStoresProductsAndATapStartsAnUnpaidPurchase() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        tab(main, "Buy").performClick();
        // Idles so that the tab's fragment and its list are in place before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(R.id.content_container)).getChildAt(0);
        // Without a size, the RecyclerView creates no rows; 480 by 800 is room for all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) labels.add(((TextView) list.getChildAt(i)).getText().toString());
        assertEquals(List.of("Every issue for a week / kr 29,00", "Every issue for a month / kr 99,00",
                "Every issue for a year / kr 899,00"), labels);

        // The second row is the monthly product.
        list.getChildAt(1).performClick();
        List<Purchase> purchases = new ArrayList<>();
        // The purchases are read straight after the query, so its callback must already have run.
        BillingStore.getInstance().queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, found) -> purchases.addAll(found));
        // The newest purchase is last in the list.
        Purchase last = purchases.get(purchases.size() - 1);
        assertEquals(Collections.singletonList("month"), last.getProducts());
        // A purchase just started and not yet paid is pending.
        assertEquals(Purchase.PurchaseState.PENDING, last.getPurchaseState());
    }

    /**
     * Returns the tab-bar child whose text equals the title; every child is cast to TextView, and
     * an AssertionError names a tab that is missing.
     */
    private static View tab(DynamicActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(title)) return bar.getChildAt(i);
        }
        throw new AssertionError("no tab " + title);
    }
}
