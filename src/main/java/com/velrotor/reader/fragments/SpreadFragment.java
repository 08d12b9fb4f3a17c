/*
 * Shows the page art of one catalog spread, loaded with Glide from the app's assets. newInstance
 * stores the catalog and spread as arguments, so the fragment can be recreated without extra
 * state.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;

/**
 * A spread of the reader: the art of its left and right pages side by side.
 */
public class SpreadFragment extends Fragment {

    /**
     * Creating the fragment this way is what SpreadActivity.getItemPosition relies on: the Spread
     * sits under "extra_spread".
     */
    public static SpreadFragment newInstance(Catalog catalog, Spread spread) {
        SpreadFragment f = new SpreadFragment();
        Bundle args = new Bundle();
        // The catalog travels as Serializable and the spread as Parcelable, so both survive
        // fragment recreation.
        args.putSerializable("extra_catalog", catalog);
        args.putParcelable("extra_spread", spread);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Catalog catalog = (Catalog) requireArguments().getSerializable("extra_catalog");
        Spread spread = requireArguments().getParcelable("extra_spread");
        LinearLayout row = new LinearLayout(requireContext());
        // Left side first, then right, so the row keeps reading order.
        for (int page : new int[]{spread.pages.left, spread.pages.right}) {
            ImageView image = new ImageView(requireContext());
            // Each side gets half the width even when it is empty, so the front spread -1|1 shows
            // page 1 on the right half.
            row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // A NO_PAGE side stays a blank image view.
            if (page != Spread.NO_PAGE) {
                // Page numbers start at 1 and the list at 0, so spread 2|3 loads entries 1 and 2.
                // Glide.with(image) ties the load to the view's lifecycle.
                Glide.with(image).load("file:///android_asset/" + catalog.getPages().get(page - 1)).into(image);
            }
        }
        return row;
    }
}
