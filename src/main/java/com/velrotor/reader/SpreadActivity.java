package com.velrotor.reader;

/**
 * The reader: a catalog's spreads.
 */
public class SpreadActivity extends Hilt_SpreadActivity {
    public static final String EXTRA_CATALOG = "extra_catalog";
}
