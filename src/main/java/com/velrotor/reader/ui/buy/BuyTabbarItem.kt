/*
 * Gives the tab bar a new buy fragment each time it asks, ignoring the tab's configuration.
 */
package com.velrotor.reader.ui.buy

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

class BuyTabbarItem : TabbarItem() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration): Fragment = BuyFragment()
}
