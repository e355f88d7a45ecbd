/*
 * Stores the user's visit records as an XML list, kept apart from the category data, and answers
 * queries by location id.
 */
package com.dorbetor.mapgtav.models;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class UserData {

    @ElementList
    private ArrayList<Visit> Visits = new ArrayList<Visit>();

    /**
     * Linear search where the first record with a matching id wins; null means there is no record.
     */
    public Visit getVisit(int id) {
        // FIXME: Переделать на HashMap
        for (Visit visit : Visits) {
            if (visit.getId() == id)
                return visit;
        }

        return null;
    }

    public boolean isVisited(Location location) {
        return isVisited(location.getId());
    }

    public boolean isVisited(int locationId) {
        Visit visit = getVisit(locationId);
        // A location with no record counts as not visited.
        return visit != null && visit.isVisited();
    }

    public void setVisited(int locationId, boolean isVisited) {
        Visit visit = getVisit(locationId);
        // Updates an existing record in place, otherwise appends one, so this method never adds a
        // second record for the same id.
        if (visit != null) {
            visit.setVisited(isVisited);
        } else {
            /* location not found in user data */
            Visits.add(new Visit(locationId, isVisited));
        }
    }

    public void setVisited(Location location, boolean isVisited) {
        setVisited(location.getId(), isVisited);
    }
}
