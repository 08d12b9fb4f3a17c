/*
 * Hosts full-screen ad content. startActivity writes the creator's data and a controller type into
 * an intent, and onCreate reads the type back to build an expand, interstitial or video controller
 * whose view becomes the content. Lifecycle calls, configuration changes and back presses are
 * forwarded to that controller, which calls back to broadcast or finish. A static flag tracks
 * whether an instance is between onStart and onStop.
 */
package com.ixridor.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.activities.controllers.ExpandActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialVideoActivityController;
import com.ixridor.sdk.controllers.CloseController;

/**
 * Shows an expanded ad or an interstitial full screen through the controller its intent names.
 */
public class AdActivity extends Activity implements BaseActivityController.ControllerListener {

    private static final String CONTROLLER_TYPE = "CONTROLLER_TYPE";

    /**
     * Static and shared by every instance. It is set in onStart and cleared in onStop.
     */
    private static boolean visible = false;

    private BaseActivityController controller;

    public static void startActivity(Context context, BaseActivityController.ActivityCreationInterface creationInterface) {
        Intent intent = creationInterface.fillIntentData(new Intent(context, AdActivity.class));
        // Written after fillIntentData, so the creator's data cannot replace the CONTROLLER_TYPE
        // extra.
        intent.putExtra(CONTROLLER_TYPE, creationInterface.getControllerType().getValue());
        // On Android, starting an activity from a context that is not an activity, such as the
        // application, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return true while an AdActivity is started and not stopped
     */
    public static boolean isVisible() {
        return visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extra gives -1. Any type other than the three handled finishes the activity
        // before setContentView and leaves controller null, which is why the later callbacks check
        // for null.
        switch (BaseActivityController.Type.parseType(extras != null ? extras.getInt(CONTROLLER_TYPE, -1) : -1)) {
            case EXPAND:
                controller = new ExpandActivityController(this, extras, this);
                break;
            case INTERSTITIAL:
                controller = new InterstitialActivityController(this, extras, this);
                break;
            case VIDEO:
                controller = new InterstitialVideoActivityController(this, extras, this);
                break;
            default:
                finish();
                return;
        }
        setContentView(controller.getInitializedView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controller != null) {
            controller.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Back closes the ad as its close button does, so the ad is handed back.
     */
    @Override
    public void onBackPressed() {
        // With no controller, back falls through to the default behaviour, which finishes the
        // activity.
        if (controller != null) {
            ((CloseController.Listener) controller.getCoreContainer()).onCloseClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void sendControllerBroadcast(Intent intent) {
        // setPackage limits the broadcast to receivers in this app's package.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
