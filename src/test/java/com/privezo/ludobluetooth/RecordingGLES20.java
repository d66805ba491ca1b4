/*
 * Replaces GLES20 under Robolectric so tests can read each draw back as plain arrays. The uniform,
 * pointer and enable calls only store the latest state in statics, and glDrawArrays copies from
 * that state into a new Draw. The state is static and shared by all tests, and nothing here clears
 * draws, so a test that counts draws has to clear the list itself.
 */
package com.privezo.ludobluetooth;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A test-side GL device that records each glDrawArrays: the colour last set with glUniform4f,
 * the positions of the last size-3 attribute buffer and, when the last size-2 buffer's attribute
 * is enabled, its texture coordinates (else null).
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    public static class Draw {
        public float[] colour, positions, texCoords;
    }

    public static final List<Draw> draws = new ArrayList<>();
    static float[] colour = new float[4];
    static FloatBuffer positions, texCoords;
    static int positionsFrom, texFrom, texIndex = -1;
    static final Map<Integer, Boolean> enabled = new HashMap<>();

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        // A new array on each call keeps the colour of a Draw already recorded from being changed
        // by later calls.
        colour = new float[] {x, y, z, w};
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        if (size == 3) {
            // Size-3 and size-2 pointers must be FloatBuffers, or the cast throws
            // ClassCastException. Other sizes are ignored.
            positions = (FloatBuffer) ptr;
            // The offset is stored when the pointer is set, and reads use absolute get, so later
            // moves of the buffer's position don't change what is read.
            positionsFrom = ptr.position();
        } else if (size == 2) {
            texCoords = (FloatBuffer) ptr;
            texFrom = ptr.position();
            texIndex = index;
        }
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
        enabled.put(index, true);
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
        enabled.put(index, false);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        Draw draw = new Draw();
        draw.colour = colour;
        // Each vertex has 3 floats, so first 2 and count 4 read 12 floats starting at
        // positionsFrom + 6.
        draw.positions = read(positions, positionsFrom + first * 3, count * 3);
        // An index never enabled counts as disabled, and texIndex is -1 until a size-2 pointer
        // arrives.
        if (texCoords != null && enabled.getOrDefault(texIndex, false))
            draw.texCoords = read(texCoords, texFrom + first * 2, count * 2);
        draws.add(draw);
    }

    static float[] read(FloatBuffer buffer, int from, int n) {
        float[] values = new float[n];
        for (int i = 0; i < n; i++) values[i] = buffer.get(from + i);
        return values;
    }
}
