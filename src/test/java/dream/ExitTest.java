/*
 * Checks both ways out of the MIDlet. The main menu's last item asks first, and "no" returns to
 * the main menu. The last item of a symbol's in-game menu asks the same question, and "yes" ends
 * the MIDlet. The class does not extend FromMainMenu, because the case ends with no MIDlet left to
 * go back from.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception
	{
		Phone.toMainMenu();
		Phone.openMainMenuItem(5);
		Phone.waitState(10);
		assertTrue(Phone.shows("Exit the dream\ndictionary?"));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(2);
		// The in-game menu's last item asks the same, and yes ends the MIDlet
		Phone.openMainMenuItem(0);
		Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		Phone.waitState(17);
		// The menu opens on its first item, so UP wraps to the last one.
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		assertEquals("Exit the dream\ndictionary?", GameScreen.gameMenu.dialogText.text);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof DreamMIDlet);
		Phone.keys(Phone.FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof DreamMIDlet);
	}
}
