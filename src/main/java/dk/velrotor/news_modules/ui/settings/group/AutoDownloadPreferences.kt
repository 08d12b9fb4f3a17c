/*
 * Sets up the auto-download group. If the feature is unavailable, the whole category is removed
 * from the screen. Otherwise the checkbox shows the stored flag, falling back to a resource
 * default. Each click schedules or cancels the background download job through DownloadJobService
 * and writes the new state back under the same key it was read from.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.network.DownloadJobService
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

internal class AutoDownloadPreferences(
    private val resources: AppResources,
    private val context: Context?,
    private val preferences: SharedPreferences,
    private val screen: PreferenceScreen,
    pref: PreferenceFragmentCompat
) {
    private val category: CustomPreferenceCategory? = pref.findPreference("use_auto_download_category")
    private val autoDownloadCheckBox: CheckBoxPreference? = pref.findPreference("com.velrotor.reader.use_auto_download")

    init {
        applyTexts()
        setupAutoDownload()
    }

    private fun applyTexts() {
        category?.title = resources.getString(R.string.AUTODOWNLOAD_CATEGORY_TITLE)
        autoDownloadCheckBox?.title = resources.getString(R.string.AUTODOWNLOAD_TITLE)
        // The summary text is formatted with the app name.
        autoDownloadCheckBox?.summary = resources.getFormattedString(R.string.AUTODOWNLOAD_SUMMARY, resources.getString(R.string.APP_NAME))
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun setupAutoDownload() {
        // Without the category nothing further happens: the checkbox keeps its layout state and
        // gets no listener.
        category ?: return
        if (!Application.getAppResources().getBoolean(R.bool.AUTO_DOWNLOAD_AVAILABLE)) {
            screen.removePreference(category)
            return
        }
        val defaultValue = resources.getBoolean(R.bool.AUTO_DOWNLOAD_DEFAULT_VALUE)
        // The stored value wins. The resource default is used only when the key has never been
        // written.
        val checked = preferences.getBoolean("com.velrotor.reader.use_auto_download", defaultValue)
        autoDownloadCheckBox?.isChecked = checked
        autoDownloadCheckBox?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onAutoDownloadChanged(it)
        }
    }

    /**
     * A checkbox toggles its checked state before calling the click listener, so isChecked here is
     * already the new value. For example, unchecked to checked schedules the job and stores true.
     */
    private fun onAutoDownloadChanged(preference: Preference): Boolean {
        context?.let {
            if (autoDownloadCheckBox?.isChecked == true) {
                DownloadJobService.scheduleAutoDownload(it)
            } else {
                DownloadJobService.cancelAutoDownload(it)
            }
        }
        // The flag is written even when context is null and the job call was skipped. The !! holds
        // because only this checkbox's listener reaches this method.
        preferences.edit {
            putBoolean("com.velrotor.reader.use_auto_download", autoDownloadCheckBox!!.isChecked)
        }
        return false
    }
}
