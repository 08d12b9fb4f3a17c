/*
 * Tests the contract request against a local AdServer. ContractProperties are built, sent through
 * FullContractNetworkTask with the listener wiring the SDK uses, and both the parsed
 * ContractResponse and the JSON body the server received are checked. The load helper turns the
 * asynchronous task into a blocking call that returns the response or the NetworkError. Tests
 * share process-wide state in NetworkSettings and AdformSDK: the custom-data-sent flag and the
 * publisher. So setUp clears the flag and tearDown resets the publisher; without this, custom
 * params would depend on the order the tests run in.
 */
package com.ixridor.sdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.mraid.properties.MraidKeywordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapKeyValuesProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapSearchWordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidSdkVersionProperty;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import adserver.AdServer;
import adserver.Await;

@RunWith(RobolectricTestRunner.class)
public class FullContractNetworkTaskTest {
    /**
     * Robolectric's application context, needed to build properties and request bodies.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // One server per test; tearDown stops it.
        server = AdServer.start().useForSdk();
        // custom params go out once a process: start as if no test before had sent them
        java.lang.reflect.Field sent = NetworkSettings.class.getDeclaredField("isCustomDataSent");
        sent.setAccessible(true);
        // The field is static, hence the null target.
        sent.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        server.stop();
        // Undoes the publisher id and custom data set in inlineContractIsRequestedAndParsed, so
        // they don't reach other tests' requests.
        AdformSDK.setPublisherIdAndCustomData(-1, null);
    }

    /**
     * A minimal valid request: a master tag, a placement type and a 320x50 size, which individual
     * tests then change.
     */
    private ContractProperties properties(int masterTag, AdformEnum.PlacementType type) {
        ContractProperties properties = new ContractProperties(context);
        properties.setMasterTagId(masterTag);
        properties.setPlacementType(type);
        properties.setAdSize(new AdSize(320, 50));
        return properties;
    }

    /**
     * Sends the request as AdLoadService does; gives the ContractResponse or the NetworkError.
     */
    private Object load(ContractProperties properties, KeyedRequestPropertyBuilder body) {
        // A one-element array lets the lambdas hand back a value; whichever listener runs fills
        // it.
        final Object[] result = new Object[1];
        FullContractNetworkTask task = new FullContractNetworkTask(properties.getUrlProperties().build());
        task.setJsonEntity(body.build());
        // The task carries whether its body holds custom data, so the success listener knows
        // whether to mark it sent.
        task.setCustomDataSet(body.hasCustomData());
        task.setSuccessListener((t, response) -> {
            // Custom data is marked sent only on success, so after a failure it goes out again
            // with the next request; the second request in inlineContractIsRequestedAndParsed
            // relies on this.
            if (((FullContractNetworkTask) t).isCustomDataSet()) AdformSDK.setCustomDataAsSent();
            result[0] = response;
        });
        task.setErrorListener((t, error) -> result[0] = error);
        task.execute();
        // Both listeners set a non-null value, so this wait ends on either outcome.
        Await.until(() -> result[0] != null);
        return result[0];
    }

    /**
     * A default inline request for the given master tag.
     */
    private Object load(int masterTag) {
        ContractProperties properties = properties(masterTag, AdformEnum.PlacementType.INLINE);
        return load(properties, properties.getRequestPropertyBuilder(context));
    }

