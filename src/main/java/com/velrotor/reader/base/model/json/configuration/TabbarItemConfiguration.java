/*
 * Pairs a tab's lookup name for TabBarItemFactory with the button title.
 */
package com.velrotor.reader.base.model.json.configuration;

/**
 * One tab of the main screen's tab bar: the name its item is registered under, and its title.
 */
public class TabbarItemConfiguration {
    private final String name;
    private final String title;

    public TabbarItemConfiguration(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
