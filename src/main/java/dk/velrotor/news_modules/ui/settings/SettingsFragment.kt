/*
 * Inflates the settings screen from XML and hands its parts to four preference groups that wire
 * them up. The authentication manager is injected in onAttach, which the fragment lifecycle runs
 * before onCreatePreferences, so it is set by the time AppInfoPreferences receives it. The groups
 * are built only for what their constructors do, and nothing keeps them.
 */
package dk.velrotor.news_modules.ui.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.velrotor.reader.Application
import com.velrotor.reader.ApplicationComponent
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import dagger.hilt.internal.GeneratedComponentManager
import dk.velrotor.news_modules.ui.settings.group.AppInfoPreferences
import dk.velrotor.news_modules.ui.settings.group.AutoDownloadPreferences
import dk.velrotor.news_modules.ui.settings.group.CloudMessagingPreferences
import dk.velrotor.news_modules.ui.settings.group.MobileNetworkPreferences
import javax.inject.Inject

/**
 * The settings screen: the app's info, auto download, push messaging and mobile network groups.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ((context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as ApplicationComponent)
            .injectSettingsFragment(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This must run first: the groups below receive preferenceScreen, which has nothing in it
        // until this call sets it.
        setPreferencesFromResource(R.xml.settings, rootKey)
        val resources = Application.getAppResources()
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The version screen is shown in the container that holds this screen.
        AppInfoPreferences(authenticateManager, resources, requireActivity(), context, childFragmentManager, id, this)
        AutoDownloadPreferences(resources, context, prefs, preferenceScreen, this)
        CloudMessagingPreferences(resources, prefs, preferenceScreen, this)
        MobileNetworkPreferences(resources, prefs, preferenceScreen, this)
    }
}
