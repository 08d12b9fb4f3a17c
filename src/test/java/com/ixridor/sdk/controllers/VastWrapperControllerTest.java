/*
 * Checks that VastWrapperController follows a chain of VAST wrappers to the inline ad, merges the
 * wrappers' impressions, tracking and extensions into it, and ends broken or forbidden chains in
 * its error callback. fetch loads and parses one document through VastTaskHelper. follow hands
 * that result to a VastWrapperController and waits for whichever listener callback comes first.
 * VASTConfigControllerTest reuses both helpers. The wrapper builder lets a test serve short chains
 * with chosen attributes and extensions from the running AdServer.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.network.NetworkError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServer;
import adserver.Await;

@RunWith(RobolectricTestRunner.class)
public class VastWrapperControllerTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static VASTRoot fetch(String url) {
        // A one-element array lets the callback lambda store the parsed root; only the success
        // callback writes it.
        final VASTRoot[] root = new VASTRoot[1];
        VastTaskHelper.loadVASTUsingUrl(url, (task, response) -> root[0] = response.getEntity(), null);
        // Blocks by polling until the callback has run.
        Await.until(() -> root[0] != null);
        return root[0];
    }

    /**
     * Follows the chain from the wrapper at url as AdLoadService does; gives the VASTRoot or the
     * NetworkError.
     */
    static Object follow(String url) {
        // Holds either a VASTRoot or a NetworkError; callers cast it to the outcome they expect.
        final Object[] result = new Object[1];
        VastWrapperController controller = new VastWrapperController();
        controller.setListener(new VastWrapperController.VastWrapperServiceListener() {
            @Override
            public void onVastWrapperResponse(VASTRoot vast) {
                result[0] = vast;
            }

            @Override
            public void onVastWrapperError(NetworkError error) {
                result[0] = error;
            }
        });
        // fetch gives the first document of the chain; the controller requests the documents that
        // follow.
        controller.loadWrapper(fetch(url), true);
        Await.until(() -> result[0] != null);
        return result[0];
    }

    /**
     * Builds a one-ad wrapper whose VASTAdTagURI points at base plus next and whose impression is
     * base plus "/impression" plus next; attributes go inside the Wrapper tag, for example "
     * followAdditionalWrappers=\"false\"", and extensions are inserted as given.
     */
    private String wrapper(String attributes, String next, String extensions) {
        return "<VAST version=\"3.0\"><Ad><Wrapper" + attributes + "><AdSystem>W</AdSystem><VASTAdTagURI><![CDATA[" + server.getBaseUrl() + next
                + "]]></VASTAdTagURI><Impression>" + server.getBaseUrl() + "/impression" + next + "</Impression>" + extensions + "</Wrapper></Ad></VAST>";
    }

    @Test
    public void wrappersLeadToTheInlineAd() {
        // The chain runs wrapper/3, wrapper/2, wrapper/1 and then the inline document.
        VASTInLine inLine = ((VASTRoot) follow(server.getBaseUrl() + "/vast/wrapper/3")).getAds().get(0).getInLine();

        // Each document is requested exactly once, in chain order.
        assertEquals(Arrays.asList("/vast/wrapper/3", "/vast/wrapper/2", "/vast/wrapper/1", "/vast/inline"), server.getHits());
        String base = server.getBaseUrl();
        // The inline ad's own impression comes first, then each wrapper's from the outermost
        // inward.
        assertEquals(Arrays.asList(base + "/impression/video", base + "/impression/wrapper3", base + "/impression/wrapper2", base + "/impression/wrapper1"),
                Arrays.asList(inLine.getImpression().stream().map(i -> i.getText()).toArray()));
        VASTLinear linear = inLine.getCreatives().getCreatives().get(0).getLinear();
        // wrapper1's start tracking is appended after the inline ad's own events and lands at
        // index 12.
        assertEquals(base + "/track/wrapper1/start", linear.getTrackingEvents().getEvents().get(12).getText());
        assertEquals(4, linear.getVideoClicks().getClickTracking().size());
    }

    @Test
    public void brokenChainsEndInTheErrorPath() {
        // A longer chain stops at the redirect limit, and the message gives the count reached.
        NetworkError tooDeep = (NetworkError) follow(server.getBaseUrl() + "/vast/wrapper/8");
        assertEquals("Maximum VAST wrapper redirects reached(total redirects:6)", tooDeep.getMessage());

        server.serve("/nowhere", wrapper("", "/not-vast", ""));
        // A target that isn't VAST ends the chain with an error naming its URL.
        assertEquals("No VAST document at " + server.getBaseUrl() + "/not-vast", ((NetworkError) follow(server.getBaseUrl() + "/nowhere")).getMessage());
        // The InLine element is never closed, so this document doesn't parse and is reported like
        // a missing one.
        server.serve("/broken", "<?xml version=\"1.0\"?><VAST><Ad><InLine></Ad></VAST>");
        server.serve("/to-broken", wrapper("", "/broken", ""));
        assertEquals("No VAST document at " + server.getBaseUrl() + "/broken", ((NetworkError) follow(server.getBaseUrl() + "/to-broken")).getMessage());

        server.serve("/first", wrapper("", "/no-more", ""));
        // The second wrapper forbids further wrappers, so the wrapper it points to is an error
        // even though that chain would resolve.
        server.serve("/no-more", wrapper(" followAdditionalWrappers=\"false\"", "/vast/wrapper/1", ""));
        assertEquals("Received wrapper when follow additional wrappers is set to false",
                ((NetworkError) follow(server.getBaseUrl() + "/first")).getMessage());

        // The flag is honoured on the first document of the chain as well.
        server.serve("/only-one", wrapper(" followAdditionalWrappers=\"false\"", "/vast/wrapper/1", ""));
        assertEquals("the first wrapper's own flag", "Received wrapper when follow additional wrappers is set to false",
                ((NetworkError) follow(server.getBaseUrl() + "/only-one")).getMessage());

        // extensions of a wrapper are kept even when the inline ad has none
        server.serve("/plain", "<VAST><Ad><InLine><Impression>i</Impression></InLine></Ad></VAST>");
        server.serve("/with-extensions", wrapper("", "/plain", "<Extensions><Extension type=\"MidRollSchedule\"><Schedule><Type>FIXED</Type>"
                + "<Offsets><Offset>15</Offset></Offsets></Schedule></Extension></Extensions>"));
        VASTInLine inLine = ((VASTRoot) follow(server.getBaseUrl() + "/with-extensions")).getAds().get(0).getInLine();
        // The offset of 15 comes from the wrapper's MidRollSchedule extension, since the plain
        // inline ad has no extensions.
        assertEquals(15, (int) inLine.getExtensions().getExtensions().get(0).getMidRollSchedule().getOffsets().getOffsets().get(0).getValue());
        assertTrue(server.getHits().contains("/plain"));
    }
}
