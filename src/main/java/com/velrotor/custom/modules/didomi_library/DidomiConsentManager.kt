/*
 * Wraps one shared Didomi consent SDK instance for the app. initialize must run first: it sets the
 * log level, starts the SDK with an API key and notice ID, and logs once the SDK is ready, while
 * showConsentUi throws if called earlier. The ad performance consent check reads the user's
 * globally enabled purposes, and performActionAfterConsentChange reuses it to pick a callback on
 * each consent change.
 */
package com.velrotor.custom.modules.didomi_library

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log

import androidx.fragment.app.FragmentActivity

import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener

@SuppressLint("LogNotTimber")
object DidomiConsentManager {
    /**
     * DidomiConsentTabbarActivity also shows preferences and registers its listeners through this
     * instance.
     */
    val didomi : Didomi = Didomi.getInstance()
    private const val marketResearchPurpose = "market_research"
    private const val selectPersonalizedAdsPurpose = "select_personalized_ads"
    private const val createAdsProfilePurpose = "create_ads_profile"
    private const val selectBasicAdsPurpose = "select_basic_ads"
    private const val improveProductsPurpose = "improve_products"
    private const val selectPersonalizedContentPurpose = "select_personalized_content"
    private const val measureAdPerformancePurpose = "measure_ad_performance"

    fun initialize(application: Application, apiKey: String,noticeId: String) {
        didomi.setLogLevel(Log.INFO)
        didomi.initialize(application,
            DidomiInitializeParameters(apiKey, null, null, null, false, null, noticeId))
        Didomi.getInstance().onReady { logReady() }
    }
    fun hasMeasureAdPerformanceConsent(): Boolean {
        // Returns false whenever the user has not globally enabled this purpose, for example
        // before any choice is made.
        return  Didomi.getInstance().userStatus.purposes.global.enabled.contains(measureAdPerformancePurpose)
    }


    fun showConsentUi(activity: FragmentActivity) {
        if (!didomi.isInitialized) {
            throw ExceptionInInitializerError("You must first call initDidomiConsent")
        }
        Didomi.getInstance().setupUI(activity)
    }

    private fun logReady() {
        Log.e("DidomiConsentManager", "Didomi initialized and ready to use!")
    }

    // Runs allowAction or denyAction on every consent change, depending on the ad performance consent
    fun performActionAfterConsentChange(allowAction: () -> Unit, denyAction: () -> Unit) {
        didomi.addEventListener(object : EventListener() {
            override fun consentChanged(event: ConsentChangedEvent) {
                if (hasMeasureAdPerformanceConsent()) {
                    allowAction()
                } else {
                    denyAction()
                }
            }
        })
    }
}
