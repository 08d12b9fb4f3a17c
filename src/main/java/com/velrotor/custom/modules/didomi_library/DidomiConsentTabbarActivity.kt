package com.velrotor.custom.modules.didomi_library

import android.os.Bundle
import android.util.Log

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity

import io.didomi.sdk.events.HidePreferencesEvent

@Keep
class DidomiConsentTabbarActivity : AppCompatActivity() {
    // Added on the first resume, removed when this screen is destroyed
    private var hideListener: io.didomi.sdk.events.EventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.e("Didomi","DidomiConsentTabbarActivity created")
    }
    override fun onResume() {
        super.onResume()
        // The preferences open on the first resume only; later resumes find them still open.
        if (hideListener != null) return
        DidomiConsentManager.didomi.showPreferences(this)

        // Close this screen once the preferences are dismissed
        hideListener = object : io.didomi.sdk.events.EventListener() {
            override fun hidePreferences(event: HidePreferencesEvent) {
                finish()
            }
        }
        DidomiConsentManager.didomi.addEventListener(hideListener!!)
    }

    override fun onDestroy() {
        hideListener?.let { DidomiConsentManager.didomi.removeEventListener(it) }
        super.onDestroy()
    }
}
