/*
 * Checks that music plays only in a running game with sound on: there is no player with sound off,
 * a started one after sound is turned on in settings, none while paused, one again on resume, and
 * none once BACK leaves.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
	@Test
	public void musicPlaysInAGameAndOnResumeOnlyWithSoundOn() {
		FruitCanvas game = Phone.start();
		Phone.press(Phone.OK);
		assertNull("sound off", game.musicPlayer);
		Phone.press(Phone.BACK, Phone.RIGHT, Phone.OK, Phone.OK, Phone.BACK);
		assertEquals(1, game.soundOn);

		Phone.press(Phone.OK);
		assertEquals(22, game.state);
		assertEquals(Player.STARTED, game.musicPlayer.getState());
		Phone.press(Phone.OK);
		assertNull("paused", game.musicPlayer);
		Phone.press(Phone.OK);
		assertEquals(Player.STARTED, game.musicPlayer.getState());
		Phone.press(Phone.BACK);
		assertNull(game.musicPlayer);
	}
}
