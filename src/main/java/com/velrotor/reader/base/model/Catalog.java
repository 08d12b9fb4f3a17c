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
}
