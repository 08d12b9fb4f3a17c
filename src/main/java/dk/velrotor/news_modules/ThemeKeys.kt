/*
 * Exposes the settings dialog style id as a compile-time constant.
 */
package dk.velrotor.news_modules

import com.velrotor.reader.R

/**
 * The settings screen's themes, as style resources.
 */
object ThemeKeys {
    const val DIALOG_THEME = R.style.SettingsDialogTheme
}
