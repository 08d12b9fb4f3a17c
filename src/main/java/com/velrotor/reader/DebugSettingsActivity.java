/*
 * An activity that adds nothing to Hilt_DebugSettingsActivity.
 */
package com.velrotor.reader;

public class DebugSettingsActivity extends Hilt_DebugSettingsActivity {
}
