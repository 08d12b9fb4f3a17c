package com.velrotor.custom.modules.didomi_library

import android.os.Bundle
import android.util.Log

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity

import io.didomi.sdk.events.HidePreferencesEvent

@Keep
class DidomiConsentTabbarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.e("Didomi","DidomiConsentTabbarActivity created")
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the preferences reopen each time, and each resume adds another
        // listener that is never removed.
        DidomiConsentManager.didomi.showPreferences(this)

        // Close this screen once the preferences are dismissed
        DidomiConsentManager.didomi.addEventListener(object : io.didomi.sdk.events.EventListener() {
            override fun hidePreferences(event: HidePreferencesEvent) {
                finish()
            }
        })
    }
}
