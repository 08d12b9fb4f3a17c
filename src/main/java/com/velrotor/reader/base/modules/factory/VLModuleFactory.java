package com.velrotor.reader.base.modules.factory;

/**
 * Injected into the application wrapper as the factory of the app's modules.
 */
public class VLModuleFactory {
}
