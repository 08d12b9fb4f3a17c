/*
 * Names two bool resource ids as compile-time constants for settings code to use.
 */
package dk.velrotor.news_modules

import com.velrotor.reader.R

/**
 * The settings screen's feature flags, as bool resources.
 */
object BoolKeys {
    const val MOBILE_DOWNLOAD_DISABLED = R.bool.MOBILE_DOWNLOAD_DISABLED
    const val AUTO_DOWNLOAD_ENABLED = R.bool.AUTO_DOWNLOAD_ENABLED
}
