/*
 * Hosts an inner container inside an activity and decides when it may be shown. The constructor
 * builds the orientation, delay and visibility controllers, and only then asks the subclass for
 * the inner container. prepare adds a container at full screen size, parked just off screen, and
 * for a SingleInnerContainer schedules its content report. loaderListener either calls
 * updateParamInit or ends the container through the activity listener, and ready or parameter
 * reports go through showBanner. The shared isClosing flag, set by hide or by a failed script,
 * stops any show still pending.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.DelayVisibilityController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.StatelessOrientationController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.LogUtils;

/**
 *
 * Base container that shows an inner container inside an activity
 *
 */
public abstract class ActivityContainer<T extends BaseInnerContainer> extends BaseCoreContainer
        implements DelayUpdateController.Listener, SurfaceController.MandatoryViewEvents {

  protected final T innerContainer;
  protected final ActivityControllerListener listener;
  protected final MraidController mraidController;
  protected final RelativeLayout.LayoutParams centerRelativeParams;
  protected final RelativeLayout middleContainer;
  protected DelayUpdateController delayUpdateController;
  protected DelayVisibilityController delayVisibilityController;
  protected BaseAnimator viewAnimator;
  protected VisibilityStateController visibilityStateController;
  /**
   * Flag set once hiding of the container has started, or its script failed to load
   */
  private boolean isClosing = false;

  /**
   * AbsOrientationController listener
   */
  private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {

    @Override
    public Context getContext() {
      return ActivityContainer.this.getContext();
    }

    @Override
    public Dimen getScreenSize() {
      return ActivityContainer.this.getScreenSize();
    }

    @Override
    public void onOrientationChange() {
      // The rotation is passed on with the inner container field, since this callback has no
      // container of its own.
      updateParamRotate(innerContainer);
    }
  };

  /**
   * Feeds visibility reports into the inner container. A plain visible or hidden change becomes a
   * viewable percentage of 100 or 0.
   */
  private VisibilityStateController.Listener visibilityStateListener = new VisibilityStateController.Listener() {

    public void onVisibilityChange(boolean isVisible) {
      if (innerContainer != null) {
        innerContainer.setVisibleState(isVisible);
        innerContainer.setViewablePercentage(isVisible ? 100 : 0);
      }
    }

    @Override
    public void onVisibilityPercentageChange(float percentage) {
      if (innerContainer != null) {
        // Math.round turns a float such as 49.6 into the int 50.
        innerContainer.setViewablePercentage(Math.round(percentage));
      }
    }
  };

  /**
   * Inner loader listener
   */
  protected InnerLoaderListener loaderListener = new InnerLoaderListener() {
    @Override
    public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isScriptLoaded) {
      if (isScriptLoaded) {
        updateParamInit(innerContainer);
      } else {
        // A script that fails to load ends the container through the listener instead of showing
        // it.
        // Ended as closing, so that no later ready report shows it after all.
        isClosing = true;
        listener.onFinish(innerContainer, "Error loading javascript.");
      }
    }

    @Override
    public void onBannerNotMraid(BaseInnerContainer innerContainer) {
      // The report is only logged; nothing here ends or stops loading.
      LogUtils.e("Banner reported as not mraid!");
    }

    // Load completion alone shows nothing; showing waits for onParamUpdate or onReady.
    @Override
    public void onLoadComplete(BaseInnerContainer innerContainer) {
    }

    // Ready and parameter reports both route to showBanner, whose checks keep repeated reports
    // from showing the banner twice.
    @Override
    public void onParamUpdate(final BaseInnerContainer innerContainer) {
      showBanner(innerContainer);
    }

    @Override
    public void onReady(final BaseInnerContainer innerContainer) {
      showBanner(innerContainer);
    }
  };

  protected ActivityContainer(Context context, ActivityControllerListener listener) {
    super(context);
    this.listener = listener;
    orientationController = new StatelessOrientationController(orientationListener);
    delayUpdateController = new DelayUpdateController(this);
    delayVisibilityController = new DelayVisibilityController(this);
    centerRelativeParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    centerRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    middleContainer = new RelativeLayout(getContext());
    mraidController = new MraidController(getContext());
    visibilityStateController = new VisibilityStateController(visibilityStateListener);
    // attachInnerContainer runs last in this constructor and before any subclass field
    // initializer. An implementation can use the controllers set above, but not fields of its own
    // class.
    innerContainer = attachInnerContainer(context);
  }

  protected abstract T attachInnerContainer(Context context);

  @Override
  public void destroy() {
    super.destroy();
    // Each delay controller is destroyed only while still set, so a second destroy call does not
    // fail on the cleared fields.
    if (delayUpdateController != null) {
      delayUpdateController.destroy();
    }
    delayUpdateController = null;
    if (delayVisibilityController != null) {
      delayVisibilityController.destroy();
    }
    delayVisibilityController = null;
  }

  /**
   * Method to check if hiding of the container has started
   *
   * @return isClosing flag
   */
  public boolean isClosing() {
    return isClosing;
  }

  @Override
  protected void hide(boolean animate) {
    // The flag is set before the animation starts, so a queued showBanner runnable sees it and
    // does not show the container again.
    isClosing = true;
    viewAnimator.hide(animate);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    ((StatelessOrientationController) orientationController).onConfigurationChanged();
  }

  @Override
  protected void prepare(final BaseInnerContainer container) {
    this.setVisibility(View.VISIBLE);
    getScreenSize();
    // addView fails on a child that already has a parent, so the container is detached first.
    if (container.getParent() != null) {
      ((ViewGroup) container.getParent()).removeView(container);
    }
    this.addView(container, this.screenSize.width, this.screenSize.height);
    // The container is laid out at full screen size with its top on the last pixel row, which
    // keeps it below the visible area until show moves it to 0,0.
    container.setY(this.screenSize.height - 1);
    // Only a SingleInnerContainer has its content validity reported, and that report is deferred
    // through delayUpdateController.
    if (container instanceof SingleInnerContainer) {
      delayUpdateController.startUpdate(new Runnable() {
        @Override
        public void run() {
          ((SingleInnerContainer) container).reportIsContentValid();
        }
      });
    }
  }

  @Override
  protected void show(BaseInnerContainer container, boolean animate) {
    container.setX(0);
    container.setY(0);
    removeView(container);
  }

  /**
   * Show inner container object
   *
   * @param banner inner container object to be showed as banner
   */
  protected void showBanner(final BaseInnerContainer banner) {
    delayUpdateController.startUpdate(new Runnable() {
      @Override
      public void run() {
        // These checks run when the runnable runs, not when it is queued. A destroy or hide in
        // between cancels the show, and an animator already showing skips it.
        if (isDestroyed()) {
          return;
        }
        if (isClosing()) {
          return;
        }
        if (!viewAnimator.isShown()) {
          show(banner, true);
        }
      }
    }, 0);
  }

  /**
   * Callback that will be invoked after the inner container's javascript content has been validated.
   */
  public abstract void updateParamInit(BaseInnerContainer innerContainer);

  /**
   * Callback that will be invoked on orientation change.
   */
  public abstract void updateParamRotate(T innerContainer);

  public abstract void detachAndCleanUp();

}
