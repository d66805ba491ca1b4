/*
 * Draws every screen of a Ludo game with OpenGL ES 2.0 and, once per frame, advances the game
 * itself. Its whole state lives in static fields and the shared board, so MainActivity can read
 * and change it. onSurfaceCreated must run before any frame: it links the shader program, looks up
 * its handles and builds the glyph texture, and onSurfaceChanged then sets a projection 704 units
 * high. Each onDrawFrame picks a screen from gamemode and menu and draws it through rect, square
 * and text, which all end in draw, then calls play. play is a turn state machine on board.state
 * that waits for a throw, rolls the dice with roll, checks and applies moves with move, and hands
 * the turn on with nextPlayer.
 */
package com.privezo.ludobluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
    // Screens: -2 and -1 opening, 0 menus, 1 a game on this phone, 2 hosted, 3 joined.
    // Volatile: MainActivity's connection thread polls them in a loop of its own.
    public static volatile int gamemode = -2;
    /**
     * Which menu page is up; with gamemode it picks the screen in onDrawFrame, and 0 during a
     * hosted or joined game means the board is shown.
     */
    public static volatile int menu = 0;
    /**
     * The one board that the renderer draws and play changes; the static helpers below reach its
     * per-colour arrays through a colour index.
     */
    public static boardType board = new boardType();
    /**
     * 1 while the current colour must throw the dice, 0 while it rolls, waits for a pick, or after
     * a win.
     */
    public static int getDice = 1;
    /**
     * Index 0 to 3 of the current colour's piece to move; it is acted on only when puppetGot is
     * set.
     */
    public static int selected = 0;
    /**
     * Set when a piece has been picked; play clears it before trying the move, so an illegal pick
     * is dropped and a new one awaited.
     */
    public static boolean puppetGot = false;
    /**
     * Names of the remote players, shown in the side panel next to their colours.
     */
    public static String greenName = "Green";
    public static String blueName = "Blue";
    public static String yellowName = "Yellow";

    /**
     * Colour names by index: 0 red, 1 green, 2 blue, 3 yellow, the order every per-colour lookup
     * below uses.
     */
    static final String[] NAMES = {"red", "green", "blue", "yellow"};
    /**
     * Full RGB of each colour, in the order of NAMES, used for pieces, the fifth start square,
     * quarters and text.
     */
    static final float[][] COLOURS = {{0.85f, 0.1f, 0.1f}, {0.1f, 0.65f, 0.2f}, {0.2f, 0.4f, 1f}, {0.95f, 0.8f, 0.1f}};
    // the same colours, paler, for the yards and the home squares
    static final float[][] PALE = {{1f, 0.6f, 0.6f}, {0.6f, 0.9f, 0.65f}, {0.6f, 0.7f, 1f}, {1f, 0.95f, 0.6f}};
    static final float[] WHITE = {1f, 1f, 1f};
    static final float[] BLACK = {0f, 0f, 0f};
    static final float[] GREY = {0.45f, 0.45f, 0.45f};
    static final float[] DARK = {0.2f, 0.2f, 0.3f};
    /**
     * LIGHT marks the menu button or device row that is active or chosen, DARK the others.
     */
    static final float[] LIGHT = {0.4f, 0.45f, 0.7f};
    static final float[] BOARD = {0.85f, 0.8f, 0.65f};

    private final Context context;
    private final float[] projection = new float[16];
    private final float[] model = new float[16];
    /**
     * Projection times the dice's model matrix, rebuilt each frame in drawDice.
     */
    private final float[] diceMatrix = new float[16];
    private float ratio = 1;
    /**
     * Rotation of the dice in degrees, grown by its speed each frame and reset to 0 once it stops.
     */
    private float diceAngle = 0;
    /**
     * Shader locations, valid only after onSurfaceCreated has linked the program.
     */
    private int matrixHandle, colorHandle, useTextureHandle, positionHandle, texCoordHandle;
    private final textData letters = new textData();
    /**
     * Scratch buffers shared by every draw call and refilled each time; 4096 floats hold 1365
     * vertices, so one text call fits at most 227 letters of 18 floats.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * 4096).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer texBuffer = ByteBuffer.allocateDirect(4 * 4096).order(ByteOrder.nativeOrder()).asFloatBuffer();
    // the dice: a cube from its eight corners, front face (z = 1) first
    private final float[] cube = ShapeBuilder.generateCubeData(
            new float[] {-1, 1, 1}, new float[] {1, 1, 1}, new float[] {-1, -1, 1}, new float[] {1, -1, 1},
            new float[] {-1, 1, -1}, new float[] {1, 1, -1}, new float[] {-1, -1, -1}, new float[] {1, -1, -1}, 3);
    // the main menu, from the top: a game on this phone, host a Bluetooth game, join one
    private final buttonType[] menuButtons = {
            new buttonType(0, 468, 704, 236, true, "Play on this phone"),
            new buttonType(0, 234, 704, 234, true, "Host a Bluetooth game"),
            new buttonType(0, 0, 704, 234, true, "Join a Bluetooth game")};

    public OpenGLRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.1f, 0.1f, 0.15f, 1f);
        // Every draw uses this one program; draw switches it between plain colour and glyph
        // texture through u_UseTexture.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, R.raw.vertex_shader));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, R.raw.fragment_shader));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        matrixHandle = GLES20.glGetUniformLocation(program, "u_Matrix");
        colorHandle = GLES20.glGetUniformLocation(program, "u_Color");
        useTextureHandle = GLES20.glGetUniformLocation(program, "u_UseTexture");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoord");
        // The glyph texture is bound on unit 0, the default active unit, so u_Texture reads it.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
        // Parts drawn with alpha below 1 mix with what lies under them; draw itself always passes
        // alpha 1 in the colour.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // GL calls need the current context, which is why the texture is built here and not in the
        // constructor.
        glyphs();
    }

    /**
     * Compiles one shader stage from the text of a raw resource and returns its handle for
     * attaching.
     */
    private int shader(int type, int resourceId) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, RawResourceReader.readTextFileFromRawResource(context, resourceId));
        GLES20.glCompileShader(shader);
        return shader;
    }

    // The glyph texture: characters 32 to 287 in a 16 by 16 grid, drawn with the device's font.
    private void glyphs() {
        // 512 pixels over 16 cells gives each character a 32 by 32 pixel cell.
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(28);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // textData's rows run from V = 1 down and GL puts the bitmap's first row at V = 0,
        // so the grid is drawn upside down
        canvas.scale(1, -1, 256, 256);
        // Cell n holds character n + 32 at column n % 16 and row n / 16, centred at x = column *
        // 32 + 16 on a baseline 25 pixels into the row; 'A' (65) is n = 33, column 1, row 2,
        // centred at x 48 on baseline 89.
        for (int n = 0; n < 256; n++)
            canvas.drawText(String.valueOf((char) (n + 32)), (n % 16) * 32 + 16, (n / 16) * 32 + 25, paint);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Uploads the bitmap into the bound texture, which stays bound for every later text call
        // since nothing here binds another; the bitmap can then be recycled.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // the board's 704 units fill the height; the rest of the width is the side panel
        ratio = height / 704f;
        // x runs from 0 to the width in board units, so a wider screen gets a longer side panel: a
        // 1280 by 720 pixel view is 704 * 1280 / 720, about 1252 units wide; depth -100 to 100
        // leaves room for the dice at z = 50.
        Matrix.orthoM(projection, 0, 0, 704f * width / height, 0, 704, -100, 100);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // A negative gamemode is the opening screen, whatever the menu.
        if (gamemode < 0) {
            text("Ludo Bluetooth", 100, 400, 36, WHITE);
            text("tap to go on", 100, 300, 24, GREY);
        } else if (gamemode == 0 && menu == 0) {
            for (buttonType button : menuButtons) {
                // Each button gets the finger position in board units every frame; its active flag
                // then picks the light or dark fill, inset 8 units so neighbouring buttons show a
                // gap.
                button.click((int) (MainActivity.getTheX() / ratio), (int) (MainActivity.getTheY() / ratio));
                rect(button.offsetX + 8, button.offsetY + 8, button.sizeX - 16, button.sizeY - 16, button.active ? LIGHT : DARK);
                if (button.texture) text(button.name, button.offsetX + 40, button.offsetY + button.sizeY / 2 - 12, 24, WHITE);
            }
        } else if (gamemode == 1 || menu == 0) {
            drawGame();
        } else if (menu == 3) {
            drawDevices();
        } else if (menu == 4) {
            // Only green, blue and yellow are offered here, each in full colour because quarter
            // colours every quarter on this menu.
            for (int c = 1; c < 4; c++) quarter(c, NAMES[c]);
        } else {
            drawSetup();
        }
        // Runs after drawing on every screen; play returns at once unless a game on this phone or
        // a hosted game on its board is under way.
        play();
    }

    // The setup of a game: each colour in its quarter, the start button at the centre.
    private void drawSetup() {
        // Counts playing colours so the start button is white only when two or more take part,
        // grey otherwise.
        int players = 0;
        for (int c = 0; c < 4; c++) {
            quarter(c, !playing(c) ? "nobody" : ai(c) ? "computer" : "person");
            if (playing(c)) players++;
        }
        rect(288, 288, 128, 128, players > 1 ? WHITE : GREY);
        text("Start", 312, 340, 16, BLACK);
    }

    // Red top left, green top right, blue bottom right, yellow bottom left.
    private void quarter(int c, String label) {
        // Quarters are 256 units square with corners at 48 or 400, leaving the middle free for the
        // 128 unit start button from 288 to 416.
        float x = c == 0 || c == 3 ? 48 : 400, y = c < 2 ? 400 : 48;
        rect(x, y, 256, 256, playing(c) || menu == 4 ? COLOURS[c] : GREY);
        // Yellow gets black text, the others white.
        text(label, x + 24, y + 116, 24, c == 3 ? BLACK : WHITE);
    }

    // The paired devices in rows of 96 units from the top, the one under the finger marked.
    private void drawDevices() {
        int i = 0;
        // Row i sits 96 units below row i - 1 from y 612, in the bonded set's iteration order; the
        // highlighted row is the one whose index equals MainActivity.getDevice.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            rect(8, 612 - i * 96, 688, 88, i == MainActivity.getDevice ? LIGHT : DARK);
            // A null device name becomes the text "null" here instead of a null passed to text.
            text(String.valueOf(device.getName()), 32, 644 - i * 96, 24, WHITE);
            i++;
        }
    }

    private void drawGame() {
        // Background, 40 track squares, then per colour five start squares and four home squares,
        // then the pieces; order matters because later draws cover earlier ones with no depth
        // test.
        rect(0, 0, 704, 704, BOARD);
        // trackCoords holds 40 grid x, y pairs; track square t is at (trackCoords[2t],
        // trackCoords[2t + 1]).
        for (int i = 0; i < 40; i++) square(board.trackCoords[i * 2], board.trackCoords[i * 2 + 1], 2, WHITE);
        for (int c = 0; c < 4; c++) {
            int[] start = start(c), end = end(c);
            // A colour's first four start squares are its yard, drawn pale; the fifth is drawn in
            // full colour.
            for (int i = 0; i < 5; i++) square(start[i * 2], start[i * 2 + 1], 2, i < 4 ? PALE[c] : COLOURS[c]);
            for (int i = 0; i < 4; i++) square(end[i * 2], end[i * 2 + 1], 2, PALE[c]);
        }
        for (int c = 0; c < 4; c++) {
            if (!playing(c)) continue;
            for (int i = 0; i < 4; i++) {
                int at = at(c)[i];
                // A yard piece (at -1 to -4) uses the start squares, a piece with half 2 uses the
                // home squares with at as index 0 to 3, and any other uses the track.
                int[] coords = at < 0 ? start(c) : half(c)[i] == 2 ? end(c) : board.trackCoords;
                // Yard slot -1 maps to start square 3 and -4 to square 0.
                int pos = at < 0 ? at + 4 : at;
                boolean picked = puppetGot && c == board.currplayer && i == selected;
                // Each piece is a black square inset 12, white when it is the picked piece, with
                // its colour inset 16 on top, leaving a 4 unit border.
                square(coords[pos * 2], coords[pos * 2 + 1], 12, picked ? WHITE : BLACK);
                square(coords[pos * 2], coords[pos * 2 + 1], 16, COLOURS[c]);
            }
        }
        drawDice();

        // Side panel text starts just right of the 704 unit board.
        float x = 740;
        text("Turn: " + NAMES[board.currplayer], x, 640, 24, COLOURS[board.currplayer]);
        text("Dice: " + board.dice, x, 600, 24, WHITE);
        String[] names = {"", greenName, blueName, yellowName};
        // Index 0 is never read, as the loop below starts at green.
        boolean[] connected = {true, MainActivity.greenSockActive, MainActivity.blueSockActive, MainActivity.yellowSockActive};
        for (int c = 1; c < 4; c++) {
            // A hosted game lists only remote people, with "waiting" until their socket is up; a
            // joined game lists every playing colour.
            if (gamemode == 2 && playing(c) && !ai(c))
                text(NAMES[c] + ": " + (connected[c] ? names[c] : "waiting"), x, 560 - c * 40, 20, COLOURS[c]);
            if (gamemode == 3 && playing(c)) text(NAMES[c] + ": " + names[c], x, 560 - c * 40, 20, COLOURS[c]);
        }
        if (gamemode == 3) {
            text("You play " + NAMES[MainActivity.iPlayer], x, 360, 24, COLOURS[MainActivity.iPlayer]);
            if (!MainActivity.clientSockActive) text("connecting...", x, 320, 24, GREY);
        }
        int winner = winner();
        if (winner >= 0) text(NAMES[winner] + " wins!", x, 240, 36, COLOURS[winner]);
    }

    // The dice at dcPos, turning as it rolls, with its value on the face turned up once it stops.
    private void drawDice() {
        // The dice turns by its speed in degrees per frame, so it slows as roll damps its velocity
        // and stands still once the velocity is zeroed.
        float speed = (float) Math.sqrt(board.dcVec.x * board.dcVec.x + board.dcVec.y * board.dcVec.y);
        diceAngle = speed > 0 ? diceAngle + speed : 0;
        Matrix.setIdentityM(model, 0);
        // With scale 24 every corner lies within 24 * sqrt(3), about 42 units, of the centre, so
        // at z = 50 the cube stays inside the -100 to 100 depth range.
        Matrix.translateM(model, 0, board.dcPos.x, board.dcPos.y, 50);
        Matrix.rotateM(model, 0, diceAngle, 1, 1, 0);
        Matrix.scaleM(model, 0, 24, 24, 24);
        Matrix.multiplyMM(diceMatrix, 0, projection, 0, model, 0);
        // Depth testing is on only for the cube so its faces hide each other; everything else is
        // flat at z = 0 and layered by draw order.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        for (int face = 0; face < 6; face++) {
            // Each face gets its own grey, from 1.0 down to 0.5, so edges show without lighting; a
            // face is 18 floats, two triangles of three x, y, z points.
            float shade = 1 - face * 0.1f;
            draw(cube, face * 18, 18, null, diceMatrix, new float[] {shade, shade, shade});
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The value appears only once the dice has stopped, a 16 unit glyph shifted 8 left and
        // down toward the dice's centre.
        if (speed == 0) text(String.valueOf(board.dice), board.dcPos.x - 8, board.dcPos.y - 8, 16, BLACK);
    }

    // A board square at grid x, y, drawn inset by the given units.
    private void square(int x, int y, float inset, float[] colour) {
        // Grid cells are 64 units: inset 16 at grid (4, 7) gives a 32 unit square starting at 272,
        // 464.
        rect(x * 64 + inset, y * 64 + inset, 64 - 2 * inset, 64 - 2 * inset, colour);
    }

    private void rect(float x, float y, float w, float h, float[] colour) {
        // Two triangles, six x, y, z vertices at z 0, drawn straight through the projection.
        float[] verts = {x, y, 0, x + w, y, 0, x + w, y + h, 0, x + w, y + h, 0, x, y + h, 0, x, y, 0};
        draw(verts, 0, verts.length, null, projection, colour);
    }

    // Text through textData: one quad per letter, size units wide and high.
    private void text(String s, float x, float y, float size, float[] colour) {
        // Each letter takes six vertices: 18 position floats and 12 texture floats; the z entries
        // stay 0 from the new array.
        float[] verts = new float[s.length() * 18];
        float[] tex = new float[s.length() * 12];
        for (int k = 0; k < s.length(); k++) {
            // Characters outside the texture's 32 to 287 range are drawn as '?'.
            int letter = s.charAt(k) < 32 || s.charAt(k) > 287 ? '?' : s.charAt(k);
            for (int v = 0; v < 18; v += 3) {
                // Letter k starts k * size units right of x, so text is monospaced with no extra
                // spacing; textData's quad is scaled by size / 16.
                verts[k * 18 + v] = x + k * size + letters.verts[v] * size / 16;
                verts[k * 18 + v + 1] = y + letters.verts[v + 1] * size / 16;
            }
            // The 12 texture coordinates of that character's grid cell.
            System.arraycopy(letters.getCoordDataArray(letter), 0, tex, k * 12, 12);
        }
        draw(verts, 0, verts.length, tex, projection, colour);
    }

    // Draws triangles of x, y, z in one colour, multiplied by the glyph texture when tex is given.
    private void draw(float[] verts, int from, int count, float[] tex, float[] matrix, float[] colour) {
        // All uniforms and attribute pointers are set again on each call, since rects, text and
        // the dice share one program and one pair of buffers.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        GLES20.glUniform4f(colorHandle, colour[0], colour[1], colour[2], 1f);
        GLES20.glUniform1f(useTextureHandle, tex == null ? 0 : 1);
        vertexBuffer.clear();
        // Only count floats from offset from are copied, which lets drawDice draw one cube face;
        // position 0 makes the GL pointer start at the copied data.
        vertexBuffer.put(verts, from, count).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        if (tex != null) {
            texBuffer.clear();
            texBuffer.put(tex).position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
        } else {
            // With no texture the coordinate array is disabled so the pointer left by an earlier
            // text call is not read.
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
        // count / 3 vertices, as each vertex is three floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count / 3);
    }

    /**
     * The colour lookups map 0 to red, 1 green, 2 blue and any other value to yellow; at holds
     * each piece's place: -1 to -4 a yard slot, 0 to 39 a track square, or 0 to 3 a home square
     * when its half entry is 2.
     */
    static int[] at(int c) {
        return c == 0 ? board.redAt : c == 1 ? board.greenAt : c == 2 ? board.blueAt : board.yellowAt;
    }

    /**
     * half is 2 for a piece on its home squares; move sets it back to 0 on a capture, and the code
     * here treats any value other than 2 alike.
     */
    static int[] half(int c) {
        return c == 0 ? board.redHalf : c == 1 ? board.greenHalf : c == 2 ? board.blueHalf : board.yellowHalf;
    }

    static int[] start(int c) {
        return c == 0 ? board.redStartCoords : c == 1 ? board.greenStartCoords : c == 2 ? board.blueStartCoords : board.yellowStartCoords;
    }

    static int[] end(int c) {
        return c == 0 ? board.redEndCoords : c == 1 ? board.greenEndCoords : c == 2 ? board.blueEndCoords : board.yellowEndCoords;
    }

    static boolean playing(int c) {
        return c == 0 ? board.redPlaying : c == 1 ? board.greenPlaying : c == 2 ? board.bluePlaying : board.yellowPlaying;
    }

    static boolean ai(int c) {
        return c == 0 ? board.redAi : c == 1 ? board.greenAi : c == 2 ? board.blueAi : board.yellowAi;
    }

    // The first colour with all four pieces home, or -1.
    static int winner() {
        for (int c = 0; c < 4; c++) {
            int home = 0;
            // A piece counts as home when its half is 2, whichever home square it stands on.
            for (int i = 0; i < 4; i++) if (half(c)[i] == 2) home++;
            if (home == 4) return c;
        }
        return -1;
    }

    // One frame of a running game: the computer and remote players, the dice and the turn.
    static void play() {
        // Runs the game only for a game on this phone or a hosted game showing its board; a joined
        // game is not advanced here.
        if (gamemode != 1 && !(gamemode == 2 && menu == 0)) return;
        // After a win nothing more happens, computer moves included.
        if (winner() >= 0) return;
        MainActivity.aiMove();
        if (gamemode == 2) {
            MainActivity.multiplay();
            MainActivity.ticket++;
        }
        int c = board.currplayer;
        // States: 0 waits for a throw, 1 rolls, 2 and 3 wait for a piece pick after a six or any
        // other value.
        if (board.state == 0) {
            // A colour not taking part is passed over at once.
            if (!playing(c)) {
                nextPlayer();
                return;
            }
            // A nonzero dice velocity means the dice was thrown; rolling starts in this same
            // frame, since the state 1 check below is not an else.
            if (board.dcVec.x != 0 || board.dcVec.y != 0) {
                board.state = 1;
                getDice = 0;
            }
        }
        if (board.state == 1) {
            // Keeps rolling each frame until roll reports the dice stopped.
            if (!roll()) return;
            boolean any = false;
            // Every piece is tested without moving it; with no legal move the turn passes, e.g.
            // all four in the yard and a 5.
            for (int i = 0; i < 4; i++) if (move(c, i, board.dice, false)) any = true;
            if (any) board.state = board.dice == 6 ? 2 : 3;
            else nextPlayer();
        } else if ((board.state == 2 || board.state == 3) && puppetGot) {
            puppetGot = false;
            // An illegal pick leaves the state as it is, so the player can pick again.
            if (!move(c, selected, board.dice, true)) return;
            // After a winning move no further throw is asked for; a six gives the same colour
            // another throw.
            if (winner() >= 0) getDice = 0;
            else if (board.dice == 6) {
                board.state = 0;
                getDice = 1;
            } else nextPlayer();
        }
    }

    // Moves the dice one frame; true when it has stopped and shows its new value.
    static boolean roll() {
        // p and v are the board's own vectors, so the changes here carry over between frames.
        vec2 p = board.dcPos, v = board.dcVec;
        p.x += v.x;
        p.y += v.y;
        // Bounces off the walls at 0 and 704 by reflecting the overshoot: x 710 becomes 1408 - 710
        // = 698 and the velocity flips.
        if (p.x < 0 || p.x > 704) {
            p.x = p.x < 0 ? -p.x : 1408 - p.x;
            v.x = -v.x;
        }
        if (p.y < 0 || p.y > 704) {
            p.y = p.y < 0 ? -p.y : 1408 - p.y;
            v.y = -v.y;
        }
        // Speed drops by 10% per frame; from speed 20 it takes 29 frames to reach 1 or less, as 20
        // * 0.9^29 is about 0.94.
        v.x *= 0.9f;
        v.y *= 0.9f;
        // Still moving while speed is above 1; at 1 or below the velocity is zeroed and a value
        // drawn.
        if (v.x * v.x + v.y * v.y > 1) return false;
        v.x = 0;
        v.y = 0;
        // Uniform value from 1 to 6.
        board.dice = 1 + (int) (Math.random() * 6);
        return true;
    }

    // Whether piece i of colour c can move d squares; with apply it also moves it.
    static boolean move(int c, int i, int d, boolean apply) {
        int[] at = at(c), half = half(c);
        // A piece on its home squares never moves again.
        if (half[i] == 2) return false;
        int to;
        if (at[i] < 0) {
            // Leaving the yard needs a six and lands on the colour's entry square 10 * c, e.g. 20
            // for blue.
            if (d != 6) return false;
            to = 10 * c;
        } else {
            // steps from the colour's entry square; 40 and on are its home squares
            to = (at[i] - 10 * c + 40) % 40 + d;
            // E.g. green (c = 1) on track 15 with d = 4: (15 - 10 + 40) % 40 + 4 = 9, so it goes
            // to track (9 + 10) % 40 = 19; from track 8 it is 38 steps along and a 4 takes it to
            // home square 2.
            if (to >= 40) {
                // Overshooting the last home square (steps 40 to 43) is illegal, and so is landing
                // on a home square held by one's own piece.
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
        // Own pieces block a track square; pieces on home squares are skipped since their at
        // counts home squares, not track squares.
        for (int j = 0; j < 4; j++) if (half[j] != 2 && at[j] == to) return false;
        if (!apply) return true;
        // Pieces of every other colour on the target square, home squares aside, go back to a free
        // yard slot.
        for (int o = 0; o < 4; o++) {
            if (o == c) continue;
            int[] oat = at(o), ohalf = half(o);
            for (int j = 0; j < 4; j++)
                if (ohalf[j] != 2 && oat[j] == to) {
                    // The captured piece's at still holds to during the search, so it never blocks
                    // a yard slot.
                    oat[j] = freeYard(oat);
                    ohalf[j] = 0;
                }
        }
        at[i] = to;
        return true;
    }

    /**
     * Returns the first of -1, -2, -3, -4 that no entry of at uses, or -1 when all four are used.
     */
    static int freeYard(int[] at) {
        for (int v = -1; v >= -4; v--) {
            boolean taken = false;
            for (int j = 0; j < 4; j++) if (at[j] == v) taken = true;
            if (!taken) return v;
        }
        return -1;
    }

    static void nextPlayer() {
        // Tries the next three colours in order and finally the current one, so a lone player
        // keeps the turn; if none is playing the current colour stays.
        for (int k = 1; k <= 4; k++) {
            int c = (board.currplayer + k) % 4;
            if (playing(c)) {
                board.currplayer = c;
                break;
            }
        }
        // Every change of turn starts by waiting for a throw.
        board.state = 0;
        getDice = 1;
    }
}
