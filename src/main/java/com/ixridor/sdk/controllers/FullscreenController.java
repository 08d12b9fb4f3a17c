/*
 * Moves the view supplied by the Listener out of its parent and into the activity's content
 * FrameLayout so that it fills the screen, and moves it back on the next toggle. toggle alternates
 * between swap and reset based on the fullscreen flag. swap puts a same-size placeholder into the
 * view's old slot and records the slot's index and the view's layout params. reset later uses
 * these to put the view back exactly where the placeholder sits. reset depends on rootView,
 * oldIndex and oldParams having been set by an earlier successful swap.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FullscreenController {
    /**
     * Set by swap and left set afterwards, so a non-null value alone does not mean the view is
     * currently fullscreen.
     */
    private transient FrameLayout rootView;
    private transient Listener listener;
    private transient RelativeLayout placeholderView;
    /**
     * Layout params the view had before swap replaced them with MATCH_PARENT ones; reset restores
     * them.
     */
    private ViewGroup.LayoutParams oldParams;
    private boolean fullscreen = false;
    private int oldIndex = -1;
    /**
     * Pixels left free below the fullscreen view; applied as the bottom margin of its new params.
     */
    float bottomMargin = 0f;

    public FullscreenController(Context context, Listener listener, float bottomMargin) {
        placeholderView = new RelativeLayout(context);
        this.listener = listener;
        this.bottomMargin = bottomMargin;
    }

    private boolean reset() {
        if (rootView == null) {
            return false;
        }

        // Removing the view from the content frame first is required, because a View can have only
        // one parent when it is re-added below.
        rootView.removeView(listener.getView());
        listener.getView().requestLayout();
        ViewGroup vg = (ViewGroup) placeholderView.getParent();
        // Inserting at oldIndex pushes the placeholder one slot later, so removing it afterwards
        // leaves siblings in their original order.
        vg.addView(listener.getView(), oldIndex, oldParams);
        vg.removeView(placeholderView);
        vg.invalidate();
        oldIndex = -1;
        return true;
    }

    private boolean swap() {
        // android.R.id.content is the frame that holds the activity's layout, so the view becomes
        // its child, drawn on top of the rest.
        rootView = (FrameLayout) listener.getView().getRootView().findViewById(android.R.id.content);
        if (rootView == null) {
            return false;
        }

        ViewGroup parent = (ViewGroup) listener.getView().getParent();
        if (parent == null) {
            return false;
        }
        int count = parent.getChildCount();
        // If the view is not found, the index stays at count and the placeholder is appended at
        // the end of the parent.
        int itemIndex = count;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child == listener.getView()) {
                itemIndex = i;
                break;
            }
        }
        // Add placeholder to the parent in place of the swapped view
        fullscreen = true;

        oldIndex = itemIndex;
        oldParams = listener.getView().getLayoutParams();

        // The placeholder's params must match the parent's type; they take the view's current
        // pixel size so the siblings do not shift.
        if (parent instanceof RelativeLayout) {
            parent.addView(placeholderView, itemIndex,
                    new RelativeLayout.LayoutParams(listener.getView().getWidth(), listener.getView().getHeight()));
        } else {
            parent.addView(placeholderView, itemIndex, new FrameLayout.LayoutParams(listener.getView().getWidth(),
                    listener.getView().getHeight()));
        }

        parent.removeView(listener.getView());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        // The cast truncates, so a margin of 48.7 becomes 48 pixels.
        params.setMargins(0, 0, 0, (int) bottomMargin);


        View view = listener.getView();
        view.setLayoutParams(params);
        rootView.addView(view);

        return true;
    }

    public void toggle() {
        if (listener == null) {
            return;
        }

        if (!fullscreen) {
            // swap's result overrides the flag it set itself, so a failed swap leaves the
            // controller in normal mode.
            fullscreen = swap();
        } else {
            // If reset fails, the flag stays true and the next toggle tries reset again.
            if (reset()) {
                fullscreen = false;
            }
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Changes only the flag and moves no views; the next toggle chooses swap or reset from this
     * value.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public interface Listener {
        View getView();
    }
}
