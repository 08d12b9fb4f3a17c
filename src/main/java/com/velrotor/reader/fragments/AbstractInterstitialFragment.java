/*
 * A generic reader page that reads its catalog and spread from its arguments, lets the subclass
 * supply the ad view, and fills a RelativeLayout with it. Its argument keys match
 * SpreadFragment's, so SpreadActivity can read the spread back from both kinds of page.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;

/**
 * A reader page that shows one ad view: the subclass builds it, or takes one set before.
 */
public abstract class AbstractInterstitialFragment<T extends View> extends Fragment {
    /**
     * Either set through setAdView before the view is created, or filled in by loadAdView.
     */
    protected T adView;
    protected Spread spread;
    protected Catalog catalog;

    /**
     * Takes effect only if called before onCreateView, which adds the view.
     */
    public void setAdView(T adView) {
        this.adView = adView;
    }

    /**
     * Must leave adView non-null; ViewGroup.addView throws on a null child. The catalog and spread
     * fields are already set when this runs.
     */
    protected abstract void loadAdView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold both keys; requireArguments throws when the fragment has no
        // arguments.
        catalog = (Catalog) requireArguments().getSerializable("extra_catalog");
        spread = requireArguments().getParcelable("extra_spread");
        loadAdView(savedInstanceState);
        RelativeLayout root = new RelativeLayout(requireContext());
        // The ad view fills the whole page.
        root.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
