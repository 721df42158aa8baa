package game;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator, as its headless launcher does, and presses its keys. */
final class Phone {
	static final int OK = -6, BACK = -7, UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;

	static Main midlet;
	static FruitCanvas game;

	/** Starts the MIDlet and waits for its main menu. */
	static FruitCanvas start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.Main" });
		waitFor("the MIDlet", () -> Main.instance != null && Main.instance.gameScreen != null);
		midlet = Main.instance;
		game = midlet.gameScreen;
		waitFor("the main menu", () -> game.state == 21);
		return game;
	}

	/** Presses and releases each key through the display, then waits until the MIDlet has taken them. */
	static void press(int... keys) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
		}
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " state " + game.state + " phase " + game.gamePhase + " paused " + game.paused + " timer " + game.timer);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
