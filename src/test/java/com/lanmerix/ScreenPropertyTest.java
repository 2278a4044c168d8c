/*
 * Checks ecScreenProperty's sizes on Robolectric screens set by resource qualifiers, with and
 * without iPhone 4 emulation.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanmerix.lib.ecScreenProperty;
import com.lanmerix.lib.ecScreenProperty.DEVICE_EMULATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScreenPropertyTest {

    private static ecScreenProperty measure(String qualifiers, DEVICE_EMULATE device) {
        // Qualifiers are set before the activity is built so its display takes the new size; at
        // mdpi a dp is one pixel.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ecScreenProperty(activity, device);
    }

    @Test
    public void landscapeAndPortraitBothGiveTheSizesInLandscapeOrder() {
        for (String qualifiers : new String[] {"w800dp-h480dp-land-mdpi", "w480dp-h800dp-port-mdpi"}) {
            ecScreenProperty screen = measure(qualifiers, DEVICE_EMULATE.Normal);
            // Portrait 480 by 800 also reports width 800 and height 480, so in both cases the
            // longer side comes out as width.
            assertEquals(qualifiers, 800, screen.getScreenWidth());
            assertEquals(qualifiers, 480, screen.getScreenHeight());
            assertEquals(qualifiers, 800, screen.getDisplayWidth());
            assertEquals(qualifiers, 480, screen.getDisplayHeight());
        }
    }

    @Test
    public void iPhone4EmulationScalesForTheMi3cAndKeepsThreeToTwoElsewhere() {
        // On the MI 3C model the emulated size becomes 1296 by 864; another model keeps the real
        // height 480 and gets width 720, which is 480 times 3/2.
        ShadowBuild.setModel("MI 3C");
        ecScreenProperty mi3c = measure("w800dp-h480dp-land-mdpi", DEVICE_EMULATE.iPhone_4);
        assertEquals(864, mi3c.getScreenHeight());
        assertEquals(1296, mi3c.getScreenWidth());

        ShadowBuild.setModel("Pixel 8");
        ecScreenProperty other = measure("w800dp-h480dp-land-mdpi", DEVICE_EMULATE.iPhone_4);
        assertEquals(480, other.getScreenHeight());
        assertEquals(720, other.getScreenWidth());
    }
}
