/*
 * onCreate interleaves the catalog's spreads with ad spreads into built and copies that list into
 * spreads, which the pager adapter shows. A local broadcast can later remove an entry from
 * spreads; the adapter then drops the matching fragment through getItemPosition. Item ids come
 * from positions in built, which never shrinks, so fragments after a removed ad keep their ids.
 * The receiver must be unregistered and the ad provider unloaded in onDestroy.
 */
package com.velrotor.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.adform.AdformAdProvider;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.fragments.SpreadFragment;

import java.util.ArrayList;

/**
 * The reader: a catalog's spreads in a pager, with an ad after each spread that holds one of the
 * ad provider's pages; an ad that fails to load leaves the pager.
 */
public class SpreadActivity extends Hilt_SpreadActivity {
    /**
     * Key of the Catalog that the starting intent must carry; without it onCreate fails at the
     * first use of catalog.
     */
    public static final String EXTRA_CATALOG = "extra_catalog";
    /**
     * Senders put the Spread to drop under the extra "spread".
     */
    public static final String ACTION_REMOVE_SPREAD = "com.velrotor.reader.action.REMOVE_SPREAD";

    /**
     * Every spread and ad in reading order, fixed after onCreate. It is the source of stable item
     * ids.
     */
    private final ArrayList<Spread> built = new ArrayList<>();
    /**
     * The spreads the pager shows now: built minus removed ads.
     */
    private final ArrayList<Spread> spreads = new ArrayList<>();
    private Catalog catalog;
    private AdformAdProvider adProvider;
    private ViewPager pager;

    private final BroadcastReceiver removeSpreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes only the first entry equal to the extra, matching on pages and ad flag. An
            // unknown or missing spread changes nothing and causes no refresh.
            if (spreads.remove(intent.<Spread>getParcelableExtra("spread"))) {
                // notifyDataSetChanged makes the pager ask getItemPosition for each live fragment.
                pager.getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalog = (Catalog) getIntent().getSerializableExtra(EXTRA_CATALOG);
        adProvider = new AdformAdProvider(this, catalog);
        // Example: spreads -1|1, 2|3, 4|5 with ad page 3 give built = -1|1, 2|3, ad 2|3, 4|5.
        for (Spread spread : catalog.getSpreads()) {
            built.add(spread);
            for (int page : adProvider.getAdPages()) {
                // At most one ad follows a spread: break stops the scan at the first ad page found
                // on either side.
                if (spread.pages.left == page || spread.pages.right == page) {
                    // The ad copies its spread's pages with ad set to true, so equals and hashCode
                    // still tell it apart from the spread itself.
                    Spread ad = new Spread(spread.pages.left, spread.pages.right, true);
                    built.add(ad);
                    adProvider.preload(ad);
                    break;
                }
            }
        }
        spreads.addAll(built);
        pager = new ViewPager(this);
        // The adapter adds its fragments into the container with this id and names them after it,
        // so the pager must have one.
        pager.setId(R.id.spread_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // An ad position asks the provider for its fragment; any other position gets a
                // SpreadFragment of the catalog.
                Spread spread = spreads.get(position);
                return spread.ad ? adProvider.getAdFragment(position, spread) : SpreadFragment.newInstance(catalog, spread);
            }

            @Override
            public int getCount() {
                return spreads.size();
            }

            @Override
            public long getItemId(int position) {
                // Using the index in built keeps ids stable: with ad 2|3 removed, 4|5 moves to
                // position 2 but keeps id 3, so its fragment is reused.
                return built.indexOf(spreads.get(position));
            }

            @Override
            public int getItemPosition(Object fragment) {
                // Every page fragment, ads included, must carry its Spread under "extra_spread";
                // requireArguments throws on a fragment without arguments. A spread no longer in
                // spreads gets POSITION_NONE and its fragment is removed.
                int position = spreads.indexOf(((Fragment) fragment).requireArguments().<Spread>getParcelable("extra_spread"));
                return position < 0 ? POSITION_NONE : position;
            }
        });
        setContentView(pager);
        // Registered after the pager exists, because the receiver uses it.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeSpreadReceiver, new IntentFilter(ACTION_REMOVE_SPREAD));
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops any further removals from reaching the pager before the ad
        // provider is unloaded.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeSpreadReceiver);
        adProvider.unload();
        super.onDestroy();
    }
}
