/*
 * Plugs the Didomi consent screen into the tab bar as a full-screen item, and every tab
 * configuration maps to DidomiConsentTabbarActivity.
 */
package com.velrotor.custom.modules.didomi_library

import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

class DidomiTabbarItem : TabbarItem.FullScreen() {

    override fun getActivityClass(tabbarItemConfiguration : TabbarItemConfiguration) : Class<*>? {
        return DidomiConsentTabbarActivity::class.java
    }

}
