/*
 * Checks that the menu's exit item, LEFT then OK, and BACK in the menu each end the MIDlet.
 */
package game;

import static game.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	static void waitForDestroyed(Main midlet) {
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null
				&& MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void exitItemAndBackInTheMenuEndTheMIDlet() {
		start();
		press(LEFT, OK);
		waitForDestroyed(midlet);
		start();
		press(BACK);
		waitForDestroyed(midlet);
	}
}
