/*
 * Joins a Bluetooth game as green, with a host peer simulated through the Peers shadow. It checks
 * how the host's board message is parsed into the shared board and names, and how a local tap is
 * sent back to the host. The setup pairs two devices and picks the second one. It then waits in
 * Peers.joined for this activity's connection, which is why clientSockActive is cleared first.
 */
package com.privezo.ludobluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Peers.class)
public class JoinGameTest {
    /**
     * Each pair is a position and a half value; four pairs place one colour's pieces in yard
     * places -1 to -4.
     */
    static final String YARDS = " -1 0 -2 0 -3 0 -4 0";
    BluetoothSocket host;

    @Before
    public void join() throws Exception {
        Peers.pair("Other phone");
        Peers.pair("Host phone");
        OpenGLRenderer.gamemode = -2;
        MainActivity.clientSockActive = false; // Peers.joined waits for this activity's connection
        Host.launch();
        Host.tap(352, 352);
        Host.tap(352, 352);
        Host.tap(352, 100); // join a Bluetooth game
        Host.tap(352, 560); // the second paired device
        Host.tap(528, 528); // play green
        host = Peers.joined();
        assertEquals("Host phone", MainActivity.remoteDevice.getName());
        assertEquals(1, MainActivity.iPlayer);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void aBoardMessageMovesThePiecesAndATapGoesOut() throws Exception {
        Peers.send(host, "300.0 200.0 four "); // a dice that isn't a number: skipped, the next still read
        // Red's pairs start at 12 0. Green's follow, with piece 2 at square 1 and half 2, then
        // blue's and yellow's yards. The 77 comes back as the first field of the tap this activity
        // sends.
        Peers.send(host, "300.0 200.0 4 true false true 1 1 0 12 0" + " -2 0 -3 0 -4 0" + " 5 0 -2 0 1 2 -4 0"
                + YARDS + YARDS + " 77 Green_phone Blue Yellow_phone ");
        assertEquals(12, OpenGLRenderer.board.redAt[0]);
        assertArrayEquals(new int[] {5, -2, 1, -4}, OpenGLRenderer.board.greenAt);
        assertEquals(2, OpenGLRenderer.board.greenHalf[2]);
        assertEquals(1, OpenGLRenderer.board.currplayer);
        assertEquals(300, OpenGLRenderer.board.dcPos.x, 0);
        assertEquals("Yellow_phone", OpenGLRenderer.yellowName);

        Host.tap(600, 100);
        Thread.sleep(300);
        String[] tap = Peers.last(host, 3);
        assertEquals("77", tap[0]);
        assertEquals(600, Float.parseFloat(tap[1]), 0.01);
        assertEquals(100, Float.parseFloat(tap[2]), 0.01);
    }

    @Test
    public void aPositionOffTheBoardLeavesThatPieceWhereItWas() throws Exception {
        // Red's piece 1 at 40 and piece 2 at -5 are rejected, so they stay on -2 and -3.
        Peers.send(host, "300.0 200.0 4 true false true 1 1 0 12 0 40 0 -5 0 -4 0" + YARDS + YARDS + YARDS + " 77 G B Y ");
        assertArrayEquals(new int[] {12, -2, -3, -4}, OpenGLRenderer.board.redAt);
    }
}
