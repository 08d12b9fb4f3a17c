/*
 * An issue that can be passed in an Intent as Serializable; its page art list yields the reader's
 * spreads. SpreadActivity and SpreadFragment both depend on the page numbering that getSpreads
 * produces.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An issue of the paper: whose it is, its folder, its publication date ("yyyy-MM-dd") and the art
 * of its pages, in order.
 */
public class Catalog implements Serializable {
    private final String customer;
    private final String folder;
    private final String publicationDate;
    /**
     * The list passed in is stored and returned as is, without a copy.
     */
    private final ArrayList<String> pages;

    public Catalog(String customer, String folder, String publicationDate, ArrayList<String> pages) {
        this.customer = customer;
        this.folder = folder;
        this.publicationDate = publicationDate;
        this.pages = pages;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolder() {
        return folder;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public ArrayList<String> getPages() {
        return pages;
    }

    /**
     * The spreads of the pages, numbered from 1: the front page alone on the right, then two pages
     * each.
     */
    public ArrayList<Spread> getSpreads() {
        ArrayList<Spread> spreads = new ArrayList<>();
        // The front spread exists even for an empty catalog, whose page 1 then has no art.
        spreads.add(new Spread(Spread.NO_PAGE, 1, false));
        for (int left = 2; left <= pages.size(); left += 2) {
            // With 5 pages this gives -1|1, 2|3, 4|5. With 4 pages the last spread is 4|-1,
            // because the even page count leaves its right side empty.
            spreads.add(new Spread(left, left < pages.size() ? left + 1 : Spread.NO_PAGE, false));
        }
        return spreads;
    }
}
