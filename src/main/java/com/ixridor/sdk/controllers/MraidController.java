/*
 * Turns MRAID requests from an ad's web content into Android actions: opening a browser, dialer,
 * SMS app, video player or calendar, saving a picture, taking screenshots, setting orientation,
 * and resizing or expanding the ad. Most of the work is handed to optional listener interfaces
 * that are set through setters, and a request is dropped without notice when its listener is null.
 * Expand reads geometry from the ExpandListener into a Bundle through ExpandCalculator. It then
 * either loads a second container from an expand URL (two-part) or takes the listener's current
 * container (one-part), and starts AdActivity with that container handed over through the
 * application's AdApplicationService. Resize checks the computed rect and the close region against
 * the root view before calling the ResizeListener, and reports failures to the ad as MRAID error
 * events on its web view.
 */
package com.ixridor.sdk.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.tasks.PictureNetworkTask;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.GalleryScanner;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.ResizeUtils;
import com.ixridor.sdk.utils.TranslationKey;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;

public class MraidController implements MraidListener {

    /* controller implementation classes or interfaces,
     * which are set through the setters and provide
     * actual delegated actions
     */
    private CloseListener closeListener;
    /**
     * Told of a click and then of leaving the app each time onMraidOpen runs; while null, neither
     * event is reported.
     */
    private EventListener eventListener;
    /**
     * Supplies expand geometry, readiness and the containers to show; onMraidExpand returns at
     * once while this is null.
     */
    private ExpandListener expandListener;
    /**
     * Supplies the root, ad and close rects that onResize checks against; without it, resize
     * requests are ignored.
     */
    private ResizeListener resizeListener;
    /**
     * Receives the ActivityInfo orientation constant chosen in onMraidSetOrientation and reports
     * the last orientation when no forced one applies.
     */
    private OrientationListener orientationListener;
    private UseCustomCloseListener useCustomCloseListener;
    /**
     * Its presence gates the save dialog; its web view receives the error event when a download
     * fails.
     */
    private SavePictureListener savePictureListener;
    /**
     * Provides the view that onMraidGetScreenshot captures; while null, that method returns null.
     */
    private ScreenshotListener screenshotListener;

    /**
     * Used to start every external activity and to build the save dialog. Its application context
     * must implement AdApplicationService.ServiceListener for expand to work.
     */
    private final Context context;


    public MraidController(Context context) {
        this.context = context;
    }

    @Override
    public void onMraidClose() {
        if (this.closeListener != null)
            closeListener.onClose();
    }

