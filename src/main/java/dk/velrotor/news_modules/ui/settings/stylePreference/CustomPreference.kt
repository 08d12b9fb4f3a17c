package dk.velrotor.news_modules.ui.settings.stylePreference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference

/**
 * An entry of the settings screen, inflated from the preference XML.
 */
class CustomPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs)
