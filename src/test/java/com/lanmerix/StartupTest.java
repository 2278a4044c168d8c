/*
 * Launches ThreeKCActivity under two locales and checks that the first engine call after each
 * launch is nativeSetPaths. That call gets the app's data directory and a language folder chosen
 * from the locale. It also checks that the navigation bar is hidden.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanmerix.threekc.alipay.ThreeKCActivity;
import com.lanmerix.threekc.alipay.ecApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startHandsTheEngineTheDataDirAndTheCountrysLanguageFolder() throws Exception {
        Game.startServer();
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
        assertTrue(RuntimeEnvironment.getApplication() instanceof ecApplication);

        RuntimeEnvironment.setQualifiers("zh-rCN");
        // The log keeps the earlier calls, so its size before the launch marks where this launch's
        // calls begin.
        int mark = Game.engine().size();
        ThreeKCActivity activity = Game.launch(Game.NEWEST).get();
        Game.until(() -> Game.gameView(activity) != null);
        assertEquals("nativeSetPaths(" + dataDir + ",zh_CN.lproj)", Game.engineSince(mark).get(0));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        RuntimeEnvironment.setQualifiers("en-rUS");
        mark = Game.engine().size();
        ThreeKCActivity other = Game.launch(Game.NEWEST).get();
        Game.until(() -> Game.gameView(other) != null);
        // The en-rUS locale is expected to get zh_TW.lproj, not a folder of its own.
        assertEquals("nativeSetPaths(" + dataDir + ",zh_TW.lproj)", Game.engineSince(mark).get(0));
    }
}
