/*
 * Receiver for interstitial lifecycle events. Static factories build START, FINISH, CLICK, LEFT
 * and ERROR intents, and ERROR also carries a message. onBaseCommand turns a matching broadcast
 * into the Listener callback for that command. A broadcast matches only when a listener is set and
 * its getUniqueId equals the intent's view id. The numbering differs from ExpandBCReceiver: here 3
 * is ERROR and 4 is CLICK.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

public class InterstitialBCReceiver extends AbstractBCReceiver {
    public static final String IDENTIFIER = "com.ixridor.app.INTERSTITIAL_RECEIVER";

    private Listener listener;

    public InterstitialBCReceiver(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onInterstitialStart();
        void onInterstitialFinish();
        void onInterstitialClick();
        void onInterstitialLeft();
        void onInterstitialError(String errorMessage);

        String getUniqueId();
    }

    /**
     * The values are the ints sent in intents and must match the cases in parseType; 0 and any
     * unknown value give UNDEFINED.
     */
    public static enum Command {
        UNDEFINED(0),
        START(1),
        FINISH(2),
        ERROR(3),
        CLICK(4),
        LEFT(5);

        private int value;

        Command(int value) {
            this.value = value;
        }
        
        public static Command parseType(int value) {
            switch (value) {
                case 1: return START;
                case 2: return FINISH;
                case 3: return ERROR;
                case 4: return CLICK;
                case 5: return LEFT;
                default: return UNDEFINED;
            }
        }

        public int getValue() {
            return value;
        }
    }
    
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    /**
     * The message may be null and is passed unchanged to onInterstitialError.
     */
    public static Intent commandError(String errorMessage) {
        return createCommandIntent(IDENTIFIER, Command.ERROR.getValue())
                .putExtra(ERROR_MESSAGE, errorMessage);
    }

    public static Intent commandClick() {
        return createCommandIntent(IDENTIFIER, Command.CLICK.getValue());
    }

    public static Intent commandFinish() {
        return createCommandIntent(IDENTIFIER, Command.FINISH.getValue());
    }

    public static Intent commandLeft() {
        return createCommandIntent(IDENTIFIER, Command.LEFT.getValue());
    }

    public static Intent commandStart() {
        return createCommandIntent(IDENTIFIER, Command.START.getValue());
    }

    @Override
    protected void onBaseCommand(int command, Bundle bundle) {
        if (listener == null)
            return;

        final String bcviewId = bundle.getString(BC_VIEW_ID);
        // Broadcasts for other interstitials sharing this action stop here.
        if (!bcviewId.equals(listener.getUniqueId()))
            return;

        switch (Command.parseType(command)) {
            case START: {
                listener.onInterstitialStart();
                break;
            }

            case FINISH: {
                listener.onInterstitialFinish();
                break;
            }

            case CLICK: {
                listener.onInterstitialClick();
                break;
            }

            case LEFT: {
                listener.onInterstitialLeft();
                break;
            }

            case ERROR: {
                // A missing message arrives at the listener as null.
                listener.onInterstitialError(bundle.getString(ERROR_MESSAGE));
                break;
            }
        }
    }

    /**
     * Replacing the listener also changes which view id later broadcasts must carry.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
