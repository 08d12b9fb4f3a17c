/*
 * A mutable x/y pair with value equality and Parcel support; the copy constructor gives an
 * independent Point because both fields are ints.
 */
package com.ixridor.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A position in pixels with public fields, passed both as a Parcelable and through Java
 * serialization. Points are equal when x and y are.
 */
public class Point implements Parcelable, Serializable {

    /**
     * Public and mutable, so changing a Point used as a key in a hash set or map breaks its
     * lookup.
     */
    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point src) {
        this(src.x, src.y);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Point && ((Point) obj).x == x && ((Point) obj).y == y;
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31*x+y, so (1, 2) hashes to 33, consistent with equals.
        return 31 * x + y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written x then y; createFromParcel reads in the same order, and Java evaluates
        // constructor arguments left to right, so x comes back as x.
        out.writeInt(x);
        out.writeInt(y);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        public Point createFromParcel(Parcel in) {
            return new Point(in.readInt(), in.readInt());
        }

        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }
}
