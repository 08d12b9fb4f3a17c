/*
 * Takes a one-time snapshot of a SingleInnerContainer at a fixed size and keeps it as a bitmap,
 * with initView and updateParams left empty.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * Stands in the place of a container that has left it (an expanded ad) and keeps a screenshot of
 * that container at the given size.
 */
public class PlaceholderInnerContainer extends BaseInnerContainer {

    private final Bitmap screenshot;

    public PlaceholderInnerContainer(Context context, SingleInnerContainer source, Dimen size) {
        super(context);
        this.size = size;
        // Each side is clamped to at least 1 pixel because a bitmap with a zero side cannot be
        // created; for example, a 0x50 size gives a 1x50 bitmap.
        screenshot = Bitmap.createBitmap(Math.max(size.width, 1), Math.max(size.height, 1), Bitmap.Config.ARGB_8888);
        // The source is drawn only once, so later changes to it never reach the screenshot.
        source.draw(new Canvas(screenshot));
    }

    @Override
    protected void initView() {
    }

    @Override
    public void updateParams(int... usedParams) {
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }
}
