/*
 * Runs whole games through taps and frames on the launched activity and checks the board after
 * each step. setUp gives the test and the renderer one shared new board and resets the renderer's
 * static flags, because those statics outlive each test. startGame goes from the main menu to a
 * running game. thrown fakes a finished dice roll by writing the player, value and state straight
 * into the board. pick hands a piece to the renderer and runs one frame. The tests place pieces
 * directly and then assert positions, states and whose turn it is.
 */
package com.privezo.ludobluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GameTest {
    boardType board;

    @Before
    public void setUp() {
        Host.launch();
        // Assigning one new board to both the field and the renderer's static lets a test set up
        // and read the very board the renderer moves.
        board = OpenGLRenderer.board = new boardType();
        OpenGLRenderer.gamemode = 0;
        OpenGLRenderer.menu = 0;
        // 1 is the value the tests expect once a turn has passed. thrown sets it to 0 while a
        // thrown value waits for a pick.
        OpenGLRenderer.getDice = 1;
        OpenGLRenderer.puppetGot = false;
    }

    // Starts a game on this phone from the main menu with the given taps on the setup screen.
    void startGame(float... setupTaps) {
        Host.tap(352, 600);
        // Taps are read as x, y pairs, so the array length must be even; an odd length ends in an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < setupTaps.length; i += 2) Host.tap(setupTaps[i], setupTaps[i + 1]);
        Host.tap(352, 352);
        assertEquals(1, OpenGLRenderer.gamemode);
    }

    // The dice stopped on a value: the player may pick a piece (state 2 on a six, else 3).
    void thrown(int currplayer, int dice) {
        board.currplayer = currplayer;
        board.dice = dice;
        board.state = dice == 6 ? 2 : 3;
        OpenGLRenderer.getDice = 0;
    }

    void pick(int piece) {
        // Setting puppetGot with a piece index hands the pick to the renderer. The next frame must
        // clear the flag, even when the move is refused, as with a yard piece on a five.
        OpenGLRenderer.selected = piece;
        OpenGLRenderer.puppetGot = true;
        Host.frames(1);
        assertFalse(OpenGLRenderer.puppetGot);
    }

    @Test
    public void aTapThrowsTheDiceAndATapOnAPieceMovesIt() {
        startGame(528, 176, 528, 176, 176, 176, 176, 176); // blue and yellow off
        assertEquals(0, board.currplayer);
        Host.tap(600, 100);
        Host.frames(1);
        assertEquals(0, OpenGLRenderer.getDice);
        // The 200 frames let the roll settle, after which the dice velocity must be zero; the
        // value itself is random and so is only bounded.
        Host.frames(200);
        assertEquals(0, board.dcVec.x, 0);
        assertEquals(0, board.dcVec.y, 0);
        assertTrue(board.dice >= 1 && board.dice <= 6);
        // all pieces in the yard: a six lets one out, anything else passes the turn to green
        if (board.dice == 6) assertEquals(2, board.state);
        else assertEquals(1, board.currplayer);

        // From here fixed throws replace the random one, so the taps on board squares have a known
        // outcome.
        thrown(0, 6);
        Host.tap(32, 544); // red's first yard place, (0, 8)
        Host.frames(1);
        assertEquals(0, board.redAt[0]);
        thrown(0, 3);
        Host.tap(32, 416); // red's entry square, (0, 6)
        Host.frames(1);
        // The yard piece came out to square 0 and the three took it to 3. A non-six then hands the
        // turn to green (1) with state 0 and getDice back at 1.
        assertEquals(3, board.redAt[0]);
        assertEquals(1, board.currplayer);
        assertEquals(0, board.state);
        assertEquals(1, OpenGLRenderer.getDice);
    }

    @Test
    public void fourComputerColoursPlayOnToAWinner() {
        startGame(176, 528, 528, 528, 528, 176, 176, 176);
        int frames = 0;
        // winner() below 0 means no one has won yet. The loop checks every 100 frames and gives up
        // after 400000.
        while (OpenGLRenderer.winner() < 0 && frames < 400000) {
            Host.frames(100);
            frames += 100;
        }
        int winner = OpenGLRenderer.winner();
        assertTrue(winner >= 0);
        // Half value 2 is what a piece reaching home gets, so all four of the winner's pieces must
        // be home.
        for (int i = 0; i < 4; i++) assertEquals(2, OpenGLRenderer.half(winner)[i]);
        Host.frames(100);
        assertEquals(0, OpenGLRenderer.getDice);
        assertEquals(0, board.dcVec.x, 0);
    }

    @Test
    public void aPieceLeavesTheYardOnlyOnASixAndNotOntoItsOwnPiece() {
        startGame();
        thrown(0, 5);
        pick(0);
        assertEquals(-1, board.redAt[0]);
        assertEquals(3, board.state);

        board.redAt[1] = 0;
        thrown(0, 6);
        pick(0);
        assertEquals(-1, board.redAt[0]);
        assertEquals(2, board.state);
        pick(1);
        assertEquals(6, board.redAt[1]);
        thrown(0, 6);
        pick(0);
        assertEquals(0, board.redAt[0]);
    }

    @Test
    public void landingOnAnotherColourSendsItBackToAFreeYardPlace() {
        startGame();
        board.greenAt[1] = 5;
        board.greenAt[0] = 20;
        board.greenAt[2] = 38;
        board.redAt[0] = 3;
        thrown(0, 2);
        pick(0);
        // Red lands on 5, where green piece 1 stood. That piece goes back to yard place -1 while
        // piece 3 keeps -4.
        assertEquals(5, board.redAt[0]);
        assertArrayEquals(new int[] {20, -1, 38, -4}, board.greenAt);
        thrown(1, 4); // green wraps from 39 to 0
        pick(2);
        // 38 + 4 = 42, which wraps past 39 to 2.
        assertEquals(2, board.greenAt[2]);
    }

    @Test
    public void aPieceEntersItsHomeByExactCountOnly() {
        startGame();
        board.redAt[0] = 37;
        board.redAt[1] = 38;
        board.redAt[2] = 36;
        board.redHalf[3] = 2;
        board.redAt[3] = 1;
        thrown(0, 6);
        pick(1); // past the fourth home square
        assertEquals(38, board.redAt[1]);
        thrown(0, 5);
        pick(2); // onto the taken home square 1
        assertEquals(36, board.redAt[2]);
        pick(0);
        assertEquals(2, board.redAt[0]);
        assertEquals(2, board.redHalf[0]);
        assertEquals(1, board.currplayer);
    }

    @Test
    public void theTurnSkipsColoursThatDontPlayAndASixThrowsAgain() {
        startGame(528, 528, 528, 528); // green off
        board.redAt[0] = 4;
        thrown(0, 6);
        pick(0);
        // A six keeps the turn with red and opens a new throw. After a one, green is off, so the
        // turn goes straight to blue (2).
        assertEquals(0, board.currplayer);
        assertEquals(0, board.state);
        assertEquals(1, OpenGLRenderer.getDice);
        thrown(0, 1);
        pick(0);
        assertEquals(2, board.currplayer);
        board.currplayer = 3;
        thrown(3, 1);
        board.yellowAt[0] = 30;
        // With red off as well, yellow's move wraps past red and past green back to blue.
        board.redPlaying = false;
        pick(0);
        assertEquals(2, board.currplayer);
    }
}
