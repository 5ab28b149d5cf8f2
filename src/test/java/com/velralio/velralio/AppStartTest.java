/*
 * Checks that the app starts through VelraLioApplication, and that this fills GlobalContext with
 * the base URL from string resources, a size and the shared preferences.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromTheManifestFillsGlobalContext() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VelraLioApplication);
        // The base URL must equal the string resource exactly.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.base_url), GlobalContext.GetBaseURL());
        assertNotNull(GlobalContext.GetSize());
        assertNotNull(GlobalContext.GetSharedPreferences());
    }
}
