package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest
{
	@Test
	public void choiceOnFirstRunAndInSettingsIsKeptAcrossRestart() throws Exception
	{
		// A fresh phone asks for the language first.
		Phone.start();
		Phone.waitState(3);
		// DOWN picks the second language, French.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitState(1);
		assertTrue(Phone.shows("Activer le son ?"));
		assertEquals("Ours", Phone.text(50));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(4);
		// Key 53 (the '5' digit key) leaves this screen for the main menu, as in Phone.toMainMenu.
		Phone.keys(53);
		Phone.waitState(2);
		// Settings, then Language: the list opens on the language in use
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitState(8);
		assertTrue(Phone.shows("Langue"));
		Phone.keys(Phone.FIRE);
		Phone.waitState(3);
		// Cursor 1 is French, the language in use.
		assertEquals(1, GameScreen.stage.activeMenu.cursor);
		Phone.keys(Phone.UP, Phone.FIRE);
		Phone.waitState(8);
		assertTrue(Phone.shows("Language"));
		assertEquals("Bear", Phone.text(50));
		// Exit, and start again on the same phone: the language list is not asked again
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(2);
		// From Settings (item 2), three UPs wrap round to Exit (item 5).
		Phone.keys(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.waitState(10);
		Phone.keys(Phone.FIRE);
		// The record store is kept, so the chosen language and sound setting survive the restart.
		Phone.restart();
		Phone.waitState(1);
		assertEquals(5, GameScreen.prevState);
		assertTrue(Phone.shows("Turn the sound on?"));
		assertEquals("Bear", Phone.text(50));
	}
}
