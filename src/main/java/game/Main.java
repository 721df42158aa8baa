/*
 * MIDlet entry point. Field initialisation creates the FruitCanvas before the constructor body
 * runs, so it can store the static instance and show the canvas at once. pauseApp pauses play
 * outside phases 12 and 13, and quit tears down through the stored instance.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	public Main() {
		instance = this;
		Display d = Display.getDisplay(this);
		d.setCurrent(gameScreen);
	}

	public void startApp() {
	}

	public void pauseApp() {
		if (gameScreen == null)
			return;
		if (gameScreen.state == FruitCanvas.STATE_PLAY && gameScreen.gamePhase != 12
				&& gameScreen.gamePhase != 13) {
			gameScreen.paused = true;
			gameScreen.stopMusic();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	FruitCanvas gameScreen = new FruitCanvas();

	static Main instance = null;

}
