/*
 * Models a rectangular button whose click sets `active` to whether the point lies inside it.
 */
package com.privezo.ludobluetooth;

public class buttonType {

    int offsetX, offsetY;
    int sizeX, sizeY;
    boolean active = false;
    boolean texture = false;
    public String name;

    public buttonType(int offsetX, int offsetY, int sizeX, int sizeY, boolean texture, String name) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.active = false;
        this.texture = texture;
        this.name = name;
    }

    /**
     * Edges count as inside. With offset 10 and size 20, x 30 is inside but 31 is not. Any click
     * outside clears `active`.
     */
    public void click(int x, int y) {
        if( x >= this.offsetX && x <= this.offsetX + this.sizeX) {
            if( y >= this.offsetY && y <= this.offsetY + this.sizeY) {
                active = true;
            } else {
                active = false;
            }
        } else {
            active = false;
        }
    }
}
