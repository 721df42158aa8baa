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

	/** From the menu, starts a new game and waits for it to take input. */
	static void newGame() {
		game.cursorIndex = 0;
		okUntilInput();
	}

	/** Presses OK (from the menu a new game, in a paused game the resume) and waits for input. */
	static void okUntilInput() {
		press(OK);
		waitFor("input", () -> game.gamePhase == 8);
	}

	/**
	 * With the game paused, lays out a board, one string a row from the top (a digit is a fruit
	 * type, '.' an empty cell), and has the game check it for lines when it resumes.
	 */
	static void lay(String... rows) {
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++) {
				char c = rows[row].charAt(col);
				FruitCell cell = new FruitCell();
				cell.targetX = cell.posX = (short) (game.boardOriginX + col * game.cellSize);
				cell.targetY = cell.posY = (short) (game.boardOriginY + row * game.cellSize);
				cell.fruitType = (byte) (c - '0');
				game.cells[row][col] = c == '.' ? null : cell;
				game.cellFlags[row][col] = new byte[] { (byte) (c == '.' ? 0 : 1), 0, 0 };
			}
		game.gamePhase = 2;
	}

	/** The board as lay takes it. */
	static String board() {
		StringBuilder out = new StringBuilder();
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++)
				out.append(game.cellFlags[row][col][0] == 1 ? (char) ('0' + game.cells[row][col].fruitType) : '.');
			out.append('\n');
		}
		return out.toString();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
