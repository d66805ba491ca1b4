package com.privezo.ludobluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric and plays a script of steps, given with -Dscript="..." or
 * -Dscript=@file, separated by ';' or new lines ('#' starts a comment):
 *   tap X Y     a touch at X, Y in board units, then 100 frames
 *   frames N    N frames
 * After each step it prints what the screen would show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class Start {
    @Test
    public void start() throws Exception {
        String script = System.getProperty("script", "");
        if (script.startsWith("@")) script = new String(Files.readAllBytes(Paths.get(script.substring(1))));
        Host.launch();
        Host.frames(1);
        System.out.println("start: " + Host.screen());
        for (String step : script.split("[;\n]")) {
            step = step.replaceAll("#.*", "").trim();
            String[] word = step.split("\\s+");
            if (word[0].equals("tap")) {
                Host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                Host.frames(100);
            } else if (word[0].equals("frames")) {
                Host.frames(Integer.parseInt(word[1]));
            } else {
                continue;
            }
            System.out.println(step + ": " + Host.screen());
        }
    }
}
