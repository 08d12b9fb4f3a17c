/*
 * Declares sign-out for a provider and the closed set of provider names.
 */
package com.velrotor.reader.base.authenticate

import android.app.Activity

/**
 * A way for the reader to sign in; the app selects one by its [ProviderName].
 */
interface AuthenticationProvider {
    fun signOut(activity: Activity)

    /**
     * A sealed class, so STANDARD is the only possible name and a when over it needs no else
     * branch.
     */
    sealed class ProviderName {
        object STANDARD : ProviderName()
    }
}
