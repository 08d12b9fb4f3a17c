/*
 * Application class whose onCreate registers the consent tab bar item, installs the standard
 * authentication provider when that provider is selected, sets ad publisher data tagged with the
 * device type, and starts the consent manager. The lateinit fields are read right after
 * super.onCreate(), so they must be injected by then or access throws. setupAuthenticationProvider
 * is a separate hook that chooses the provider from the debug service setting instead of the
 * observed selection.
 */
package dk.ixvalin.areader

import com.ixridor.sdk.AdformSDK
import com.ixridor.sdk.builders.CustomParamBuilder
import com.velrotor.custom.modules.didomi_library.DidomiConsentManager
import com.velrotor.custom.modules.didomi_library.DidomiTabbarItem
import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.login.StandardAuthenticationProvider
import injection.DeferredValue
import javax.inject.Inject
import wrapper.BaseApplicationWrapper

class ApplicationGenericWrapper : BaseApplicationWrapper() {
    @Inject
    lateinit var tabBarItemFactory: TabBarItemFactory

    @Inject
    lateinit var vlModuleFactory: VLModuleFactory

    @Inject
    lateinit var csTabbarItemDidomi: DeferredValue<DidomiTabbarItem>

    override fun onCreate() {
        super.onCreate()
        // The name string is the key that the tab bar factory resolves this item by, so it must
        // match the name used in configuration.
        tabBarItemFactory.register("DidomiTabbarItem", csTabbarItemDidomi)
        // Only the STANDARD choice is handled; any other provider name leaves the current provider
        // unchanged.
        authentication.providerSelection().observe {
            selectedProvider ->
            when (selectedProvider) {
                is AuthenticationProvider.ProviderName.STANDARD -> {
                    authentication.setProvider(StandardAuthenticationProvider())
                }
            }
        }


        // Ad targeting gets just two values, phone or tablet, taken from Application.isPhone().
        val deviceType = if (Application.isPhone()) "phone" else "tablet"

        AdformSDK.setPublisherIdAndCustomData(122,
            CustomParamBuilder
                .startCreating()
                .addCustomParam("device_type", deviceType)
                .buildParams())

        DidomiConsentManager.initialize(this, "YOUR_DIDOMI_API_KEY", "YOUR_DIDOMI_NOTICE_ID")
    }

    override fun setupAuthenticationProvider() {
        val debugService = DebugPrefsUtil.getDebugService()
        // Debug services other than these two leave the provider untouched here.
        if (debugService == "DEFAULT" || debugService == "VELROTOR") {
            // The default and Velrotor debug services both use the standard provider
            authentication.setProvider(StandardAuthenticationProvider())
        }
    }
}
