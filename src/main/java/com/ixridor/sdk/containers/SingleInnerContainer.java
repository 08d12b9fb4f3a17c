/*
 * Hosts one ad in an AdWebView and wires it to three helpers. JsLoadBridge hands page content
 * back, JsParamManager signals when parameters are set, and MraidBridge receives size, position,
 * state and visibility. initView builds the web view and the helpers, and showContent loads a
 * wrapped banner or a URL-matching string. updateParams pushes geometry and state into
 * MraidBridge. Once JsParamManager reports the parameters set, a posted step marks the container
 * ready and fires ready into the page. Visibility and viewable-percentage changes reach
 * MraidBridge only after that. destroy tears the helpers and web view down and nulls each
 * reference.
 */
package com.ixridor.sdk.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.helpers.JsParamManager;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Acts as its own CloseController listener, so a tap on the close view arrives in onCloseClick and
 * is forwarded to closeListener.
 */
public class SingleInnerContainer extends BaseInnerContainer implements CloseController.Listener {

    public interface CloseListener {
        void onCloseClick(SingleInnerContainer innerContainer);
    }

    private CloseListener closeListener;

    private final CloseController closeController;

    private AdWebView webView;
    private JsLoadBridge jsLoadBridge;
    private JsParamManager jsParamManager;
    private MraidBridge mraidBridge;

    /**
     * Holds the string returned by webView.loadBanner. JsLoadBridge content is compared against it
     * to decide whether the page changed. showContent(null) sets it to null, and URL loads leave
     * it untouched.
     */
    private String initialContent;
    private String impressionUrl = null;

    /**
     * Set to true once in the posted ready step and never reset here. It gates MRAID visibility
     * and viewable-percentage updates.
     */
    private boolean isReady = false;

    private InnerLoaderListener loaderListener;

    /**
     * Any value other than UNDEFINED replaces paramListener.getState() when updateParams sets the
     * MRAID state.
     */
    private AdformEnum.State forcedState = AdformEnum.State.UNDEFINED;

    private InnerParamListener paramListener;

    public SingleInnerContainer(Context context, InnerLoaderListener loaderListener, InnerParamListener paramListener) {
        super(context);

        this.loaderListener = loaderListener;

        this.paramListener = paramListener;

        closeController = new CloseController(this);
    }

    /**
     * The enabled flag, custom-close flag and layout params are updated on every call. The close
     * view is added only when it has no parent, so a repeat call just logs a warning.
     */
    public void addClose(ClosePositionRules rules, boolean customClose) {
        closeController.setEnabled(true);
        closeController.setUseCustomClose(customClose);
        closeController.setLayoutParams(closeController.getCustomLayoutParams(rules.getRules()));

        View closeView = closeController.getCloseView();
        if (closeView.getParent() == null) {
            addView(closeView);
        } else {
            LogUtils.w("close already added");
        }

    }

    @Override
    public void destroy() {
        // Order matters. The page is unloaded first, and listeners are nulled so late callbacks
        // find nothing. The helpers are destroyed before removeAllViews detaches the web view,
        // which is destroyed last, once it is out of the hierarchy.
        super.destroy();

        if (webView != null) {
            webView.unload();
        }

        loaderListener = null;
        paramListener = null;

        if (jsLoadBridge != null) {
            jsLoadBridge.destroy();
        }
        jsLoadBridge = null;

        if (jsParamManager != null) {
            jsParamManager.destroy();
        }

        jsParamManager = null;

        if (mraidBridge != null) {
            mraidBridge.destroy();
        }

        mraidBridge = null;

        removeAllViews();

        if (webView != null) {
            webView.destroy();
        }

        webView = null;
    }

    /**
     * Returns null before initView has created the bridge and after destroy.
     */
    public ViewCoords getDefaultPosition() {
        return mraidBridge != null ? mraidBridge.getDefaultPosition() : null;
    }

