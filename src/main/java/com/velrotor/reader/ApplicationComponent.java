/*
 * A hand-built dependency graph for the reader app. The constructor creates every singleton once
 * and registers three tab-bar items under string keys. injectApplication then copies the
 * singletons into the Application, and it hands over authentication and factories when the
 * application also is one of the wrapper types. The per-screen inject methods come from the
 * implemented injector interfaces. Most of them assign nothing; DynamicActivity receives the
 * tab-bar factory and SettingsFragment the authentication manager. Each instance makes its own
 * singletons, so one instance has to serve the whole app for the application and its screens to
 * share them.
 */
package com.velrotor.reader;

import com.velrotor.custom.modules.didomi_library.DidomiTabbarItem;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseFragment_GeneratedInjector;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;
import com.velrotor.reader.base.modules.factory.VLModuleFactory;
import com.velrotor.reader.ui.buy.BuyTabbarItem;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;

import dk.ixvalin.areader.ApplicationGenericWrapper;
import dk.velrotor.archive.ArchiveTabbarItem;
import dk.velrotor.news_modules.ui.settings.SettingsFragment;
import dk.velrotor.news_modules.ui.settings.SettingsTabbarItem;

import injection.DeferredValue;

import java.util.Collections;
import java.util.Set;

import wrapper.BaseApplicationWrapper;

/**
 * The app's one component, written by hand: it creates the singletons and injects the
 * application, its screens and fragments.
 */
public class ApplicationComponent implements GeneratedComponent,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        SplashScreenActivity_GeneratedInjector,
        DynamicActivity_GeneratedInjector,
        SpreadActivity_GeneratedInjector,
        ImageGalleryActivity_GeneratedInjector,
        DebugSettingsActivity_GeneratedInjector,
        AudioUniverseFragment_GeneratedInjector {

    /**
     * Every field is created once per component, so everything injected from this component shares
     * the same instances.
     */
    private final AppDependency appDependency = new AppDependency();
    private final ContextHolder contextHolder;
    private final ForegroundBackgroundListener foregroundBackgroundListener = new ForegroundBackgroundListener();
    private final AuthenticateManager authenticateManager = new AuthenticateManager();
    private final AppResources appResources;
    private final TabBarItemFactory tabBarItemFactory = new TabBarItemFactory();
    private final VLModuleFactory vlModuleFactory = new VLModuleFactory();
    /**
     * Holds a DeferredValue built from the constructor reference, not a DidomiTabbarItem instance.
     */
    private final DeferredValue<DidomiTabbarItem> didomiTabbarItem = new DeferredValue<>(DidomiTabbarItem::new);

    ApplicationComponent(Application application) {
        // Both need the application as their context, so they are built here rather than at their
        // field declarations.
        contextHolder = new ContextHolder(application);
        appResources = new AppResources(application);
        // The keys are the item class names written as strings. Renaming a class leaves its old
        // key in place unless it is changed here too.
        tabBarItemFactory.register("ArchiveTabbarItem", new DeferredValue<>(ArchiveTabbarItem::new));
        tabBarItemFactory.register("BuyTabbarItem", new DeferredValue<>(BuyTabbarItem::new));
        tabBarItemFactory.register("SettingsTabbarItem", new DeferredValue<>(SettingsTabbarItem::new));
    }

    void injectApplication(Application application) {
        // One Application_MembersInjector call per field, passing the instances this component
        // keeps.
        Application_MembersInjector.injectAppDependency(application, appDependency);
        Application_MembersInjector.injectContextHolder(application, contextHolder);
        Application_MembersInjector.injectForegroundBackgroundListener(application, foregroundBackgroundListener);
        Application_MembersInjector.injectAuthenticateManager(application, authenticateManager);
        Application_MembersInjector.injectAppResources(application, appResources);
        // Runs only when the application object also is a BaseApplicationWrapper. It then gets the
        // same AuthenticateManager as the injected field.
        if (application instanceof BaseApplicationWrapper) {
            ((BaseApplicationWrapper) application).setAuthentication(authenticateManager);
        }
        // In the same way, an ApplicationGenericWrapper gets the tab-bar factory, the module
        // factory and the deferred Didomi item.
        if (application instanceof ApplicationGenericWrapper) {
            ApplicationGenericWrapper wrapper = (ApplicationGenericWrapper) application;
            wrapper.setTabBarItemFactory(tabBarItemFactory);
            wrapper.setVlModuleFactory(vlModuleFactory);
            wrapper.setCsTabbarItemDidomi(didomiTabbarItem);
        }
    }

    /**
     * Hilt's own flag: no value set, so its fragments keep the old getContext() behaviour.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }

    /**
     * Nothing is assigned: SplashScreenActivity receives no fields from this component.
     */
    @Override
    public void injectSplashScreenActivity(SplashScreenActivity splashScreenActivity) {
    }

    @Override
    public void injectDynamicActivity(DynamicActivity dynamicActivity) {
        // A direct field assignment, so the activity's field must be visible from this package.
        // The activity shares the component's single factory.
        dynamicActivity.tabBarItemFactory = tabBarItemFactory;
    }

    @Override
    public void injectSpreadActivity(SpreadActivity spreadActivity) {
    }

    @Override
    public void injectImageGalleryActivity(ImageGalleryActivity imageGalleryActivity) {
    }

    @Override
    public void injectDebugSettingsActivity(DebugSettingsActivity debugSettingsActivity) {
    }

    @Override
    public void injectAudioUniverseFragment(AudioUniverseFragment audioUniverseFragment) {
    }

    public void injectSettingsFragment(SettingsFragment settingsFragment) {
        settingsFragment.setAuthenticateManager(authenticateManager);
    }
}
