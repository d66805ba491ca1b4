/*
 * Runs a four-colour board game on an OpenGL surface and links devices over Bluetooth RFCOMM, with
 * this activity acting either as the host or as a client. Touches in onTouchEvent drive the menus
 * and local play, while static fields in OpenGLRenderer and its board hold the game state that
 * every thread here reads and writes. A poller thread started in onStart launches one listener per
 * human remote colour in host mode, or one connection to a bonded device in client mode. Each
 * connection then runs a reader and a writer that exchange space-separated text every 100 ms. On
 * the host, multiplay applies the latest remote touch for the colour whose turn it is, and aiMove
 * picks throws and pieces for computer-controlled colours.
 */
package com.privezo.ludobluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Set;
import java.util.UUID;

/**
 * Instance fields hold the sockets, streams and loop flags, while touch, turn and ticket data live
 * in static fields so the static helpers and the connection threads can all reach them.
 */
public class MainActivity extends Activity {
    //Extras
    public static String msg = "";
    /**
     * Touch message the client writer resends every 100 ms. Each board touch in client mode
     * replaces it with the last received host ticket followed by the touch x and y in board units,
     * each followed by a space.
     */
    public static String outmsg = "";

    /**
     * Colour this device plays as a client: 1 green, 2 blue, 3 yellow, set on the colour choice
     * screen (menu 4); it stays 0 on a device that never picks one.
     */
    public static int iPlayer = 0;
    /**
     * Call counter for aiMove that runs 0..29 and wraps, so AI decisions happen only on the calls
     * where it is 0, once every 30 calls.
     */
    public static int aicnt = 0;

    //Ads
    private AdView adView;

    //Bluetooth Server side
    volatile boolean thrun = true;
    boolean serverrun = false;
    /**
     * True once a client connection thread has been started; the poller starts a new one only
     * while this is false, and the client writer clears it after 900 failed writes so the poller
     * connects again.
     */
    volatile boolean clientrun = false;
    /**
     * Set true on the poller's first pass; nothing in this class resets it.
     */
    boolean bcheck = false;

    //Sockets
    static boolean greenSockActive = false;
    /**
     * Colour socket flags are cleared while that colour's listener waits in accept and set once
     * its remote device has connected; the colour's writer clears its flag again when it gives up
     * on the connection.
     */
    static boolean blueSockActive = false;
    static boolean yellowSockActive = false;
    /**
     * Client counterpart of the colour flags: false while reader2 is connecting, true after
     * connect returns, cleared by writter2 when it gives up.
     */
    static boolean clientSockActive = false;

    /**
     * Poller that runs on its own thread from onStart until onDestroy clears thrun. It loops
     * without pausing and only launches connection threads; it never waits for or joins them.
     */
    private Runnable athread = new Runnable() {
        @Override
        public void run() {
            while(thrun) {
                testes++;
                if(bcheck == false) bcheck = true;
                // Host game in progress: each colour that plays and is not computer-controlled
                // gets one listener thread. The runs flag blocks a second launch, and the
                // readwrite flag is set true before the thread starts so that a listener restarted
                // after a failure is not stopped by the false left by the earlier one.
                if(OpenGLRenderer.gamemode == 2 && OpenGLRenderer.menu == 0){
                    if(OpenGLRenderer.board.greenPlaying && !OpenGLRenderer.board.greenAi) {
                        if(greenruns == false) {
                            greenreadwrite = true;
                            greenth = new Thread(readerg);
                            greenth.start();
                            greenruns = true;
                        }
                    }
                    // Blue follows the same launch rule as green, with its own flags and thread.
                    if(OpenGLRenderer.board.bluePlaying && !OpenGLRenderer.board.blueAi) {
                        if(blueruns == false) {
                            bluereadwrite = true;
                            blueth = new Thread(readerb);
                            blueth.start();
                            blueruns = true;
                        }
                    }
                    // Yellow follows the same launch rule as green, with its own flags and thread.
                    if(OpenGLRenderer.board.yellowPlaying && !OpenGLRenderer.board.yellowAi) {
                        if(yellowruns == false) {
                            yellowreadwrite = true;
                            yellowth = new Thread(readery);
                            yellowth.start();
                            yellowruns = true;
                        }
                    }
                }
                // Client game in progress: discovery is restarted, the bonded device at position
                // getDevice in the set's iteration order becomes remoteDevice, and a single
                // connection thread is launched.
                if(OpenGLRenderer.gamemode == 3 && OpenGLRenderer.menu == 0){
                    if (clientrun == false) {
                        // Cancelling a running discovery here, and again in reader2 just before
                        // connect, keeps discovery from running during the RFCOMM connection,
                        // which it slows down.
                        if (adapter != null && adapter.isDiscovering()) {
                            adapter.cancelDiscovery();
                        }
                        adapter.startDiscovery();
                        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                        // If no bonded device sits at index getDevice, remoteDevice keeps whatever
                        // value it had before.
                        if (devices.size() > 0) {
                            int i = 0;
                            for (BluetoothDevice device : devices) {
                                if(i == getDevice) remoteDevice = device;
                                i++;
                            }
                        }
                        // Both flags are set before the thread starts, so the next poller pass,
                        // which follows immediately, does not launch a second connection.
                        clientrun = true;
                        clientreadwrite = true;
                        clientth = new Thread(reader2);
                        clientth.start();
                    }
                }
            }
        }
    };

    /**
     * Last touch position received from each remote colour, in board units because the client
     * divides by ratio before sending; each is -1 until that colour's first message arrives.
     */
    public static float bX = -1.0f, bY = -1.0f;
    public static float yX = -1.0f, yY = -1.0f;
    /**
     * Last local touch in screen pixels, truncated to whole numbers, with y measured up from the
     * bottom edge; getTheX and getTheY return these.
     */
    public static float previousX, previousY;
    public static float gX = -1.0f, gY = -1.0f;


    /**
     * ticket is the host's sequence value: clients receive it as message field 41 and echo it at
     * the start of their touch messages. ticketg, ticketb and tickety hold the last value echoed
     * by each colour, ticketc counts the client's failed writes, and testes counts passes of the
     * poller and host reader loops.
     */
    public static long ticket = 0, ticketg = 0, ticketb = 0, tickety = 0, ticketc = 0, testes = 0;
    // writes to each remote player that failed; at 900 its connection is closed
    public static long failg = 0, failb = 0, faily = 0;
    /**
     * Per-colour snapshot of the host ticket, taken when multiplay first sees that colour's turn;
     * 0 means no snapshot is held. A remote touch is applied only when its echoed ticket is larger
     * than the snapshot.
     */
    public static long rticketg = 0;
    public static long rticketb = 0;
    public static long rtickety = 0;

