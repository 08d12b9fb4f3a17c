package com.ixridor.sdk.entities;

import com.ixridor.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules sort by type (START, MID, END), then MID rules by timeToShow, then by createIndex within
 * the same type.
 */
public class AdShowRule implements Comparable<AdShowRule> {

    public enum Type {
        START(0), MID(1), END(2);
        private int value;

        private Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final String URL_ERROR = "Url is mandatory";

    int createIndex;

    Type showType;

    /**
     * Stays -1 for START and END rules; only MID rules get a positive value.
     */
    long timeToShow = -1;

    List<String> ruleUrls;

    private AdShowRule() {

    }

    /**
     * Creates an AdShowRule of type END.
     *
     * @param createIndex sequential order number which will be used to sort ads which uses the same conditional rule
     * @param urls        could give multiple urls which are used to request the ad
     * @throws IllegalArgumentException if no url was provided
     */
    public static AdShowRule createEndRule(int createIndex, String... urls) throws IllegalArgumentException {
        // A null array and a zero-length array are rejected separately, before any filtering.
        if (urls == null)
            throw new IllegalArgumentException(URL_ERROR);

        if (urls.length == 0)
            throw new IllegalArgumentException(URL_ERROR);

        List<String> ruleUrls = new ArrayList<String>();
        for (String url : urls) {
            // Entries that StringUtils.isEmpty flags are dropped, so an array holding only such
            // entries is rejected below.
            if (!StringUtils.isEmpty(url))
                ruleUrls.add(url);
        }
        if (ruleUrls.size() == 0)
            throw new IllegalArgumentException(URL_ERROR);
        return new AdShowRule(createIndex, AdShowRule.Type.END, -1, ruleUrls);
    }

    /**
     * Creates an AdShowRule of type MID.
     *
     * @param createIndex sequential order number which will be used to sort ads which uses the same conditional rule
     * @param timeToShow  when to request/show the ad, must be higher than 0
     * @param urls        could give multiple urls which are used to request the ad
     * @throws IllegalArgumentException if no url was provided or timeToShow is not higher than 0
     */
    public static AdShowRule createMidRule(int createIndex, long timeToShow, String... urls) throws IllegalArgumentException {
        if (urls == null)
            throw new IllegalArgumentException(URL_ERROR);

        if (urls.length == 0)
            throw new IllegalArgumentException(URL_ERROR);

        // Checked before the urls are filtered, so a time of 0 fails even when valid urls are
        // given.
        if (timeToShow <= 0) {
            throw new IllegalArgumentException(
                    "Time when to show the ad is mandatory and should be higher than 0");
        }

        List<String> ruleUrls = new ArrayList<String>();
        for (String url : urls) {
            if (!StringUtils.isEmpty(url))
                ruleUrls.add(url);
        }
        if (ruleUrls.size() == 0)
            throw new IllegalArgumentException(URL_ERROR);

        return new AdShowRule(createIndex, AdShowRule.Type.MID, timeToShow, ruleUrls);
    }

    /**
     * Creates an AdShowRule of type START.
     *
     * @param createIndex sequential order number which will be used to sort ads which uses the same conditional rule
     * @param urls        could give multiple urls which are used to request the ad
     * @throws IllegalArgumentException if no url was provided
     */
    public static AdShowRule createStartRule(int createIndex, String... urls) throws IllegalArgumentException {
        if (urls == null)
            throw new IllegalArgumentException(URL_ERROR);

        if (urls.length == 0)
            throw new IllegalArgumentException(URL_ERROR);

        List<String> ruleUrls = new ArrayList<String>();
        for (String url : urls) {
            if (!StringUtils.isEmpty(url))
                ruleUrls.add(url);
        }
        if (ruleUrls.size() == 0)
            throw new IllegalArgumentException(URL_ERROR);

        return new AdShowRule(createIndex, AdShowRule.Type.START, -1, ruleUrls);
    }

    /**
     * Rules of different types compare by Type value. Two MID rules compare by time first, so one
     * at 3000 sorts before one at 5000 whatever their createIndex.
     */
    @Override
    public int compareTo(AdShowRule other) {
        if (this.getShowType() == other.getShowType()) {
            // same so compare time or creation index
            if (getShowType() == Type.MID) {
                if (this.getTimeToShow() > other.getTimeToShow())
                    return 1;
                else if (this.getTimeToShow() < other.getTimeToShow())
                    return -1;
            }
            // Reached for START and END rules, and for MID rules with equal times. Equal type,
            // time and index compare as 0.
            if (this.getCreateIndex() > other.getCreateIndex()) {
                return 1;
            } else if (this.getCreateIndex() < other.getCreateIndex()) {
                return -1;
            } else {

                return 0;
            }
        } else {
            if (this.getShowType().getValue() < other.getShowType().getValue())
                return -1;
            else if (this.getShowType().getValue() > other.getShowType().getValue())
                return 1;
        }

        return 0;
    }

    /**
     * Unlike the factory methods, this checks nothing, and the list is stored as the same
     * reference that was passed in.
     */
    public AdShowRule(int createIndex, Type showType, long timeToShow, List<String> ruleUrls) {
        this.createIndex = createIndex;
        this.showType = showType;
        this.timeToShow = timeToShow;
        this.ruleUrls = ruleUrls;
    }

    public int getCreateIndex() {
        return createIndex;
    }

    public List<String> getRuleUrls() {
        return ruleUrls;
    }

    public Type getShowType() {
        return showType;
    }

    public long getTimeToShow() {
        return timeToShow;
    }

}
