/*
 * Packs six faces into one flat float array from eight corner arrays, each holding at least
 * `points` floats. Each face picks four corners and writes two triangles, (z0, y0, z1) and (y0,
 * y1, z1), so each face holds six corner copies.
 */
package com.privezo.ludobluetooth;

public class ShapeBuilder {

    public static float[] generateCubeData(float[] in0, float[] in1, float[] in2, float[] in3, float[] in4, float[] in5, float[] in6, float[] in7, int points){

        // The size is points floats per corner, times 6 corners per face, times 6 faces; for
        // example, points 3 gives 108 floats.
        float[] data = new float[points * 6 * 6];
        for(int n = 0; n < 6; ++n){
            float[] z0;
            float[] z1;
            float[] y0;
            float[] y1;

            if(n == 0){
                z0 = in0;
                z1 = in1;
                y0 = in2;
                y1 = in3;
            } else if(n == 1){
                z0 = in1;
                y0 = in3;
                z1 = in5;
                y1 = in7;
            } else if(n == 2){
                z0 = in5;
                y0 = in7;
                z1 = in4;
                y1 = in6;
            } else if(n == 3){
                z0 = in4;
                z1 = in0;
                y0 = in6;
                y1 = in2;
            } else if(n == 4){
                z0 = in4;
                z1 = in5;
                y0 = in0;
                y1 = in1;
            } else{
                z0 = in7;
                z1 = in6;
                y0 = in3;
                y1 = in2;
            }

            // Each face starts at n*points*6, so with points 3, face 2 starts at index 36.
            int numInput = n * points * 6;
            for(int p = 0; p < points; ++p){
                data[numInput] = z0[p];
                ++numInput;
            }
            for(int p = 0; p < points; ++p){
                data[numInput] = y0[p];
                ++numInput;
            }
            for(int p = 0; p < points; ++p){
                data[numInput] = z1[p];
                ++numInput;
            }

            // The second triangle reuses y0 and z1, so the two triangles share that edge.
            for(int p = 0; p < points; ++p){
                data[numInput] = y0[p];
                ++numInput;
            }
            for(int p = 0; p < points; ++p){
                data[numInput] = y1[p];
                ++numInput;
            }
            for(int p = 0; p < points; ++p){
                data[numInput] = z1[p];
                ++numInput;
            }
        }

        return data;
    }
}
