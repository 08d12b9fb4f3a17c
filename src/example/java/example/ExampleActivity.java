/*
 * Builds a demo screen that loads an inline banner and a sticky banner from its layout, prepares
 * an overlay that a button shows, and sends one header-bidding request. Every callback is appended
 * as a line of text to the status view. The placement fields are package-visible, and RunExample
 * reads them. Each placement gets its listener before its load starts. The activity's resume,
 * pause and destroy callbacks are passed on to all three placements in the same order.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BidResponse;
import com.ixridor.sdk.network.headerbidding.BidLoadListener;
import com.ixridor.sdk.network.headerbidding.BidLoader;
import com.ixridor.sdk.network.headerbidding.BidRequest;
import com.ixridor.sdk.pub.AdOverlay;
import com.ixridor.sdk.pub.views.AdHesion;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.utils.AdSize;
import com.velrotor.reader.R;

/**
 * An app's screen with the SDK's placements that the reader does not use: an inline and a sticky
 * banner from its layout, an overlay shown on a button and a header-bidding request. It lists
 * what each reports on the screen.
 */
public class ExampleActivity extends Activity {
    AdInline inline;
    AdHesion hesion;
    AdOverlay overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);

        inline = findViewById(R.id.example_inline);
        // Set before loadAd, so the listener is in place for anything the load reports.
        inline.setListener(listener("Inline banner"));
        inline.loadAd();

        hesion = findViewById(R.id.example_hesion);
        // NO_ANIMATION makes the sticky banner appear with no animation.
        hesion.setBannerAnimationType(AdformEnum.AnimationType.NO_ANIMATION);
        hesion.setListener(listener("Sticky banner"));
        hesion.loadAd();

        overlay = new AdOverlay(this);
        overlay.setMasterTagId(4203);
        overlay.setPresentationStyle(AdformEnum.AnimationType.NO_ANIMATION);
        overlay.setListener(new AdOverlay.OverlayLoaderListener() {
            public void onLoadSuccess() {
                report("Overlay: loaded");
            }

            public void onLoadError(String error) {
                report("Overlay: load error " + error);
            }

            public void onShowError(String error) {
                report("Overlay: show error " + error);
            }
        });
        overlay.setStateListener(new AdOverlay.OverlayStateListener() {
            public void onAdShown() {
                report("Overlay: shown");
            }

            public void onAdClose() {
                report("Overlay: closed");
            }
        });
        // showAd runs only when the button is tapped. The two overlay listeners above report both
        // the load outcome and the show and close events.
        findViewById(R.id.example_show_overlay).setOnClickListener(v -> overlay.showAd());

        // The request asks for a 300 by 250 slot under its own master tag. The response's price,
        // currency and size are written to the status view as one line.
        BidLoader bidLoader = new BidLoader(this, new BidRequest.Builder().setMasterTag(4204)
                .setAdSize(new AdSize(300, 250)).build());
        bidLoader.setListener(new BidLoadListener() {
            public void onSuccess(BidResponse bid) {
                report("Bid: " + bid.getCpm() + " " + bid.getCurrency() + " for " + bid.getWidth() + "x" + bid.getHeight());
            }

            public void onFail(String error) {
                report("Bid: failed, " + error);
            }
        });
        bidLoader.requestBids();
    }

    /**
     * One listener type serves both banners. The name passed in prefixes each status line, for
     * example "Sticky banner: loaded" or "Inline banner: failed, " plus the error.
     */
    private AdListener listener(final String name) {
        return new AdListener() {
            public void onAdLoadSuccess(AdInline adInline) {
                report(name + ": loaded");
            }

            public void onAdLoadFail(AdInline adInline, String error) {
                report(name + ": failed, " + error);
            }
        };
    }

    /**
     * Appends rather than replaces, so the status view keeps the whole sequence of callbacks, one
     * per line. RunExample reads this text back.
     */
    private void report(String line) {
        ((TextView) findViewById(R.id.example_status)).append(line + "\n");
    }

    @Override
    protected void onResume() {
        super.onResume();
        inline.onResume();
        hesion.onResume();
        overlay.onResume();
    }

    @Override
    protected void onPause() {
        // Placements pause before the activity's own onPause, the reverse of onResume, where they
        // resume after it. onDestroy follows the same order as onPause.
        inline.onPause();
        hesion.onPause();
        overlay.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inline.destroy();
        hesion.destroy();
        overlay.destroy();
        super.onDestroy();
    }
}
