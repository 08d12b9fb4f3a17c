/*
 * Requests bids with BidLoader against the AdServer. It checks the parsed BidResponse, the request
 * body the server received, the failure messages, and where the consent values in a request come
 * from. The listener writes into result, and requestBids waits until that slot is set. tearDown
 * resets the consent values in NetworkSettings, which are static and would otherwise carry over to
 * the next test.
 */
package com.ixridor.sdk.network.headerbidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.BidResponse;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.AdSize;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import adserver.AdServer;
import adserver.Await;

@RunWith(RobolectricTestRunner.class)
public class BidLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;
    /**
     * A one-element array lets the anonymous listener store either a BidResponse or an error
     * string. It must be cleared before a second request in the same test.
     */
    private final Object[] result = new Object[1];

    private final BidLoadListener listener = new BidLoadListener() {
        @Override
        public void onSuccess(BidResponse bidResponse) {
            result[0] = bidResponse;
        }

        @Override
        public void onFail(String error) {
            result[0] = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setGdpr(null);
        NetworkSettings.setGdprConsent(null);
        NetworkSettings.setCcpa(null);
    }

    /**
     * If result already holds a value the wait ends at once, so the previous answer would be
     * returned.
     */
    private Object requestBids(BidRequest request) {
        BidLoader loader = new BidLoader(context, request);
        loader.setListener(listener);
        loader.requestBids();
        Await.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void bidIsLoaded() throws Exception {
        BidResponse bid = (BidResponse) requestBids(new BidRequest.Builder().setMasterTag(4242)
                .setAdSize(new AdSize(300, 250)).setBidTimeOut(5000).build());

        assertEquals("Bid available", bid.getStatusMessage());
        assertEquals(1.25, bid.getCpm(), 0);
        assertEquals("EUR", bid.getCurrency());
        assertEquals(300, bid.getWidth());
        assertEquals(250, bid.getHeight());
        assertTrue(bid.getAdUnitScriptRaw().contains("300x250"));
        // The encoded script is the CoreUtils hash of the raw script.
        assertEquals(CoreUtils.stringToHash(bid.getAdUnitScriptRaw()), bid.getAdUnitScriptEncoded());

        // The first body the server took is the bid request just sent.
        JSONObject sent = new JSONObject(server.getContractBodies().get(0));
        assertEquals(4242, sent.getInt("master_tag_id"));
        assertFalse(sent.has("sdk_version"));
        JSONObject device = sent.getJSONObject("device");
        assertEquals("Android", device.getString("os"));
        assertEquals(0, device.getInt("lmt"));
        assertEquals(CoreUtils.getDomain(context.getPackageName()), sent.getJSONObject("app").getString("domain"));
    }

    @Test
    public void noBidAndTimeoutFail() throws Exception {
        // Master tag 13 gets an empty answer from the server, which the loader reports as "Empty
        // response".
        server.setNoFill(13);
        assertEquals("Empty response", requestBids(new BidRequest.Builder().setMasterTag(13).build()));

        // a server that takes the request and never answers: the bid time-out ends the wait
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkSettings.setAdxDomain("127.0.0.1:" + silent.getLocalPort());
            // Clears the earlier "Empty response" so that requestBids waits for the new answer.
            result[0] = null;
            long start = System.currentTimeMillis();
            assertEquals("timeout", requestBids(new BidRequest.Builder().setMasterTag(13).setBidTimeOut(300).build()));
            // Finishing well under five seconds shows that the 300 ms bid time-out ended the wait.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }

    @Test
    public void consentComesFromIabPreferences() throws Exception {
        // One loader is kept throughout; each getRequestProperties call builds a fresh body from
        // the current settings and preferences.
        BidLoader loader = new BidLoader(context, new BidRequest.Builder().setMasterTag(1).build());
        NetworkSettings.setGdpr(false);
        NetworkSettings.setGdprConsent("settings-consent");
        NetworkSettings.setCcpa("1NNN");
        JSONObject body = new JSONObject(loader.getRequestProperties().build());
        // With no consent tool present, the gdpr setting false is sent as 0.
        assertEquals("without a consent tool the settings are sent", 0, body.getInt("gdpr"));
        assertEquals("settings-consent", body.getString("gdpr_consent"));
        assertEquals("1NNN", body.getString("us_privacy"));

        // With a CMP present, the IAB TCF v1 and US privacy preferences replace the settings:
        // SubjectToGDPR "1" becomes gdpr 1. commit writes synchronously, so the next build sees
        // the values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("IABConsent_CMPPresent", true).putString("IABConsent_SubjectToGDPR", "1")
                .putString("IABConsent_ConsentString", "v1-consent").putString("IABUSPrivacy_String", "1YNN").commit();
        body = new JSONObject(loader.getRequestProperties().build());
        assertEquals(1, body.getInt("gdpr"));
        assertEquals("v1-consent", body.getString("gdpr_consent"));
        assertEquals("1YNN", body.getString("us_privacy"));

        // Once TCF v2 keys exist, their consent string wins over the v1 string. gdpr is then sent
        // only when IABTCF_gdprApplies is set.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("IABTCF_CmpSdkID", 7).putString("IABTCF_TCString", "v2-consent").commit();
        body = new JSONObject(loader.getRequestProperties().build());
        assertFalse("TCF v2 without gdprApplies sends no gdpr", body.has("gdpr"));
        assertEquals("v2-consent", body.getString("gdpr_consent"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IABTCF_gdprApplies", 1).commit();
        assertEquals(1, new JSONObject(loader.getRequestProperties().build()).getInt("gdpr"));
    }
}
