/*
 * Re-exports string resource ids as constants, so settings code can name its texts through one
 * object.
 */
package dk.velrotor.news_modules

import com.velrotor.reader.R

/**
 * The settings screen's texts, as string resources.
 */
object StringKeys {
    /**
     * const val only compiles while the R fields are compile-time constants; if they stop being
     * final, these must become plain vals.
     */
    const val APP_CATEGORY_TITLE = R.string.APP_CATEGORY_TITLE
    const val SIGN_OUT_TITLE = R.string.SIGN_OUT_TITLE
    const val SIGN_OUT_MESSAGE = R.string.SIGN_OUT_MESSAGE
    const val CANCEL = R.string.CANCEL
    const val SUBSCRIPTION_TITLE = R.string.SUBSCRIPTION_TITLE
    const val SUBSCRIPTION_SUMMARY = R.string.SUBSCRIPTION_SUMMARY
    const val OPEN_SOURCE_TITLE = R.string.OPEN_SOURCE_TITLE
    const val OPEN_SOURCE_SUMMARY = R.string.OPEN_SOURCE_SUMMARY
    const val PRIVACY_POLICY_TITLE = R.string.PRIVACY_POLICY_TITLE
    const val PRIVACY_POLICY_SUMMARY = R.string.PRIVACY_POLICY_SUMMARY
    const val APP_SUMMARY_TITLE = R.string.APP_SUMMARY_TITLE
    const val APP_SUMMARY_SUMMARY = R.string.APP_SUMMARY_SUMMARY
    const val NETWORK_CATEGORY_TITLE = R.string.NETWORK_CATEGORY_TITLE
    const val DOWNLOAD_ON_MOBILE_TITLE = R.string.DOWNLOAD_ON_MOBILE_TITLE
    const val DOWNLOAD_ON_MOBILE_SUMMARY = R.string.DOWNLOAD_ON_MOBILE_SUMMARY
    /**
     * Each constant equals its resource id, so it can go wherever an R.string id is taken.
     */
    const val SEE_MOBILE_DIALOG_TITLE = R.string.SEE_MOBILE_DIALOG_TITLE
    const val SEE_MOBILE_DIALOG_SUMMARY = R.string.SEE_MOBILE_DIALOG_SUMMARY
}
