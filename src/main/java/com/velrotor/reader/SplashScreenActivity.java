/*
 * Forwards straight to DynamicActivity and closes itself, so it never shows content of its own.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: it opens the main screen.
 */
public class SplashScreenActivity extends Hilt_SplashScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, DynamicActivity.class));
        // Finishing here takes the launcher off the back stack, so Back from the main screen
        // leaves the app instead of landing here again.
        finish();
    }
}
