/*
 * Builds an ObjectAnimator that tweens a view's layout-param width, height and margins. Each
 * property call reads the view's current value as the start and takes the given value as the end,
 * queuing one PropertyValuesHolder. get combines them with the delay, the optional duration and
 * the listeners, and start runs the result. Every animated step writes the params and requests
 * layout, so the view is remeasured on each frame.
 */
package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Animates a view's layout params (size and margins) from their current values to the given ones.
 */
public class ViewObjectAnimator {

    private final View view;
    private final ArrayList<PropertyValuesHolder> values = new ArrayList<>();
    private final ArrayList<Animator.AnimatorListener> listeners = new ArrayList<>();
    private long startDelay;
    /**
     * -1 means unset, and get then leaves the animator's default duration.
     */
    private long duration = -1;

    private ViewObjectAnimator(View view) {
        this.view = view;
    }

    public static ViewObjectAnimator animate(View view) {
        return new ViewObjectAnimator(view);
    }

    public ViewObjectAnimator width(int width) {
        return add("width", width);
    }

    public ViewObjectAnimator height(int height) {
        return add("height", height);
    }

    public ViewObjectAnimator leftMargin(int leftMargin) {
        return add("leftMargin", leftMargin);
    }

    public ViewObjectAnimator topMargin(int topMargin) {
        return add("topMargin", topMargin);
    }

    public ViewObjectAnimator bottomMargin(int bottomMargin) {
        return add("bottomMargin", bottomMargin);
    }

    public ViewObjectAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewObjectAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * A null listener is ignored.
     */
    public ViewObjectAnimator addListener(Animator.AnimatorListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public ObjectAnimator get() {
        // All queued properties run on this one animator, so they share timing and listeners.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[0]));
        animator.setStartDelay(startDelay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        return animator;
    }

    public void start() {
        get().start();
    }

    /**
     * The start value is read at call time, not when the animation starts. For example, width(600)
     * on a view whose params say 200 animates 200 to 600, even if the width changes before start.
     */
    private ViewObjectAnimator add(String name, int target) {
        LayoutProperty property = new LayoutProperty(name);
        values.add(PropertyValuesHolder.ofInt(property, property.get(view), target));
        return this;
    }

    private static class LayoutProperty extends Property<View, Integer> {
        LayoutProperty(String name) {
            super(Integer.class, name);
        }

        @Override
        public Integer get(View view) {
            // The margin cases cast to MarginLayoutParams, so a view with other params throws
            // ClassCastException here and in set.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            switch (getName()) {
                case "width":
                    return params.width;
                case "height":
                    return params.height;
                case "leftMargin":
                    return ((ViewGroup.MarginLayoutParams) params).leftMargin;
                case "topMargin":
                    return ((ViewGroup.MarginLayoutParams) params).topMargin;
                // add is private and only the five builder methods call it, so the one name left
                // here is bottomMargin.
                default:
                    return ((ViewGroup.MarginLayoutParams) params).bottomMargin;
            }
        }

        @Override
        public void set(View view, Integer value) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            switch (getName()) {
                case "width":
                    params.width = value;
                    break;
                case "height":
                    params.height = value;
                    break;
                case "leftMargin":
                    ((ViewGroup.MarginLayoutParams) params).leftMargin = value;
                    break;
                case "topMargin":
                    ((ViewGroup.MarginLayoutParams) params).topMargin = value;
                    break;
                default:
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = value;
            }
            // Changing params alone does not relayout the view. requestLayout makes each frame's
            // value take effect.
            view.requestLayout();
        }
    }
}
