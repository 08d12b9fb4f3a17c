/*
 * A pager entry that can travel in Bundles as a Parcelable and compares by value, which lets the
 * reader remove and re-find entries by content.
 */
package com.velrotor.reader.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the reader shows on one page of its pager: the numbers of the left and right pages of a
 * catalog (from 1, -1 where a side has no page), or, as an ad, the ad shown after those pages.
 */
public class Spread implements Parcelable {
    public static final int NO_PAGE = -1;

    public final Pages pages;
    public final boolean ad;

    public Spread(int left, int right, boolean ad) {
        pages = new Pages(left, right);
        this.ad = ad;
    }

    public static class Pages {
        public final int left;
        public final int right;

        Pages(int left, int right) {
            this.left = left;
            this.right = right;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Spread)) return false;
        Spread other = (Spread) o;
        // Instances with the same pages and ad flag are equal, so a copy read back from a Parcel
        // matches the one in the list.
        return pages.left == other.pages.left && pages.right == other.pages.right && ad == other.ad;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. For example, 2|3 hashes to (2*31+3)*2 = 130 and its ad to 131.
        return (pages.left * 31 + pages.right) * 2 + (ad ? 1 : 0);
    }

    @Override
    public String toString() {
        // For example, "ad after 2|3" for an ad and "-1|1" for the front spread.
        return (ad ? "ad after " : "") + pages.left + "|" + pages.right;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pages.left);
        out.writeInt(pages.right);
        // The ad flag goes out as 1 or 0; the field order must match createFromParcel.
        out.writeInt(ad ? 1 : 0);
    }

    public static final Creator<Spread> CREATOR = new Creator<Spread>() {
        @Override
        public Spread createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads come back as left, right, ad in
            // the order they were written.
            return new Spread(in.readInt(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };
}
