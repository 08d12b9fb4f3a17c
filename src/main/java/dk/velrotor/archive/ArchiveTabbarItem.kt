/*
 * Gives the tab bar a new archive fragment each time it asks, ignoring the tab's configuration.
 */
package dk.velrotor.archive

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

class ArchiveTabbarItem : TabbarItem() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration): Fragment = ArchiveFragment()
}
