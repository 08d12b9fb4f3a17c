/*
 * Sets up the mobile-network group based on the current connection type. An unknown type removes
 * the category, mobile data or Wi-Fi fills in the two checkboxes, and any other type leaves them
 * as laid out. The checkboxes are linked: while download on mobile is on, the "see dialog" box is
 * disabled and unchecked. Both change listeners store the value and set the checked state
 * themselves, then return false, so the library does not apply the change a second time.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.TypeInternetConnection
import dk.velrotor.news_modules.BoolKeys
import dk.velrotor.news_modules.StringKeys
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

internal class MobileNetworkPreferences(
    private val resources: AppResources,
    private val preferences: SharedPreferences,
    private val screen: PreferenceScreen,
    pref: PreferenceFragmentCompat
) {
    private val category: CustomPreferenceCategory? = pref.findPreference("network_category")
    private val downloadOnMobileNetwork: CustomCheckBoxPreference? = pref.findPreference("download_on_mobile_network")
    private val seeMobileNetworkDialog: CustomCheckBoxPreference? = pref.findPreference("see_mobile_network_dialog")

    init {
        applyTexts()
        setupNetworkState()
    }

    private fun applyTexts() {
        category?.title = resources.getString(StringKeys.NETWORK_CATEGORY_TITLE)
        downloadOnMobileNetwork?.title = resources.getString(StringKeys.DOWNLOAD_ON_MOBILE_TITLE)
        downloadOnMobileNetwork?.summary = resources.getString(StringKeys.DOWNLOAD_ON_MOBILE_SUMMARY)
        seeMobileNetworkDialog?.title = resources.getString(StringKeys.SEE_MOBILE_DIALOG_TITLE)
        seeMobileNetworkDialog?.summary = resources.getString(StringKeys.SEE_MOBILE_DIALOG_SUMMARY)
    }

    private fun setupNetworkState() {
        when (NetworksUtility.getConnectionType()) {
            TypeInternetConnection.TYPE_INTERNET_UNKNOWN -> {
                // Casting a null category to Preference throws, so the layout must contain
                // "network_category".
                screen.removePreference(category as Preference)
            }
            TypeInternetConnection.TYPE_MOBILE_DATA,
            TypeInternetConnection.TYPE_WIFI -> {
                // The default is the inverse of the disabled flag. For example,
                // MOBILE_DOWNLOAD_DISABLED true gives a default of false, meaning no download on
                // mobile until the user turns it on.
                val defaultValue = !resources.getBoolean(BoolKeys.MOBILE_DOWNLOAD_DISABLED)
                val downloadOnMobile = preferences.getBoolean("download_on_mobile_network", defaultValue)
                downloadOnMobileNetwork?.isChecked = downloadOnMobile
                // This runs after the first checkbox has its value and before any listener exists,
                // so the dependent state is correct from the first frame.
                updateSeeDialogState(downloadOnMobile)
                seeMobileNetworkDialog?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                    onSeeDialogChanged(preference, newValue)
                }
                downloadOnMobileNetwork?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                    onDownloadOnMobileChanged(preference, newValue)
                }
            }
            else -> {
            }
        }
    }

    private fun onSeeDialogChanged(preference: Preference, newValue: Any?): Boolean {
        preferences.edit {
            putBoolean("see_mobile_network_dialog", newValue as Boolean)
        }
        (preference as CheckBoxPreference).isChecked = newValue as Boolean
        // Returning false stops the library from storing newValue itself; this method has already
        // written it and set isChecked.
        return false
    }

    private fun onDownloadOnMobileChanged(preference: Preference, newValue: Any?): Boolean {
        val downloadOnMobile = newValue as Boolean
        preferences.edit {
            putBoolean("download_on_mobile_network", downloadOnMobile)
        }
        (preference as CheckBoxPreference).isChecked = downloadOnMobile
        updateSeeDialogState(downloadOnMobile)

        // Auto download is rescheduled only when the feature and the stored flag are both on.
        // Turning mobile download off never cancels an existing job here.
        if (resources.getBoolean(BoolKeys.AUTO_DOWNLOAD_ENABLED)) {
            val autoDownload = ReaderPreferenceUtilities.getBoolean(
                "com.velrotor.reader.use_auto_download",
                Application.getAppResources().getBoolean(R.bool.AUTO_DOWNLOAD_DEFAULT_VALUE)
            )
            if (autoDownload) {
                Logging.debug(this, "Setting changed. Scheduling auto download job.")
                // Uses the shared application context from ContextHolder, so it does not depend on
                // the fragment still being attached.
                DownloadJobService.scheduleAutoDownload(ContextHolder.getInstance().context)
            }
        }
        return false
    }

    /**
     * If download on mobile is false and SHOW_MOBILE_NETWORK_DIALOG is false, neither branch runs
     * and the checkbox keeps its last state. For example, after turning mobile download off, it
     * stays disabled and unchecked.
     */
    private fun updateSeeDialogState(isDownloadOnMobile: Boolean) {
        if (isDownloadOnMobile) {
            seeMobileNetworkDialog?.isEnabled = false
            seeMobileNetworkDialog?.isChecked = false
        } else if (resources.getBoolean(R.bool.SHOW_MOBILE_NETWORK_DIALOG)) {
            seeMobileNetworkDialog?.isEnabled = true
            // This branch runs only when the flag is true, so this default is always true here: a
            // missing stored value counts as showing the dialog.
            val default = resources.getBoolean(R.bool.SHOW_MOBILE_NETWORK_DIALOG)
            val showDialog = preferences.getBoolean("see_mobile_network_dialog", default)
            seeMobileNetworkDialog?.isChecked = showDialog
        }
    }
}
