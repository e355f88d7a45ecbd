/*
 * Holds one map point with integer coordinates, an id and an optional name and description, all
 * mapped to XML attributes. The parent Category is not an attribute; DataProvider sets it after
 * loading, and getImage depends on it.
 */
package com.dorbetor.mapgtav.models;

import android.net.Uri;

import com.dorbetor.mapgtav.providers.DataProvider;

import org.simpleframework.xml.Attribute;

public class Location  {

    @Attribute private int Id;
    @Attribute private int Lat;
    @Attribute private int Lng;

    @Attribute(required = false) private String Name;
    @Attribute(required = false) private String Desc;

    private Category Category;

    public String getName() {
        return Name;
    }

    public String getDesc() {
        return Desc;
    }

    public int getLat() {
        return Lat;
    }

    public int getLng() {
        return Lng;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setLat(int lat) {
        Lat = lat;
    }

    public void setLng(int lng) {
        Lng = lng;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Category getCategory() {
        return Category;
    }

    public void setCategory(Category category) {
        Category = category;
    }

    public Uri getImage() {
        // Builds the marker image from the parent category's base image, appending visited once
        // this location is recorded as visited.
        return Uri.parse(Category.getImageBaseURI() + (DataProvider.getInstance().isVisited(this) ? "visited" : ""));
    }
}
