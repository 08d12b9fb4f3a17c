/*
 * Creates a new settings fragment on every request and ignores the configuration it is given.
 */
package dk.velrotor.news_modules.ui.settings

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

/**
 * The main screen's settings tab.
 */
class SettingsTabbarItem : TabbarItem() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration): Fragment = SettingsFragment()
}