    /**
     * Checks its prerequisites in this order: a listener, an application implementing the service
     * interface, an initialized service, calculable expand parameters and listener readiness. The
     * first failure returns without expanding.
     */
    @Override
    public void onMraidExpand(String expandUrl, ExpandProperties properties) {

        if (expandListener == null)
            return;

        // expand() hands the container to AdActivity through the application-level service, so
        // that service is confirmed before any calculation is done.
        if (!(context.getApplicationContext() instanceof AdApplicationService.ServiceListener)) {
            LogUtils.e("Error in resize/expand. Could not find global AdApplicationService " +
                    "initialization. Have you declared an Application to implement " +
                    "AdApplicationService.ServiceListener ?");
            return;
        }

        if (((AdApplicationService.ServiceListener) context
                .getApplicationContext())
                .getAdService() == null) {
            LogUtils.e("Error in resize/expand. Could not find global AdApplicationService " +
                    "initialization. Have you called AdApplicationService.init() ?");
            return;
        }

        Bundle expandBundle;
        try {
            // The animation type and default position are copied into the bundle as they are. The
            // status bar height, screen size and requested width and height are inputs from which
            // ExpandCalculator derives the expanded size and the status bar visibility.
            expandBundle = ExpandCalculator.start()
                    .addInt("OUTPUT_ANIMATION_TYPE", expandListener.getAnimationType())
                    .addViewCoords("OUTPUT_DEFAULT_POS", expandListener.getDefaultCoords())
                    .addDimen("INPUT_STATUS_BAR_HEIGHT", expandListener.getStatusBarHeight())
                    .addDimen("INPUT_SCREEN_SIZE", expandListener.getScreenSize())
                    .addDimen("INPUT_RESIZE_DIMEN", new Dimen(
                            properties.getWidth(),
                            properties.getHeight()
                    ))
                    .calculateAndAddSize()
                    .calculateStatusBarVisibility()
                    .build();
        } catch (AdParameterException e) {
            LogUtils.e("Error calculating expand parameters.", e);
            return;
        }

        // The bundle built above is discarded in this case, and the request is not kept for later.
        if (!expandListener.isExpandReady()) {
            // Ignore the expand request while the listener is not ready for it
            return;
        }

        // A non-null URL means a two-part expand: new content loads in a separate container, and
        // the activity starts only when loading completes. A null URL expands the current content
        // at once.
        if (expandUrl != null) {
            SingleInnerContainer container = new SingleInnerContainer(
                    expandListener.getView().getContext(), new InnerLoaderListener() {

                @Override
                public void onReady(BaseInnerContainer innerView) {
                }

                @Override
                public void onParamUpdate(BaseInnerContainer innerView) {
                }

                @Override
                public void onJSContentValidation(BaseInnerContainer container, boolean valid) {
                }

                @Override
                public void onLoadComplete(BaseInnerContainer expandInnerView) {
                    // Checked again because a setter may have replaced or cleared the listener
                    // while the content was loading.
                    if (expandListener != null) {
                        // The properties and bundle captured before loading are reused, so the
                        // geometry reflects the moment of the request, not the moment loading
                        // completes.
                        BaseInnerContainer secondExpandInnerView =
                                expandListener.onExpandTwoPart(expandInnerView);
                        expand(secondExpandInnerView, properties, expandBundle,
                                AdformEnum.ExpandType.TWO_PART,
                                expandListener.getExpandDimBackground());
                    }
                }

                @Override
                public void onBannerNotMraid(BaseInnerContainer expandInnerView) {
                    LogUtils.e("Banner reported as not mraid!");
                }
            }, null);
            // Starts loading; onLoadComplete above continues the expand once the content is ready.
            container.showContent(expandUrl, false, true, false);
        } else {
            // Provide one part expand
            expand(expandListener.onExpandOnePart(), properties, expandBundle,
                    AdformEnum.ExpandType.ONE_PART,
                    expandListener.getExpandDimBackground());
        }
    }

    /**
     * Returns whatever Utils.saveScreenshot produces for the listener's view, or null when no
     * screenshot listener is set.
     */
    @Override
    public String onMraidGetScreenshot() {
        if (screenshotListener == null)
            return null;
        return Utils.saveScreenshot(context, screenshotListener.getView());
    }

    /**
     * The browser is asked to open the URL either way. Both events fire only when an event
     * listener is set, click first and then left-application.
     */
    @Override
    public void onMraidOpen(String url) {
        Utils.openBrowser(context, url);

        if (eventListener != null) {
            eventListener.onClickEvent();
            eventListener.onAdLeftApplicationEvent();
        }
    }