    /**
     * Plays one step for the colour whose turn it is, if that colour is computer-controlled and
     * aicnt is 0. The throw is aimed at a random point in the 0..703 board square, and a piece is
     * chosen by random draws; when no draw succeeds, selected is left alone and a later call tries
     * again.
     */
    public static void aiMove(){
        if(OpenGLRenderer.board.currplayer==0 && OpenGLRenderer.board.redAi && aicnt == 0) {
            // Math.random is below 1, so the cast yields 0..703 on each axis, inside the 704-unit
            // board.
            int x = (int)(Math.random()*704);
            int y = (int)(Math.random()*704);
            if(OpenGLRenderer.getDice > 0) {
                vec2 uvec = new vec2(0,0);
                // The dice vector is a quarter of the offset from the dice to the aim point.
                // Example: dice at (352, 352) and point (552, 152) give an offset of (200, -200)
                // and dcVec (50, -50).
                uvec.x = x - OpenGLRenderer.board.dcPos.x;
                uvec.y = y - OpenGLRenderer.board.dcPos.y;
                OpenGLRenderer.board.dcVec.x = uvec.x*0.25f;
                OpenGLRenderer.board.dcVec.y = uvec.y*0.25f;
            }
            // In state 2, pieces whose half value is 2 are skipped. allowOut is cleared when any
            // other remaining red piece stands on square 0; while it holds, a home piece (negative
            // position) gets a 1-in-2 draw, otherwise every piece gets 1-in-4. once keeps the
            // first successful draw, so earlier pieces win ties.
            if (OpenGLRenderer.board.state == 2) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if (OpenGLRenderer.board.redHalf[i] != 2) {
                        boolean allowOut = true;
                        for (int j = 0; j < 4; j++)
                            if (OpenGLRenderer.board.redHalf[j] != 2) {
                                if (OpenGLRenderer.board.redAt[j] == 0)
                                    allowOut = false;
                            }
                        if (OpenGLRenderer.board.redAt[i] < 0 && allowOut) {
                            // Example: with allowOut true and pieces 0 and 1 at home, piece 0 is
                            // picked half the time; piece 1 is picked only when piece 0's draw
                            // fails and its own succeeds, a quarter of the time.
                            int pr = (int) (Math.random() * 2);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                        else {
                            int pr = (int) (Math.random() * 4);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
            // State 3 considers only remaining pieces on the track (position 0 or more), each with
            // a 1-in-4 draw; home pieces are never picked in this state.
            if(OpenGLRenderer.board.state == 3) {
                boolean once = false;
                for (int i = 0; i < 4; i++){
                    if(OpenGLRenderer.board.redHalf[i] != 2) {
                        int pr = (int) (Math.random() * 4);
                        if (OpenGLRenderer.board.redAt[i] >= 0) {
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
                }
            }
        }
        // Green repeats red's logic on its own arrays; the square that clears allowOut for green
        // is 10.
        if(OpenGLRenderer.board.currplayer==1 && OpenGLRenderer.board.greenAi && aicnt == 0) {
            int x = (int)(Math.random()*704);
            int y = (int)(Math.random()*704);
            if(OpenGLRenderer.getDice > 0) {
                vec2 uvec = new vec2(0,0);
                uvec.x = x - OpenGLRenderer.board.dcPos.x;
                uvec.y = y - OpenGLRenderer.board.dcPos.y;
                OpenGLRenderer.board.dcVec.x = uvec.x*0.25f;
                OpenGLRenderer.board.dcVec.y = uvec.y*0.25f;
            }
            if(OpenGLRenderer.board.state == 2) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if(OpenGLRenderer.board.greenHalf[i] != 2) {
                        boolean allowOut = true;
                        for (int j = 0; j < 4; j++)
                            if(OpenGLRenderer.board.greenHalf[j] != 2) {
                                // Green's blocking square is 10, where red's is 0.
                                if(OpenGLRenderer.board.greenAt[j] == 10)
                                    allowOut = false;
                            }
                        if(OpenGLRenderer.board.greenAt[i] < 0 && allowOut) {
                            int pr = (int) (Math.random() * 2);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                        else {
                            int pr = (int) (Math.random() * 4);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
            if(OpenGLRenderer.board.state == 3) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if(OpenGLRenderer.board.greenHalf[i] != 2) {
                        int pr = (int) (Math.random() * 4);
                        if (OpenGLRenderer.board.greenAt[i] >= 0) {
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
        }
        // Blue repeats red's logic on its own arrays; the square that clears allowOut for blue is
        // 20.
        if(OpenGLRenderer.board.currplayer==2 && OpenGLRenderer.board.blueAi && aicnt == 0) {
            int x = (int)(Math.random()*704);
            int y = (int)(Math.random()*704);
            if(OpenGLRenderer.getDice > 0) {
                vec2 uvec = new vec2(0,0);
                uvec.x = x - OpenGLRenderer.board.dcPos.x;
                uvec.y = y - OpenGLRenderer.board.dcPos.y;
                OpenGLRenderer.board.dcVec.x = uvec.x*0.25f;
                OpenGLRenderer.board.dcVec.y = uvec.y*0.25f;
            }
            if(OpenGLRenderer.board.state == 2) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if(OpenGLRenderer.board.blueHalf[i] != 2) {
                        boolean allowOut = true;
                        for (int j = 0; j < 4; j++)
                            if(OpenGLRenderer.board.blueHalf[j] != 2) {
                                if(OpenGLRenderer.board.blueAt[j] == 20)
                                    allowOut = false;
                            }
                        if(OpenGLRenderer.board.blueAt[i] < 0 && allowOut) {
                            int pr = (int) (Math.random() * 2);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                        else {
                            int pr = (int) (Math.random() * 4);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
            if(OpenGLRenderer.board.state == 3) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if(OpenGLRenderer.board.blueHalf[i] != 2) {
                        int pr = (int) (Math.random() * 4);
                        if (OpenGLRenderer.board.blueAt[i] >= 0) {
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
        }
        // Yellow repeats red's logic with blocking square 30, and also aims only while the dice
        // vector is exactly zero, so an existing non-zero vector is left as it is.
        if(OpenGLRenderer.board.currplayer==3 && OpenGLRenderer.board.yellowAi && aicnt == 0) {
            int x = (int)(Math.random()*704);
            int y = (int)(Math.random()*704);
            if(OpenGLRenderer.getDice > 0 && OpenGLRenderer.board.dcVec.x == 0 && OpenGLRenderer.board.dcVec.y == 0) {
                vec2 uvec = new vec2(0,0);
                uvec.x = x - OpenGLRenderer.board.dcPos.x;
                uvec.y = y - OpenGLRenderer.board.dcPos.y;
                OpenGLRenderer.board.dcVec.x = uvec.x*0.25f;
                OpenGLRenderer.board.dcVec.y = uvec.y*0.25f;
            }
            if(OpenGLRenderer.board.state == 2) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if(OpenGLRenderer.board.yellowHalf[i] != 2) {
                        boolean allowOut = true;
                        for (int j = 0; j < 4; j++)
                            if(OpenGLRenderer.board.yellowHalf[j] != 2) {
                                if(OpenGLRenderer.board.yellowAt[j] == 30)
                                    allowOut = false;
                            }
                        if(OpenGLRenderer.board.yellowAt[i] < 0 && allowOut) {
                            int pr = (int) (Math.random() * 2);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                        else {
                            int pr = (int) (Math.random() * 4);
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
            if(OpenGLRenderer.board.state == 3) {
                boolean once = false;
                for (int i = 0; i < 4; i++)
                    if(OpenGLRenderer.board.yellowHalf[i] != 2) {
                        int pr = (int) (Math.random() * 4);
                        if (OpenGLRenderer.board.yellowAt[i] >= 0) {
                            if (pr == 0 && !once) {
                                OpenGLRenderer.selected = i;
                                OpenGLRenderer.puppetGot = true;
                                once = true;
                            }
                        }
                    }
            }
        }
        // The counter advances on every call, including calls where no colour was
        // computer-controlled, so all colours share one 30-call rhythm.
        aicnt++;
        if(aicnt == 30) aicnt = 0;
    }




    /**
     * Host-side handling of remote turns: during a hosted game it takes the last position received
     * from the colour whose turn it is, aims the dice with it and selects that colour's nearest
     * piece, once per new client message. Red has no branch here because red's touches on the host
     * are handled directly in onTouchEvent.
     */
    public static void multiplay(){
        if(OpenGLRenderer.gamemode == 2 && OpenGLRenderer.menu == 0) {

            if(OpenGLRenderer.board.currplayer==1) {
                // The first call on green's turn snapshots the host ticket. Example: with ticket
                // at 40, messages echoing 40 or less are ignored, while one echoing 41 is applied
                // and the snapshot is cleared, so the next call takes a fresh one.
                if(rticketg == 0) rticketg = ticket;
                if(rticketg < ticketg) {
                    // Unlike local play, distances here are in board units, since gX and gY arrive
                    // already divided by ratio.
                    if (OpenGLRenderer.getDice > 0) {
                        vec2 uvec = new vec2(0, 0);
                        uvec.x = gX - OpenGLRenderer.board.dcPos.x;
                        uvec.y = gY - OpenGLRenderer.board.dcPos.y;
                        OpenGLRenderer.board.dcVec.x = uvec.x * 0.25f;
                        OpenGLRenderer.board.dcVec.y = uvec.y * 0.25f;
                    }
                    if (OpenGLRenderer.board.currplayer == 1) {
                        // Any starting value above 64 gives the same result, because only
                        // distances below 64 are accepted.
                        float minPath = 10000;

                        if (OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.greenHalf[i] != 2) {
                                    int x, y;
                                    // Home pieces have positions -4..-1; adding 4 maps them to
                                    // slots 0..3 of the start table, which stores two numbers per
                                    // slot.
                                    if (OpenGLRenderer.board.greenAt[i] < 0) {
                                        // Cells are 64 board units wide and +32 moves to the cell
                                        // centre. Example: position -3 reads slot 1, entries 2 and
                                        // 3 of the start table; a cell of (2, 5) centres at (160,
                                        // 352).
                                        x = OpenGLRenderer.board.greenStartCoords[(OpenGLRenderer.board.greenAt[i] + 4) * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.greenStartCoords[(OpenGLRenderer.board.greenAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt((x - gX) * (x - gX) + (y - gY) * (y - gY));
                                    // A piece qualifies only within 64 units of the touch, and the
                                    // <= lets a later piece at the same distance replace an
                                    // earlier one.
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }

                        }
                        if (OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.greenHalf[i] != 2) {
                                    // Home pieces keep -1000 as their coordinates, so in state 3
                                    // they are always too far from any on-board touch and only
                                    // track pieces can be selected.
                                    int x = -1000, y = -1000;
                                    if (OpenGLRenderer.board.greenAt[i] >= 0) {
                                        x = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt((x - gX) * (x - gX) + (y - gY) * (y - gY));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }

                    }
                    // Clearing the snapshot here is what makes the next call take a new one rather
                    // than reuse this one.
                    rticketg = 0;
                }
            }
            // Blue's turn, handled as green's but with rticketb, ticketb, bX and bY.
            if(OpenGLRenderer.board.currplayer==2) {
                if(rticketb == 0) rticketb = ticket;
                if(rticketb < ticketb) {
                    if (OpenGLRenderer.getDice > 0) {
                        vec2 uvec = new vec2(0, 0);
                        uvec.x = bX - OpenGLRenderer.board.dcPos.x;
                        uvec.y = bY - OpenGLRenderer.board.dcPos.y;
                        OpenGLRenderer.board.dcVec.x = uvec.x * 0.25f;
                        OpenGLRenderer.board.dcVec.y = uvec.y * 0.25f;
                    }
                    if (OpenGLRenderer.board.currplayer == 2) {
                        float minPath = 10000;
                        if (OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.blueHalf[i] != 2) {
                                    int x, y;
                                    if (OpenGLRenderer.board.blueAt[i] < 0) {
                                        x = OpenGLRenderer.board.blueStartCoords[(OpenGLRenderer.board.blueAt[i] + 4) * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.blueStartCoords[(OpenGLRenderer.board.blueAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt((x - bX) * (x - bX) + (y - bY) * (y - bY));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }

                        }
                        if (OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.blueHalf[i] != 2) {
                                    int x = -1000, y = -1000;
                                    if (OpenGLRenderer.board.blueAt[i] >= 0) {
                                        x = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt((x - bX) * (x - bX) + (y - bY) * (y - bY));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }

                    }
                   // As for green, clearing the snapshot forces a new one on the next call.
                   rticketb = 0;
                }
            }
            // Yellow's turn, handled as green's but with rtickety, tickety, yX and yY.
            if(OpenGLRenderer.board.currplayer==3) {
                if(rtickety == 0) rtickety = ticket;
                if(rtickety < tickety) {
                    if (OpenGLRenderer.getDice > 0) {
                        vec2 uvec = new vec2(0, 0);
                        uvec.x = yX - OpenGLRenderer.board.dcPos.x;
                        uvec.y = yY - OpenGLRenderer.board.dcPos.y;
                        OpenGLRenderer.board.dcVec.x = uvec.x * 0.25f;
                        OpenGLRenderer.board.dcVec.y = uvec.y * 0.25f;
                    }
                    if (OpenGLRenderer.board.currplayer == 3) {
                        float minPath = 10000;
                        if (OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.yellowHalf[i] != 2) {
                                    int x, y;
                                    if (OpenGLRenderer.board.yellowAt[i] < 0) {
                                        x = OpenGLRenderer.board.yellowStartCoords[(OpenGLRenderer.board.yellowAt[i] + 4) * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.yellowStartCoords[(OpenGLRenderer.board.yellowAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt((x - yX) * (x - yX) + (y - yY) * (y - yY));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }

                        }
                        if (OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.yellowHalf[i] != 2) {
                                    int x = -1000, y = -1000;
                                    if (OpenGLRenderer.board.yellowAt[i] >= 0) {
                                        x = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2] * 64 + 32;
                                        y = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt((x - yX) * (x - yX) + (y - yY) * (y - yY));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }

                    }
                    // As for green, clearing the snapshot forces a new one on the next call.
                    rtickety = 0;
                }
            }
        }

    }


    /**
     * Screen size in pixels, read once in onCreate.
     */
    private int screensizeX;
    private int screensizeY;
    /**
     * Pixels per board unit, screen height divided by 704. Example: a 1080-pixel-tall screen gives
     * about 1.534, so a touch at y = 540 pixels is board y of about 352.
     */
    private static float ratio;
    /**
     * Handles every touch. y is flipped so it grows upward like board coordinates, and dividing by
     * ratio converts pixels to board units. Menu choices and moves act on ACTION_UP; ACTION_DOWN
     * and ACTION_MOVE only track which device row is under the finger on the client's device list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = screensizeY - event.getY();

        previousX = (int)x;
        previousY = (int)y;
        // Counts through the bonded devices in iteration order, matching how the poller counts
        // when it picks remoteDevice.
        int deviceIndex = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                if(OpenGLRenderer.gamemode == 3 && OpenGLRenderer.menu == 3)
                {
                    Set<BluetoothDevice> devices = adapter.getBondedDevices();
                    if (devices.size() > 0) {

                        for (BluetoothDevice device : devices) {
                            // Rows are 96 board units tall starting from the top of the 704-unit
                            // board: row i covers y/ratio between 608 - 96i and 704 - 96i.
                            // Example: board y 650 selects row 0 and board y 520 selects row 1.
                            if(y/ratio < (704-deviceIndex*96) && y/ratio > (608-deviceIndex*96)) getDevice = deviceIndex;
                            deviceIndex++;
                        }

                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if(OpenGLRenderer.gamemode == 3 && OpenGLRenderer.menu == 3)
                {
                    Set<BluetoothDevice> devices = adapter.getBondedDevices();
                    if (devices.size() > 0) {

                        for (BluetoothDevice device : devices) {
                            if(y/ratio < (704-deviceIndex*96) && y/ratio > (608-deviceIndex*96)) getDevice = deviceIndex;
                            deviceIndex++;
                        }

                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // Main menu and the local setup screen; both branches can run for the same touch
                // because menu is tested again after the first block may have changed it.
                if(OpenGLRenderer.gamemode == 0)
                {
                    if(OpenGLRenderer.menu == 0) {
                        // Only touches inside the 704-unit-wide board area count as menu choices.
                        if(x/ratio < 704) {
                            // Board y below 234 opens the client device list, below 468 the host
                            // setup screen, and anything higher the local setup screen; with y
                            // flipped, the first band is at the bottom of the screen.
                            if (y / ratio < 234) {
                                OpenGLRenderer.gamemode = 3;
                                OpenGLRenderer.menu = 3;
                                // Overwriting y here, and x in the host branch, shifts this touch
                                // before the later mode blocks in the same event test it against
                                // their own buttons.
                                y = 1000;
                            }
                            else if (y / ratio < 468) {
                                OpenGLRenderer.gamemode = 2;
                                OpenGLRenderer.menu = 2;
                                x = 1000;
                            }
                            else OpenGLRenderer.menu = 1;
                        }
                    }
                    if(OpenGLRenderer.menu == 1) {
                        // Counts the colours taking part, so the start button below needs at least
                        // two.
                        int numplayers = 0;
                        if(OpenGLRenderer.board.redPlaying) numplayers++;
                        if(OpenGLRenderer.board.greenPlaying) numplayers++;
                        if(OpenGLRenderer.board.bluePlaying) numplayers++;
                        if(OpenGLRenderer.board.yellowPlaying) numplayers++;

                        // Start sits in a 128-unit square centred on (352, 352) and switches to
                        // local play.
                        if(Math.abs(352 - x/ratio) < 64 && Math.abs(352 - y/ratio) < 64 && numplayers > 1) OpenGLRenderer.gamemode = 1;
                        // Each colour's box is 256 units square around its panel centre: red (176,
                        // 528), green (528, 528), blue (528, 176), yellow (176, 176). A tap cycles
                        // the colour from absent to human, to computer-controlled, and back to
                        // absent.
                        if(Math.abs(176 - x/ratio) < 128 && Math.abs(528 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.redPlaying)
                            {
                                if(!OpenGLRenderer.board.redAi) OpenGLRenderer.board.redAi = true;
                                else {
                                    OpenGLRenderer.board.redAi = false;
                                    OpenGLRenderer.board.redPlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.redPlaying) OpenGLRenderer.board.redPlaying = true;
                            }
                        }
                        if(Math.abs(528 - x/ratio) < 128 && Math.abs(528 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.greenPlaying)
                            {
                                if(!OpenGLRenderer.board.greenAi) OpenGLRenderer.board.greenAi = true;
                                else {
                                    OpenGLRenderer.board.greenAi = false;
                                    OpenGLRenderer.board.greenPlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.greenPlaying) OpenGLRenderer.board.greenPlaying = true;
                            }
                        }
                        if(Math.abs(528 - x/ratio) < 128 && Math.abs(176 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.bluePlaying)
                            {
                                if(!OpenGLRenderer.board.blueAi) OpenGLRenderer.board.blueAi = true;
                                else {
                                    OpenGLRenderer.board.blueAi = false;
                                    OpenGLRenderer.board.bluePlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.bluePlaying) OpenGLRenderer.board.bluePlaying = true;
                            }
                        }
                        if(Math.abs(176 - x/ratio) < 128 && Math.abs(176 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.yellowPlaying)
                            {
                                if(!OpenGLRenderer.board.yellowAi) OpenGLRenderer.board.yellowAi = true;
                                else {
                                    OpenGLRenderer.board.yellowAi = false;
                                    OpenGLRenderer.board.yellowPlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.yellowPlaying) OpenGLRenderer.board.yellowPlaying = true;
                            }
                        }

                    }
                }
                // Local play applies the touch directly: it aims the dice if a throw is pending
                // and selects the current colour's piece nearest the touch.
                if(OpenGLRenderer.gamemode == 1)
                {

                    // getDice above zero is the condition under which a touch sets the dice
                    // vector, here and in every other mode.
                    if(OpenGLRenderer.getDice > 0) {
                        vec2 uvec = new vec2(0, 0);
                        uvec.x = x / ratio - OpenGLRenderer.board.dcPos.x;
                        uvec.y = y / ratio - OpenGLRenderer.board.dcPos.y;
                        OpenGLRenderer.board.dcVec.x = uvec.x * 0.25f;
                        OpenGLRenderer.board.dcVec.y = uvec.y * 0.25f;
                    }
                    if(OpenGLRenderer.board.currplayer==0) {

                        // Start value for the nearest-piece search; only distances below 64 can
                        // replace it.
                        float minPath = 10000;

                        if(OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.redHalf[i] != 2) {
                                    int x1, y1;
                                    if (OpenGLRenderer.board.redAt[i] < 0) {
                                        x1 = OpenGLRenderer.board.redStartCoords[(OpenGLRenderer.board.redAt[i] + 4) * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.redStartCoords[(OpenGLRenderer.board.redAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    // Unlike multiplay, this compares in screen pixels: the piece
                                    // centre is scaled by ratio and truncated, and 64 is a pixel
                                    // radius. Example: with ratio 1.5 the radius covers about 42.7
                                    // board units.
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }
                        if(OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.redHalf[i] != 2) {
                                    int x1 = -1000, y1 = -1000;
                                    if (OpenGLRenderer.board.redAt[i] >= 0) {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }

                    }
                    if(OpenGLRenderer.board.currplayer==1) {
                        // 100000 behaves exactly like the 10000 used for the other colours, since
                        // only distances below 64 are ever accepted.
                        float minPath = 100000;

                        if(OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.greenHalf[i] != 2) {
                                    int x1, y1;
                                    if (OpenGLRenderer.board.greenAt[i] < 0) {
                                        x1 = OpenGLRenderer.board.greenStartCoords[(OpenGLRenderer.board.greenAt[i] + 4) * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.greenStartCoords[(OpenGLRenderer.board.greenAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }
                        if(OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.greenHalf[i] != 2) {
                                    int x1 = -1000, y1 = -1000;
                                    if (OpenGLRenderer.board.greenAt[i] >= 0) {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.greenAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }

                    }
                    if(OpenGLRenderer.board.currplayer==2) {
                        float minPath = 100000;
                        if(OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.blueHalf[i] != 2) {
                                    int x1, y1;
                                    if (OpenGLRenderer.board.blueAt[i] < 0) {
                                        x1 = OpenGLRenderer.board.blueStartCoords[(OpenGLRenderer.board.blueAt[i] + 4) * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.blueStartCoords[(OpenGLRenderer.board.blueAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }
                        if(OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.blueHalf[i] != 2) {
                                    int x1 = -1000, y1 = -1000;
                                    if (OpenGLRenderer.board.blueAt[i] >= 0) {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.blueAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }

                    }
                    if(OpenGLRenderer.board.currplayer==3) {
                        float minPath = 10000;

                        if(OpenGLRenderer.board.state == 2) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.yellowHalf[i] != 2) {
                                    int x1, y1;
                                    if (OpenGLRenderer.board.yellowAt[i] < 0) {
                                        x1 = OpenGLRenderer.board.yellowStartCoords[(OpenGLRenderer.board.yellowAt[i] + 4) * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.yellowStartCoords[(OpenGLRenderer.board.yellowAt[i] + 4) * 2 + 1] * 64 + 32;
                                    } else {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }

                        }
                        if(OpenGLRenderer.board.state == 3) {
                            for (int i = 0; i < 4; i++)
                                if (OpenGLRenderer.board.yellowHalf[i] != 2) {
                                    int x1 = -1000, y1 = -1000;
                                    if (OpenGLRenderer.board.yellowAt[i] >= 0) {
                                        x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2] * 64 + 32;
                                        y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.yellowAt[i] * 2 + 1] * 64 + 32;
                                    }
                                    float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                    if (pathLength < 64 && pathLength <= minPath) {
                                        OpenGLRenderer.selected = i;
                                        OpenGLRenderer.puppetGot = true;
                                        minPath = pathLength;
                                    }
                                }
                        }
                    }

                }
                // In a hosted game only red's turn responds to touches on this device; the other
                // colours' turns are driven by multiplay from their clients' messages.
                if(OpenGLRenderer.gamemode == 2)
                {
                    if(OpenGLRenderer.menu == 0) {
                        if (OpenGLRenderer.board.currplayer == 0) {
                            if(OpenGLRenderer.getDice > 0) {
                                vec2 uvec = new vec2(0, 0);
                                uvec.x = x / ratio - OpenGLRenderer.board.dcPos.x;
                                uvec.y = y / ratio - OpenGLRenderer.board.dcPos.y;
                                OpenGLRenderer.board.dcVec.x = uvec.x * 0.25f;
                                OpenGLRenderer.board.dcVec.y = uvec.y * 0.25f;
                            }

                            // Same nearest-piece search in pixels as in local play.
                            float minPath = 10000;
                            if(OpenGLRenderer.board.state == 2) {
                                for (int i = 0; i < 4; i++)
                                    if (OpenGLRenderer.board.redHalf[i] != 2) {
                                        int x1, y1;
                                        if (OpenGLRenderer.board.redAt[i] < 0) {
                                            x1 = OpenGLRenderer.board.redStartCoords[(OpenGLRenderer.board.redAt[i] + 4) * 2] * 64 + 32;
                                            y1 = OpenGLRenderer.board.redStartCoords[(OpenGLRenderer.board.redAt[i] + 4) * 2 + 1] * 64 + 32;
                                        } else {
                                            x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2] * 64 + 32;
                                            y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2 + 1] * 64 + 32;
                                        }
                                        float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                        if (pathLength < 64 && pathLength <= minPath) {
                                            OpenGLRenderer.selected = i;
                                            OpenGLRenderer.puppetGot = true;
                                            minPath = pathLength;
                                        }
                                    }

                            }
                            if(OpenGLRenderer.board.state == 3) {
                                for (int i = 0; i < 4; i++)
                                    if (OpenGLRenderer.board.redHalf[i] != 2) {
                                        int x1 = -1000, y1 = -1000;
                                        if (OpenGLRenderer.board.redAt[i] >= 0) {
                                            x1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2] * 64 + 32;
                                            y1 = OpenGLRenderer.board.trackCoords[OpenGLRenderer.board.redAt[i] * 2 + 1] * 64 + 32;
                                        }
                                        float pathLength = (float) Math.sqrt(((int) (x1 * ratio) - x) * ((int) (x1 * ratio) - x) + ((int) (y1 * ratio) - y) * ((int) (y1 * ratio) - y));
                                        if (pathLength < 64 && pathLength <= minPath) {
                                            OpenGLRenderer.selected = i;
                                            OpenGLRenderer.puppetGot = true;
                                            minPath = pathLength;
                                        }
                                    }
                            }
                        }
                    }
                    // Host setup uses the same start button and colour boxes as local setup. Start
                    // stays in host mode and sets menu 0, and red's box only flips its computer
                    // flag, leaving redPlaying as it is.
                    if(OpenGLRenderer.menu == 2) {
                        int numplayers = 0;
                        if(OpenGLRenderer.board.redPlaying) numplayers++;
                        if(OpenGLRenderer.board.greenPlaying) numplayers++;
                        if(OpenGLRenderer.board.bluePlaying) numplayers++;
                        if(OpenGLRenderer.board.yellowPlaying) numplayers++;

                        // At least two colours must take part before the hosted game can begin.
                        if(Math.abs(352 - x/ratio) < 64 && Math.abs(352 - y/ratio) < 64 && numplayers > 1) OpenGLRenderer.menu = 0;
                        if(Math.abs(176 - x/ratio) < 128 && Math.abs(528 - y/ratio) < 128)
                        {
                            OpenGLRenderer.board.redAi = !OpenGLRenderer.board.redAi;
                        }
                        if(Math.abs(528 - x/ratio) < 128 && Math.abs(528 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.greenPlaying)
                            {
                                if(!OpenGLRenderer.board.greenAi) OpenGLRenderer.board.greenAi = true;
                                else {
                                    OpenGLRenderer.board.greenAi = false;
                                    OpenGLRenderer.board.greenPlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.greenPlaying) OpenGLRenderer.board.greenPlaying = true;
                            }
                        }
                        if(Math.abs(528 - x/ratio) < 128 && Math.abs(176 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.bluePlaying)
                            {
                                if(!OpenGLRenderer.board.blueAi) OpenGLRenderer.board.blueAi = true;
                                else {
                                    OpenGLRenderer.board.blueAi = false;
                                    OpenGLRenderer.board.bluePlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.bluePlaying) OpenGLRenderer.board.bluePlaying = true;
                            }
                        }
                        if(Math.abs(176 - x/ratio) < 128 && Math.abs(176 - y/ratio) < 128)
                        {
                            if(OpenGLRenderer.board.yellowPlaying)
                            {
                                if(!OpenGLRenderer.board.yellowAi) OpenGLRenderer.board.yellowAi = true;
                                else {
                                    OpenGLRenderer.board.yellowAi = false;
                                    OpenGLRenderer.board.yellowPlaying = false;
                                }
                            }
                            else
                            {
                                if(!OpenGLRenderer.board.yellowPlaying) OpenGLRenderer.board.yellowPlaying = true;
                            }
                        }
                    }
                }
                if(OpenGLRenderer.gamemode == 3)
                {
                    // Releasing over a device row records it as getDevice and moves on to the
                    // colour choice screen.
                    if(OpenGLRenderer.gamemode == 3 && OpenGLRenderer.menu == 3)
                    {
                        Set<BluetoothDevice> devices = adapter.getBondedDevices();
                        if (devices.size() > 0) {

                            for (BluetoothDevice device : devices) {
                                if(y/ratio < (704-deviceIndex*96) && y/ratio > (608-deviceIndex*96))
                                {
                                    getDevice = deviceIndex;
                                    OpenGLRenderer.menu = 4;
                                }
                                deviceIndex++;
                            }
                        }
                    }
                    else if(OpenGLRenderer.menu == 4)
                    {
                        // Choosing green, blue or yellow sets the UUID the client will connect
                        // with, which has to match the listener the host opens for that colour,
                        // and starts the game view; this screen has no box for red.
                        if(Math.abs(528 - x/ratio) < 128 && Math.abs(528 - y/ratio) < 128)
                        {
                            uuidclient = uuidg;
                            OpenGLRenderer.menu = 0;
                            iPlayer = 1;
                        }
                        if(Math.abs(528 - x/ratio) < 128 && Math.abs(176 - y/ratio) < 128)
                        {
                            uuidclient = uuidb;
                            OpenGLRenderer.menu = 0;
                            iPlayer = 2;
                        }
                        if(Math.abs(176 - x/ratio) < 128 && Math.abs(176 - y/ratio) < 128)
                        {
                            uuidclient = uuidy;
                            OpenGLRenderer.menu = 0;
                            iPlayer = 3;
                        }
                    }
                    else if(OpenGLRenderer.menu == 0)
                    {
                        // Each board touch becomes the next outgoing message. writter2 keeps
                        // resending it, and the host uses the echoed ticket to tell a new touch
                        // from a repeat.
                        outmsg = ticket + " " + x/ratio + " " + y/ratio + " ";
                    }
                }
                else if(OpenGLRenderer.gamemode == -1)
                {
                    // Ads are requested only when half the screen width is over 300 pixels; the
                    // game then moves to the main menu either way.
                    if(screensizeX/2 > 300) adView.loadAd(new AdRequest.Builder().build());
                    OpenGLRenderer.gamemode = 0;
                }
                else if(OpenGLRenderer.gamemode == -2)
                {
                    // Each touch advances one step: -2 to -1, then -1 to 0.
                    OpenGLRenderer.gamemode = -1;
                }
                break;
            }
        }
        return true;
    }


    /**
     * Return the last local touch as stored by onTouchEvent, in whole pixels with y from the
     * bottom.
     */
    public static float getTheX() {
        return previousX;
    }
    public static float getTheY() {
        return previousY;
    }

    private GLSurfaceView mGLSurfaceView;
    private static final int DISCOVERABLE_REQUEST_CODE = 1;


    /**
     * Builds the screen: a landscape GL view with the renderer, an ad anchored bottom-right, the
     * screen size and the board scale. The Bluetooth permission request is asynchronous and does
     * not wait for an answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        mGLSurfaceView = new GLSurfaceView(this);

        // Sound that reader2 plays once a client connection succeeds.
        player = MediaPlayer.create(this, R.raw.join);

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.BLUETOOTH},1);

        //Check if phone supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means version
        // 2.0.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            mGLSurfaceView.setEGLContextClientVersion(2);

            mGLSurfaceView.setRenderer(new OpenGLRenderer(this));

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            screensizeX = size.x;
            screensizeY = size.y;

            // The board is 704 units tall and fills the screen height, so this single factor
            // converts between pixels and board units on both axes.
            ratio = size.y/704.0f;

            adView = new AdView(this);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            RelativeLayout layout = new RelativeLayout(this);
            layout.addView(mGLSurfaceView);

            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // The ad view is added after the GL view, so the layout draws it on top of the board.
            layout.addView(adView,adParams);

            setContentView(layout);

            MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        }
    }

    /**
     * The null check keeps a single poller for this activity instance even though onStart runs on
     * every return to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(athreadth == null) {
            athreadth = new Thread(athread);
            athreadth.start();
        }
    }

    @Override
    protected void onResume() {
        // The activity must call the GL surface view's onResume() on activity onResume().
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        // The activity must call the GL surface view's onPause() on activity onPause().
        super.onPause();
        mGLSurfaceView.onPause();
    }

    /**
     * Stops every loop by clearing its flag, then closes streams and sockets. Closing also ends
     * threads blocked in accept or read with an IOException, which their outer catch blocks end
     * on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        thrun = false;
        // Writers and readers check these flags at the top of each pass, so clearing them ends the
        // loops after their current pass.
        clientreadwrite = greenreadwrite = bluereadwrite = yellowreadwrite = false;
        if(socket!=null) {
            try {
                if(is!=null) is.close();
                if(os!=null) os.close();
                socket.close();
            }catch(Exception e){
            }
            CONTINUE_READ_WRITE = false;
        }
        // Server sockets are included so that a listener still waiting in accept is released too.
        for(Closeable c : new Closeable[] {greenServer, blueServer, yellowServer, greenSocket, blueSocket, yellowSocket}) {
            try {
                if(c!=null) c.close();
            }catch(IOException e){
            }
        }
    }

    /**
     * Client streams, assigned by reader2 after connecting and used by writter2 and onDestroy.
     */
    private InputStream is;
    private OutputStreamWriter os;


    /**
     * Host streams per colour, assigned by each colour's listener after accept and used by its
     * writer.
     */
    private InputStream greenIs;
    private OutputStreamWriter greenOs;


    private InputStream blueIs;
    private OutputStreamWriter blueOs;

    private InputStream yellowIs;
    private OutputStreamWriter yellowOs;


    private boolean CONTINUE_READ_WRITE = true;

    // Service UUIDs, one per remote player colour
    UUID uuidg = UUID.fromString("e62d2e8b-c00d-4003-885f-6c07a772f378");
    UUID uuidb = UUID.fromString("4f9268c1-216e-4b6b-8985-b65153743f35");
    UUID uuidy = UUID.fromString("bc1546ca-531d-474c-baf6-c2f03e6cebac");
    /**
     * Scratch strings the writers rebuild on every message; all three host writers share them.
     */
    String sgname = "";
    String sbname = "";
    String syname = "";

    /**
     * Listening sockets, each closed as soon as one client has been accepted, so each colour takes
     * one connection at a time.
     */
    BluetoothServerSocket greenServer, blueServer, yellowServer;
    static BluetoothSocket greenSocket;
    /**
     * Host listener for green: waits for a client on green's UUID, takes its device name, starts
     * the writer, then reads touch messages until greenreadwrite is cleared. A new instance is
     * started by the poller whenever greenruns is false.
     */
    private Runnable readerg = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                greenServer =
                        adapter.listenUsingRfcommWithServiceRecord("Ludo Bluetooth", uuidg);
                greenSockActive = false;
                // accept blocks until a client connects or the server socket is closed.
                greenSocket = greenServer.accept();
                greenServer.close();
                greenSockActive = true;
                // Keeps the previous green name when the remote device reports no name.
                if(greenSocket.getRemoteDevice().getName() != null) OpenGLRenderer.greenName = greenSocket.getRemoteDevice().getName();
                greenIs = greenSocket.getInputStream();
                greenOs = new OutputStreamWriter(greenSocket.getOutputStream());

                // The writer starts only after greenOs is assigned, because its first pass writes
                // to it.
                Thread thr = new Thread(writterg);
                thr.start();
                byte[] buffer = new byte[1024];
                int bytes;
                while(greenreadwrite) {
                    testes++;
                    StringBuilder messages = new StringBuilder();
                    // A read returns whatever bytes have arrived, up to 1024. A full buffer whose
                    // last byte is non-zero is treated as part of a longer message and the next
                    // read is appended; the final piece drops its last byte, the trailing space
                    // the sender writes. Example: "40 120.5 300.0 " arriving as 15 bytes yields
                    // "40 120.5 300.0".
                    bytes = greenIs.read(buffer);
                    // An end-of-stream result skips parsing and goes straight back to the flag
                    // check.
                    if(bytes==-1) continue;
                    String readMessage = "";
                    while(bytes==1024 && buffer[1023]!=0) {
                        readMessage += new String(buffer, 0, bytes);
                        bytes = greenIs.read(buffer);
                    }
                    readMessage += new String(buffer, 0, bytes-1);

                    messages.append(readMessage);

                    textReader parsed = new textReader(messages.toString());

                    Log.e("TrackingFlow", messages.toString());
                    // Only the first three words are used: echoed host ticket, then touch x and y
                    // in board units. Fields are set in order, so a bad number keeps the fields
                    // before it from this message and the older values after it.
                    if(parsed.words.size() > 2) {
                        try {
                            ticketg = Long.parseLong(parsed.words.elementAt(0));
                            gX = Float.parseFloat(parsed.words.elementAt(1));
                            gY = Float.parseFloat(parsed.words.elementAt(2));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reads are paced at one per 100 ms, the same rate the client writes.
                    Thread.sleep(100);
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends the host's full game state to green every 100 ms as space-separated fields: dice x, y
     * and face, the three remote playing flags, current player, getDice, state, each colour's four
     * (position, half) pairs in red, green, blue, yellow order, the host ticket and three names.
     * That order fixes reader2's field numbers: 0-8 header, 9-40 pieces, 41 ticket, 42-44 names.
     */
    private Runnable writterg = new Runnable() {
        @Override
        public void run() {
            while(greenreadwrite) {
                try {
                    String diceState = OpenGLRenderer.board.dcPos.x + " " + OpenGLRenderer.board.dcPos.y + " " + OpenGLRenderer.board.dice;
                    greenOs.write(diceState);
                    greenOs.write(" " + OpenGLRenderer.board.greenPlaying);
                    greenOs.write(" " + OpenGLRenderer.board.bluePlaying);
                    greenOs.write(" " + OpenGLRenderer.board.yellowPlaying);
                    greenOs.write(" " + OpenGLRenderer.board.currplayer);
                    greenOs.write(" " + OpenGLRenderer.getDice + " " + OpenGLRenderer.board.state);
                    for (int i = 0; i < 4; i++) {
                        greenOs.write(" " + OpenGLRenderer.board.redAt[i]);
                        greenOs.write(" " + OpenGLRenderer.board.redHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        greenOs.write(" " + OpenGLRenderer.board.greenAt[i]);
                        greenOs.write(" " + OpenGLRenderer.board.greenHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        greenOs.write(" " + OpenGLRenderer.board.blueAt[i]);
                        greenOs.write(" " + OpenGLRenderer.board.blueHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        greenOs.write(" " + OpenGLRenderer.board.yellowAt[i]);
                        greenOs.write(" " + OpenGLRenderer.board.yellowHalf[i]);
                    }
                    // The ticket is field 41; clients echo it back so multiplay can tell new
                    // touches from old ones.
                    greenOs.write(" " + ticket);

                    greenOs.write(" ");
                    sgname = "";
                    // Fields are separated by spaces, so spaces inside a name are replaced with
                    // underscores to keep each name a single field.
                    for (int i = 0; i < OpenGLRenderer.greenName.length(); i++) {
                        if (OpenGLRenderer.greenName.charAt(i) == ' ')
                            sgname += "_";
                        else
                            sgname += OpenGLRenderer.greenName.charAt(i);
                    }
                    greenOs.write(sgname);

                    greenOs.write(" ");
                    sbname = "";
                    for (int i = 0; i < OpenGLRenderer.blueName.length(); i++) {
                        if (OpenGLRenderer.blueName.charAt(i) == ' ')
                            sbname += "_";
                        else
                            sbname += OpenGLRenderer.blueName.charAt(i);
                    }
                    greenOs.write(sbname);

                    greenOs.write(" ");
                    syname = "";
                    for (int i = 0; i < OpenGLRenderer.yellowName.length(); i++) {
                        if (OpenGLRenderer.yellowName.charAt(i) == ' ')
                            syname += "_";
                        else
                            syname += OpenGLRenderer.yellowName.charAt(i);
                    }
                    greenOs.write(syname);

                    // The trailing space ends the last name; the receiver drops the final byte of
                    // each message.
                    greenOs.write(" ");

                    // flush pushes the whole message onto the socket at once; without it the
                    // writer's buffer would hold it back.
                    greenOs.flush();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing pass skips the 100 ms sleep, so a broken connection reaches 900
                    // failures quickly.
                    failg++;
                    if(failg == 900)
                    {
                        // Closing the socket also ends the reader blocked in read; clearing
                        // greenruns lets the poller start a fresh green listener.
                        if(greenSocket != null) {
                            try {
                                greenSocket.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        greenSockActive = false;
                        greenreadwrite = false;
                        greenruns = false;
                        // Resetting the count gives the next green connection its own 900
                        // failures.
                        failg = 0;
                    }
                }
            }
        }
    };
    static BluetoothSocket blueSocket;
    /**
     * Blue's listener, the same as readerg but bound to uuidb and filling ticketb, bX and bY.
     */
    private Runnable readerb = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                blueServer =
                        adapter.listenUsingRfcommWithServiceRecord("Ludo Bluetooth", uuidb);
                blueSockActive = false;
                // Blocks until a blue client connects or the server socket is closed.
                blueSocket = blueServer.accept();
                blueServer.close();
                blueSockActive = true;
                if(blueSocket.getRemoteDevice().getName() != null) OpenGLRenderer.blueName = blueSocket.getRemoteDevice().getName();
                blueIs = blueSocket.getInputStream();
                blueOs = new OutputStreamWriter(blueSocket.getOutputStream());

                Thread thr = new Thread(writterb);
                thr.start();
                byte[] buffer = new byte[1024];
                int bytes;
                while(bluereadwrite) {
                    testes++;
                    StringBuilder messages = new StringBuilder();
                    bytes = blueIs.read(buffer);
                    if(bytes==-1) continue;
                    String readMessage = "";
                    // Same framing as green: full buffers with a non-zero last byte are joined,
                    // and the final trailing space is dropped.
                    while(bytes==1024 && buffer[1023]!=0) {
                        readMessage += new String(buffer, 0, bytes);
                        bytes = blueIs.read(buffer);
                    }
                    readMessage += new String(buffer, 0, bytes-1);
                    messages.append(readMessage);

                    textReader parsed = new textReader(messages.toString());

                    // Echoed ticket, then x and y in board units, set in that order.
                    if(parsed.words.size() > 2) {
                        try {
                            ticketb = Long.parseLong(parsed.words.elementAt(0));
                            bX = Float.parseFloat(parsed.words.elementAt(1));
                            bY = Float.parseFloat(parsed.words.elementAt(2));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    Thread.sleep(100);
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends blue the same state message, in the same field order, as writterg sends green.
     */
    private Runnable writterb = new Runnable() {
        @Override
        public void run() {
            while(bluereadwrite) {
                try {
                    String diceState = OpenGLRenderer.board.dcPos.x + " " + OpenGLRenderer.board.dcPos.y + " " + OpenGLRenderer.board.dice;
                    blueOs.write(diceState);
                    blueOs.write(" " + OpenGLRenderer.board.greenPlaying);
                    blueOs.write(" " + OpenGLRenderer.board.bluePlaying);
                    blueOs.write(" " + OpenGLRenderer.board.yellowPlaying);
                    blueOs.write(" " + OpenGLRenderer.board.currplayer);
                    blueOs.write(" " + OpenGLRenderer.getDice + " " + OpenGLRenderer.board.state);
                    for (int i = 0; i < 4; i++) {
                        blueOs.write(" " + OpenGLRenderer.board.redAt[i]);
                        blueOs.write(" " + OpenGLRenderer.board.redHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        blueOs.write(" " + OpenGLRenderer.board.greenAt[i]);
                        blueOs.write(" " + OpenGLRenderer.board.greenHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        blueOs.write(" " + OpenGLRenderer.board.blueAt[i]);
                        blueOs.write(" " + OpenGLRenderer.board.blueHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        blueOs.write(" " + OpenGLRenderer.board.yellowAt[i]);
                        blueOs.write(" " + OpenGLRenderer.board.yellowHalf[i]);
                    }
                    blueOs.write(" " + ticket);
                    // Names are written with underscores in place of spaces so each stays one
                    // field.
                    blueOs.write(" ");
                    sgname = "";
                    for (int i = 0; i < OpenGLRenderer.greenName.length(); i++) {
                        if (OpenGLRenderer.greenName.charAt(i) == ' ')
                            sgname += "_";
                        else
                            sgname += OpenGLRenderer.greenName.charAt(i);
                    }
                    blueOs.write(sgname);

                    blueOs.write(" ");
                    sbname = "";
                    for (int i = 0; i < OpenGLRenderer.blueName.length(); i++) {
                        if (OpenGLRenderer.blueName.charAt(i) == ' ')
                            sbname += "_";
                        else
                            sbname += OpenGLRenderer.blueName.charAt(i);
                    }
                    blueOs.write(sbname);

                    blueOs.write(" ");
                    syname = "";
                    for (int i = 0; i < OpenGLRenderer.yellowName.length(); i++) {
                        if (OpenGLRenderer.yellowName.charAt(i) == ' ')
                            syname += "_";
                        else
                            syname += OpenGLRenderer.yellowName.charAt(i);
                    }
                    blueOs.write(syname);

                    blueOs.write(" ");

                    blueOs.flush();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same give-up rule as green: at 900 failures the socket closes and blueruns
                    // is cleared so the poller restarts the listener.
                    failb++;
                    if(failb == 900)
                    {
                        if(blueSocket != null) {
                            try {
                                blueSocket.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        blueSockActive = false;
                        bluereadwrite = false;
                        blueruns = false;
                        failb = 0;
                    }
                }
            }
        }
    };
    static BluetoothSocket yellowSocket;
    /**
     * Yellow's listener, the same as readerg but bound to uuidy and filling tickety, yX and yY.
     */
    private Runnable readery = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                yellowServer =
                        adapter.listenUsingRfcommWithServiceRecord("Ludo Bluetooth", uuidy);
                yellowSockActive = false;
                // Blocks until a yellow client connects or the server socket is closed.
                yellowSocket = yellowServer.accept();
                yellowServer.close();
                yellowSockActive = true;
                if(yellowSocket.getRemoteDevice().getName() != null) OpenGLRenderer.yellowName = yellowSocket.getRemoteDevice().getName();
                yellowIs = yellowSocket.getInputStream();
                yellowOs = new OutputStreamWriter(yellowSocket.getOutputStream());

                Thread thr = new Thread(writtery);
                thr.start();
                byte[] buffer = new byte[1024];
                int bytes;
                while(yellowreadwrite) {
                    testes++;
                    StringBuilder messages = new StringBuilder();
                    bytes = yellowIs.read(buffer);
                    if(bytes==-1) continue;
                    String readMessage = "";
                    // Same framing as green: full buffers with a non-zero last byte are joined,
                    // and the final trailing space is dropped.
                    while(bytes==1024 && buffer[1023]!=0) {
                        readMessage += new String(buffer, 0, bytes);
                        bytes = yellowIs.read(buffer);
                    }
                    readMessage += new String(buffer, 0, bytes-1);
                    messages.append(readMessage);

                    textReader parsed = new textReader(messages.toString());

                    // Echoed ticket, then x and y in board units, set in that order.
                    if(parsed.words.size() > 2) {
                        try {
                            tickety = Long.parseLong(parsed.words.elementAt(0));
                            yX = Float.parseFloat(parsed.words.elementAt(1));
                            yY = Float.parseFloat(parsed.words.elementAt(2));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    Thread.sleep(100);
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends yellow the same state message, in the same field order, as writterg sends green.
     */
    private Runnable writtery = new Runnable() {
        @Override
        public void run() {
            while(yellowreadwrite) {
                try {
                    String diceState = OpenGLRenderer.board.dcPos.x + " " + OpenGLRenderer.board.dcPos.y + " " + OpenGLRenderer.board.dice;
                    yellowOs.write(diceState);
                    yellowOs.write(" " + OpenGLRenderer.board.greenPlaying);
                    yellowOs.write(" " + OpenGLRenderer.board.bluePlaying);
                    yellowOs.write(" " + OpenGLRenderer.board.yellowPlaying);
                    yellowOs.write(" " + OpenGLRenderer.board.currplayer);
                    yellowOs.write(" " + OpenGLRenderer.getDice + " " + OpenGLRenderer.board.state);
                    for (int i = 0; i < 4; i++) {
                        yellowOs.write(" " + OpenGLRenderer.board.redAt[i]);
                        yellowOs.write(" " + OpenGLRenderer.board.redHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        yellowOs.write(" " + OpenGLRenderer.board.greenAt[i]);
                        yellowOs.write(" " + OpenGLRenderer.board.greenHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        yellowOs.write(" " + OpenGLRenderer.board.blueAt[i]);
                        yellowOs.write(" " + OpenGLRenderer.board.blueHalf[i]);
                    }
                    for (int i = 0; i < 4; i++) {
                        yellowOs.write(" " + OpenGLRenderer.board.yellowAt[i]);
                        yellowOs.write(" " + OpenGLRenderer.board.yellowHalf[i]);
                    }
                    yellowOs.write(" " + ticket);

                    // Names are written with underscores in place of spaces so each stays one
                    // field.
                    yellowOs.write(" ");
                    sgname = "";
                    for (int i = 0; i < OpenGLRenderer.greenName.length(); i++) {
                        if (OpenGLRenderer.greenName.charAt(i) == ' ')
                            sgname += "_";
                        else
                            sgname += OpenGLRenderer.greenName.charAt(i);
                    }
                    yellowOs.write(sgname);

                    yellowOs.write(" ");
                    sbname = "";
                    for (int i = 0; i < OpenGLRenderer.blueName.length(); i++) {
                        if (OpenGLRenderer.blueName.charAt(i) == ' ')
                            sbname += "_";
                        else
                            sbname += OpenGLRenderer.blueName.charAt(i);
                    }
                    yellowOs.write(sbname);

                    yellowOs.write(" ");
                    syname = "";
                    for (int i = 0; i < OpenGLRenderer.yellowName.length(); i++) {
                        if (OpenGLRenderer.yellowName.charAt(i) == ' ')
                            syname += "_";
                        else
                            syname += OpenGLRenderer.yellowName.charAt(i);
                    }
                    yellowOs.write(syname);

                    yellowOs.write(" ");

                    yellowOs.flush();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same give-up rule as green: at 900 failures the socket closes and yellowruns
                    // is cleared so the poller restarts the listener.
                    faily++;
                    if(faily == 900)
                    {
                        if(yellowSocket != null) {
                            try {
                                yellowSocket.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        yellowSockActive = false;
                        yellowreadwrite = false;
                        yellowruns = false;
                        faily = 0;
                    }
                }
            }
        }
    };

    /**
     * Client-side socket and target device; the poller sets remoteDevice before starting reader2,
     * which opens the socket.
     */
    static BluetoothSocket socket;
    static BluetoothDevice remoteDevice;
    /**
     * UUID the client connects with; it holds the green UUID's value until a colour is picked on
     * menu 4.
     */
    UUID uuidclient = UUID.fromString("e62d2e8b-c00d-4003-885f-6c07a772f378");

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();


    MediaPlayer player;
    /**
     * Index into the bonded-device set chosen on the device list screen.
     */
    static int getDevice = 0;

    /**
     * Turns a received position into a board position, keeping the current one when it is out of
     * range: accepted values run from 1 - startSize up to trackSize - 1. Example: with four start
     * slots the lowest accepted value is -3. A non-numeric word throws NumberFormatException,
     * which reader2 catches.
     */
    private static int boardPosition(String word, int current) {
        int value = Integer.parseInt(word);
        int trackSize = OpenGLRenderer.board.trackCoords.length / 2;
        int startSize = OpenGLRenderer.board.redStartCoords.length / 2;
        if (value < 1 - startSize || value >= trackSize) return current;
        return value;
    }


    /**
     * Client connection: opens an RFCOMM socket to remoteDevice on the chosen colour's UUID,
     * connects, plays the join sound, starts the writer, then copies each host message into the
     * board state until clientreadwrite is cleared.
     */
    private Runnable reader2 = new Runnable() {
        @Override
        public void run() {

            try {
                Log.e("TrackingFlow", "Found: " + remoteDevice.getName());
                MainActivity.socket = remoteDevice.createRfcommSocketToServiceRecord(uuidclient);
                clientSockActive = false;
                adapter.cancelDiscovery();
                // connect blocks until the host's listener for this UUID accepts, or throws
                // IOException, which ends this thread through the outer catch.
                MainActivity.socket.connect();
                clientSockActive = true;
                player.start();
                // The writer starts after os is assigned, because its first pass writes to it.
                os = new OutputStreamWriter(MainActivity.socket.getOutputStream());
                is = MainActivity.socket.getInputStream();
                Thread thr = new Thread(writter2);
                thr.start();
                byte[] buffer = new byte[1024];
                int bytes;
                while(clientreadwrite) {
                    StringBuilder messages = new StringBuilder();
                    bytes = is.read(buffer);
                    if(bytes==-1) continue;
                    String readMessage = "";
                    // Same framing as the host readers: full buffers with a non-zero last byte are
                    // joined, and the final trailing space is dropped.
                    while(bytes==1024 && buffer[1023]!=0) {
                        readMessage += new String(buffer, 0, bytes);
                        bytes = is.read(buffer);
                    }
                    readMessage += new String(buffer, 0, bytes-1);
                    messages.append(readMessage);

                    // Each field is applied only when the message is long enough to hold it, so a
                    // short message updates just a prefix of the state. A malformed number stops
                    // at that field, keeping the fields already applied from this message.
                    try {
                        textReader parsed = new textReader(messages.toString());

                        if(parsed.words.size() > 0) OpenGLRenderer.board.dcPos.x = Float.parseFloat(parsed.words.elementAt(0));
                        if(parsed.words.size() > 1) OpenGLRenderer.board.dcPos.y = Float.parseFloat(parsed.words.elementAt(1));
                        if(parsed.words.size() > 2) OpenGLRenderer.board.dice = Integer.parseInt(parsed.words.elementAt(2));
                        if(parsed.words.size() > 3) OpenGLRenderer.board.greenPlaying = Boolean.parseBoolean(parsed.words.elementAt(3));
                        if(parsed.words.size() > 4) OpenGLRenderer.board.bluePlaying = Boolean.parseBoolean(parsed.words.elementAt(4));
                        if(parsed.words.size() > 5) OpenGLRenderer.board.yellowPlaying = Boolean.parseBoolean(parsed.words.elementAt(5));
                        if(parsed.words.size() > 6) OpenGLRenderer.board.currplayer = Integer.parseInt(parsed.words.elementAt(6));
                        if(parsed.words.size() > 7) OpenGLRenderer.getDice = Integer.parseInt(parsed.words.elementAt(7));
                        if(parsed.words.size() > 8) OpenGLRenderer.board.state = Integer.parseInt(parsed.words.elementAt(8));
                        // Positions go through boardPosition so an out-of-range value leaves the
                        // piece where it is; half values are copied as received.
                        if(parsed.words.size() > 9) OpenGLRenderer.board.redAt[0] = boardPosition(parsed.words.elementAt(9), OpenGLRenderer.board.redAt[0]);
                        if(parsed.words.size() > 10) OpenGLRenderer.board.redHalf[0] = Integer.parseInt(parsed.words.elementAt(10));
                        if(parsed.words.size() > 11) OpenGLRenderer.board.redAt[1] = boardPosition(parsed.words.elementAt(11), OpenGLRenderer.board.redAt[1]);
                        if(parsed.words.size() > 12) OpenGLRenderer.board.redHalf[1] = Integer.parseInt(parsed.words.elementAt(12));
                        if(parsed.words.size() > 13) OpenGLRenderer.board.redAt[2] = boardPosition(parsed.words.elementAt(13), OpenGLRenderer.board.redAt[2]);
                        if(parsed.words.size() > 14) OpenGLRenderer.board.redHalf[2] = Integer.parseInt(parsed.words.elementAt(14));
                        if(parsed.words.size() > 15) OpenGLRenderer.board.redAt[3] = boardPosition(parsed.words.elementAt(15), OpenGLRenderer.board.redAt[3]);
                        if(parsed.words.size() > 16) OpenGLRenderer.board.redHalf[3] = Integer.parseInt(parsed.words.elementAt(16));

                        if(parsed.words.size() > 17) OpenGLRenderer.board.greenAt[0] = boardPosition(parsed.words.elementAt(17), OpenGLRenderer.board.greenAt[0]);
                        if(parsed.words.size() > 18) OpenGLRenderer.board.greenHalf[0] = Integer.parseInt(parsed.words.elementAt(18));
                        if(parsed.words.size() > 19) OpenGLRenderer.board.greenAt[1] = boardPosition(parsed.words.elementAt(19), OpenGLRenderer.board.greenAt[1]);
                        if(parsed.words.size() > 20) OpenGLRenderer.board.greenHalf[1] = Integer.parseInt(parsed.words.elementAt(20));
                        if(parsed.words.size() > 21) OpenGLRenderer.board.greenAt[2] = boardPosition(parsed.words.elementAt(21), OpenGLRenderer.board.greenAt[2]);
                        if(parsed.words.size() > 22) OpenGLRenderer.board.greenHalf[2] = Integer.parseInt(parsed.words.elementAt(22));
                        if(parsed.words.size() > 23) OpenGLRenderer.board.greenAt[3] = boardPosition(parsed.words.elementAt(23), OpenGLRenderer.board.greenAt[3]);
                        if(parsed.words.size() > 24) OpenGLRenderer.board.greenHalf[3] = Integer.parseInt(parsed.words.elementAt(24));

                        if(parsed.words.size() > 25) OpenGLRenderer.board.blueAt[0] = boardPosition(parsed.words.elementAt(25), OpenGLRenderer.board.blueAt[0]);
                        if(parsed.words.size() > 26) OpenGLRenderer.board.blueHalf[0] = Integer.parseInt(parsed.words.elementAt(26));
                        if(parsed.words.size() > 27) OpenGLRenderer.board.blueAt[1] = boardPosition(parsed.words.elementAt(27), OpenGLRenderer.board.blueAt[1]);
                        if(parsed.words.size() > 28) OpenGLRenderer.board.blueHalf[1] = Integer.parseInt(parsed.words.elementAt(28));
                        if(parsed.words.size() > 29) OpenGLRenderer.board.blueAt[2] = boardPosition(parsed.words.elementAt(29), OpenGLRenderer.board.blueAt[2]);
                        if(parsed.words.size() > 30) OpenGLRenderer.board.blueHalf[2] = Integer.parseInt(parsed.words.elementAt(30));
                        if(parsed.words.size() > 31) OpenGLRenderer.board.blueAt[3] = boardPosition(parsed.words.elementAt(31), OpenGLRenderer.board.blueAt[3]);
                        if(parsed.words.size() > 32) OpenGLRenderer.board.blueHalf[3] = Integer.parseInt(parsed.words.elementAt(32));

                        if(parsed.words.size() > 33) OpenGLRenderer.board.yellowAt[0] = boardPosition(parsed.words.elementAt(33), OpenGLRenderer.board.yellowAt[0]);
                        if(parsed.words.size() > 34) OpenGLRenderer.board.yellowHalf[0] = Integer.parseInt(parsed.words.elementAt(34));
                        if(parsed.words.size() > 35) OpenGLRenderer.board.yellowAt[1] = boardPosition(parsed.words.elementAt(35), OpenGLRenderer.board.yellowAt[1]);
                        if(parsed.words.size() > 36) OpenGLRenderer.board.yellowHalf[1] = Integer.parseInt(parsed.words.elementAt(36));
                        if(parsed.words.size() > 37) OpenGLRenderer.board.yellowAt[2] = boardPosition(parsed.words.elementAt(37), OpenGLRenderer.board.yellowAt[2]);
                        if(parsed.words.size() > 38) OpenGLRenderer.board.yellowHalf[2] = Integer.parseInt(parsed.words.elementAt(38));
                        if(parsed.words.size() > 39) OpenGLRenderer.board.yellowAt[3] = boardPosition(parsed.words.elementAt(39), OpenGLRenderer.board.yellowAt[3]);
                        if(parsed.words.size() > 40) OpenGLRenderer.board.yellowHalf[3] = Integer.parseInt(parsed.words.elementAt(40));

                        // Stored so the next outgoing touch message echoes the host's latest
                        // ticket.
                        if(parsed.words.size() > 41) ticket = Long.parseLong(parsed.words.elementAt(41));
                        // Names arrive with underscores where the host replaced spaces, and are
                        // stored that way.
                        if(parsed.words.size() > 42) OpenGLRenderer.greenName = parsed.words.elementAt(42);
                        if(parsed.words.size() > 43) OpenGLRenderer.blueName = parsed.words.elementAt(43);
                        if(parsed.words.size() > 44) OpenGLRenderer.yellowName = parsed.words.elementAt(44);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Resends outmsg every 100 ms, even when it has not changed, so the host always has the latest
     * touch; after 900 failed writes it closes the socket and clears clientrun so the poller
     * reconnects.
     */
    private Runnable writter2 = new Runnable() {
        @Override
        public void run() {
            while(clientreadwrite) {
                try {
                    os.write(outmsg);
                    os.flush();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    ticketc++;
                    // At 900 failures the connection is dropped; resetting the count gives the
                    // next connection its own 900.
                    if(ticketc == 900)
                    {
                        if(socket != null) {
                            try {
                                socket.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        clientSockActive = false;
                        clientreadwrite = false;
                        clientrun = false;
                        ticketc = 0;
                    }
                }
            }
        }
    };

    /**
     * Set by the poller when a colour's listener is launched and cleared by that colour's writer
     * when it gives up, which allows a new launch.
     */
    volatile boolean greenruns = false;
    volatile boolean blueruns = false;
    volatile boolean yellowruns = false;

    /**
     * Loop flags for each colour's reader and writer; the poller sets them true before each launch
     * and the writers or onDestroy set them false.
     */
    volatile boolean greenreadwrite = true;
    volatile boolean bluereadwrite = true;
    volatile boolean yellowreadwrite = true;

    /**
     * Loop flag for reader2 and writter2, cleared by writter2 after 900 failures or by onDestroy.
     */
    volatile boolean clientreadwrite = true;
    /**
     * Handles of started threads; of these, only athreadth is ever read, by onStart, to avoid
     * starting the poller twice.
     */
    Thread athreadth;
    Thread clientth;
    Thread greenth;
    Thread blueth;
    Thread yellowth;

}
