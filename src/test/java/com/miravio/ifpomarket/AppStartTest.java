/*
 * Checks that app start and the splash screen seed the settings store: the language from
 * application start alone, then the version, url and tenant once the splash is created.
 */
package com.miravio.ifpomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.LinearLayout;

import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationAndSplashSeedTheirSettings() {
        // Read before the splash exists, so only application start can have written it.
        assertEquals("en", DBUtilities.getValue4Key("lang"));
        IFPOMainSplashActivity splash = Robolectric.buildActivity(IFPOMainSplashActivity.class).create().get();
        assertNotNull((LinearLayout) splash.findViewById(R.id.ly_small_prog));
        assertEquals("1.32", DBUtilities.getValue4Key("ver"));
        assertEquals(splash.getString(R.string.url), DBUtilities.getValue4Key("url"));
        assertEquals(splash.getString(R.string.tenant), DBUtilities.getValue4Key("tenant"));
    }
}
