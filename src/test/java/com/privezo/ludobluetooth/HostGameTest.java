/*
 * Hosts a Bluetooth game with blue and yellow off and a green peer, using the Peers Robolectric
 * shadow. It checks what green is sent, how green's taps are applied on its turn, and how a failed
 * write or a lifecycle change treats green's socket and the loop thread. The setup walks the menus
 * to host mode, connects green, and waits for the activity to mark green's socket active before
 * any test runs.
 */
package com.privezo.ludobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Peers.class)
public class HostGameTest {
    BluetoothSocket green;

    @Before
    public void host() throws Exception {
        // The board and gamemode are statics, so they are reset before launch to start from the
        // first screen, which is gamemode -2.
        OpenGLRenderer.board = new boardType();
        OpenGLRenderer.gamemode = -2;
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

        green = Peers.connect(1, "Green phone");
        // Green's connection is handled off the test thread, so a short wait comes before checking
        // that the activity took it.
        Thread.sleep(300);
        assertTrue(MainActivity.greenSockActive);
    }

    @Test
    public void aRemoteGreenGetsTheBoardThrowsAndMovesOnItsTurn() throws Exception {
        assertEquals("Green phone", OpenGLRenderer.greenName);
        // The last message to green is read as 45 fields. Fields 3 to 5 match green on and blue
        // and yellow off. Field 42 carries green's name with its space turned into an underscore.
        String[] board = Peers.last(green, 45);
        assertEquals("true false false", board[3] + " " + board[4] + " " + board[5]);
        assertEquals("Green_phone", board[42]);

        OpenGLRenderer.board.currplayer = 1;
        Host.frames(10);
        Peers.send(green, "a 600.0 100.0 "); // no ticket: skipped, and the next tap still read
        Peers.tap(green, 600, 100);
        Host.frames(1);
        // State 1 follows green's throw, and getDice 0 shows a roll under way.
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
        // Green's piece leaves its yard onto square 10.
        assertEquals(10, OpenGLRenderer.board.greenAt[0]);
    }

    @Test
    public void writesThatFailCloseGreensSocketAndLeaveItsTicket() throws Exception {
        Peers.tap(green, 600, 100);
        long sent = MainActivity.ticketg;
        shadowOf(green).getOutputStreamSink().close();
        for (int i = 0; i < 100 && MainActivity.greenSockActive; i++) Thread.sleep(50);
        assertFalse(MainActivity.greenSockActive);
        assertEquals(sent, MainActivity.ticketg);
    }

    @Test
    public void aRestartKeepsOneLoopAndDestroyClosesGreenAndStopsItsWriter() throws Exception {
        // The loop thread's class is found on the activity's athread field, and threads running it
        // are counted before and after a pause-stop-start-resume cycle. An equal count shows the
        // restart left one loop.
        String loop = ReflectionHelpers.getField(Host.activity, "athread").getClass().getName();
        int loops = threadsIn(loop);
        Host.controller.pause().stop().start().resume();
        Thread.sleep(100);
        assertEquals(loops, threadsIn(loop));

        Peers.last(green, 45); // an empty pipe holds up no write
        // Destroy must disconnect green. The two later reads drain what the writer sent before it
        // stopped, so the last read must find nothing.
        Host.controller.pause().stop().destroy();
        assertFalse(green.isConnected());
        Thread.sleep(300);
        Peers.last(green, 45); // what was sent before the writer stopped
        Thread.sleep(300);
        assertNull(Peers.last(green, 45));
    }

    /**
     * This counts stack frames of the class, not threads, so one thread with several such frames
     * adds more than one. Comparing counts taken the same way still works.
     */
    static int threadsIn(String className) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack) if (frame.getClassName().equals(className)) n++;
        return n;
    }
}
