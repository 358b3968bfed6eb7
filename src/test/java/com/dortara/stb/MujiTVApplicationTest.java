/*
 * Checks the process-wide state that the application class fills when Robolectric starts it: the
 * singleton, the cache, the MAC string, the request header, the screen size, the episode image
 * path and the decode mode. A second test saves decode mode 3 in the settings preferences and runs
 * onCreate again. This shows that the stored value overrides the default of 1.
 */
package com.dortara.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dortara.stb.tool.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MujiTVApplicationTest {

    @Test
    public void startFillsTheProcessWideState() {
        MujiTVApplication app = (MujiTVApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MujiTVApplication.getInstance());
        assertNotNull(MujiTVApplication.aCache);
        assertFalse(MujiTVApplication.mac.isEmpty());
        assertEquals("MujiTV_" + BuildConfig.VERSION_CODE, MujiTVApplication.header);
        assertTrue(MujiTVApplication.deviceSize.deviceWidth > 0 && MujiTVApplication.deviceSize.deviceHeight > 0);
        assertTrue(MujiTVApplication.episodeImgPath.endsWith("/img/episode.png"));
        assertEquals(1, Constants.DECODE_MODE);

        // A positive lifetime keeps the value readable; a lifetime of -1 makes it expired at once,
        // so the next read returns null.
        MujiTVApplication.aCache.put("k", "v", 60);
        assertEquals("v", MujiTVApplication.aCache.getAsString("k"));
        MujiTVApplication.aCache.put("k", "v", -1);
        assertEquals(null, MujiTVApplication.aCache.getAsString("k"));
    }

    @Test
    public void aSavedDecodeModeWinsAtTheNextStart() {
        MujiTVApplication app = (MujiTVApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the onCreate on the next line already reads 3.
        app.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE).edit().putInt("DECODE_MODE", 3).commit();
        app.onCreate();
        assertEquals(3, Constants.DECODE_MODE);
    }
}
