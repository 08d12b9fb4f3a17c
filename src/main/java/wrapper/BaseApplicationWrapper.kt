/*
 * Runs setupAuthenticationProvider after the base application's onCreate, so subclasses that
 * override it work on a set-up application; the default does nothing.
 */
package wrapper

import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticateManager
import javax.inject.Inject

/**
 * The application as the app's flavours extend it: once the application is set up, it chooses the
 * authentication provider.
 */
open class BaseApplicationWrapper : Application() {
    @Inject
    lateinit var authentication: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        setupAuthenticationProvider()
    }

    open fun setupAuthenticationProvider() {
    }
}
