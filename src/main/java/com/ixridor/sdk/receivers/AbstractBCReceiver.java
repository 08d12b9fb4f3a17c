/*
 * Base for the SDK's broadcast receivers. The static helpers build an intent whose action is the
 * receiver identifier, carrying an int command and a view id. onReceive hands the command and all
 * extras to the subclass only when a view id is present.
 */
package com.ixridor.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractBCReceiver extends BroadcastReceiver {
    
    private static final String BC_COMMAND_KEY = "BC_COMMAND_KEY";
    protected static final String BC_VIEW_ID = "BC_VIEW_ID";

    protected static Intent createCommandIntent(String identifier, int value) {
        if (identifier == null) return null;
        return new Intent(identifier).putExtra(BC_COMMAND_KEY, value);
    }
    
    public static Intent create(String uniqueId, Intent intent) {
        return intent.putExtra(BC_VIEW_ID, uniqueId);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String bcViewId = intent.getExtras().getString(BC_VIEW_ID);
        if (bcViewId == null) return;
        
        // A missing command becomes -1, which the subclasses parse as UNDEFINED.
        int command = intent.getIntExtra(BC_COMMAND_KEY, -1);
        onBaseCommand(command, intent.getExtras());
    }
    
    protected abstract void onBaseCommand(int command, Bundle extras);
}
