/*
 * Checks the text screens reached from the main menu: more games (state 12), help (state 9) and
 * about (state 11). The help and about texts are also checked to scroll only within their rows.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoScreensTest extends FromMainMenu
{
	@Test
	public void moreGamesShowsTheAddressFromTheJad() throws Exception
	{
		Phone.openMainMenuItem(1);
		Phone.waitState(12);
		// Phone.start passes dream.jad as the JAD properties, and the address in this text comes
		// from there.
		assertTrue(Phone.shows("More games are waiting for you at wap.example.com/games on your phone's browser."));
	}

	@Test
	public void helpScrollsWithinItsText() throws Exception
	{
		Phone.openMainMenuItem(3);
		Phone.waitState(9);
		TextGrid help = GameScreen.gameMenu.messageText;
		assertEquals(Phone.text(21), help.text);
		assertTrue(help.totalCount > help.visibleCount);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.UP);
		assertEquals(1, help.scrollOffset);
		for (int i = 0; i < help.totalCount; i++)
			GameScreen.canvas.keyPressed(56);
		assertEquals(help.totalCount - help.visibleCount, help.scrollOffset);
	}

	@Test
	public void aboutShowsTheVersionAndScrolls() throws Exception
	{
		Phone.openMainMenuItem(4);
		Phone.waitState(11);
		TextGrid about = GameScreen.gameMenu.infoText;
		assertEquals("Version 1.1.2", about.rows[1]);
		Phone.keys(Phone.DOWN);
		assertEquals(1, about.scrollOffset);
		// Key 50 scrolls up like UP. The second press finds the offset already at 0, so it does
		// nothing.
		Phone.keys(50, 50);
		assertEquals(0, about.scrollOffset);
	}
}
