/*
 * The reader's Application class. onCreate stores a static instance, builds the
 * ApplicationComponent and has it fill the package-private fields, after which the static
 * accessors serve the whole app. It also gives the ad SDK its AdApplicationService.
 */
package com.velrotor.reader;

import android.content.Context;

import com.ixridor.sdk.utils.AdApplicationService;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The reader's application: it builds the app's component, which injects this application and
 * every screen.
 */
public class Application extends android.app.Application implements GeneratedComponentManager<Object>,
        AdApplicationService.ServiceListener {
    /**
     * Set in onCreate, so the static getters work only after onCreate has run.
     */
    private static Application instance;
    /**
     * Created when the object is constructed, before onCreate.
     */
    private final AdApplicationService adService = AdApplicationService.init();

    /**
     * Package-private so Application_MembersInjector can assign them. They stay null until
     * injectApplication runs.
     */
    AppDependency appDependency;
    ContextHolder contextHolder;
    ForegroundBackgroundListener foregroundBackgroundListener;
    AuthenticateManager authenticateManager;
    AppResources appResources;

    private ApplicationComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The component is built first, because injection copies the singletons it creates.
        component = new ApplicationComponent(this);
        component.injectApplication(this);
    }

    @Override
    public Object generatedComponent() {
        return component;
    }

    /**
     * Keeps the ad SDK's full-screen ad while it moves between the app's screens.
     */
    @Override
    public AdApplicationService getAdService() {
        return adService;
    }

    public static AppResources getAppResources() {
        return instance.appResources;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static boolean isPhone() {
        // Reads a resource boolean, so the answer follows the resource qualifiers chosen for the
        // device.
        return !instance.getResources().getBoolean(R.bool.is_tablet);
    }
}
