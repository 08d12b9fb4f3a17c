/*
 * Signs the user out by removing the signed-in flag from the app's default shared preferences.
 */
package com.velrotor.reader.login

import android.app.Activity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.utils.User

/**
 * The reader's standard sign-in.
 */
class StandardAuthenticationProvider : AuthenticationProvider {
    override fun signOut(activity: Activity) {
        // The edit block applies the change without waiting for the write to disk.
        PreferenceManager.getDefaultSharedPreferences(activity).edit { remove(User.SIGNED_IN) }
    }
}
