package com.privezo.ludobluetooth;

public class vec2 {
    /**
     * Both fields are plain floats, which callers also set directly.
     */
    float x = 0.0f;
    float y = 0.0f;

    public vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
