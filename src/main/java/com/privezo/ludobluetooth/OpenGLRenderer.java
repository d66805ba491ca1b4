package com.privezo.ludobluetooth;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
    // Screens: -2 and -1 opening, 0 menus, 1 a game on this phone, 2 hosted, 3 joined.
    public static int gamemode = -2;
    public static int menu = 0;
    public static boardType board = new boardType();
    public static int getDice = 1;
    public static int selected = 0;
    public static boolean puppetGot = false;
    public static String greenName = "Green";
    public static String blueName = "Blue";
    public static String yellowName = "Yellow";

    private final Context context;

    public OpenGLRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 unused) {
    }
}
