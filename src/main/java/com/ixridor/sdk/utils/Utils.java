/*
 * Static helpers used across the ad SDK. They measure the screen, status bar and navigation bar,
 * convert between dp and pixels, and build the HTML page that wraps ad markup with the MRAID
 * script and a load-event hook. They also open click-through URLs, save screenshots of a view's
 * window and tear down inner ad containers. Several methods reach shared state by casting the
 * application context to AdApplicationService.ServiceListener to get the ad service and its
 * containers. pullScreenSize builds on getNavBarHeight, which depends on hasImmersive, and the one
 * piece of mutable state is the atomic counter behind generateViewId.
 */
package com.ixridor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.AdformBrowserActivity;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.InterstitialMediationLoader;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.mraid.properties.MraidRandomNumberProperty;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

    public final static String TAG = "AdformSdk";
    /**
     * MIME type used with ACTION_INSERT to ask whether any app can take a new calendar event.
     */
    private static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

    /**
     * Subfolder of the app's private files directory where screenshots are written.
     */
    private static final String ASSETS_DIR = "adform_assets";

    /**
     * Next id handed out by generateViewId, shared by every caller on any thread; it starts at 1
     * and wraps back to 1 after 0xFFFFFF.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    ////////////////////////////////////////////////////////////////////////////
    //
    // Plain methods.
    //
    ////////////////////////////////////////////////////////////////////////////

    public static void determineStatusBarVisibility(final Context mContext, final StatusBarSizeListener listener) {

        // Works only for an Activity: it adds an empty probe view to the content root and reads
        // the probe's screen position on the next global layout. A non-Activity context or a
        // missing content view means the listener is never called.
        if (mContext == null) {
            return;
        }

        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            final View mockView = new View(mContext);

            final ViewGroup rootView = window.getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.addView(mockView);
                // The callback runs once: after reporting, it unregisters itself and removes the
                // probe view, so the layout is left as it was.
                mockView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                try {
                                    int[] location = new int[2];
                                    mockView.getLocationOnScreen(location);

                                    boolean status = false;

                                    // a positive offset means the content is pushed by the status bar
                                    for (int offset : location) {
                                        // Either coordinate being positive counts as a visible
                                        // status bar; for example, a location of (0, 63) reports
                                        // true and (0, 0) reports false.
                                        if (offset > 0) {
                                            status = true;
                                        }
                                    }

                                    if (listener != null) {
                                        listener.onStatusBarVisibilityChange(status);
                                    }

                                    mockView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    rootView.removeView(mockView);

                                } catch (Exception e) {
                                    // Any failure while measuring is reported as a visible status
                                    // bar.
                                    if (listener != null) {
                                        listener.onStatusBarVisibilityChange(true);
                                    }
                                }
                            }
                        });
            }
        }
    }

    public static void cleanUpExpandState(Context context) {

        // Does nothing while AdActivity is showing. Otherwise the application context must
        // implement ServiceListener and the held container must be a SingleInnerContainer, or the
        // casts throw.
        if (context == null) {
            return;
        }

        if (AdActivity.isVisible()) {
            return;
        }

        AdApplicationService.ServiceListener serviceListener =
                (AdApplicationService.ServiceListener) context.getApplicationContext();

        SingleInnerContainer innerContainer =
                (SingleInnerContainer) serviceListener.getAdService().getInnerContainer();

        serviceListener.getAdService().setInnerContainer(null);
        innerContainer.destroy();
    }

    public static void setLayerType(View view, int layerType) {
    }

    public static AdServingEntity formDebugAdServing(int bannerId) {

        // Builds an ad-serving response by hand whose only content is a script element that loads
        // the ad-server script for the given banner id; the other entity fields are null or zero.
        TagDataEntity tagData = new TagDataEntity(null,
                String.format("<script type=\"text/javascript\" src=\"http://track.adform.net/adfscript" +
                        "/?bn=%d;msrc=2\"></script>", bannerId));

        AdEntity adEntity = new AdEntity(null, 0, tagData, null, null, null);
        return new AdServingEntity(null, adEntity);
    }

    public static void destroyAllInner(ViewGroup view) {

        if (view == null) {
            return;
        }

        // Walks the children from last to first so that removeViewAt does not shift the indices
        // still to visit. Each BaseInnerContainer child is detached and then destroyed; other
        // children stay.
        for (int i = view.getChildCount() - 1; i >= 0; --i) {

            if (view.getChildAt(i) instanceof BaseInnerContainer) {

                BaseInnerContainer innerContainer = (BaseInnerContainer) view.getChildAt(i);
                view.removeViewAt(i);
                innerContainer.destroy();
            }
        }
    }

    public static String extractContainerRef(String containerRef) {

        String ret = "";
        if (containerRef == null) {
            return ret;
        }

        // Returns the text after the last dot, so a.b.Banner gives Banner and a.b. gives b because
        // trailing empty parts are dropped. A string made only of dots splits into nothing and is
        // returned unchanged; null gives an empty string.
        String[] splited = containerRef.split("\\.");
        if (splited.length > 0) {
            ret += splited[(splited.length - 1)];
        } else {
            ret = containerRef;
        }

        return ret;
    }

    /**
     * Unique id generation
     */
    public static String generateUniqueId(BaseCoreContainer baseContainer) {
        if (baseContainer == null) {
            return null;
        }

        int id = baseContainer.getId();

        // A container without an id gets a fresh generated number for this string only; the view's
        // own id is not changed.
        if (id == View.NO_ID) {
            id = generateViewId();
        }

        // Joins four parts with colons: the id, the master tag id, the context's toString up to
        // the first @ (the class name for the default Object.toString), and the identity hash. An
        // example result is 12:4567:com.example.MainActivity:99887766.
        return id + ":" + baseContainer.getMasterTagId()
                + ":" + baseContainer.getContext().toString().split("@")[0]
                + ":" + System.identityHashCode(baseContainer);
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}. This value will
     * not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {

        int id;

        // Compare-and-set loop: it reads the counter, computes the next value and retries if
        // another thread changed the counter in between. This way no two callers get the same
        // value before wraparound.
        do {

            id = sNextGeneratedId.get();
            int newValue = id + 1;
            // Ids stay in 1..0xFFFFFF; the call that returns 0xFFFFFF resets the counter to 1.
            if (newValue > 0xFFFFFF) {
                newValue = 1;
            }

            if (sNextGeneratedId.compareAndSet(id, newValue)) {
                break;
            }

        } while (true);

        return id;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null) {
            return false;
        }

        // Returns true when at least one activity resolves the intent; a null context gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        0);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isCalendarSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);
        return isIntentAvailable(context, intent);
    }

    public static boolean isExpandState(Context context) {
        if (context == null) return false;

        Context applicationContext = context.getApplicationContext();

        // Only an application object that implements ServiceListener and holds a non-null ad
        // service can report an expanded state; every other case returns false.
        if (applicationContext instanceof AdApplicationService.ServiceListener) {

            AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener)
                    applicationContext;

            if (serviceListener != null && serviceListener.getAdService() != null) {
                return serviceListener.getAdService().isExpanded();
            }
        }
        return false;
    }

    private static String getDirPath(Context context, String dirName) {
        // Creates the folder under the app's private files directory if needed (an existing folder
        // is left as is) and returns its absolute path.
        File cacheDir = context.getFilesDir();
        File mediaDir = new File(cacheDir.getPath() + File.separator
                + dirName + File.separator);
        mediaDir.mkdirs();
        return mediaDir.getAbsolutePath();
    }

    private static File getScreenshotFile(Context context, View view) {
        String mediaPath = getDirPath(context, ASSETS_DIR);
        // Names the file after the view's hashCode, so a later screenshot of the same view
        // overwrites the earlier one.
        return new File(mediaPath + "/" + view.hashCode() + ".jpg");
    }

    public static String saveScreenshot(Context context, View view) {

        if (context == null || view == null) {
            return null;
        }


        // create bitmap screen capture
        View rootView = view.getRootView();
        // Captures the whole window through the root view's drawing cache. The cache is copied
        // into a new bitmap before it is turned off again.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bmpRaw = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        File screenshotFile = null;
        OutputStream os = null;

        // Writes a JPEG at quality 90. Any exception clears screenshotFile, so the caller gets
        // null instead of a path.
        try {
            screenshotFile = Utils.getScreenshotFile(context, view);
            os = new FileOutputStream(screenshotFile);
            // compress reports a failed write by returning false
            if (!bmpRaw.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("Screenshot not written: " + screenshotFile);
            }
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            screenshotFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            screenshotFile = null;
        } catch (Exception e) {
            e.printStackTrace();
            screenshotFile = null;
        } finally {
            try {
                // On success the stream is already closed; closing here covers the failure paths,
                // and errors from close are ignored.
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }

        // The path is returned only when the file was written.
        if (screenshotFile != null) {
            return screenshotFile.getPath();
        }

        return null;
    }

    public static Point currentLocationMinusGap(View view, Dimen gap) {

        if (gap == null) {
            return currentLocation(view);
        }

        // Gives a window-relative position moved left and up by the gap: location (100, 250) with
        // a gap of 20 wide and 50 high gives (80, 200). Without a gap the fallback is
        // screen-relative instead. A null view or other failure is logged and returns null.
        try {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            return new Point(
                    location[0] - gap.width,
                    location[1] - gap.height
            );
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            return null;
        }

    }

    public static Point currentLocation(View view) {
        // Gives the screen-relative position of the view; a null view or other failure is logged
        // and returns null.
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return new Point(
                    location[0],
                    location[1]
            );
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            return null;
        }

    }

    public static InterstitialMediationLoader createMediationLoaderFromClass(Context context, String classRef) {

        try {

            // Loads the named class by reflection and builds it with its no-argument constructor.
            // A class that cannot be found or instantiated yields null, while a class that is not
            // an AdformMediationCreation makes the cast throw out of this method.
            Class clz = Class.forName(classRef);

            AdformMediationCreation creator = (AdformMediationCreation) clz.newInstance();

            return new InterstitialMediationLoader(context, creator);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void openBrowser(Context context, String url) {

        if (context == null) {
            return;
        }

        // Null or empty URLs and null contexts open nothing.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // The SDK-wide setting chooses the in-app browser activity, which receives the URL in the
        // url extra. Otherwise a system ACTION_VIEW intent is used, and a failure to start it,
        // such as no app being able to handle it, is only printed.
        if (AdformSDK.isOpenAdInInAppBrowser()) {

            Intent intent = new Intent(context, AdformBrowserActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);

        } else {

            try {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String wrapJavascriptContent(String content, boolean hasScripts) {

        // The head loads mraid.js with a query value from MraidRandomNumberProperty, plus the
        // load-event hook for the SDK's banner loading behaviour; the body holds the given
        // content.
        String bodyTagStyleSufix = " style=\"margin:0; padding:0;\"";
        String bodyTagClassSufix = "";

        // With scripts, the body is centred and positioned relatively and the html element gets
        // full width; without them, body margin and padding are set to zero.
        if (hasScripts) {

            bodyTagStyleSufix = " style=\"margin: 0 auto; position:relative; display: block; text-align: center;\"";
            bodyTagClassSufix = " style='width:100%;'";
        }

        String mraidSrcTag = "<script src=\"http://android_cache_lib/mraid.js?"
                + MraidRandomNumberProperty.createWithRandomNumber().toGet() + "\"></script>";

        String loadingBehaviourScript = createLoadingBehaviorScript(AdformSDK.getBannerLoadingBehaviour());

        StringBuilder html = new StringBuilder();
        html.append("<html")
                .append(bodyTagClassSufix)
                .append(">")
                .append("<head>")
                .append(mraidSrcTag);

        // A behaviour with no matching script adds nothing to the head.
        if (loadingBehaviourScript != null) {
            html.append(loadingBehaviourScript);
        }

        html.append("</head>")
                .append("<body ").append(bodyTagStyleSufix).append(">")
                .append(content)
                .append("</body></html>");

        return html.toString();
    }

    public static int dpToPx(final int dp) {
        // Multiplies by the density cached in BaseCoreContainer and rounds down, so 50 dp at
        // density 2 gives 100 px.
        return (int) Math.floor(dp * BaseCoreContainer.deviceDensity);
    }

    public static int pxToDp(final int px) {
        // Divides by the same density and rounds down, so 101 px at density 2 gives 50 dp, and a
        // round trip back gives 100 px.
        return (int) Math.floor(px / BaseCoreContainer.deviceDensity);
    }

    public static int getNavBarHeight(Context context) {

        if (context == null) {
            return 0;
        }

        // A bar is assumed to take space only when the real display is larger than the usable area
        // (see hasImmersive).
        if (!hasImmersive(context)) {
            return 0;
        }

        // catching hidden navigation modes
        if (context instanceof Activity) {
            // On an Activity, any of the immersive or hide-navigation UI flags means the bar takes
            // no space, so 0 is returned.
            final int systemUiVisibility;
            systemUiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();

            // catch immersive mode
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) {
                return 0;
            }

            // catch immersive sticky mode
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) {
                return 0;
            }

            // catch layout hide navigation mode
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) {
                return 0;
            }
        }

        // Devices with a hardware menu key are treated as having no on-screen bar.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();

        if (!hasMenuKey) {

            Resources resources = context.getResources();

            int orientation = context.getResources().getConfiguration().orientation;
            // The size comes from the platform's dimen resources. Tablets use the bar height (the
            // landscape variant in landscape); phones use the height in portrait and the bar width
            // in landscape. A resource that is not found gives 0.
            if (CoreUtils.isTablet(context)) {
                String navBarHeightIdentifier = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
                int resourceId = resources.getIdentifier(navBarHeightIdentifier, "dimen", "android");

                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            } else {
                String navBarWidthIdentifier = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width";
                int resourceId = resources.getIdentifier(navBarWidthIdentifier, "dimen", "android");

                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {

        if (context == null) {
            return 0;
        }

        int result = 0;
        // Reads the platform status_bar_height dimen in pixels; it is 0 when the resource is
        // absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasImmersive(Context context) {
        // Compares the full physical display size with the size apps get; if either side is
        // larger, system bars take part of the screen. For example, a real 1080x2340 against a
        // usable 1080x2214 gives true. The context must not be null.
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth > displayWidth) || (realHeight > displayHeight);
    }

    public static Dimen pullScreenSize(Context context) {

        if (context == null) {
            return null;
        }

        Dimen dimen = new Dimen();
        Dimen fullScreenSize = CoreUtils.pullFullScreenSize(context);

        dimen.height = fullScreenSize.height;
        dimen.width = fullScreenSize.width;

        // Subtracts the navigation bar from the full screen size on the side it occupies: height
        // in portrait and on tablets, width for phones in landscape. For example, a landscape
        // phone 2340 wide with a 126 px bar yields 2214.
        int navBarHeight = Utils.getNavBarHeight(context);
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dimen.height -= navBarHeight;
        } else if (CoreUtils.isTablet(context)) {
            dimen.height -= navBarHeight;
        } else {
            dimen.width -= navBarHeight;
        }


        return dimen;
    }

    public static boolean isContentSame(String previous, String next) {

        // Null on either side never counts as the same. The two sides are normalised differently:
        // html tags are stripped from the previous content and escaped quote entities from the
        // next.
        if (previous == null || next == null) {
            return false;
        }

        previous = previous.replaceAll("</html>", "").replaceAll("<html>", "");
        next = next.replaceAll("\"\\\\&quot;", "\\\\\"").replaceAll("\\&quot;", "");

        if (previous.length() == next.length()) {
            return true;
        }

        return false;
    }

    public static String identifyMimeType(String url) {

        if (url == null) {
            return null;
        }

        String mimeType = null;

        try {
            URL parsedUrl = new URL(url);
            String fileName = parsedUrl.getFile();

            // The query text is removed from the file part before matching, so extensions inside
            // query parameters do not decide the type.
            if (parsedUrl.getQuery() != null) {
                fileName = fileName.replaceAll(parsedUrl.getQuery(), "");
            }

            fileName.replaceAll("\\?", "");

            // Matching uses substring tests in order: .png, then .jpg or .jpeg, then .js, else
            // text/html. Any path containing .js, such as .json, counts as JavaScript.
            if (fileName.contains(".png")) {
                mimeType = "image/png";
            } else if (fileName.contains(".jpg") || fileName.contains(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (fileName.contains(".js")) {
                mimeType = "application/javascript";
            } else {
                mimeType = "text/html";
            }

        } catch (MalformedURLException e) {
            // A malformed URL is printed and null is returned.
            e.printStackTrace();
        }

        return mimeType;
    }

    public static float getWidthDeviceType(Context context) {
        // Standard banner width in dp: 728 on tablets and 320 elsewhere, matched by 90 and 50 for
        // height.
        return CoreUtils.isTablet(context) ? 728.0f : 320.0f;
    }

    public static float getHeightDeviceType(Context context) {
        return CoreUtils.isTablet(context) ? 90.0f : 50.0f;
    }

    public static Dimen createDefaultDimen(Context context) {
        float deviceDensity = context.getResources().getDisplayMetrics().density;

        // Converts to pixels, rounding to nearest: at density 2.75, 320 dp gives 880 px and 50 dp
        // gives 138 (137.5 plus 0.5).
        int width = (int) (Utils.getWidthDeviceType(context) * deviceDensity + 0.5f);
        int height = (int) (Utils.getHeightDeviceType(context) * deviceDensity + 0.5f);
        return new Dimen(width, height);
    }

    public static <T extends Serializable> byte[] pickle(final T content) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Uses standard Java serialisation; closing the object stream flushes its buffered data
        // before the bytes are taken.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);

        objectOutputStream.writeObject(content);
        objectOutputStream.close();

        return outputStream.toByteArray();
    }

    public static <T extends Serializable> T unpickle(final byte[] content, Class<T> cls)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

        // Reverses pickle; a stored object of another type makes cls.cast throw
        // ClassCastException.
        return cls.cast(objectInputStream.readObject());
    }

    public static VASTMidRollSchedule pullSchedule(VASTRoot vastModel) {

        // Every step down to the first ad's inline extensions is checked for null or empty and
        // returns null; only the first ad is examined.
        if (vastModel == null) {
            return null;
        }

        if (vastModel.getAds() == null) {
            return null;
        }

        if (vastModel.getAds().size() == 0) {
            return null;
        }

        if (vastModel.getAds().get(0).getInLine() == null) {
            return null;
        }

        if (vastModel.getAds().get(0).getInLine().getExtensions() == null) {
            return null;
        }

        if (vastModel.getAds().get(0).getInLine().getExtensions().getExtensions() == null) {
            return null;
        }

        if (vastModel.getAds().get(0).getInLine().getExtensions().getExtensions().size() == 0) {
            return null;
        }

        // Returns the schedule of the first extension whose type is exactly MidRollSchedule;
        // extensions with no type are skipped.
        for (VASTExtensions.VASTExtension extension : vastModel.getAds().get(0).getInLine().getExtensions().getExtensions()) {

            if (extension.getType() != null) {
                if (extension.getType().equals("MidRollSchedule")) {
                    return extension.getMidRollSchedule();
                }
            }
        }

        return null;
    }

    public static Dimen layoutParamsToDimen(ViewGroup.LayoutParams layoutParams) {

        // Copies width and height as stored, so MATCH_PARENT and WRAP_CONTENT come through as
        // their negative constants; null params give 0 by 0.
        Dimen dimen = new Dimen(0, 0);

        if (layoutParams == null) {
            return dimen;
        }

        dimen.set(layoutParams.width, layoutParams.height);
        return dimen;
    }

    public static String createLoadingBehaviorScript(final BannerLoadingBehaviour bannerLoadingBehaviour) {

        // Each supported behaviour yields a script that calls AdformNativeJs.onLoadEvent when the
        // named event fires on window or document. Other values give null, which
        // wrapJavascriptContent leaves out, and a null behaviour makes the switch throw
        // NullPointerException.
        switch (bannerLoadingBehaviour) {

            case WAIT_FOR_LOAD_EVENT:
                return String.format("<script type=\"text/javascript\">%s.addEventListener('%s', function(event) {\n    AdformNativeJs.onLoadEvent();}, false);</script>", "window", "load");

            case WAIT_FOR_DOM_CONTENT_LOADED_EVENT:
                return String.format("<script type=\"text/javascript\">%s.addEventListener('%s', function(event) {\n    AdformNativeJs.onLoadEvent();}, false);</script>", "document", "DOMContentLoaded");

            case WAIT_FOR_PAGE_SHOW_EVENT:
                return String.format("<script type=\"text/javascript\">%s.addEventListener('%s', function(event) {\n    AdformNativeJs.onLoadEvent();}, false);</script>", "window", "pageshow");

            default:
                return null;
        }
    }

    public static String inputStreamToString(InputStream inputStream) {

        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        try {
            // Reads to the end of the stream; the stream is closed on every path.
            byte[] buffer = new byte[4096];
            int read;

            baos = new ByteArrayOutputStream();
            while ((read = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            // The bytes are decoded with the platform default charset.
            return baos.toString();
        } catch (IOException e) {
            // A read error is printed and null is returned.
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Listener.
    //
    ////////////////////////////////////////////////////////////////////////////

    public static interface StatusBarSizeListener {
        /**
         * Called at most once per determineStatusBarVisibility call, with true when the content
         * appears pushed down by a status bar or when measuring failed.
         */
        void onStatusBarVisibilityChange(boolean visibility);
    }

}
