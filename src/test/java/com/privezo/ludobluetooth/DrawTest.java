package com.privezo.ludobluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DrawTest {
    @Test
    public void aFrameOfEachScreenDraws() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Host phone");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        Host.launch();
        int[][] screens = {{-2, 0}, {-1, 0}, {0, 0}, {0, 1}, {2, 2}, {3, 3}, {3, 4}, {1, 1}, {2, 0}, {3, 0}};
        for (int[] screen : screens) {
            OpenGLRenderer.gamemode = screen[0];
            OpenGLRenderer.menu = screen[1];
            Host.frames(1);
        }
        // a rolling dice, a picked piece and a winner
        OpenGLRenderer.board.dcVec.x = 40;
        OpenGLRenderer.board.greenHalf = new int[] {2, 2, 2, 2};
        OpenGLRenderer.board.greenAt = new int[] {0, 1, 2, 3};
        OpenGLRenderer.puppetGot = true;
        Host.frames(1);
    }
}
