/*
 * Starts the phone on its own thread, since start waits for the menu, to watch the splash. The
 * test checks state 20 with its image and the progress reaching 3 there. It then checks the menu
 * with every fruit mesh, arrow, texture and image loaded and the canvas shown.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashLoadsEveryResourceThenShowsTheMenu() {
		new Thread(Phone::start).start();
		Phone.waitFor("the splash", () -> Main.instance != null && Main.instance.gameScreen != null);
		FruitCanvas game = Main.instance.gameScreen;
		assertEquals(20, game.state);
		assertNotNull(game.loadImage);
		Phone.waitFor("loading dots", () -> game.loadProgress >= 3);
		assertEquals(20, game.state);
		Phone.waitFor("the main menu", () -> game.state == 21);
		for (int i = 0; i < game.fruitNames.length; i++)
			assertNotNull(game.fruitMeshes[i]);
		assertNotNull(game.arrowMeshes[0]);
		assertNotNull(game.arrowMeshes[1]);
		assertNotNull(game.fenTexture);
		assertNotNull(game.backImage);
		assertNotNull(game.arrowDownImage);
		assertNotNull(game.menu);
		assertEquals(100, game.cellSize);
		assertTrue(game.isShown());
	}
}
