/*
 * Builds a container holding a 320x50 AdInlinePager, starts its load as soon as the view is
 * created, and forwards the fragment's pause, resume and destroy to it. A close click on the ad is
 * passed to the optional Listener together with this fragment.
 */
package com.ixridor.sdk.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixridor.sdk.pub.views.AdInlinePager;
import com.ixridor.sdk.utils.AdSize;

/**
 * Fragment for Ad rendering
 */
public class BannerSlideFragment extends Fragment {

    private AdInlinePager adView;
    private Listener listener;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        // The ad view is created here. onPause, onResume and onDestroy use it and assume this
        // method has run. A view made again replaces the previous ad view, which is destroyed.
        RelativeLayout view = new RelativeLayout(getActivity());
        if (adView != null) adView.destroy();
        adView = new AdInlinePager(getActivity());

        AdSize adSize = new AdSize(320, 50);
        adView.setAdSize(adSize);

        adView.setMasterTagId(4935199);
        adView.setDebugMode(true);
        // The callback reads the listener field when the click happens, so a listener set after
        // the view exists is still used.
        adView.setCloseListener(new AdInlinePager.CloseListener() {
            @Override
            public void onCloseClick(AdInlinePager view) {
                // With no listener set, the close click is dropped.
                if (listener != null) {
                    listener.onCloseClick(BannerSlideFragment.this);
                }
            }
        });

        adView.loadAd();
        view.addView(adView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.onResume();
    }

    /**
     * May be called before or after onCreateView; passing null stops close clicks from being
     * reported.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCloseClick(BannerSlideFragment bannerSlideFragment);
    }
}
