/*
 * Root object that the category XML is read into and written from, holding the ordered list of
 * categories.
 */
package com.dorbetor.mapgtav.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class Container {

    @ElementList
    private ArrayList<Category> Categories = new ArrayList<Category>();

    public List<Category> getCategories() {
        return Categories;
    }
}
