/*
 * Drives the game screen by key presses on one shared phone. newGameOnBoard starts a game, pauses
 * it to lay BOARD, zeroes the score and resumes with the cursor on the top-left fruit. Each test
 * then moves, picks, pauses or leaves, and checks the cursor, phase, score, board or high score.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {
	/**
	 * Only rows 4 to 7 hold fruit, so row 4 is the top filled row.
	 */
	static final String[] BOARD = { "........", "........", "........", "........", "45454545", "54545454",
			"23032323", "00123123" };

	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Before
	public void backToMenu() {
		if (game.state == 22)
			press(BACK);
		assertEquals(21, game.state);
	}

	/** A new game with BOARD laid out, waiting for input with the cursor on the top left fruit. */
	static void newGameOnBoard() {
		newGame();
		press(OK);
		lay(BOARD);
		game.score = 0;
		okUntilInput();
		assertEquals(4, game.selectedRow);
		assertEquals(0, game.selectedCol);
	}

	static void cursorAt(int row, int col) {
		assertEquals(row, game.selectedRow);
		assertEquals(col, game.selectedCol);
	}

	@Test
	public void newGameFillsTheBottomRows() {
		press(OK);
		assertEquals(22, game.state);
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 5; row++)
				assertEquals(0, game.cellFlags[row][col][0]);
			for (int row = 5; row < 8; row++)
				assertEquals(1, game.cellFlags[row][col][0]);
		}
		waitFor("input", () -> game.gamePhase == 8);
	}

	@Test
	public void cursorWrapsToTheFarEnd() {
		newGameOnBoard();
		press(UP);
		cursorAt(7, 0);
		press(LEFT);
		cursorAt(7, 7);
		press(RIGHT);
		cursorAt(7, 0);
		// On BOARD, UP from row 4 reaches row 7 and DOWN from row 7 returns to row 4, so the
		// cursor stays within the filled rows.
		press(DOWN);
		cursorAt(4, 0);
		press(DOWN, RIGHT);
		cursorAt(5, 1);
	}

	@Test
	public void swapThatMakesALineClearsIt() {
		newGameOnBoard();
		// Picks (6,2), a 0, and swaps it with the 1 below, which gives row 7 three 0s worth 30.
		press(DOWN, DOWN, RIGHT, RIGHT, FIRE, DOWN, FIRE);
		assertEquals(9, game.gamePhase);
		waitFor("the clear", () -> game.gamePhase == 3);
		waitFor("input", () -> game.gamePhase == 8);
		assertEquals(30, game.score);
		assertEquals("........\n........\n........\n........\n54545...\n45445454\n54532323\n23123123\n", board());
	}

	@Test
	public void swapThatMakesNoLineSwapsBack() {
		newGameOnBoard();
		// Swapping (7,3) and (7,4) makes no line, so the board returns to BOARD and the cursor
		// stays on the second pick.
		press(DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, FIRE, RIGHT, FIRE);
		assertEquals(9, game.gamePhase);
		waitFor("the check", () -> game.gamePhase == 2);
		waitFor("input", () -> game.gamePhase == 8);
		assertEquals(0, game.score);
		assertEquals(String.join("\n", BOARD) + "\n", board());
		cursorAt(7, 4);
	}

	@Test
	public void secondPickAwayFromTheFirstDropsIt() {
		newGameOnBoard();
		// (6,0) is two rows from (4,0), not a neighbour, so the first pick is dropped; the next
		// FIRE starts a new pick.
		press(FIRE, DOWN, DOWN, FIRE);
		assertFalse(game.swapPending);
		assertEquals(8, game.gamePhase);
		press(FIRE);
		assertTrue(game.swapPending);
	}

	@Test
	public void okPausesAndResumes() {
		newGameOnBoard();
		press(OK);
		assertTrue(game.paused);
		// While paused, DOWN and FIRE neither move the cursor nor pick.
		press(DOWN, FIRE);
		cursorAt(4, 0);
		assertFalse(game.swapPending);
		press(OK);
		assertFalse(game.paused);
		press(DOWN);
		cursorAt(5, 0);
	}

	@Test
	public void phonePausesARunningGameButNotItsEndMessage() {
		newGameOnBoard();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertTrue(game.paused);
		press(OK);
		assertFalse(game.paused);
		press(OK);
		lay(BoardTest.FULL);
		press(OK);
		waitFor("the lost game", () -> game.gamePhase == 12);
		// At the lost game's end the phone's pause leaves the game unpaused, and it still goes
		// back to the menu.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertFalse(game.paused);
		waitFor("the menu", () -> game.state == 21);
	}

	@Test
	public void backLeavesTheGameAndKeepsAHigherScore() {
		newGameOnBoard();
		game.score = game.highScore + 10;
		press(BACK);
		assertEquals(21, game.state);
		assertEquals(game.score, game.highScore);
		int kept = game.highScore;
		// The new game's score is 0, below the kept high score, so BACK leaves the high score
		// unchanged.
		newGameOnBoard();
		press(BACK);
		assertEquals(21, game.state);
		assertEquals(kept, game.highScore);
	}
}
