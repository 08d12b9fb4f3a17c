/*
 * Builds one equal-width tab button for each entry of the tabbar_item_names resource array, titled
 * from tabbar_item_titles at the same index. A tap resolves the tab's item through the injected
 * TabBarItemFactory by name. A FullScreen item starts its own activity, and any other item puts
 * its fragment into content_container.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration;
import com.velrotor.reader.base.modules.TabbarItem;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;

import javax.inject.Inject;

/**
 * The main screen: a tab bar whose items are looked up by name, and the selected tab's screen.
 */
public class DynamicActivity extends Hilt_DynamicActivity {
    @Inject
    TabBarItemFactory tabBarItemFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        // The two arrays are paired by index, so titles must hold at least as many entries as
        // names; a shorter array throws an ArrayIndexOutOfBoundsException in the loop.
        String[] names = getResources().getStringArray(R.array.tabbar_item_names);
        String[] titles = getResources().getStringArray(R.array.tabbar_item_titles);
        LinearLayout tabBar = findViewById(R.id.tab_bar);
        for (int i = 0; i < names.length; i++) {
            // Each tab gets its own configuration, which the click lambda captures, so a later tap
            // still resolves that tab's name.
            TabbarItemConfiguration configuration = new TabbarItemConfiguration(names[i], titles[i]);
            Button tab = new Button(this);
            tab.setText(titles[i]);
            tab.setAllCaps(false);
            // Zeroing the side padding leaves the whole weighted share for the title.
            tab.setPadding(0, tab.getPaddingTop(), 0, tab.getPaddingBottom());
            tab.setOnClickListener(v -> select(configuration));
            // Width 0 with weight 1 splits the bar evenly: four tabs each take a quarter.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The first tab is shown at start, unless it opens a screen of its own.
        if (savedInstanceState == null && names.length > 0
                && !(tabBarItemFactory.get(names[0]) instanceof TabbarItem.FullScreen)) {
            // This runs only on a fresh start; after recreation the fragment manager restores the
            // shown fragment, and replacing it here would throw that state away.
            select(new TabbarItemConfiguration(names[0], titles[0]));
        }
    }

    /**
     * Looks the item up again on every tap. A name the factory does not know gives null, and the
     * tap then does nothing.
     */
    void select(TabbarItemConfiguration configuration) {
        TabbarItem item = tabBarItemFactory.get(configuration.getName());
        if (item instanceof TabbarItem.FullScreen) {
            Class<?> activityClass = ((TabbarItem.FullScreen) item).getActivityClass(configuration);
            // The base FullScreen item returns null, and then nothing starts.
            if (activityClass != null) startActivity(new Intent(this, activityClass));
        } else if (item != null) {
            Fragment fragment = item.createFragment(configuration);
            // A null fragment (the base TabbarItem's default) leaves the current content as it is.
            if (fragment != null) {
                // The replace removes whatever fragment content_container held. commit is
                // asynchronous, so the swap happens on a later main-thread pass.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
            }
        }
    }
}
