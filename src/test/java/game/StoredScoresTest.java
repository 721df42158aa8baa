/*
 * Checks that a lost game's score of 120 and sound switched on in settings are stored, and that a
 * new FruitCanvas in the same run reads both back. The store starts with both at 0.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoredScoresTest {
	@Test
	public void highScoreAndSoundSurviveARestart() {
		FruitCanvas game = Phone.start();
		assertEquals("empty store", 0, game.highScore);
		assertEquals("empty store", 0, game.soundOn);

		Phone.newGame();
		Phone.press(Phone.OK);
		Phone.lay(BoardTest.FULL);
		game.score = 120;
		Phone.press(Phone.OK);
		Phone.waitFor("the lost game", () -> game.gamePhase == 12);
		Phone.waitFor("the menu", () -> game.state == 21);

		Phone.press(Phone.RIGHT, Phone.OK);
		assertEquals(23, game.state);
		Phone.press(Phone.OK, Phone.BACK);
		assertEquals(21, game.state);

		FruitCanvas restarted = new FruitCanvas();
		assertEquals(120, restarted.highScore);
		assertEquals(1, restarted.soundOn);
	}
}
