/*
 * Loads the bundled raw database into the shared DataProvider and checks its two modes. Develop
 * mode keeps only the stored categories and saves both the database and the visits. Release mode
 * adds virtual categories in front and saves visits only. Category images follow the visited
 * counts.
 */
package com.dorbetor.mapgtav.providers;

import static org.junit.Assert.*;

import com.dorbetor.mapgtav.R;
import com.dorbetor.mapgtav.models.Category;
import com.dorbetor.mapgtav.models.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	/**
	 * The singleton is shared by all tests, so any mode set in one test outlives it unless reset.
	 */
	private final DataProvider provider = DataProvider.getInstance();

	private static InputStream bundledDb() {
		return RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.db);
	}

	/**
	 * Puts the provider back in release mode, which the other tests expect.
	 */
	@After
	public void release() {
		provider.setIsDevelop(false);
	}

	@Test
	public void developSaveWritesContainerThatLoadsBack() throws Exception {
		// Must be set before load: a develop load gives only the three stored categories, with
		// Spaceship Parts first.
		provider.setIsDevelop(true);
		// A null visits stream loads with nothing visited.
		provider.load(bundledDb(), null);
		assertEquals("Spaceship Parts", provider.getCategory(0).getName());
		assertEquals(3, provider.getCategories().size());

		Location location = new Location();
		location.setId(provider.getNextId());
		location.setName("Added");
		provider.getCategory(1).addLocation(location);
		// The visited state goes to the second stream, which is read back below.
		provider.setVisited(location, true);
		ByteArrayOutputStream db = new ByteArrayOutputStream(), visits = new ByteArrayOutputStream();
		provider.save(db, visits);

		// Reloading the written bytes must rebuild the new location third in its category, linked
		// to the same Category object and still visited.
		provider.load(new ByteArrayInputStream(db.toByteArray()), new ByteArrayInputStream(visits.toByteArray()));
		Location loaded = provider.getCategory(1).getLocations().get(2);
		assertEquals("Added", loaded.getName());
		assertEquals(8, loaded.getId());
		assertSame(provider.getCategory(1), loaded.getCategory());
		assertTrue(provider.isVisited(loaded));
	}

	@Test
	public void releaseLoadAddsVirtualCategoriesAndSavesVisitsOnly() throws Exception {
		// A release load puts All, None and Collectibles before the stored categories.
		// Collectibles spans three locations, yet each location still points at its stored
		// category.
		provider.load(bundledDb(), null);
		assertEquals(7, provider.getCategory("all").getTotalCount());
		assertEquals(3, provider.getCategory("Collectibles").getTotalCount());
		assertEquals("Spaceship Parts", provider.getCategory(3).getLocations().get(0).getCategory().getName());
		// An upper-case key still finds Weapons at 5, and an unknown key gives -1.
		assertEquals(5, provider.getCategoryIndex("WEAPON"));
		assertEquals(-1, provider.getCategoryIndex("nope"));

		ByteArrayOutputStream db = new ByteArrayOutputStream(), visits = new ByteArrayOutputStream();
		provider.save(db, visits);
		// A release save writes nothing to the database stream.
		assertEquals(0, db.size());
		assertTrue(visits.size() > 0);
	}

	/**
	 * The image gets the visited suffix only when the visited count equals the total, here two of
	 * two. Clearing one visit reverts it, and All, being virtual, has no image.
	 */
	@Test
	public void categoryImageTurnsVisitedOnlyWhenAllLocationsAre() throws Exception {
		provider.load(bundledDb(), null);
		Category stunts = provider.getCategory(4);
		String base = "android.resource://com.dorbetor.mapgtav/drawable/stunt";
		assertEquals(base, stunts.getImageURI().toString());
		provider.setVisited(stunts.getLocations().get(0), true);
		provider.setVisited(stunts.getLocations().get(1), true);
		assertEquals(base + "visited", stunts.getImageURI().toString());
		assertEquals(2, stunts.getVisitedCount());
		provider.setVisited(stunts.getLocations().get(1), false);
		assertEquals(base, stunts.getImageURI().toString());
		assertNull(provider.getCategory(0).getImageURI());
	}
}
