/*
 * Static setters that each write one dependency straight into a field of an Application instance,
 * so the values can be assigned from outside the class after it is built. Each call overwrites the
 * field with whatever value it receives, null included, and returns nothing.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;

public final class Application_MembersInjector {

    public static void injectAppDependency(Application instance, AppDependency appDependency) {
        instance.appDependency = appDependency;
    }

    public static void injectContextHolder(Application instance, ContextHolder contextHolder) {
        instance.contextHolder = contextHolder;
    }

    public static void injectForegroundBackgroundListener(Application instance, ForegroundBackgroundListener foregroundBackgroundListener) {
        instance.foregroundBackgroundListener = foregroundBackgroundListener;
    }

    public static void injectAuthenticateManager(Application instance, AuthenticateManager authenticateManager) {
        instance.authenticateManager = authenticateManager;
    }

    public static void injectAppResources(Application instance, AppResources appResources) {
        instance.appResources = appResources;
    }
}