    @SuppressLint({"AddJavascriptInterface"})
    @Override
    protected void initView() {
        webView = new AdWebView(getContext());
        webView.setId(Utils.generateViewId());

        webView.setBackgroundColor(Color.TRANSPARENT);

        // No caching, with history, cache and form data cleared, so each ad starts without
        // leftover web state. Password and form-data saving are off.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // DOM storage and the database are enabled, with the database kept in the app's files
        // directory. JavaScript is on. File access is allowed, but file URLs may not reach other
        // files or other origins.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // Only a finished load is reported, as onLoadComplete. Load errors and console messages
        // are just logged.
        webView.setLoadListener(new AdWebView.WebviewLoadListener() {
            @Override
            public void onFinishLoading(AdWebView webView, String url) {
                LogUtils.d("onFinishLoading");

                if (loaderListener != null) {
                    loaderListener.onLoadComplete(SingleInnerContainer.this);
                }
            }

            @Override
            public void onErrorLoading(AdWebView webView, String msg) {
                LogUtils.e("onErrorLoading! " + msg);
            }

            @Override
            public void onMessage(String msg) {
                LogUtils.d("webview console message: " + msg);
            }
        });

        // A weak reference keeps the web view from holding this container alive.
        webView.setWeakInnerContainer(new WeakReference<>(this));

        jsParamManager = new JsParamManager(new JsParamManager.Listener() {
            @Override
            public void onParamFinishedSetting(AdWebView webView) {
                // The ready step is posted to the UI thread while isReady is false. The runnable
                // checks isDestroyed because it may run after destroy, and isReady because a
                // later call may post it again before it runs. onParamUpdate is reported on every
                // call, ready or not.
                if (!isReady) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed() || isReady) {
                                return;
                            }

                            isReady = true;

                            SingleInnerContainer.this.webView.fireReady();

                            if (loaderListener != null) {
                                loaderListener.onReady(SingleInnerContainer.this);
                            }
                        }
                    });
                }

                if (loaderListener != null) {
                    loaderListener.onParamUpdate(SingleInnerContainer.this);
                }
            }
        });

        // JsLoadBridge is given jsParamManager, so the manager must be built first. The reported
        // page content counts as changed when Utils.isContentSame says it differs from
        // initialContent.
        jsLoadBridge = new JsLoadBridge(new JsLoadBridge.LoadHandler() {
            @Override
            public void onContentLoadedFromJsBridge(AdWebView webView, String content, boolean contentValid) {
                if (loaderListener != null) {
                    boolean changed = !Utils.isContentSame(initialContent, content);

                    loaderListener.onJSContentValidation(SingleInnerContainer.this, changed);
                }
            }

            @Override
            public void onNativePrint(AdWebView webView, String message) {
                LogUtils.d(message);
            }
        }, jsParamManager);


        // Index 0 puts the web view beneath any existing children, so a close view added by
        // addClose draws on top of it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(webView, 0, params);

        // Both bridges are attached only after the web view sits in the layout.
        jsLoadBridge.setWebView(webView);
        mraidBridge = new MraidBridge(getContext());
        mraidBridge.setWebView(webView);
    }

    @Override
    public void onCloseClick() {
        if (closeListener != null) {
            closeListener.onCloseClick(SingleInnerContainer.this);
        }
    }

    /**
     * The close view is removed from this container and then from any other parent it still has,
     * before the controller is disabled.
     */
    public void removeClose() {
        removeView(closeController.getCloseView());

        if (closeController.getCloseView().getParent() != null) {
            ((ViewGroup) closeController.getCloseView().getParent()).removeView(closeController.getCloseView());
        }

        closeController.setEnabled(false);
    }

    /**
     * Uses the currentPosition and size fields inherited from the base container.
     */
    public void renewDefaultByCurrentPosition() {
        if (mraidBridge != null) {
            mraidBridge.changeDefaultPosition(currentPosition, size, true);
        }
    }

    /**
     * Asks the page to pass its full HTML to AdformNativeJs.contentLoaded. Nothing is done after
     * destroy.
     */
    public void reportIsContentValid() {
        if (isDestroyed()) {
            return;
        }

        webView.injectJavascript("AdformNativeJs.contentLoaded(document.documentElement.innerHTML);");
    }

    /**
     * Mutates the existing layout params in place, without a requestLayout here, so the change
     * shows on the next layout pass. Nothing happens if the web view has no params yet.
     */
    public void resetWebViewLayoutParams() {
        if (webView != null && webView.getLayoutParams() != null) {
            webView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            webView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
    }

    public void resizeWebView(int w, int h) {
        if (webView != null && webView.getLayoutParams() != null) {
            webView.getLayoutParams().width = w;
            webView.getLayoutParams().height = h;
        }
    }

    /**
     * Splits the coordinates into a Point and a Dimen. A null position, or no bridge yet, is
     * ignored.
     */
    public void setDefaultPosition(ViewCoords pos) {
        if (pos == null || mraidBridge == null) {
            return;
        }

        mraidBridge.changeDefaultPosition(new Point(pos.getX(), pos.getY()), new Dimen(pos.getWidth(), pos.getHeight()));
    }

    @Override
    public void setViewablePercentage(int viewablePercentage) {
        super.setViewablePercentage(viewablePercentage);

        if (mraidBridge == null) {
            return;
        }

        // Before ready, the base class still stores the percentage, but MraidBridge is not told.
        if (isReady) {
            mraidBridge.runPropertyUpdate(mraidBridge.changeViewablePercentage(this.viewablePercentage));
        }
    }

    @Override
    public void setVisibleState(boolean isVisible) {
        super.setVisibleState(isVisible);

        if (mraidBridge == null) {
            return;
        }

        // onVisibilityReport fires only when the new value differs from what the bridge holds,
        // checked before the bridge is updated. The visibility change itself is sent with
        // fireEvent false.
        if (isReady) {
            if (paramListener != null && isVisible != mraidBridge.isVisible()) {
                paramListener.onVisibilityReport(isVisible);
            }
            mraidBridge.runPropertyUpdate(mraidBridge.changeVisibility(isVisible, false));
        }
    }

    /**
     * Ignored when the web view does not exist yet, that is before initView or after destroy.
     */
    public void setWeakRefBaseContainer(BaseCoreContainer baseCoreContainer) {
        if (webView == null) {
            return;
        }

        webView.setWeakBaseContainer(new WeakReference<>(baseCoreContainer));
    }

    /**
     * A null content only clears initialContent. Banner content is wrapped and loaded. Otherwise
     * the string must match Patterns.WEB_URL, and video uses the callback variant of loadWeb.
     * Non-banner text that is not a URL is not loaded.
     */
    public void showContent(String content, boolean banner, boolean isVideo, boolean overrideMraid) {
        if (content == null) {
            initialContent = null;

            return;
        }

        if (banner) {
            initialContent = webView.loadBanner(Utils.wrapJavascriptContent(content, overrideMraid));
        } else if (Patterns.WEB_URL.matcher(content).matches()) {
            if (isVideo) {
                webView.loadWebWithCallback(content);
            } else {
                webView.loadWeb(content);
            }
        }
    }

    /**
     * A non-MRAID page skips the bridge and reports onReady at once, which needs loaderListener to
     * be set. Otherwise jsParamManager is reset with the same params that later go to
     * forceSettingUpdate. Size, position, max size, screen size, placement and state are all read
     * at call time, which needs paramListener to be set.
     */
    @Override
    public void updateParams(int... param) {
        if (isDestroyed()) {
            return;
        }

        if (!webView.isMraid()) {
            loaderListener.onReady(SingleInnerContainer.this);

            return;
        }

        if (jsParamManager != null) {
            jsParamManager.reset(param);
        }

        if (mraidBridge == null) {
            return;
        }

        mraidBridge.changeSize(size);

        mraidBridge.changeCurrentPosition(currentPosition);

        mraidBridge.changeMaxSize(paramListener.getMaxSize());

        mraidBridge.changeScreenSize(paramListener.getFullScreenSize());

        mraidBridge.setPlacementType(paramListener.getPlacementType());

        mraidBridge.changeState(forcedState != AdformEnum.State.UNDEFINED ? forcedState : paramListener.getState());

        mraidBridge.forceSettingUpdate(param);
    }

    /**
     * Same as setVisibleState(boolean), but the caller chooses whether the visibility change fires
     * an event.
     */
    public void setVisibleState(boolean isVisible, boolean enableFireEvent) {
        super.setVisibleState(isVisible);

        if (mraidBridge == null) {
            return;
        }

        if (isReady) {
            if (paramListener != null && isVisible != mraidBridge.isVisible()) {
                paramListener.onVisibilityReport(isVisible);
            }

            mraidBridge.runPropertyUpdate(mraidBridge.changeVisibility(isVisible, enableFireEvent));
        }
    }

    public Rect getCloseBounds(ClosePositionRules rules, Rect border) {
        return closeController.measureCloseBounds(rules, border);
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public InnerLoaderListener getLoaderListener() {
        return loaderListener;
    }

    public void setLoaderListener(InnerLoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    /**
     * Needs initView to have run, since mraidBridge is used without a null check; the same applies
     * to getState.
     */
    public void setMraidListener(MraidListener listener) {
        mraidBridge.setMraidListener(listener);
    }

    public AdformEnum.State getState() {
        return mraidBridge.getState();
    }

    public void setForcedState(AdformEnum.State forcedState) {
        this.forcedState = forcedState;
    }

    public AdWebView getWebView() {
        return webView;
    }

    /**
     * Passes no Paint, so the layer uses default paint settings.
     */
    public void setWebLayer(int layerType) {
        webView.setLayerType(layerType, null);
    }

    public void setParamListener(InnerParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }
}
