/*
 * Uses reflection over the nested classes of both R classes. Every field whose name and type
 * resolve to a packaged resource must have the same integer id, and that id must map back to the
 * same entry name. Fields with no packaged resource are skipped, and more than 150 must match, so
 * a lookup that finds nothing fails the test.
 */
package com.ralleno.microaibum;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each shipped resource has the id that the hand-kept R.java files give it. */
@RunWith(RobolectricTestRunner.class)
public class RTableTest {
	@Test
	public void everyShippedResourceHasItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> r : new Class<?>[] { R.class, com.ralleno.lib.share.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				for (Field f : type.getDeclaredFields()) {
					String name = type.getSimpleName();
					// The nested class's simple name, such as layout or id, serves as the resource
					// type, looked up in the app's package; 0 means none was found.
					int shipped = res.getIdentifier(f.getName(), name, "com.ralleno.microaibum");
					if (shipped == 0) continue;
					assertEquals(name + "." + f.getName(), f.getInt(null), shipped);
					assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)));
					checked++;
				}
			}
		}
		assertTrue(checked > 150);
	}
}
