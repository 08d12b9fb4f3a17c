/*
 * Sets up the push-messaging group. If the feature is hidden or unavailable, the whole category is
 * removed. Otherwise the stored flag is read and shown on the checkbox, and push messaging is
 * switched on or off to match it each time the screen is built. Later changes go through a change
 * listener that applies the new state and stores it under the same key.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.utils.ResourcesUtilities
import com.velrotor.reader.receivers.CloudMessagingUtilities
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

internal class CloudMessagingPreferences(
    private val resources: AppResources,
    private val preferences: SharedPreferences,
    private val screen: PreferenceScreen,
    pref: PreferenceFragmentCompat
) {
    private val category: CustomPreferenceCategory? = pref.findPreference("com.velrotor.reader.google_push_messaging")
    private val cloudMessagingCheckBox: CustomCheckBoxPreference? = pref.findPreference("com.velrotor.reader.google_cloud_messaging_enabled")

    init {
        applyTexts()
        setupCloudMessaging()
    }

    private fun applyTexts() {
        category?.title = resources.getString(R.string.CLOUD_MESSAGING_CATEGORY_TITLE)
        cloudMessagingCheckBox?.title = resources.getString(R.string.CLOUD_MESSAGING_TITLE)
        // Summary is set in setupCloudMessaging based on config
    }

    private fun setupCloudMessaging() {
        // Either flag removes the group: hidden true, or available false.
        if (Application.getAppResources().getBoolean(R.bool.PUSH_MESSAGING_HIDDEN) ||
            !Application.getAppResources().getBoolean(R.bool.PUSH_MESSAGING_AVAILABLE)) {
            // Casting a null category to Preference throws, so the layout must contain the
            // category whenever this branch runs.
            screen.removePreference(category as Preference)
            return
        }

        // The !! requires the checkbox to exist whenever the feature is shown. The summary is set
        // only on this path.
        cloudMessagingCheckBox!!.summary = ResourcesUtilities.getString(R.string.CLOUD_MESSAGING_SUMMARY)

        // The stored value is read under the category key
        // "com.velrotor.reader.google_push_messaging", not under the checkbox's own key. The
        // resource default applies only when nothing is stored.
        val result = preferences.getBoolean("com.velrotor.reader.google_push_messaging", resources.getBoolean(R.bool.PUSH_MESSAGING_DEFAULT_VALUE))
        cloudMessagingCheckBox.isChecked = result
        // Applying the stored state on every build keeps the messaging service in step with the
        // flag, even if the two drifted apart since the last change.
        if (result) {
            CloudMessagingUtilities.enablePushMessaging()
        } else {
            CloudMessagingUtilities.disablePushMessaging()
        }
        cloudMessagingCheckBox.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            onCloudMessagingChanged(preference, newValue)
        }
    }

    /**
     * A change listener runs before the checkbox takes the new value, so newValue is the state the
     * user asked for and must be a Boolean.
     */
    private fun onCloudMessagingChanged(preference: Preference, newValue: Any?): Boolean {
        val value = newValue as Boolean
        if (value) {
            CloudMessagingUtilities.enablePushMessaging()
        } else {
            CloudMessagingUtilities.disablePushMessaging()
        }
        preferences.edit {
            putBoolean("com.velrotor.reader.google_push_messaging", value)
        }
        // Returning true lets the checkbox accept the new value; returning false would leave the
        // checkbox unchanged while the service had already switched.
        return true
    }
}
