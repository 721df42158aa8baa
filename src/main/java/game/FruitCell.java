/*
 * Plain data holder for one board cell; the constructor zeroes every coordinate, type and marker
 * and clears both flags.
 */
package game;

public class FruitCell {

	public FruitCell() {
		posX = 0;
		posY = 0;
		targetX = 0;
		targetY = 0;
		fruitType = 0;
		underCursor = 0;
		picked = 0;
		sameAsLeft = false;
		sameAsAbove = false;
	}

	short posX;
	short posY;

	short targetX;
	short targetY;

	byte fruitType;

	byte underCursor;
	byte picked;

	boolean sameAsLeft;
	boolean sameAsAbove;
}
