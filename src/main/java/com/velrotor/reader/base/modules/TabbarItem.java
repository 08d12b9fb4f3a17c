/*
 * The defaults return null, so an item overriding neither method makes its tab do nothing when
 * tapped in DynamicActivity.
 */
package com.velrotor.reader.base.modules;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration;

/**
 * A tab of the main screen: it either shows a screen in the main screen's content, or, as a
 * {@link FullScreen} item, opens an activity of its own.
 */
public abstract class TabbarItem {

    /**
     * Returning null leaves the main screen's content unchanged.
     */
    public Fragment createFragment(TabbarItemConfiguration tabbarItemConfiguration) {
        return null;
    }

    public static class FullScreen extends TabbarItem {
        /**
         * Returning null means no activity is started.
         */
        public Class<?> getActivityClass(TabbarItemConfiguration tabbarItemConfiguration) {
            return null;
        }
    }
}
