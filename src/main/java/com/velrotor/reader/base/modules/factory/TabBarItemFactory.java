/*
 * Maps names to DeferredValue suppliers of tab items, asking the supplier for the item at each
 * lookup.
 */
package com.velrotor.reader.base.modules.factory;

import com.velrotor.reader.base.modules.TabbarItem;

import injection.DeferredValue;

import java.util.HashMap;

/**
 * Resolves the tab bar's items by the names they are registered under.
 */
public class TabBarItemFactory {
    private final HashMap<String, DeferredValue<? extends TabbarItem>> items = new HashMap<>();

    public void register(String name, DeferredValue<? extends TabbarItem> item) {
        // A second registration under the same name replaces the first.
        items.put(name, item);
    }

    /**
     * Returns null for a name that nothing registered.
     */
    public TabbarItem get(String name) {
        DeferredValue<? extends TabbarItem> item = items.get(name);
        // get on the DeferredValue is called on every lookup, once per tab tap in DynamicActivity.
        return item == null ? null : item.get();
    }
}
