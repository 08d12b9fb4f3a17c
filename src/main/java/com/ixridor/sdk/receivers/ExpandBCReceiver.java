/*
 * Receiver for the expand events of one view. Static factories build START, FINISH, CLICK and LEFT
 * intents, and START and FINISH also carry the expand type as an int. onBaseCommand maps each
 * command back to one Listener callback. A broadcast reaches the listener only when its view id
 * equals the listener's getUniqueId, so several views can share the same action.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.network.entities.AdformEnum;

public class ExpandBCReceiver extends AbstractBCReceiver{
    public static final String IDENTIFIER = "com.ixridor.app.EXPAND_ONE_RECEIVER";

    private Listener mListener;

    public ExpandBCReceiver(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void onExpandStart(AdformEnum.ExpandType expandType);
        void onExpandFinish(AdformEnum.ExpandType expandType);
        void onClick();
        void onLeft();

        String getUniqueId();
    }

    /**
     * Each constant's value is the int written into the intent. parseType must stay in step with
     * these values and maps anything unknown to UNDEFINED.
     */
    public static enum Command {
        UNDEFINED(0),
        START(1),
        FINISH(2),
        CLICK(3),
        LEFT(4);
        
        private int value;
        
        private Command(int value) {
            this.value = value;
        }
        
        public static Command parseType(int value) {
            switch (value) {
                case 1: return START;
                case 2: return FINISH;
                case 3: return CLICK;
                case 4: return LEFT;
                default: return UNDEFINED;
            }
        }
        
        public int getValue() {
            return value;
        }
    }

    private static final String EXPAND_TYPE = "EXPAND_TYPE";
    
    public static Intent commandFinish(AdformEnum.ExpandType expandType) {
        return createCommandIntent(IDENTIFIER, Command.FINISH.getValue())
                .putExtra(EXPAND_TYPE, expandType.getValue());
    }
    
    public static Intent commandStart(AdformEnum.ExpandType expandType) {
        return createCommandIntent(IDENTIFIER, Command.START.getValue())
                .putExtra(EXPAND_TYPE, expandType.getValue());
    }
    
    @Override
    protected void onBaseCommand(int command, Bundle bundle) {
        // With no listener every broadcast is dropped; setListener can attach one later.
        if (mListener == null) return;
        
        final String bcViewId = bundle.getString(BC_VIEW_ID);
        // The id comes from the sender's call to create, and intents for other views are ignored
        // here.
        if (!bcViewId.equals(mListener.getUniqueId())) return;
        
        // UNDEFINED, including a missing command, matches no case and triggers no callback.
        switch (Command.parseType(command)) {
            case START: {
                // A missing expand type is read as -1 and handed to ExpandType.parseType.
                mListener.onExpandStart(AdformEnum.ExpandType.parseType(bundle.getInt(EXPAND_TYPE, -1)));
                break;
            }
            case FINISH: {
                mListener.onExpandFinish(AdformEnum.ExpandType.parseType(bundle.getInt(EXPAND_TYPE, -1)));
                break;
            }
            case CLICK: {
                mListener.onClick();
                break;
            }
            case LEFT: {
                mListener.onLeft();
                break;
            }
        }
    }
    
    public static Intent commandClick() {
        return createCommandIntent(IDENTIFIER, Command.CLICK.getValue());
    }

    public static Intent commandLeft() {
        return createCommandIntent(IDENTIFIER, Command.LEFT.getValue());
    }
    
    public void setListener(Listener listener) {
        this.mListener = listener;
    }
}