    @Test
    public void inlineContractIsRequestedAndParsed() throws Exception {
        // The server's reply carries this interval, asserted below as the entity's refresh
        // interval.
        server.setRefreshInterval(15);
        HashMap<String, String> custom = new HashMap<>();
        custom.put("device_type", "phone");
        AdformSDK.setPublisherIdAndCustomData(122, custom);
        ContractProperties properties = properties(1001, AdformEnum.PlacementType.INLINE);
        // With fallback on, the request asks for 2002 instead of 1001, and the impression URL then
        // carries 2002 too.
        properties.setFallbackMasterTagId(2002);
        properties.setFallback(true);
        properties.setSupportedAdSizes(new AdSize[]{new AdSize(300, 250)});
        properties.setPrice(1.5);
        MultiValueMap keyValues = MultiValueMap.decorate(new HashMap<String, String>());
        keyValues.put("k", "v1");
        keyValues.put("k", "v2");
        MultiValueMap searchWords = MultiValueMap.decorate(new HashMap<String, String>());
        searchWords.put("s", "w");
        // Of the two keywords, only "news" reaches the body, as the keywords assertion below
        // shows; the one holding a quote is left out.
        KeyedRequestPropertyBuilder body = properties.getRequestPropertyBuilder(context)
                .addProperty(MraidSdkVersionProperty.createWithSdkVersion("2.19.1"))
                .addProperty(MraidKeywordsProperty.createWithKeywords(new ArrayList<>(Arrays.asList("news", "a\"b"))))
                .addProperty(MraidMultiMapKeyValuesProperty.createWithKeyValues(keyValues))
                .addProperty(MraidMultiMapSearchWordsProperty.createWithSearchWords(searchWords));

        ContractResponse response = (ContractResponse) load(properties, body);

        AdServingEntity entity = (AdServingEntity) response.getEntity();
        assertEquals(AdformEnum.BannerType.BANNER, response.getBannerType());
        assertEquals(15, entity.getAdEntity().getRefreshInterval());
        assertEquals(server.getBaseUrl() + "/impression/2002", AdServingEntity.getImpressionUrl(entity));
        assertTrue(AdServingEntity.getSource(entity).contains("320x50"));
        // The bid price comes from the reply, not from the 1.5 dynamic_price that was sent.
        assertEquals(1.25, entity.getAdEntity().getBidPrice(), 0);
        assertTrue(server.getHits().get(0).startsWith("/adx/mobile/api/?rnd="));

        JSONObject sent = new JSONObject(server.getContractBodies().get(0));
        assertEquals("the fallback tag is asked for", 2002, sent.getInt("master_tag_id"));
        // The main size comes first, then the supported sizes.
        assertEquals("[\"320x50\",\"300x250\"]", sent.getJSONArray("creative_dimensions").toString());
        assertEquals(1.5, sent.getDouble("dynamic_price"), 0);
        assertEquals("inline", sent.getString("type"));
        assertEquals("[\"news\"]", sent.getJSONArray("keywords").toString());
        // Two values under one key make two keyvalues entries.
        assertEquals(2, sent.getJSONArray("keyvalues").length());
        assertEquals("w", sent.getJSONArray("msw").getJSONObject(0).getString("value"));
        assertEquals(122, sent.getInt("publisher_id"));
        assertEquals("phone", sent.getJSONObject("custom_params").getString("device_type"));

        // custom params go out once; the publisher id with every request
        load(1001);
        // The second body comes from a request built without the custom-params builder calls, yet
        // it keeps the publisher id, because that is stored in AdformSDK.
        JSONObject second = new JSONObject(server.getContractBodies().get(1));
        assertEquals(122, second.getInt("publisher_id"));
        assertFalse(second.has("custom_params"));
    }

