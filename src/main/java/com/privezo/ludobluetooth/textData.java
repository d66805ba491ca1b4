/*
 * Builds texture coordinates for a 16 by 16 atlas of 256 cells, with two triangles per cell
 * matching the 16-unit square in `verts`. It copies one glyph's twelve values on request.
 */
package com.privezo.ludobluetooth;

public class textData {
    public float[] verts = {
            0.0f, 0.0f, 0.0f, 16.0f, 0.0f, 0.0f, 16.0f, 16.0f, 0.0f,
            16.0f, 16.0f, 0.0f, 0.0f, 16.0f, 0.0f, 0.0f, 0.0f, 0.0f };

    public float[] coords = new float[3072];
    public float[] letterCoords = new float[12];

    public textData() {
        // Cell n sits at column n mod 16 and row n/16, with rows counted down from v = 1. For
        // example, n 17 gives u 0.0625 and top v 0.9375.
        for( int n = 0; n < 256; ++n) {
            int row = n / 16;
            float offsetX = (n - row * 16) / 16.0f;
            float offsetY = 1 - row/16.0f;

            int pData = n*12;
            coords[pData+0] = offsetX;
            coords[pData+1] = offsetY - 1/16.0f;
            coords[pData+2] = offsetX + 1/16.0f;
            coords[pData+3] = offsetY - 1/16.0f;
            coords[pData+4] = offsetX + 1/16.0f;
            coords[pData+5] = offsetY;

            coords[pData+6] = coords[pData+2];
            coords[pData+7] = coords[pData+5];
            coords[pData+8] = offsetX;
            coords[pData+9] = offsetY;
            coords[pData+10] = offsetX;
            coords[pData+11] = coords[pData+1];
        }
    }

    public float getCoordsData(int pos) {
        return coords[pos];
    }

    public float[] getCoordDataArray(int letterId) {
        float[] data = new float[12];
        // Ids are shifted by 32, so id 32 maps to cell 0. Ids below 32 or above 287 fall outside
        // the array.
        int pos = (letterId - 32)*12;
        int n = 0;
        for(; n < 12; ++n) {
            data[n] = coords[pos+n];
        }

        return data;
    }

    public void getLetterCoords(int letterId) {
        letterCoords = getCoordDataArray(letterId);
    }
};
