package game;

public class FruitCell {

	/**
	 * Every field starts at zero or false.
	 */
	public FruitCell() {
		posX = 0;
		posY = 0;
		targetX = 0;
		targetY = 0;
		fruitType = 0;
		animStep = 0;
		animPhase = 0;
		falling = false;
		matched = false;
	}

	short posX;
	short posY;

	short targetX;
	short targetY;

	byte fruitType;

	byte animStep;
	byte animPhase;

	boolean falling;
	boolean matched;
}
