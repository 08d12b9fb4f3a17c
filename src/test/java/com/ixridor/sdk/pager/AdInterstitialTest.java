package com.ixridor.sdk.pager;

import static com.ixridor.sdk.pub.views.Creative.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pub.views.AdInline;

import adserver.AdServer;
import com.ixridor.sdk.pub.views.Creative;
import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

    @Test
    public void afterThreePageChangesTheAdSlidesInOverTheCallersPagerAndItsCloseBringsTheNextPage() throws Exception {
        AdServer.start().useForSdk();
        Activity host = AppHost.launch();
        List<String> events = new ArrayList<>();
        AdInterstitial ad = new AdInterstitial(host);
        BasicInterstitialPager pager = new BasicInterstitialPager(host);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(host);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }
        });
        ad.addView(pager);
        ad.setMasterTagId(5555);
        ad.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFail(AdInline adInline, String error) {
                events.add("failed");
            }
        });
        ad.setStateListener(new AdInterstitial.AdInterstitialStateListener() {
            @Override
            public void onAdClose() {
                events.add("closed");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }
        });
        host.setContentView(ad);
        ad.onResume();
        AdWebView web = Creative.loading(ad.displayController.getAdView());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        until(() -> events.contains("loaded"));

        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        assertFalse(ad.isAdReady());
        pager.setCurrentItem(3, false);
        assertTrue(ad.isAdReady());
        ad.showAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "shown"), events);
        assertEquals(-pager.getWidth(), pager.getX(), 0);
        assertEquals(0, ad.displayController.getAdView().getX(), 0);

        ((JsLoadBridge) shadowOf(web).getJavascriptInterface(JsLoadBridge.JS_INTERFACE)).mraidCommand("close", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "shown", "closed"), events);
        assertEquals(0, pager.getX(), 0);
        assertEquals(4, pager.getCurrentItem());
    }
}
