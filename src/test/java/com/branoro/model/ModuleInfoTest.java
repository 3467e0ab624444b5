/*
 * Checks that ModuleInfo equality depends on the identifier and the build together, and that app
 * resources resolve under Robolectric.
 */
package com.branoro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ModuleInfoTest {

    /**
     * Sets only the identifier and the build, so these two fields alone decide whether two
     * instances compare equal.
     */
    private static ModuleInfo module(String identifier, int build) {
        ModuleInfo info = new ModuleInfo();
        info.setIdentifier(identifier);
        info.setBuild(build);
        return info;
    }

    @Test
    public void sameIdentifierAndBuildIsOneModule() {
        Set<ModuleInfo> set = new HashSet<ModuleInfo>();
        set.add(module("com.branoro.news", 3));
        // Finding a distinct but equal instance in a HashSet needs equals and hashCode to agree.
        assertTrue(set.contains(module("com.branoro.news", 3)));
        assertFalse(module("com.branoro.news", 3).equals(module("com.branoro.news", 4)));
        assertFalse(module("com.branoro.news", 3).equals(module("com.branoro.mail", 3)));
    }

    @Test
    public void linkedResourcesLoad() {
        // Shows that R.string.app_name resolves to "Map" in the test environment.
        assertEquals("Map", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
