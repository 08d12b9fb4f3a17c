package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A mutable width and height pair with public fields. It can be passed both as a Parcelable and
 * through Java serialization.
 */
public class Dimen implements Parcelable, Serializable {

    public int width, height;

    public Dimen() {
    }

    public Dimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the two ints. A null src throws NullPointerException.
     */
    public Dimen(Dimen src) {
        this.width = src.width;
        this.height = src.height;
    }

    /**
     * Set the width and height.
     *
     * @param width  The new width
     * @param height The new height
     */
    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return true if the width and height are both 0
     */
    public final boolean isZero() {
        // Both sides must be 0, so (0, 5) is not zero.
        return width == 0 && height == 0;
    }

    /**
     * @param width  The width to compare with
     * @param height The height to compare with
     * @return true if the width and height are equal to the params
     */
    public final boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }

    /**
     * Flips both signs: (3, -4) becomes (-3, 4).
     */
    public final void negate() {
        width = -width;
        height = -height;
    }

    public final void offset(int dw, int dh) {
        width += dw;
        height += dh;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain Dimen even
        // with the same size.
        if (getClass() != obj.getClass())
            return false;
        Dimen other = (Dimen) obj;
        if (width != other.width)
            return false;
        if (height != other.height)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Width is written before height, and readFromParcel must read them in the same order.
        out.writeInt(width);
        out.writeInt(height);
    }

    public void readFromParcel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Dimen> CREATOR = new Creator<Dimen>() {
        public Dimen createFromParcel(Parcel in) {
            Dimen r = new Dimen();
            r.readFromParcel(in);
            return r;
        }

        public Dimen[] newArray(int size) {
            return new Dimen[size];
        }
    };

    @Override
    public String toString() {
        return "Dimen(" + width + ", " + height + ")";
    }
}
