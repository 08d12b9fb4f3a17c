package com.velrotor.reader.base.authenticate

/**
 * A way for the reader to sign in; the app selects one by its [ProviderName].
 */
interface AuthenticationProvider {
    sealed class ProviderName {
        object STANDARD : ProviderName()
    }
}
