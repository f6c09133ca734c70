/*
 * Exercises a cache manager that stores each value under a key built from the value's type name,
 * the caller's key and a per-type version number, with an in-memory map as the cache service. The
 * tests read and plant raw map entries such as "String_1_0" to see the keys the manager builds.
 * With no type list the manager accepts String values. With a list of type names it refuses other
 * types until they are registered.
 */
package com.dc.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * BaseCachedManager with DataTypeManager over an application's ICacheService.
 */
public class CachedManagerTest {

	/** The application's cache service: a map. */
	static class MapCacheService implements ICacheService {
		/**
		 * Package-visible so the tests can read and plant raw entries directly, bypassing the
		 * manager.
		 */
		final Map<String, Object> map = new HashMap<String, Object>();

		public Object get(String key) {
			return map.get(key);
		}

		/**
		 * The expiry argument is ignored, so entries never expire here and every set reports
		 * success.
		 */
		public boolean set(String key, Object value, int exp) {
			map.put(key, value);
			return true;
		}

		public boolean delete(String key) {
			// Returns true only when the key was present before removal.
			return map.remove(key) != null;
		}

		/**
		 * Absent keys are left out of the result map rather than mapped to null.
		 */
		public Map<String, Object> getMulti(Collection<String> keylist) {
			Map<String, Object> result = new HashMap<String, Object>();
			for (String key : keylist) {
				if (map.containsKey(key)) {
					result.put(key, map.get(key));
				}
			}
			return result;
		}

		public boolean flush() {
			map.clear();
			return true;
		}
	}

	private static BaseCachedManager manager(MapCacheService service, String datatypeNames) {
		DataTypeManager types = new DataTypeManager();
		types.setDatatypeNames(datatypeNames);
		BaseCachedManager manager = new BaseCachedManager();
		manager.setDataTypeManager(types);
		manager.setCacheService(service);
		return manager;
	}

	@Test
	public void versionedKeysGetMultiAndIncrVersion() {
		MapCacheService service = new MapCacheService();
		BaseCachedManager manager = manager(service, null);
		assertTrue(manager.set("1", "one"));
		assertTrue(manager.set("3", "three"));
		// The key is type simple name, caller key and version, and the version is 0 before any
		// incrVersion.
		assertEquals("one", service.map.get("String_1_0"));
		assertEquals("one", manager.get("1", String.class));
		// The list follows the order of the requested keys and holds null for "2", which the
		// service map omitted.
		assertEquals(Arrays.asList("three", null, "one"), manager.getMulti(Arrays.asList("3", "2", "1"), String.class));
		assertEquals(Arrays.asList("one"), manager.getMulti(new String[] { "1" }, String.class));
		assertTrue(manager.delete("3", String.class));
		assertNull(manager.get("3", String.class));

		assertTrue(manager.incrVersion(String.class));
		// The old "String_1_0" entry is still in the map, but the bumped version means the manager
		// no longer looks it up.
		assertNull(manager.get("1", String.class));
		manager.set("1", "uno");
		assertEquals("uno", service.map.get("String_1_1"));
		// The counter is planted at 500, yet after incrVersion it reads 1 rather than 501, and "1"
		// no longer returns the "uno" written under version 1.
		service.map.put("String_version", 500);
		manager.incrVersion(String.class);
		assertEquals(1, service.map.get("String_version"));
		assertNull(manager.get("1", String.class));
	}

	@Test
	public void unregisteredTypesAreRefused() {
		MapCacheService service = new MapCacheService();
		// Only Integer and Long are registered, so each String call refuses: set, incrVersion and
		// delete return false, while get and getMulti return null rather than an empty result.
		BaseCachedManager manager = manager(service, "Integer,Long");
		assertFalse(manager.set("1", "one"));
		assertNull(manager.get("1", String.class));
		assertNull(manager.getMulti(Arrays.asList("1"), String.class));
		assertFalse(manager.incrVersion(String.class));
		assertFalse(manager.delete("1", String.class));
		assertTrue(manager.set("1", 1L));
		// Types can also be added and removed at run time, and Long values use the "Long" prefix
		// in their keys.
		assertTrue(manager.regDataType(Double.class));
		assertTrue(manager.set("2", 2d));
		assertTrue(manager.removeDataType(Double.class));
		assertFalse(manager.isDataTypeExist(Double.class));
		assertEquals(1L, service.map.get("Long_1_0"));
	}
}
