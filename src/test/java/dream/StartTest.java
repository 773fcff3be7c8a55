/*
 * Boots the app through the Phone helper, then follows the shared static GameScreen.state through
 * the start-up screens to the main menu, sending keys only after each awaited state or text is
 * reached.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startRunsSplashLoadingLanguagesSoundQuestionTitleToMainMenu() throws Exception
	{
		Phone.start();
		StringBuffer seen = new StringBuffer();
		int last = -1;
		// Polling every 10 ms records each new state once, in order, until state 3 appears; only
		// states 0 and 5 may come before it.
		while (GameScreen.state != 3)
		{
			if (GameScreen.state != last)
				seen.append(last = GameScreen.state).append(' ');
			Thread.sleep(10);
		}
		assertEquals("0 5 ", seen.toString());
		Phone.waitState(3);
		assertTrue(Phone.shows("English") && Phone.shows("Français"));
		Phone.keys(Phone.FIRE);
		Phone.waitState(1);
		assertTrue(Phone.shows("Turn the sound on?"));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(4);
		Phone.waitShows("Press 5");
		// FIRE and key 52 (MIDP '4') must leave the title in state 4, and only key 53 ('5') moves
		// on to state 2.
		Phone.keys(Phone.FIRE, 52);
		assertEquals(4, GameScreen.state);
		Phone.keys(53);
		Phone.waitState(2);
		assertTrue(Phone.shows("Dream symbols") && Phone.shows("Exit"));
	}
}