    @Override
    public void onMraidPhoneUrl(String url) {

        // A null URL is ignored, because the string operations below would fail on it.
        if (url == null) {
            return;
        }

        if (url.contains("//")) {
            // problem with locations "sms://" / "tel://", where uri is miss interpreted
            url = url.replaceAll("//", "");
        }

        String phoneUrl;
        // "smsto:..." also starts with "sms", but the "^sms:" pattern does not match it, so such
        // URLs pass unchanged; "sms:123" becomes "smsto:123". Both checks are case-sensitive.
        if (url.startsWith("sms")) {
            // Replace the sms scheme with smsto
            phoneUrl = url.replaceFirst("^sms:", "smsto:");
        } else {
            phoneUrl = url;
        }

        Uri phoneUri = Uri.parse(phoneUrl);
        // A URL with no scheme gives a null scheme, which fails every comparison and is rejected
        // here along with any other scheme.
        if (!isPhoneScheme(phoneUri.getScheme())) {
            LogUtils.w("Unsupported phone url: " + url);
            return;
        }

        Intent open = new Intent(Intent.ACTION_VIEW, phoneUri);
        // Lets the start succeed when the context is not an Activity, which Android requires for
        // this call.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }

    /**
     * Matches tel, sms and smsto regardless of letter case; a null scheme yields false.
     */
    private static boolean isPhoneScheme(String scheme) {
        return "tel".equalsIgnoreCase(scheme)
                || "sms".equalsIgnoreCase(scheme)
                || "smsto".equalsIgnoreCase(scheme);
    }

    @Override
    public void onMraidPlayVideo(String url) {
        Intent openVideo = new Intent(Intent.ACTION_VIEW);
        // The MIME type is always video/mp4, whatever the URL points to, so the system picks an
        // app that handles that type.
        openVideo.setDataAndType(Uri.parse(url), "video/mp4");
        context.startActivity(openVideo);
    }

    @Override
    public void onMraidSavePicture(final String url) {
        // Without the listener, no dialog is shown and nothing is downloaded.
        if (savePictureListener == null)
            return;

        // These English texts are defaults. Each one is replaced separately when the SDK
        // translations contain its key.
        String title = "Picture store";
        String msg = "Do you want to save this image to photos?";
        String cancel = "Cancel";
        String ok = "Ok";

        HashMap<TranslationKey, String> translations = AdformSDK.getTranslations();
        if (translations != null) {
            if (translations.containsKey(TranslationKey.STORE_PICTURE_TITLE))
                title = translations.get(TranslationKey.STORE_PICTURE_TITLE);

            if (translations.containsKey(TranslationKey.STORE_PICTURE_MESSAGE))
                msg = translations.get(TranslationKey.STORE_PICTURE_MESSAGE);

            if (translations.containsKey(TranslationKey.STORE_PICTURE_CANCEL))
                cancel = translations.get(TranslationKey.STORE_PICTURE_CANCEL);

            if (translations.containsKey(TranslationKey.STORE_PICTURE_OK))
                ok = translations.get(TranslationKey.STORE_PICTURE_OK);
        }

        // Cancel has no listener, so it only dismisses the dialog; setCancelable(true) also lets
        // back or an outside touch dismiss it. Only the positive button starts the download.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancel, null)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The target is the public Pictures folder on external storage; the
                            // task receives only the directory, and the success response reports
                            // the final file path.
                            String picDir = Environment.getExternalStorageDirectory()
                                    + "/" + Environment.DIRECTORY_PICTURES;
                            PictureNetworkTask imageLoader =
                                    new PictureNetworkTask(NetworkRequest.Method.GET, url, picDir);
                            imageLoader.setSuccessListener(new SuccessListener<PicEntity>() {

                                @Override
                                public void onSuccess(NetworkTask request, NetworkResponse<PicEntity> response) {
                                    // Scans the saved file by the path from the response entity,
                                    // so the picture shows up in the gallery.
                                    GalleryScanner.newInstance()
                                            .scanFile(context.getApplicationContext(), response.getEntity()
                                                    .getPicFilePath());
                                }
                            });
                            imageLoader.setErrorListener(new ErrorListener() {

                                @Override
                                public void onError(NetworkTask request, NetworkError error) {
                                    // Checked again because the listener may be cleared before the
                                    // download fails; the ad receives a storePicture error that
                                    // carries the network message.
                                    if (savePictureListener != null) {
                                        savePictureListener.getWebView().fireErrorEvent(
                                                MraidCommandBuilder.MraidJavascriptCommand.STORE_PICTURE,
                                                "Error saving to file! " + error.getMessage());
                                    }
                                }
                            });
                            imageLoader.execute();
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                })
                .setCancelable(true)
                .create();
        alertDialog.show();
    }

    @Override
    public void onMraidSetOrientation(boolean allowOrientationChange,
                                      AdformEnum.ForcedOrientation forcedOrientation) {
        // Without an orientation listener, the request is ignored.
        if (orientationListener == null)
            return;

        // When changes are allowed, forcedOrientation is ignored and the orientation is released
        // as unspecified.
        if (!allowOrientationChange) {
            switch (forcedOrientation) {
                case LANDSCAPE:
                    orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case PORTRAIT:
                    orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                // Covers every value other than LANDSCAPE and PORTRAIT by locking the current
                // orientation: if the last orientation was LANDSCAPE, the screen is locked to
                // landscape, and otherwise to portrait.
                default:
                    if (orientationListener.getLastOrientation() ==
                            AdformEnum.OrientationType.LANDSCAPE) {
                        orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
            }
        } else {
            orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onMraidUseCustomClose(boolean useCustomClose) {
        // Passes the flag on unchanged; while no listener is set, nothing happens.
        if (useCustomCloseListener != null)
            useCustomCloseListener.onUseCustomClose(useCustomClose);
    }

    /**
     * Validates the requested resize against the root view and the close region,
     * then passes the calculated rect to the resize listener.
     */
    @Override
    public void onResize(int width, int height, int offsetX, int offsetY,
                         ClosePositionRules closePosition, boolean allowOffscreen) {

        if (resizeListener == null)
            return;

        LogUtils.d("onResize:width:" + width + ",height" + height +
                ",offsetX:" + offsetX + ",offsetY:" + offsetY +
                ",closePosition:" + closePosition + ",allowOffscreen:" + allowOffscreen);

        // Keeps the raw request so the listener receives the original values together with the
        // computed rect.
        final ResizeProperties properties =
                new ResizeProperties(width, height, offsetX, offsetY, closePosition, allowOffscreen);

        // Both rects come from the resize listener.
        Rect adRect = resizeListener.getAdRect();

        // The root rect bounds the calculation; any null result is reported with the same size
        // message.
        Rect resizeRect = ResizeUtils.calculateResizeRect(
                properties, resizeListener.getRootViewRect(), adRect, true);

        if (resizeRect == null) {
            // Without a web view, the ad is not told of the failure, and it is only logged.
            if (resizeListener.getWebView() != null) {
                resizeListener.getWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE,
                        "resizeProperties specified ad size is bigger than screen size");
            }
            LogUtils.w("resizeProperties specified ad size is bigger than screen size");
            return;
        }

        // final rect containing calculated close button coordinates
        final Rect closeBounds = resizeListener.getCloseBounds(closePosition, resizeRect);
        // close region is not allowed outside of the max allowed size
        if (closeBounds != null && !resizeListener.getRootViewRect().contains(closeBounds)) {
            if (resizeListener.getWebView() != null) {
                resizeListener.getWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE,
                        "close region is not visible within the max allowed size");
            }
            LogUtils.w("close region is not visible within the max allowed size");
            return;
        }

        // Example: with root 0,0,1080,1920 and resize rect 0,0,300,250, close bounds 250,0,300,50
        // pass both checks, but 300,0,350,50 passes the root check above and fails here. A null
        // close rect skips both checks.
        if (closeBounds != null && !resizeRect.contains(closeBounds)) {
            if (resizeListener.getWebView() != null) {
                resizeListener.getWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE,
                        "close region is not visible in the resized ad");
            }
            LogUtils.w("close region is not visible in the resized ad");
            return;
        }

        // Reached only when a rect was computed and any close region lies inside both the root
        // rect and the resized rect.
        resizeListener.onResize(resizeRect, properties);
    }

    /**
     * Starts AdActivity with an EXPAND controller. The intent is filled inside fillIntentData, so
     * the values below are read when AdActivity asks for them.
     */
    private void expand(final BaseInnerContainer view, final ExpandProperties properties,
                        final Bundle extraBundle, final AdformEnum.ExpandType expandType,
                        final boolean dimBackground) {

        AdActivity.startActivity(context,
                new BaseActivityController.ActivityCreationInterface() {

                    @Override
                    public Intent fillIntentData(Intent intent) {

                        // Adds the properties to the bundle object that was passed in, which
                        // changes it for every holder of that bundle.
                        extraBundle.putSerializable("EXTRA_EXPAND_PROPERTIES", properties);
                        // Reads the unique id from whatever the expandListener field holds at the
                        // moment the intent is filled.
                        intent.putExtra("BUNDLE_ACTIVITY_UNIQUE_ID", expandListener.getUniqueId());
                        intent.putExtra("WEB_EXTRA", extraBundle);
                        intent.putExtra("EXPAND_TYPE", expandType.getValue());
                        intent.putExtra("DIM_OVERLAY_ENABLED", dimBackground);

                        ((AdApplicationService.ServiceListener) context.getApplicationContext())
                                .getAdService()
                                .setInnerContainer(view);
                        // The container is never placed in the intent; it reaches the activity
                        // only through the application service set just before this line.
                        return intent;
                    }

                    @Override
                    public BaseActivityController.Type getControllerType() {
                        return BaseActivityController.Type.EXPAND;
                    }
                });
    }

    @Override
    public void onMraidCalendarEvent(Intent intent) {
        // A null intent is ignored; a non-null one is started as given.
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * Any listener can be replaced or cleared at any time. Callbacks read the field when they run,
     * including the asynchronous ones above.
     */
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public void setSavePictureListener(SavePictureListener savePictureListener) {
        this.savePictureListener = savePictureListener;
    }

    public void setScreenshotListener(ScreenshotListener screenshotListener) {
        this.screenshotListener = screenshotListener;
    }

    public void setUseCustomCloseListener(UseCustomCloseListener useCustomCloseListener) {
        this.useCustomCloseListener = useCustomCloseListener;
    }


    /* INTERFACES */

    public interface CloseListener {

        public void onClose();
    }

    public interface UseCustomCloseListener {

        public void onUseCustomClose(boolean useCustomClose);
    }

    public interface EventListener {

        public void onClickEvent();

        public void onAdLeftApplicationEvent();
    }

    public interface ExpandListener {

        String getUniqueId();

        View getView();

        /**
         * Receives the container loaded from the expand URL and returns the container that the
         * expand activity shows.
         */
        BaseInnerContainer onExpandTwoPart(BaseInnerContainer oldView);

        /**
         * Returns the container shown in a one-part expand.
         */
        BaseInnerContainer onExpandOnePart();

        /**
         * Copied into the expand bundle as OUTPUT_DEFAULT_POS.
         */
        ViewCoords getDefaultCoords();

        /**
         * Copied into the expand bundle as OUTPUT_ANIMATION_TYPE.
         */
        int getAnimationType();

        /**
         * Input from which ExpandCalculator derives the expanded size.
         */
        Dimen getScreenSize();

        /**
         * Input from which ExpandCalculator derives the status bar visibility.
         */
        Dimen getStatusBarHeight();

        boolean getExpandDimBackground();

        /**
         * Read after the bundle is built; false drops the expand request.
         */
        boolean isExpandReady();
    }

    public interface OrientationListener {

        /**
         * Used only when orientation changes are disallowed and neither landscape nor portrait is
         * forced.
         */
        AdformEnum.OrientationType getLastOrientation();

        /**
         * Receives ActivityInfo SCREEN_ORIENTATION constants: LANDSCAPE, PORTRAIT or UNSPECIFIED.
         */
        void setOrientation(int screenOrientation);
    }

    public interface ResizeListener {

        void onResize(Rect resizeRect, ResizeProperties properties);

        /**
         * A null return skips both close-region checks in onResize.
         */
        Rect getCloseBounds(ClosePositionRules rules, Rect resizeRect);

        /**
         * Bounds the resize calculation and is the area the close region must stay inside.
         */
        Rect getRootViewRect();

        Rect getAdRect();

        /**
         * A null return means resize errors are only logged and never reach the ad.
         */
        AdWebView getWebView();
    }

    public interface SavePictureListener {

        /**
         * Web view on which a storePicture error event is fired when the download fails.
         */
        public AdWebView getWebView();
    }

    public interface ScreenshotListener {

        /**
         * View captured by onMraidGetScreenshot.
         */
        View getView();
    }
}
