/*
 * Stand-in for the app store's billing service (the store is not reachable here). It answers the
 * details of the products in its own list and records every purchase that is started, unpaid: the
 * store reports it pending, as a purchase whose payment never arrives. The billing library
 * supplies the types. Unlike the library's client it takes the product itself to buy, as the
 * library's purchase parameters cannot be read back.
 */
package store;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore {
    private static final String[] PRODUCTS = {
            "{\"productId\":\"week\",\"type\":\"subs\",\"title\":\"Week\",\"description\":\"Every issue for a week\",\"price\":\"kr 29,00\"}",
            "{\"productId\":\"month\",\"type\":\"subs\",\"title\":\"Month\",\"description\":\"Every issue for a month\",\"price\":\"kr 99,00\"}",
            "{\"productId\":\"year\",\"type\":\"subs\",\"title\":\"Year\",\"description\":\"Every issue for a year\",\"price\":\"kr 899,00\"}"};
    private static BillingStore instance;

    private final List<Purchase> purchases = new ArrayList<>();

    public static synchronized BillingStore getInstance() {
        if (instance == null) instance = new BillingStore();
        return instance;
    }

    /**
     * Calls the listener at once on the caller's thread, unlike the billing library's client,
     * which answers asynchronously.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String product : PRODUCTS) {
            SkuDetails details = parse(product);
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) found.add(details);
        }
        listener.onSkuDetailsResponse(ok(), found);
    }

    /**
     * Shows no purchase screen and tells no PurchasesUpdatedListener, unlike the library's client,
     * which reports the purchase there.
     */
    public BillingResult launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        try {
            purchases.add(new Purchase(new JSONObject().put("productId", skuDetails.getSku())
                    .put("purchaseToken", "pending-" + purchases.size()).put("purchaseState", 4).put("acknowledged", false).toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    /**
     * skuType is ignored here, unlike the library, which returns only purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(ok(), new ArrayList<>(purchases));
    }

    private static SkuDetails parse(String json) {
        try {
            return new SkuDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }
}
