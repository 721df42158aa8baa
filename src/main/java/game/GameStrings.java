/*
 * Constant string tables for the menu, instructions and about screens. If one is passed to
 * ScrollMenu.setItems, its first entry becomes the menu caption and the rest become the items.
 */
package game;

interface GameStrings {
	String MENU_ITEMS[] = { "Space Invaders", "New game", "Settings",
			"Instructions", "About", "Exit" };

	String INSTRUCTIONS_TEXT[] = { "Instructions",
			"The object of the game is to score as many points as possible by "
					+ "swapping adjacent FRUITs to create sets, either horizontal or vertical, of 3 or more identical adjacents.",
			" ", "controls", "<4> or Left: Move left",
			"<6> or Right: Move right", "<2> or Up: Move up",
			"<8> or Down: Move down", "5/JOYSTICK: swapping" };

	String ABOUT_TEXT[] = { "About", "3D Fruit Park", "V1.0.0", "BRIGHTLEAF",
			"2006", "ALL RIGHTS", "RESERVED." };
}
