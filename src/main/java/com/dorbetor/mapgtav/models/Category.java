/*
 * Groups map locations under one name and image, read from XML attributes and an optional
 * Locations list. Visit status is not stored here: getVisitedCount and getImageURI ask the
 * DataProvider singleton about each location, so its user data must be loaded before either is
 * called.
 */
package com.dorbetor.mapgtav.models;

import android.net.Uri;

import com.dorbetor.mapgtav.providers.DataProvider;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Category {

    @Attribute private String Id;
    @Attribute private String Name;
    @Attribute private String Image;

    @Attribute(required = false) private boolean IsCollectible;

    @ElementList(required = false)
    private ArrayList<Location> Locations = new ArrayList<Location>();

    public Category() {
    }

    /* used for create virtual categories like All, None */
    public Category(String categoryName) {
        this();

        // Id and Image stay null in this case, so both image methods return null for such
        // categories.
        Name = categoryName;
    }

    public String getName() {
        return Name;
    }

    public String getId() {
        return Id;
    }

    public List<Location> getLocations() {
        return Locations;
    }

    public void addLocation(Location newLocation) {
        Locations.add(newLocation);
    }

    public void removeLocation(Location location) {
        Locations.remove(location);
    }

    public int getTotalCount() {
        return Locations.size();
    }

    public int getVisitedCount() {
        // Counts locations recorded as visited; with 3 locations of which 2 are visited the result
        // is 2.
        int counter = 0;
        for (Location location : Locations)
            if (DataProvider.getInstance().isVisited(location))
                counter++;

        return counter;
    }

    public Uri getImageBaseURI() {
        if (Image == null) return null;

        return Uri.parse("android.resource://com.dorbetor.mapgtav/drawable/" + Image);
    }

    public Uri getImageURI() {
        if (Image == null)
            return null;

        // Returns the plain image as soon as one location is unvisited; only when every location
        // is visited, or the list is empty, does it fall through to the name with visited
        // appended.
        for (Location location : Locations) {
            if (!DataProvider.getInstance().isVisited(location)) {
                return getImageBaseURI();
            }
        }

        /* Category visited */
        return Uri.parse(getImageBaseURI() + "visited");
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isCollectible() {
        return IsCollectible;
    }
}
