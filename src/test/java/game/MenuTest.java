/*
 * Checks the main menu and the text screens it opens. The cursor wraps over five items, four of
 * which open a screen that BACK leaves. Settings toggles sound, and the instruction and about
 * texts fit the screen width and scroll within bounds.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Before
	public void inTheMenu() {
		assertEquals(21, game.state);
	}

	/**
	 * Reads a private ScrollMenu field of the game's current menu by reflection.
	 */
	static Object menuField(String name) throws Exception {
		java.lang.reflect.Field field = ScrollMenu.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game.menu);
	}

	/** Every line of the text screen fits the screen's width. */
	static String[] wrappedLines() throws Exception {
		String[] lines = (String[]) menuField("items");
		for (String line : lines)
			assertTrue(line, Font.getFont(0, 0, 8).stringWidth(line) <= game.screenWidth);
		return lines;
	}

	@Test
	public void leftAndRightWrapAndOkOrFireOpensEachItem() {
		// Uses the key codes of the canvas's LEFT and RIGHT game actions; from item 0, LEFT wraps
		// to item 4.
		int left = game.getKeyCode(Canvas.LEFT), right = game.getKeyCode(Canvas.RIGHT);
		press(left);
		assertEquals(4, game.cursorIndex);
		press(right);
		assertEquals(0, game.cursorIndex);
		int[] screens = { 22, 23, 25, 24 };
		// Item n is reached with n presses of RIGHT, and OK and FIRE take turns at opening items.
		for (int item = 0; item < screens.length; item++) {
			for (int i = 0; i < item; i++)
				press(right);
			press(item % 2 == 0 ? OK : game.getKeyCode(Canvas.FIRE));
			assertEquals(screens[item], game.state);
			press(BACK);
			assertEquals(21, game.state);
		}
	}

	@Test
	public void settingsOkTogglesSound() {
		press(RIGHT, OK);
		assertEquals(23, game.state);
		press(OK);
		assertEquals(1, game.soundOn);
		press(OK);
		assertEquals(0, game.soundOn);
		press(BACK);
		assertEquals(21, game.state);
	}

	@Test
	public void instructionsScrollToTheirLastRowAndBack() throws Exception {
		press(RIGHT, RIGHT, OK);
		assertEquals(25, game.state);
		String[] lines = wrappedLines();
		assertTrue(lines.length > GameStrings.INSTRUCTIONS_TEXT.length - 1);
		int visible = (Integer) menuField("visibleCount");
		assertTrue(lines.length > visible);
		// One more DOWN than there are lines pins the window at its last full page: with 20 lines
		// and 8 visible, topIndex stops at 12, and one UP makes it 11.
		for (int i = 0; i <= lines.length; i++)
			press(DOWN);
		assertEquals(lines.length - visible, menuField("topIndex"));
		press(UP);
		assertEquals(lines.length - visible - 1, menuField("topIndex"));
		for (int i = 0; i <= lines.length; i++)
			press(UP);
		assertEquals(0, menuField("topIndex"));
		press(BACK);
		assertEquals(21, game.state);
	}

	@Test
	public void wrappingCursorStaysWhereItMovedWhenTheWindowScrolls() {
		ScrollMenu text = new ScrollMenu(GameStrings.INSTRUCTIONS_TEXT, game.arrowUpImage, game.arrowDownImage);
		for (int row = 1; row < text.getItemCount(); row++) {
			// Each advance and commit moves the cursor one row, even once the window has to
			// scroll.
			text.advance(1);
			text.commitCursor();
			assertEquals(row, text.getCursor());
		}
	}

	@Test
	public void aboutShowsItsTextUntilBack() throws Exception {
		press(LEFT, LEFT, OK);
		assertEquals(24, game.state);
		// The about text needs no extra wrapping, and DOWN, FIRE and OK leave the screen open.
		assertEquals(GameStrings.ABOUT_TEXT.length - 1, wrappedLines().length);
		press(DOWN, FIRE, OK);
		assertEquals(24, game.state);
		press(BACK);
		assertEquals(21, game.state);
	}
}
