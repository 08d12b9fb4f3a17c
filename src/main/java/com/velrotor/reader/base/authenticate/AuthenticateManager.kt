/*
 * Holds the current AuthenticationProvider and a fixed provider selection, STANDARD unless another
 * is passed in.
 */
package com.velrotor.reader.base.authenticate

import android.app.Activity

/**
 * Keeps the app's authentication provider.
 */
class AuthenticateManager(selected: AuthenticationProvider.ProviderName = AuthenticationProvider.ProviderName.STANDARD) {
    /**
     * Null until setProvider is called; only this class can assign it.
     */
    var currentProvider: AuthenticationProvider? = null
        private set
    private val selection = ProviderSelection(selected)

    fun providerSelection(): ProviderSelection = selection

    fun setProvider(provider: AuthenticationProvider) {
        currentProvider = provider
    }

    /**
     * Signs the reader out through the current provider; without one there is nobody signed in.
     */
    fun signOut(activity: Activity) {
        currentProvider?.signOut(activity)
    }

    /**
     * The provider name the app has selected; an observer hears it at once.
     */
    class ProviderSelection(private val selected: AuthenticationProvider.ProviderName) {
        /**
         * Calls the observer once, right away, with the name fixed at construction; no later calls
         * follow.
         */
        fun observe(observer: (AuthenticationProvider.ProviderName) -> Unit) {
            observer(selected)
        }
    }
}
