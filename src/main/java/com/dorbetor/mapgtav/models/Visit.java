/*
 * One visit record: a location id and whether it is visited, both stored as XML attributes.
 */
package com.dorbetor.mapgtav.models;

import org.simpleframework.xml.Attribute;

public class Visit {

    @Attribute private int Id;
    @Attribute private boolean IsVisited;

    /**
     * The no-argument constructor lets the XML serializer create instances before filling their
     * fields.
     */
    public Visit() {
    }

    public Visit(int locationId, boolean visited) {
        Id = locationId;
        IsVisited = visited;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public boolean isVisited() {
        return IsVisited;
    }

    public void setVisited(boolean isVisited) {
        IsVisited = isVisited;
    }
}
