/*
 * Holds the single shared copy of the category data and the user's visit records, loading and
 * saving both as XML with the Simple serializer. load must run before any getter or visit query,
 * and setIsDevelop must be called before load because it decides whether the virtual All, None and
 * Collectibles categories are added. Category and Location reach the visit data through
 * getInstance.
 */
package com.dorbetor.mapgtav.providers;

import com.dorbetor.mapgtav.models.Category;
import com.dorbetor.mapgtav.models.Container;
import com.dorbetor.mapgtav.models.Location;
import com.dorbetor.mapgtav.models.UserData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DataProvider {

    private static DataProvider instance;

    public static DataProvider getInstance() {
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    private DataProvider() {
    }

    private Container mDb;
    private UserData mUserData;

    private boolean mIsDevelop;


    public void load(InputStream containerStream, InputStream visitStream) throws Exception {
        // Categories load first; visits are read only when a stream is given, otherwise an empty
        // record set is started, so a first run with no saved file works.
        loadContainer(containerStream);
        if (visitStream != null) {
            loadVisits(visitStream);
        } else {
            mUserData = new UserData();
        }
    }

    public void save(OutputStream containerStream, OutputStream visitStream) throws Exception {
        // Category data is written back only in develop mode, which also skips the virtual
        // categories, so they are never saved.
        if (isDevelop()) {
            saveContainer(containerStream);
        }
        saveVisits(visitStream);
    }

    //region 	          ===== Container and UserData processing  =====

    private void loadContainer(InputStream inputStream) throws Exception {
        Serializer serializer = new Persister();
        mDb = serializer.read(Container.class, inputStream);

        // Parents are linked before any virtual category exists, so each location's parent is the
        // real category it was listed under.
        setLocationsToCategory();
        if (!isDevelop()) {
            generateVirtualCategories();
        }
    }

    /* set parent category for each location  */
    private void setLocationsToCategory() {
        for (Category category : mDb.getCategories()) {
            for (Location location : category.getLocations()) {
                location.setCategory(category);
            }
        }
    }

    /* create virtual categories: All, None, Collectibles */
    private void generateVirtualCategories() {

        Category allCategory = new Category("All");
        Category collectibleCategory = new Category("Collectibles");
        // Every location goes into All, and those of collectible categories also into
        // Collectibles; both hold the same objects, not copies.
        for (Category category : mDb.getCategories()) {
            for (Location location : category.getLocations()) {

                allCategory.addLocation(location);
                if (category.isCollectible()) {
                    collectibleCategory.addLocation(location);
                }
            }
        }

        // Inserting at the front shifts the real categories by three, so with two real categories
        // they end up at indexes 3 and 4.
        mDb.getCategories().add(0, allCategory);
        mDb.getCategories().add(1, new Category("None"));
        mDb.getCategories().add(2, collectibleCategory);
    }

    private void saveContainer(OutputStream outputStream) throws Exception {
        Serializer serializer = new Persister();
        serializer.write(mDb, outputStream);
        outputStream.flush();
    }

    private void loadVisits(InputStream inputStream) throws Exception {
        Serializer serializer = new Persister();
        mUserData = serializer.read(UserData.class, inputStream);
    }

    private void saveVisits(OutputStream outputStream) throws Exception {
        Serializer serializer = new Persister();
        serializer.write(mUserData, outputStream);
        outputStream.flush();
    }

    //endregion

    //region 	          ===== Getters for Category =====

    public Category getCategory(String name){

        for(Category category : mDb.getCategories()){
            // Case-insensitive; the first match wins, so a virtual category shadows a real one
            // with the same name.
            if (category.getName().equalsIgnoreCase(name)){
                return category;
            }
        }

        return null;
    }


    /* Search category Index by category Id  */
    public int getCategoryIndex(String categoryId) {
        int i = 0;
        for (; i < mDb.getCategories().size(); i++) {
            // Virtual categories have a null Id; calling equalsIgnoreCase on the argument makes
            // them simply not match.
            if (categoryId.equalsIgnoreCase(mDb.getCategories().get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public Category getCategory(int index) {
        return mDb.getCategories().get(index);
    }

    public List<Category> getCategories() {
        return mDb.getCategories();
    }

    //endregion

    public void setIsDevelop(boolean isDevelop) {
        mIsDevelop = isDevelop;
    }

    public boolean isDevelop() {
        return mIsDevelop;
    }

    public boolean isVisited(Location location) {
        return mUserData.isVisited(location);
    }

    public void setVisited(Location location, boolean visited) {
        mUserData.setVisited(location, visited);
    }


    /**
     * Returns one more than the largest location id, or 1 when there are none; with ids 3 and 7
     * the result is 8.
     */
    public int getNextId() {
        int maxId = 0;
        for (Category category: getCategories()) {
            for (Location location: category.getLocations()) {
                if (maxId < location.getId()) {
                    maxId = location.getId();
                }
            }
        }

        return maxId+1;
    }

}
