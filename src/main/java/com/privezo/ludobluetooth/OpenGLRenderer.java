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
        play();
    }

    static int[] at(int c) {
        return c == 0 ? board.redAt : c == 1 ? board.greenAt : c == 2 ? board.blueAt : board.yellowAt;
    }

    static int[] half(int c) {
        return c == 0 ? board.redHalf : c == 1 ? board.greenHalf : c == 2 ? board.blueHalf : board.yellowHalf;
    }

    static boolean playing(int c) {
        return c == 0 ? board.redPlaying : c == 1 ? board.greenPlaying : c == 2 ? board.bluePlaying : board.yellowPlaying;
    }

    // The first colour with all four pieces home, or -1.
    static int winner() {
        for (int c = 0; c < 4; c++) {
            int home = 0;
            for (int i = 0; i < 4; i++) if (half(c)[i] == 2) home++;
            if (home == 4) return c;
        }
        return -1;
    }

    // One frame of a running game: the computer and remote players, the dice and the turn.
    static void play() {
        if (gamemode != 1 && !(gamemode == 2 && menu == 0)) return;
        if (winner() >= 0) return;
        MainActivity.aiMove();
        if (gamemode == 2) {
            MainActivity.multiplay();
            MainActivity.ticket++;
        }
        int c = board.currplayer;
        if (board.state == 0) {
            if (!playing(c)) {
                nextPlayer();
                return;
            }
            if (board.dcVec.x != 0 || board.dcVec.y != 0) {
                board.state = 1;
                getDice = 0;
            }
        }
        if (board.state == 1) {
            if (!roll()) return;
            boolean any = false;
            for (int i = 0; i < 4; i++) if (move(c, i, board.dice, false)) any = true;
            if (any) board.state = board.dice == 6 ? 2 : 3;
            else nextPlayer();
        } else if ((board.state == 2 || board.state == 3) && puppetGot) {
            puppetGot = false;
            if (!move(c, selected, board.dice, true)) return;
            if (winner() >= 0) getDice = 0;
            else if (board.dice == 6) {
                board.state = 0;
                getDice = 1;
            } else nextPlayer();
        }
    }

    // Moves the dice one frame; true when it has stopped and shows its new value.
    static boolean roll() {
        vec2 p = board.dcPos, v = board.dcVec;
        p.x += v.x;
        p.y += v.y;
        if (p.x < 0 || p.x > 704) {
            p.x = p.x < 0 ? -p.x : 1408 - p.x;
            v.x = -v.x;
        }
        if (p.y < 0 || p.y > 704) {
            p.y = p.y < 0 ? -p.y : 1408 - p.y;
            v.y = -v.y;
        }
        v.x *= 0.9f;
        v.y *= 0.9f;
        if (v.x * v.x + v.y * v.y > 1) return false;
        v.x = 0;
        v.y = 0;
        board.dice = 1 + (int) (Math.random() * 6);
        return true;
    }

    // Whether piece i of colour c can move d squares; with apply it also moves it.
    static boolean move(int c, int i, int d, boolean apply) {
        int[] at = at(c), half = half(c);
        if (half[i] == 2) return false;
        int to;
        if (at[i] < 0) {
            if (d != 6) return false;
            to = 10 * c;
        } else {
            // steps from the colour's entry square; 40 and on are its home squares
            to = (at[i] - 10 * c + 40) % 40 + d;
            if (to >= 40) {
                if (to > 43) return false;
                for (int j = 0; j < 4; j++) if (half[j] == 2 && at[j] == to - 40) return false;
                if (apply) {
                    at[i] = to - 40;
                    half[i] = 2;
                }
                return true;
            }
            to = (to + 10 * c) % 40;
        }
        for (int j = 0; j < 4; j++) if (half[j] != 2 && at[j] == to) return false;
        if (!apply) return true;
        for (int o = 0; o < 4; o++) {
            if (o == c) continue;
            int[] oat = at(o), ohalf = half(o);
            for (int j = 0; j < 4; j++)
                if (ohalf[j] != 2 && oat[j] == to) {
                    oat[j] = freeYard(oat);
                    ohalf[j] = 0;
                }
        }
        at[i] = to;
        return true;
    }

    static int freeYard(int[] at) {
        for (int v = -1; v >= -4; v--) {
            boolean taken = false;
            for (int j = 0; j < 4; j++) if (at[j] == v) taken = true;
            if (!taken) return v;
        }
        return -1;
    }

    static void nextPlayer() {
        for (int k = 1; k <= 4; k++) {
            int c = (board.currplayer + k) % 4;
            if (playing(c)) {
                board.currplayer = c;
                break;
            }
        }
        board.state = 0;
        getDice = 1;
    }
}
