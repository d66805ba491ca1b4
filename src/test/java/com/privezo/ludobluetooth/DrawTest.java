/*
 * Checks under Robolectric that the main menu, the board's pieces and text come out where
 * expected, reading the draw calls that the RecordingGLES20 shadow keeps. frame clears that record
 * and draws one frame; drawn then looks for a plain coloured draw inside a box, and the glyph
 * check reads texture coordinates straight from the record.
 */
package com.privezo.ludobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = RecordingGLES20.class)
public class DrawTest {
    static void frame() {
        RecordingGLES20.draws.clear();
        Host.frames(1);
    }

    // Whether an untextured draw in that colour lies wholly inside the box, in board units.
    static boolean drawn(float[] colour, float x, float y, float w, float h) {
        // Colours match exactly since both sides come from the same constant arrays; textured
        // draws are skipped so text in the same colour does not count.
        for (RecordingGLES20.Draw draw : RecordingGLES20.draws) {
            if (draw.texCoords != null || draw.colour[0] != colour[0] || draw.colour[1] != colour[1] || draw.colour[2] != colour[2]) continue;
            boolean inside = true;
            for (int v = 0; v < draw.positions.length; v += 3)
                if (draw.positions[v] < x || draw.positions[v] > x + w || draw.positions[v + 1] < y || draw.positions[v + 1] > y + h) inside = false;
            if (inside) return true;
        }
        return false;
    }

    @Test
    public void theMenuLightsTheButtonUnderTheFingerTheBoardItsPiecesAndTextItsGlyphs() {
        Host.launch();
        Host.tap(352, 352);
        Host.tap(352, 352);
        // A finger held down, not lifted, over the top button, which spans y 468 to 704.
        Host.touch(MotionEvent.ACTION_DOWN, 352, 600);
        frame();
        assertTrue(drawn(OpenGLRenderer.LIGHT, 0, 468, 704, 236)); // Play on this phone
        assertTrue(drawn(OpenGLRenderer.DARK, 0, 234, 704, 234));
        assertTrue(drawn(OpenGLRenderer.DARK, 0, 0, 704, 234));

        Host.tap(352, 600);
        // 352, 352 falls on the setup's start button, which spans 288 to 416.
        Host.tap(352, 352); // start with four people
        assertEquals(1, OpenGLRenderer.gamemode);
        boardType board = OpenGLRenderer.board;
        // Red on track 5 sits at grid 4, 7 and green's home square 1 at 5, 8, so each piece's
        // inset squares fall inside that 64 unit cell.
        board.redAt[0] = 5;
        board.greenAt[0] = 1;
        board.greenHalf[0] = 2;
        board.dice = 4;
        frame();
        assertTrue(drawn(OpenGLRenderer.COLOURS[0], 4 * 64, 7 * 64, 64, 64));
        assertTrue(drawn(OpenGLRenderer.COLOURS[1], 5 * 64, 8 * 64, 64, 64));

        // "Dice: 4" in the side panel: each quad's texture coordinates span its character's cell
        // of the 16 by 16 glyph grid, whose rows run down from V = 1
        String text = "Dice: 4";
        float[] tex = null;
        for (RecordingGLES20.Draw draw : RecordingGLES20.draws)
            if (draw.texCoords != null && draw.positions[0] == 740 && draw.positions[1] == 600) tex = draw.texCoords;
        assertEquals(text.length() * 12, tex.length);
        for (int k = 0; k < text.length(); k++) {
            int n = text.charAt(k) - 32;
            float minU = 1, maxU = 0, minV = 1, maxV = 0;
            for (int v = k * 12; v < k * 12 + 12; v += 2) {
                minU = Math.min(minU, tex[v]);
                maxU = Math.max(maxU, tex[v]);
                minV = Math.min(minV, tex[v + 1]);
                maxV = Math.max(maxV, tex[v + 1]);
            }
            // E.g. ':' is n = 26, column 10 and row 1, so U runs 0.625 to 0.6875 and V 0.875 to
            // 0.9375.
            assertEquals(n % 16 / 16f, minU, 1e-6);
            assertEquals((n % 16 + 1) / 16f, maxU, 1e-6);
            assertEquals(1 - (n / 16 + 1) / 16f, minV, 1e-6);
            assertEquals(1 - n / 16 / 16f, maxV, 1e-6);
        }
    }
}
