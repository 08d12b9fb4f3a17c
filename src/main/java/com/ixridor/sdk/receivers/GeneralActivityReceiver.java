/*
 * Receiver for general activity broadcasts. commandBackgroundPosition builds an intent with the
 * BACKGROUND_POSITION_UPDATE command and a ViewCoords under KEY_BACKGROUND_POSITION. onBaseCommand
 * filters by listener and view id like the other receivers, but its switch has only a default
 * branch, so no command reaches the listener.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.entities.ViewCoords;

@Deprecated
public class GeneralActivityReceiver extends AbstractBCReceiver {
    public static final String IDENTIFIER = "com.ixridor.app.GENERAL_ACTIVITY_RECEIVER";
    
    private GeneralActivityBCListener mListener;
    
    public static final String KEY_BACKGROUND_POSITION = "KEY_BACKGROUND_POSITION";
    
    /**
     * The listener only supplies the view id that incoming broadcasts are matched against.
     */
    public interface GeneralActivityBCListener {
        String getUniqueId();
    }
    
    public static enum Command {
        UNDEFINED(0),
        
        BACKGROUND_POSITION_UPDATE(1);
        
        private int value;
        
        private Command(int value) {
            this.value = value;
        }
        
        /**
         * Every value other than 1 parses as UNDEFINED.
         */
        public static Command parseType(int value) {
            switch (value) {
                case 1: return BACKGROUND_POSITION_UPDATE;
                default: return UNDEFINED;
            }
        }
        
        public int getValue() {
            return value;
        }
    }
    
    public GeneralActivityReceiver(GeneralActivityBCListener listener) {
        mListener = listener;
    }
    
    /**
     * Callers still have to add the view id through create before broadcasting, or onReceive drops
     * the intent.
     */
    public static Intent commandBackgroundPosition(ViewCoords pos) {
        return createCommandIntent(IDENTIFIER, Command.BACKGROUND_POSITION_UPDATE.getValue())
                .putExtra(KEY_BACKGROUND_POSITION, pos);
    }
    
    @Override
    protected void onBaseCommand(int command, Bundle bundle) {
        if (mListener == null) return;
        
        final String bcViewId = bundle.getString(BC_VIEW_ID);
        if (!bcViewId.equals(mListener.getUniqueId())) return;
        
        switch (Command.parseType(command)) {
            default:
                //do nothing
        }
    }
    
    public void setListener(GeneralActivityBCListener listener) {
        mListener = listener;
    }
}
