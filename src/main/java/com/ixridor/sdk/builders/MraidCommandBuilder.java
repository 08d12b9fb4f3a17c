package com.ixridor.sdk.builders;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.mraid.commands.MraidBaseCommand;
import com.ixridor.sdk.mraid.commands.MraidCommandClose;
import com.ixridor.sdk.mraid.commands.MraidCommandCreateCalendar;
import com.ixridor.sdk.mraid.commands.MraidCommandCustomClose;
import com.ixridor.sdk.mraid.commands.MraidCommandExpand;
import com.ixridor.sdk.mraid.commands.MraidCommandGetScreenshot;
import com.ixridor.sdk.mraid.commands.MraidCommandOpen;
import com.ixridor.sdk.mraid.commands.MraidCommandOrientationProperties;
import com.ixridor.sdk.mraid.commands.MraidCommandPlayVideo;
import com.ixridor.sdk.mraid.commands.MraidCommandResize;
import com.ixridor.sdk.mraid.commands.MraidCommandStorePicture;

import java.util.Map;

/**
 * Creates MRAID command objects.
 */
public class MraidCommandBuilder {

    /**
     * Protected and non-final, so a subclass can replace it and change what create() builds.
     */
    protected static MraidCommandBuilder instance = new MraidCommandBuilder();

    /**
     * Command names.
     */
    public enum MraidJavascriptCommand {
         CLOSE("close"),
         EXPAND("expand"),
         OPEN("open"),
         RESIZE("resize"),
         ORIENTATION_PROPERTIES("orientationProperties"),
         CUSTOM_CLOSE("useCustomClose"),
         PLAY_VIDEO("playVideo"),
         STORE_PICTURE("storePicture"),
         CALENDAR_EVENT("createCalendarEvent"),
         GET_SCREENSHOT("getScreenshot"),
         /**
          * The empty wording means an empty command name also maps to UNSPECIFIED.
          */
         UNSPECIFIED("");

        private String command;

        private MraidJavascriptCommand(String command) {
            this.command = command;
        }

        /**
         * This is an exact, case-sensitive match. Unknown names and null both fall through to
         * UNSPECIFIED, because equals(null) is false.
         */
        private static MraidJavascriptCommand fromString(String command){

            for (MraidJavascriptCommand e: MraidJavascriptCommand.values()) {
                if (e.command.equals(command)){
                    return e;
                }
            }

            return UNSPECIFIED;
        }

        /**
         * Provides javascript wording of MRAID command.
         * @return javascript command wording
         */
        public String getCommand()
        {
            return command;
        }
    }

    /**
     * Creates new Mraid command object.
     *
     * @param command Actual command.
     * @param params Provided parameters.
     * @param containerWebView Represents the ad view.
     * @return MRAID command object which is used to handle MRAID commands in {@link com.ixridor.sdk.containers.AdWebView}.
     */
    protected MraidBaseCommand internalCreate(String command, Map<String, String> params, AdWebView containerWebView) {

        // Command names that match no enum value arrive here as UNSPECIFIED.
        MraidJavascriptCommand mraidCommand = MraidJavascriptCommand.fromString(command);

        switch (mraidCommand) {
            case CALENDAR_EVENT:
                return new MraidCommandCreateCalendar(params, containerWebView);
            case CLOSE:
                return new MraidCommandClose(params, containerWebView);
            case CUSTOM_CLOSE:
                return new MraidCommandCustomClose(params, containerWebView);
            case EXPAND:
                return new MraidCommandExpand(params, containerWebView);
            case GET_SCREENSHOT:
                return new MraidCommandGetScreenshot(params, containerWebView);
            case OPEN:
                return new MraidCommandOpen(params, containerWebView);
            case ORIENTATION_PROPERTIES:
                return new MraidCommandOrientationProperties(params, containerWebView);
            case PLAY_VIDEO:
                return new MraidCommandPlayVideo(params, containerWebView);
            case RESIZE:
                return new MraidCommandResize(params, containerWebView);
            case STORE_PICTURE:
                return new MraidCommandStorePicture(params, containerWebView);
            // UNSPECIFIED and unknown command names produce null, so callers must check the result
            // before using it.
            default:
                return null;
        }
    }

    /**
     * Creates new Mraid command object.
     *
     * @param command Actual command.
     * @param params Provided parameters.
     * @param containerWebView Represents the ad view.
     * @return MRAID command object which is used to handle MRAID commands in {@link com.ixridor.sdk.containers.AdWebView}.
     */
    public static MraidBaseCommand create(String command, Map<String, String> params, AdWebView containerWebView) {
        // All creation goes through the shared instance, so replacing it affects every caller.
        return instance.internalCreate(command, params, containerWebView);
    }
}
