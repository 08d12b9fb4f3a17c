/*
 * Builds in code a one-entry preference screen showing the app name, with the installed version
 * name beneath it.
 */
package dk.velrotor.news_modules.ui

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.R

/**
 * The version screen: the app's name and version.
 */
class VersionPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        // The screen is created fresh rather than inflated from XML, so it holds only the entry
        // added below.
        preferenceScreen = preferenceManager.createPreferenceScreen(context)
        preferenceScreen.addPreference(Preference(context).apply {
            title = getString(R.string.APP_NAME)
            // The app's own package is always installed, so the lookup cannot miss; flags 0 asks
            // only for the basic info, which includes versionName.
            summary = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // It is added over the settings: it hides them and takes the taps meant for them.
        view.setBackgroundResource(R.color.screen_background)
        view.isClickable = true
    }
}
