/*
 * Launches the activity and checks that it shows the renderer and an ad view, then that two taps
 * take gamemode from -2 through -1 to the main menu at 0.
 */
package com.privezo.ludobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartTest {
    @Test
    public void startsWithRendererAndAdViewAndTwoTapsReachTheMainMenu() {
        MainActivity activity = Host.launch();
        // The first child of the content view is the app's layout, and its second child must be
        // the ad view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Host.renderer instanceof OpenGLRenderer);
        assertTrue(layout.getChildAt(1) instanceof AdView);
        Host.frames(1);
        assertEquals(-2, OpenGLRenderer.gamemode);
        Host.tap(352, 352);
        assertEquals(-1, OpenGLRenderer.gamemode);
        Host.tap(352, 352);
        assertEquals(0, OpenGLRenderer.gamemode);
        assertEquals(0, OpenGLRenderer.menu);
    }
}
