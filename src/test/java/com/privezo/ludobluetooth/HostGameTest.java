package com.privezo.ludobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Peers.class)
public class HostGameTest {
    @Test
    public void aRemoteGreenGetsTheBoardThrowsAndMovesOnItsTurn() throws Exception {
        Host.launch();
        Host.tap(352, 352);
        Host.tap(352, 352);
        Host.tap(352, 352); // host a Bluetooth game
        Host.tap(528, 176);
        Host.tap(528, 176); // blue off
        Host.tap(176, 176);
        Host.tap(176, 176); // yellow off
        Host.tap(352, 352); // start
        assertEquals(2, OpenGLRenderer.gamemode);
        assertEquals(0, OpenGLRenderer.menu);

        BluetoothSocket green = Peers.connect(1, "Green phone");
        Thread.sleep(300);
        assertTrue(MainActivity.greenSockActive);
        assertEquals("Green phone", OpenGLRenderer.greenName);
        String[] board = Peers.last(green, 45);
        assertEquals("true false false", board[3] + " " + board[4] + " " + board[5]);
        assertEquals("Green_phone", board[42]);

        OpenGLRenderer.board.currplayer = 1;
        Host.frames(10);
        Peers.tap(green, 600, 100);
        Host.frames(1);
        assertEquals(1, OpenGLRenderer.board.state);
        assertEquals(0, OpenGLRenderer.getDice);
        Host.frames(200);
        assertEquals(0, OpenGLRenderer.board.dcVec.x, 0);

        // the dice stopped on a six for green
        OpenGLRenderer.board.currplayer = 1;
        OpenGLRenderer.board.dice = 6;
        OpenGLRenderer.board.state = 2;
        Host.frames(10);
        Peers.tap(green, 544, 672); // green's first yard place, (8, 10)
        Host.frames(1);
        assertEquals(10, OpenGLRenderer.board.greenAt[0]);
    }
}
