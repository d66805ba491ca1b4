/*
 * Drives MainActivity under Robolectric as if it ran on a device: launch builds the activity and
 * makes the surface calls on its renderer that a GL thread would make, frames runs draw frames by
 * hand, and tap and touch send touches given in board units. launch must run first, since the
 * other methods use the static activity, renderer and size it sets. screen sums up the shared game
 * state as text, one line per colour with each piece as at/half.
 */
package com.privezo.ludobluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: an OpenGL ES 2.0 device, the join sound, the GL thread's
 * calls on the activity's own renderer, and touches given in board units (0..704 up from the
 * bottom, x past 704 is the side panel).
 */
public class Host {
    public static ActivityController<MainActivity> controller;
    public static MainActivity activity;
    public static GLSurfaceView.Renderer renderer;
    static int width, height;

    public static MainActivity launch() {
        // Any earlier activity is torn down first so each launch starts fresh.
        if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        Peers.servers.clear(); // a server of the last activity takes no connection
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is how reqGlEsVersion encodes OpenGL ES 2.0.
        info.reqGlEsVersion = 0x20000;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // Every media source reports a 100 ms length and no preparation delay, so sounds can be
        // prepared without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The renderer is read from the private mRenderer field of the layout's first child, the
        // GLSurfaceView.
        renderer = ReflectionHelpers.getField(layout.getChildAt(0), "mRenderer");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // The surface size is the display size in pixels, as on a device whose view fills the
        // screen.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        return activity;
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) renderer.onDrawFrame(null);
    }

    public static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(int action, float x, float y) {
        // Board units to pixels as in the renderer, with y flipped because screen pixels grow
        // downward: with height 720, board 352, 600 becomes about 360, 106.
        float ratio = height / 704.0f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * ratio, height - y * ratio, 0);
        activity.onTouchEvent(event);
        event.recycle();
    }

    public static String screen() {
        boardType b = OpenGLRenderer.board;
        StringBuilder screen = new StringBuilder("gamemode " + OpenGLRenderer.gamemode + " menu " + OpenGLRenderer.menu
                + " | turn " + OpenGLRenderer.NAMES[b.currplayer] + " dice " + b.dice + " state " + b.state + " getDice " + OpenGLRenderer.getDice);
        for (int c = 0; c < 4; c++) {
            screen.append("\n  ").append(OpenGLRenderer.NAMES[c]);
            for (int i = 0; i < 4; i++) screen.append(' ').append(OpenGLRenderer.at(c)[i]).append('/').append(OpenGLRenderer.half(c)[i]);
            screen.append(OpenGLRenderer.playing(c) ? OpenGLRenderer.ai(c) ? " ai" : " person" : " off");
        }
        if (OpenGLRenderer.winner() >= 0) screen.append("\n  winner ").append(OpenGLRenderer.NAMES[OpenGLRenderer.winner()]);
        return screen.append("\n  names ").append(OpenGLRenderer.greenName).append(' ').append(OpenGLRenderer.blueName)
                .append(' ').append(OpenGLRenderer.yellowName).toString();
    }
}