    @Test
    public void requestBodyRules() throws Exception {
        ContractProperties properties = properties(5, AdformEnum.PlacementType.INTERSTITIAL);
        properties.setAdSize(null);
        // Both a null main size and a null entry among the supported sizes are skipped, leaving
        // only 300x250.
        properties.setSupportedAdSizes(new AdSize[]{null, new AdSize(300, 250)});
        JSONObject body = new JSONObject(properties.getRequestPropertyBuilder(context).build());
        assertEquals("[\"300x250\"]", body.getJSONArray("creative_dimensions").toString());
        assertFalse("a price of 0 is not sent", body.has("dynamic_price"));
        assertEquals("interstitial", body.getString("type"));

        // A smart size, or enabling additional dimensions, each drop creative_dimensions entirely,
        // even though supported sizes are set.
        properties.setAdSize(new SmartAdSize());
        assertFalse(new JSONObject(properties.getRequestPropertyBuilder(context).build()).has("creative_dimensions"));
        properties.setAdSize(new AdSize(320, 50));
        properties.setEnableAdditionalDimensions(true);
        assertFalse(new JSONObject(properties.getRequestPropertyBuilder(context).build()).has("creative_dimensions"));

        // With master tag -1, building the body throws IllegalArgumentException.
        properties.setMasterTagId(-1);
        try {
            properties.getRequestPropertyBuilder(context);
            fail("a request without a master tag is not built");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void contractReplyRules() {
        // A reply with only tagData.src and an unknown field still parses; the absent fields come
        // back as -1 or null.
        server.serve("/adx/mobile/api/", "{\"ad\":{\"tagData\":{\"src\":\"<p>x</p>\"},\"unknown\":[1]}}");
        AdServingEntity entity = (AdServingEntity) ((ContractResponse) load(1)).getEntity();
        assertEquals("no interval in the reply", -1, entity.getAdEntity().getRefreshInterval());
        assertNull(entity.getAdEntity().getBidPrice());
        assertNull(entity.getAdEntity().getBannerSizeEntity());
    }

    @Test
    public void failuresReachTheErrorListener() {
        // The server answers tag 7 with no fill, which arrives as code 204 and "Empty response".
        server.setNoFill(7);
        NetworkError noFill = (NetworkError) load(7);
        assertEquals(204, noFill.getCode());
        assertEquals("Empty response", noFill.getMessage());

        // Each row pairs a reply body with the expected message, and all of them must come back as
        // SERVER errors. A tagData without src fails on the missing source, an empty ad object
        // fails on missing tagData, and an ad that is an array, or broken XML, fails with the body
        // quoted.
        String[][] replies = {
                {"", "Empty response"},
                {"{\"ad\":{\"refreshInterval\":0,\"tagData\":{\"impressionUrl\":\"x\"}}}", "Error parsing entity. (Source is empty)"},
                {"{\"ad\":{}}", "Error parsing entity. (TagData entity is empty)"},
                {"{\"ad\":[1]}", "Failed to parse response ({\"ad\":[1]})"},
                {"<?xml version=\"1.0\"?><VAST><Ad></VAST>", "Failed to parse response (<?xml version=\"1.0\"?><VAST><Ad></VAST>)"},
        };
        for (String[] reply : replies) {
            server.serve("/adx/mobile/api/", reply[0]);
            NetworkError error = (NetworkError) load(7);
            assertEquals(reply[0], reply[1], error.getMessage());
            assertEquals(NetworkError.Type.SERVER, error.getType());
        }
    }

    @Test
    public void videoContractIsParsedIntoVastRoot() {
        ContractProperties properties = properties(3003, AdformEnum.PlacementType.VIDEO);
        // The VIDEO placement makes the reply parse as a VASTRoot with banner type VIDEO, rather
        // than as an AdServingEntity.
        ContractResponse response = (ContractResponse) load(properties, properties.getRequestPropertyBuilder(context));

        assertEquals(AdformEnum.BannerType.VIDEO, response.getBannerType());
        VASTRoot root = (VASTRoot) response.getEntity();
        assertEquals("3.0", root.getVersion());
        VASTInLine inLine = root.getAds().get(0).getInLine();
        assertEquals("AdServer", inLine.getAdSystem().getText());
        assertEquals(server.getBaseUrl() + "/impression/video", inLine.getImpression().get(0).getText());
        // The [ERRORCODE] macro is kept literally when the reply is parsed.
        assertEquals(server.getBaseUrl() + "/error?code=[ERRORCODE]", inLine.getError().get(0));
        assertEquals("skip", inLine.getExtensions().getExtensions().get(0).getCustomTracking().getTracking().get(0).getEvent());
        VASTLinear linear = inLine.getCreatives().getCreatives().get(0).getLinear();
        assertEquals(1, inLine.getCreatives().getCreatives().get(0).getSequence());
        assertEquals("00:00:20", linear.getDuration());
        // The skip offset comes back converted to whole seconds.
        assertEquals(5, linear.getSkipOffsetSeconds());
        assertEquals(2, linear.getMediaFiles().getMediaFiles().size());
        assertEquals(1280, linear.getMediaFiles().getMediaFiles().get(1).getWidth());
        assertEquals("video/mp4", linear.getMediaFiles().getMediaFiles().get(1).getType());
        assertEquals(server.getBaseUrl() + "/media/large.mp4", linear.getMediaFiles().getMediaFiles().get(1).getText());
        assertEquals(10, linear.getTrackingEvents().getEvents().size());
        assertEquals("00:00:05", linear.getTrackingEvents().getEvents().get(9).getOffset());
        assertEquals(server.getBaseUrl() + "/landing", linear.getVideoClicks().getClickThrough().getText());
        assertEquals(server.getBaseUrl() + "/track/click", linear.getVideoClicks().getClickTracking().get(0).getText());
    }
}
