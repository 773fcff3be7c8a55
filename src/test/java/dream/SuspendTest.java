/*
 * Drives the app to the main menu with sound on, then fakes a pause and hidden screen. It checks
 * that music stops and keyWaiting is set, that other keys are ignored meanwhile, and that key 53
 * resumes both music and menu input.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SuspendTest
{
	@Test
	public void suspendStopsTheMusicAndOnlyKey5Resumes() throws Exception
	{
		Phone.start();
		Phone.waitState(3);
		Phone.keys(Phone.FIRE);
		Phone.waitState(1);
		// FIRE answers the sound question here instead of the right soft key used in StartTest,
		// and the menu is then expected to play music.
		Phone.keys(Phone.FIRE);
		Phone.waitState(4);
		Phone.keys(53);
		Phone.waitState(2);
		assertTrue(Phone.musicPlaying());
		// An incoming call: the MIDlet is paused and its screen hidden, then both come back
		GameScreen.midlet.pauseApp();
		GameScreen.canvas.hideNotify();
		assertTrue(GameScreen.keyWaiting);
		assertFalse(Phone.musicPlaying());
		GameScreen.midlet.startApp();
		GameScreen.canvas.showNotify();
		// While keyWaiting is set, none of these keys may change the state or the menu cursor.
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.RIGHT_SOFT, 52);
		assertTrue(GameScreen.keyWaiting);
		assertEquals(2, GameScreen.state);
		assertEquals(0, GameScreen.stage.menuIndex);
		Phone.keys(53);
		assertFalse(GameScreen.keyWaiting);
		assertTrue(Phone.musicPlaying());
		// The cursor now moves, so normal key handling has resumed after 53.
		Phone.keys(Phone.DOWN);
		assertEquals(1, GameScreen.stage.menuIndex);
	}
}
