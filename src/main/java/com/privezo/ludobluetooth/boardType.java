/*
 * Holds mutable board state for four colours. It stores track and per-colour coordinates as flat
 * x,y pairs, which colours play and which are AI, four token values per colour, the dice value,
 * the die's position and velocity, the current player and a state number.
 */
package com.privezo.ludobluetooth;

public class boardType {

    /**
     * There are 40 x,y pairs, all with values from 0 to 10.
     */
    public int[] trackCoords = {0, 6, 1, 6, 2, 6, 3, 6, 4, 6, 4, 7, 4, 8, 4, 9, 4, 10, 5, 10, 6, 10, 6, 9, 6, 8, 6, 7, 6, 6, 7, 6,
            8, 6, 9, 6, 10, 6, 10, 5, 10, 4, 9, 4, 8, 4, 7, 4, 6, 4, 6, 3, 6, 2, 6, 1, 6, 0, 5, 0, 4, 0, 4, 1, 4, 2, 4, 3, 4, 4, 3, 4, 2, 4, 1, 4,
            0, 4, 0, 5};

    /**
     * Each start array holds five pairs, and each end array holds four.
     */
    public int[] redStartCoords = {0, 10, 2, 10, 2, 8, 0, 8, 0, 6};
    public int[] greenStartCoords = {10, 10, 10, 8, 8, 8, 8, 10, 6, 10};
    public int[] blueStartCoords = {10, 0, 8, 0, 8, 2, 10, 2, 10, 4};
    public int[] yellowStartCoords = {0, 0, 0, 2, 2, 2, 2, 0, 4, 0};

    public int[] redEndCoords = {1, 5, 2, 5, 3, 5, 4, 5};
    public int[] greenEndCoords = {5, 9, 5, 8, 5, 7, 5, 6};
    public int[] blueEndCoords = {9, 5, 8, 5, 7, 5, 6, 5};
    public int[] yellowEndCoords = {5, 1, 5, 2, 5, 3, 5, 4};

    public boolean redPlaying = true;
    public boolean greenPlaying = true;
    public boolean bluePlaying = true;
    public boolean yellowPlaying = true;

    public boolean redAi = false;
    public boolean greenAi = false;
    public boolean blueAi = false;
    public boolean yellowAi = false;

    /**
     * Each colour's four tokens begin at the distinct negative values -1 to -4.
     */
    public int[] redAt = {-1, -2, -3, -4};
    public int[] greenAt = {-1, -2, -3, -4};
    public int[] blueAt = {-1, -2, -3, -4};
    public int[] yellowAt = {-1, -2, -3, -4};

    public int[] redHalf = {0, 0, 0, 0};
    public int[] greenHalf = {0, 0, 0, 0};
    public int[] blueHalf = {0, 0, 0, 0};
    public int[] yellowHalf = {0, 0, 0, 0};

    public int dice = 1;
    vec2 dcPos = new vec2( 256, 256);
    vec2 dcVec = new vec2( 0, 0);

    public int currplayer = 0;
    public int state = 0;
}
