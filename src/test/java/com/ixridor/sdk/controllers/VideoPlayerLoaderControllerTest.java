/*
 * Drives VideoPlayerLoaderController through its load listener and records each outcome as a
 * string, either the roll type with the ad title or "failed". setUp fixes the roll type, calls
 * onResume and waits for the device id before any load is made. Each load sets an ad tag, starts
 * the load and waits for one result.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.pub.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import adserver.Await;

/**
 * A debug load of the video player's loader: VAST from its ad tag instead of a contract.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerLoaderControllerTest {
    private AdServer server;
    private VideoPlayerLoaderController loader;
    /**
     * Filled by the listener and cleared before each load, so an assertion sees exactly one
     * outcome.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        loader = new VideoPlayerLoaderController(RuntimeEnvironment.getApplication());
        loader.setLoadListener(new VideoPlayerLoaderController.LoadListener() {
            public void onVASTLoadSuccess(VideoPlayer.RollType rollType, VASTRoot banner) {
                results.add(rollType + " " + banner.getAds().get(0).getInLine().getAdTitle());
            }

            public void onLoadFail(String error) {
                results.add("failed");
            }
        });
        // Every success string starts with MIDROLL because of this roll type.
        loader.setRollType(VideoPlayer.RollType.MIDROLL);
        loader.onResume();
        // Loads begin only once the device id is ready.
        Await.until(loader::isDeviceIdReady);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(String adTag) {
        results.clear();
        loader.setAdTag(adTag);
        loader.load();
        Await.until(() -> !results.isEmpty());
        // By the time a callback has run, the loader no longer reports itself as loading.
        assertFalse(loader.isLoading());
    }

    @Test
    public void aDebugLoadTakesTheVastItsAdTagGives() {
        load(server.getBaseUrl() + "/vast/inline");
        assertEquals(List.of("MIDROLL Video ad"), results);

        // The ad tag can also be VAST markup given directly instead of a URL.
        load("<VAST version=\"3.0\"><Ad><InLine><AdTitle>Markup</AdTitle></InLine></Ad></VAST>");
        assertEquals(List.of("MIDROLL Markup"), results);
    }

    @Test
    public void aDebugLoadWithoutVastFails() {
        load(server.getBaseUrl() + "/not-vast");
        assertEquals(List.of("failed"), results);

        // Even in debug mode a null ad tag gives no VAST, so the load fails.
        loader.setDebug(true);
        load(null);
        assertEquals("the debug banner is no video", List.of("failed"), results);
    }
}
