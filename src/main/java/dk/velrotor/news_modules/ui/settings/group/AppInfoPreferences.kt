/*
 * Sets up the app-info group of a settings screen. When it is built, it looks up six entries by
 * key, gives them localized titles and summaries, removes the ones whose feature is not configured
 * or does not apply, and attaches click handlers. A click can open a version fragment in the given
 * container, the store subscription page, a licenses dialog, the privacy policy in a web activity,
 * or a sign-out confirmation. The lookups are field initializers declared before the init block,
 * so they are already filled in when the setup methods run. Every click handler returns false.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.news_modules.StringKeys
import dk.velrotor.news_modules.ThemeKeys
import dk.velrotor.news_modules.ui.VersionPreferenceFragment
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

/**
 * The caller must pass a non-null fragmentActivity, because the activity field casts it with a
 * plain as and would throw on null.
 */
internal class AppInfoPreferences(
    private val authenticateManager: AuthenticateManager,
    private val resources: AppResources,
    private val fragmentActivity: FragmentActivity?,
    private val context: Context?,
    private val childFragmentManager: FragmentManager,
    private val containerId: Int,
    pref: PreferenceFragmentCompat
) {
    /**
     * Every removal in this class goes through this category, so if the layout lacks it, entries
     * that should disappear stay visible.
     */
    private val category: CustomPreferenceCategory? = pref.findPreference("com.velrotor.reader.app")
    private val signOutPreference: CustomPreference? = pref.findPreference("sign_out")
    private val subscriptionPreference: CustomPreference? = pref.findPreference("google_subscription_center")
    private val openSourceLicensesPreference: CustomPreference? = pref.findPreference("open_source_licenses")
    private val privacyPolicyPreference: CustomPreference? = pref.findPreference("privacy_policy")
    private val appSummaryPreference: CustomPreference? = pref.findPreference("app_summary")
    private val activity: Activity = fragmentActivity as Activity

    /**
     * Texts are applied first, then each entry is set up on its own; no setup step depends on
     * another.
     */
    init {
        applyTexts()
        setupSignOutPreference()
        setupSubscriptionPreference()
        setupLicensesPreference()
        setupPrivacyPolicyPreference()
        setupVersionPreference()
    }

    /**
     * Every assignment uses a safe call, so an entry missing from the layout is skipped without
     * error.
     */
    private fun applyTexts() {
        category?.title = resources.getString(StringKeys.APP_CATEGORY_TITLE)
        signOutPreference?.title = resources.getString(StringKeys.SIGN_OUT_TITLE)
        subscriptionPreference?.title = resources.getString(StringKeys.SUBSCRIPTION_TITLE)
        subscriptionPreference?.summary = resources.getString(StringKeys.SUBSCRIPTION_SUMMARY)
        openSourceLicensesPreference?.title = resources.getString(StringKeys.OPEN_SOURCE_TITLE)
        openSourceLicensesPreference?.summary = resources.getString(StringKeys.OPEN_SOURCE_SUMMARY)
        privacyPolicyPreference?.title = resources.getString(StringKeys.PRIVACY_POLICY_TITLE)
        privacyPolicyPreference?.summary = resources.getString(StringKeys.PRIVACY_POLICY_SUMMARY)
        appSummaryPreference?.title = resources.getString(StringKeys.APP_SUMMARY_TITLE)
        appSummaryPreference?.summary = resources.getString(StringKeys.APP_SUMMARY_SUMMARY)
    }

    /**
     * Adds the version screen on top of containerId through the activity's fragment manager, not
     * the child one, and puts it on the back stack so Back returns to settings. Returning false
     * means the click is not treated as handled, so the preference's default click handling still
     * runs.
     */
    private fun onVersionClicked(preference: Preference): Boolean {
        fragmentActivity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.add(containerId, VersionPreferenceFragment())
            ?.addToBackStack("VersionPreferenceFragment")
            ?.commit()
        L.enabled = true
        return false
    }

    private fun setupSubscriptionPreference() {
        val url = URLHelper.resolveUrl(Application.getAppResources().getString(R.string.SUBSCRIPTION_CENTER_URL))
        // The entry is dropped when the resolved URL is empty or the SUBSCRIPTION_CENTER_ENABLED
        // flag is off. For example, a non-empty URL with the flag false still removes it.
        if (TextUtils.isEmpty(url) || !resources.getBoolean(R.bool.SUBSCRIPTION_CENTER_ENABLED)) {
            subscriptionPreference?.let {
                category?.removePreference(it)
            }
        }
        subscriptionPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openSubscriptionCenter(url, it)
        }
    }

    private fun openSubscriptionCenter(url: String, preference: Preference): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Restricts the view intent to the Play Store package. If that app is missing,
        // startActivity throws ActivityNotFoundException, and this method does not catch it.
        intent.setPackage("com.android.vending")
        // With a null context nothing is launched, and the click still returns false.
        context?.startActivity(intent)
        return false
    }

    private fun setupPrivacyPolicyPreference() {
        // Only an empty raw resource string removes the entry. Unlike the subscription URL, this
        // value is not resolved through URLHelper first.
        if (TextUtils.isEmpty(Application.getAppResources().getString(R.string.PRIVACY_POLICY_URL))) {
            privacyPolicyPreference?.let {
                category?.removePreference(it)
            }
        }
        privacyPolicyPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openPrivacyPolicy(it)
        }
    }

    private fun openPrivacyPolicy(preference: Preference): Boolean {
        // The URL and page title are read from resources again on every click, not cached from
        // setup.
        WebActivity.start(
            true,
            fragmentActivity,
            Application.getAppResources().getString(R.string.PRIVACY_POLICY_URL),
            Application.getAppResources().getString(R.string.PRIVACY_POLICY_PAGE_TITLE)
        )
        return false
    }

    private fun setupSignOutPreference() {
        // A signed-out user gets no sign-out entry and no listener. The !! means the layout must
        // contain "sign_out" in that case, or construction throws.
        if (!User.isLoggedIn()) {
            category?.removePreference(signOutPreference!!)
            return
        }

        signOutPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onSignOutClicked(it)
        }
    }

    private fun onSignOutClicked(preference: Preference): Boolean {
        // The dialog is shown only when a context exists. It can be cancelled with Back; the
        // positive button signs out and the negative one just closes the dialog.
        context?.let {
            MaterialAlertDialogBuilder(it, ThemeKeys.DIALOG_THEME).apply {
                setTitle(StringKeys.SIGN_OUT_TITLE)
                setMessage(StringKeys.SIGN_OUT_MESSAGE)
                setCancelable(true)
                setPositiveButton(StringKeys.SIGN_OUT_TITLE) { di, i -> signOut(di, i) }
                setNegativeButton(StringKeys.CANCEL) { di, i -> dismissDialog(di, i) }
                create().show()
            }
        }
        return false
    }

    /**
     * Signs out using the activity, then removes the entry so sign-out is no longer offered, then
     * closes the dialog. The !! holds because this path starts from that entry's own listener.
     */
    private fun signOut(di: DialogInterface, i: Int) {
        authenticateManager.signOut(activity)
        category?.removePreference(signOutPreference!!)
        di.cancel()
    }

    private fun setupVersionPreference() {
        appSummaryPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onVersionClicked(it)
        }
    }

    private fun setupLicensesPreference() {
        openSourceLicensesPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openLicenses(it)
        }
    }

    private fun openLicenses(preference: Preference): Boolean {
        // The dialog goes through the host fragment's child manager under the tag
        // "dialog_licenses", so it is tied to the settings fragment rather than the activity.
        OpenSourceLicensesDialog().show(childFragmentManager, "dialog_licenses")
        return false
    }

    /**
     * The parameters only match the dialog button callback; the dialog is cancelled whichever
     * button was pressed.
     */
    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
