package com.privezo.ludobluetooth;

import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Starts the app under Robolectric and plays a script of steps, given with -Dscript="..." or
 * -Dscript=@file, separated by ';' or new lines ('#' starts a comment):
 *   tap X Y                a touch at X, Y in board units, then 100 frames
 *   frames N               N frames
 *   paired NAME            a paired device of that name
 *   connect COLOUR NAME    a device of that name connects to the hosted game as green, blue or yellow
 *   remote COLOUR X Y      that remote player taps at X, Y, then 100 frames
 *   send WORDS             the host of the joined game sends this board message
 * After each step it prints what the screen would show and what the remote phones received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Peers.class)
public class Start {
    @Test
    public void start() throws Exception {
        String script = System.getProperty("script", "");
        // "@path" reads the script from that file.
        if (script.startsWith("@")) script = new String(Files.readAllBytes(Paths.get(script.substring(1))));
        BluetoothSocket[] remote = new BluetoothSocket[4];
        String[][] received = new String[4][];
        Host.launch();
        Host.frames(1);
        System.out.println("start: " + Host.screen());
        // An empty or comment-only step matches no command and prints nothing.
        for (String step : script.split("[;\n]")) {
            step = step.replaceAll("#.*", "").trim();
            String[] word = step.split("\\s+");
            // -1 when the second word is not a colour name.
            int colour = word.length > 1 ? Arrays.asList(OpenGLRenderer.NAMES).indexOf(word[1]) : -1;
            if (word[0].equals("tap")) {
                Host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                Host.frames(100);
            } else if (word[0].equals("frames")) {
                Host.frames(Integer.parseInt(word[1]));
            } else if (word[0].equals("paired")) {
                Peers.pair(word[1]);
            } else if (word[0].equals("connect")) {
                remote[colour] = Peers.connect(colour, word[2]);
                // Time for the app to take the connection.
                Thread.sleep(200);
            } else if (word[0].equals("remote")) {
                Peers.tap(remote[colour], Float.parseFloat(word[2]), Float.parseFloat(word[3]));
                Host.frames(100);
            } else if (word[0].equals("send")) {
                // Slot 0 holds the socket to the host of the joined game.
                remote[0] = Peers.joined();
                // Drops "send "; the trailing space closes the last word, as Peers.last needs.
                Peers.send(remote[0], step.substring(5) + " ");
            } else {
                continue;
            }
            System.out.println(step + ": " + Host.screen());
            // There is nothing to report before any remote socket exists.
            if (remote[0] == null && remote[1] == null && remote[2] == null && remote[3] == null) continue;
            // Time for the app's replies to come out.
            Thread.sleep(250);
            for (int c = 0; c < 4; c++) {
                if (remote[c] == null) continue;
                // the host of a joined game gets taps (3 words), a hosted game's peers get the board
                String[] last = Peers.last(remote[c], c == 0 ? 3 : 45);
                // Keeps the previous message when nothing new came.
                if (last != null) received[c] = last;
                if (received[c] != null)
                    System.out.println("  " + (c == 0 ? "host" : OpenGLRenderer.NAMES[c] + " phone") + " received: " + String.join(" ", received[c]));
            }
        }
    }
}
