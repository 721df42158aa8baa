/*
 * Plays the board rules out on fixed layouts. Each test lays rows into a paused game with lay,
 * resumes it with OK so the game checks that board, and waits on a phase or state. It then
 * compares marked cells, column heights, score, level or the board string. One phone, started once
 * for the class, serves every test, so newPausedGame first leaves any running game and zeroes the
 * counters the tests assert on.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game's jobs rest on, each played out on a known board. */
public class BoardTest {
	static final String E = "........";
	/** No line and no swap that would make one. */
	static final String[] NO_MOVE = { E, E, E, E, "45601234", "56012345", "60123456", "01234560" };
	/**
	 * Every cell is filled and each row is the row above shifted one place, so no three alike
	 * touch in a row or column; the tests expect it to end in a lost game.
	 */
	static final String[] FULL = { "01234560", "12345601", "23456012", "34560123", "45601234", "56012345",
			"60123456", "01234560" };

	@BeforeClass
	public static void startPhone() {
		start();
	}

	/** A new game, paused, with the chain multiplier, the score and the boards without a move at 0. */
	@Before
	public void newPausedGame() {
		// State 22 is the game screen; BACK returns to the menu, where newGame starts from.
		if (game.state == 22)
			press(BACK);
		newGame();
		// This OK pauses the fresh game, as lay needs a paused game.
		press(OK);
		game.multiplier = 0;
		game.score = 0;
		game.movesCounter = 0;
	}

	static Set<String> cells(String... cells) {
		return new HashSet<>(Arrays.asList(cells));
	}

	/**
	 * Returns cells whose flag slot 1 is set, the slot the clear tests read as marked, as
	 * "row,col" strings to compare with cells().
	 */
	static Set<String> marked() {
		Set<String> marked = new HashSet<>();
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++)
				if (game.cellFlags[row][col][1] == 1)
					marked.add(row + "," + col);
		return marked;
	}

	static int[] heights() {
		int[] heights = new int[8];
		for (int col = 0; col < 8; col++)
			for (int row = 0; row < 8; row++)
				heights[col] += game.cellFlags[row][col][0];
		return heights;
	}

	@Test
	public void linesOfThreeOrMoreAreMarkedAndPairsAreNot() {
		// Column 7 holds 0 in rows 4 to 6, and row 7 starts with four 1s, so those seven cells are
		// marked while the pair of 2s in row 4 is not.
		lay(E, E, E, E, "22601230", "56012340", "60123450", "11114562");
		press(OK);
		waitFor("the clear", () -> game.gamePhase == 3);
		assertEquals(cells("4,7", "5,7", "6,7", "7,0", "7,1", "7,2", "7,3"), marked());
	}

	@Test
	public void chainScoresMoreForEachClear() {
		lay(E, E, E, E, "45601234", "56012345", "31123456", "22214560");
		press(OK);
		waitFor("the chain", () -> game.multiplier == 2);
		waitFor("input", () -> game.gamePhase == 8);
		// The bottom three 2s clear at 10 each; the chain's second clear of three scores 20 each
		// with the multiplier at 2, for 90.
		assertEquals(3 * 10 + 3 * 20, game.score);
		assertEquals(E + "\n" + E + "\n" + E + "\n" + E + "\n04......\n41232345\n55613456\n36024560\n", board());
	}

	@Test
	public void theOnlyPossibleSwapIsTheHint() {
		lay(E, E, E, E, "46601234", "56012345", "60123456", "01234560");
		okUntilInput();
		// Swapping (6,0) and (6,1) puts a 6 under the 6s of column 1 in rows 4 and 5, the one swap
		// that makes a line.
		assertEquals(cells("6,0", "6,1"), cells(game.hintRow1 + "," + game.hintCol1, game.hintRow2 + "," + game.hintCol2));
		press(OK);
		lay(E, E, E, E, "45501234", "56012345", "60123456", "01234560");
		okUntilInput();
		// Here swapping (4,0) and (5,0) gives row 4 three 5s.
		assertEquals(cells("4,0", "5,0"), cells(game.hintRow1 + "," + game.hintCol1, game.hintRow2 + "," + game.hintCol2));
	}

	@Test
	public void closingGapsShiftsFruitTowardsColumnZero() {
		lay(E, E, E, E, E, "...4.5..", ".2.25612", ".0.12345");
		// lay leaves phase 2, the line check; phase 6 makes the resumed game start at the gap step
		// instead. Row 5's fruit at columns 3 and 5 end at 0 and 1, and rows 6 and 7 lose their
		// gaps at columns 0 and 2.
		game.gamePhase = 6;
		okUntilInput();
		assertEquals(E + "\n" + E + "\n" + E + "\n" + E + "\n" + E + "\n45......\n225612..\n012345..\n", board());
	}

	@Test
	public void noMoveLeftDropsAFruitIntoEveryColumn() {
		lay(NO_MOVE);
		press(OK);
		waitFor("new fruit", () -> game.gamePhase == 10);
		assertEquals("[5, 5, 5, 5, 5, 5, 5, 5]", Arrays.toString(heights()));
		assertEquals(1, game.movesCounter);
		assertEquals(1, game.level);
	}

	@Test
	public void fifthTimeWithNoMoveRaisesTheLevel() {
		lay(NO_MOVE);
		// With four drops already counted, this fifth one raises the level, adds 50, sets timerMax
		// to 590 and resets the counter.
		game.movesCounter = 4;
		press(OK);
		waitFor("new fruit", () -> game.gamePhase == 10);
		assertEquals(2, game.level);
		assertEquals(50, game.score);
		assertEquals(590, game.timerMax);
		assertEquals(0, game.movesCounter);
	}

	@Test
	public void fullBoardLosesAndKeepsTheHighScore() {
		lay(FULL);
		game.score = game.highScore + 100;
		press(OK);
		waitFor("the lost game", () -> game.gamePhase == 12);
		waitFor("the menu", () -> game.state == 21);
		assertEquals(game.score, game.highScore);
	}

	@Test
	public void passingLevel99Wins() {
		lay(NO_MOVE);
		game.level = 99;
		game.movesCounter = 4;
		game.score = game.highScore + 100;
		press(OK);
		waitFor("the won game", () -> game.gamePhase == 13);
		waitFor("the menu", () -> game.state == 21);
		assertEquals(game.score, game.highScore);
	}

	@Test
	public void idleTimerDropsNewFruit() {
		lay(GameTest.BOARD);
		okUntilInput();
		int[] before = heights();
		press(OK);
		// The timer is set between the two OK presses, while paused, to one below timerMax.
		game.timer = (short) (game.timerMax - 1);
		press(OK);
		waitFor("new fruit", () -> game.gamePhase == 10);
		for (int col = 0; col < 8; col++)
			assertEquals(before[col] + 1, heights()[col]);
	}

	@Test
	public void cascadeTimerClearsTheBottomRowOnlyAfterAKey() {
		lay(GameTest.BOARD);
		okUntilInput();
		press(OK);
		game.moveMade = false;
		game.cascadeTimer = (short) (50 + game.timerMax);
		game.timer = 0;
		press(OK);
		waitFor("a few frames", () -> game.timer > 5);
		// The expired cascade timer does nothing by itself: the game stays at input until a key,
		// and then the whole bottom row is marked.
		assertEquals(8, game.gamePhase);
		press(DOWN);
		waitFor("the clear", () -> game.gamePhase == 3);
		assertEquals(cells("7,0", "7,1", "7,2", "7,3", "7,4", "7,5", "7,6", "7,7"), marked());
	}
}
