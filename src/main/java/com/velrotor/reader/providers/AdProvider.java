/*
 * Declares what the reader asks of an ad source: the ad pages, a fragment per ad position, and
 * unloading.
 */
package com.velrotor.reader.providers;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.model.Spread;

/**
 * Gives the reader the pages its ads are shown at and the fragment of each ad.
 */
public interface AdProvider {
    Fragment getAdFragment(int position, Spread spread);

    int[] getAdPages();

    void unload();
}
