/*
 * Uses one phone for both cases, started in BeforeClass and never reset between them. The first
 * case turns the sound on and off from the start question, from Settings and from a symbol's
 * in-game menu, checking GameScreen.paused and the music player's state. The second calls
 * MidiPlayer directly.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest
{
	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		Phone.waitState(3);
	}

	@Test
	public void startQuestionSettingsAndInGameMenuTurnTheMusicOnAndOff() throws Exception
	{
		Phone.keys(Phone.FIRE);
		Phone.waitState(1);
		Phone.keys(Phone.FIRE);
		Phone.waitState(4);
		// Answering yes sets paused and starts the music. Key 53 then moves on to the main menu.
		assertTrue(GameScreen.paused && Phone.musicPlaying());
		Phone.keys(53);
		// Settings, Sound: no
		Phone.openMainMenuItem(2);
		Phone.waitState(8);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitState(1);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(8);
		// The dialog's "no" is item 1, and the list reopens on it.
		assertEquals(1, GameScreen.stage.activeMenu.cursor);
		assertFalse(GameScreen.paused || Phone.musicPlaying());
		// A symbol's in-game menu: Sound, yes; the music plays once the menu closes
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.openMainMenuItem(0);
		Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		Phone.waitState(17);
		// LEFT_SOFT opens the menu, and DOWN moves to its second item, Sound.
		Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertTrue(GameScreen.gameMenu.soundDialogOpen);
		assertEquals("Turn the sound on?", GameScreen.gameMenu.dialogText.text);
		Phone.keys(Phone.FIRE);
		// Answering yes sets paused but does not start playing while the menu is still open.
		assertTrue(GameScreen.paused && !Phone.musicPlaying());
		Phone.keys(Phone.RIGHT_SOFT);
		assertFalse(GameState.menuOpen);
		assertTrue(Phone.musicPlaying());
		// Sound, no: opening the menu stops it, and it stays off
		Phone.keys(Phone.LEFT_SOFT);
		assertFalse(Phone.musicPlaying());
		Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertFalse(GameScreen.paused || Phone.musicPlaying());
	}

	@Test
	public void playerTableIsSetUpOnceAndGrowsOneSlotAtATime() throws Exception
	{
		// The players were already set up when the phone started, so init returns 0 here. Each
		// loadMidi call then takes the next slot: 1, then 2.
		assertEquals(0, MidiPlayer.init(4));
		assertEquals(1, MidiPlayer.loadMidi(5));
		assertEquals(2, MidiPlayer.loadMidi(5));
		assertEquals(1, MidiPlayer.playSound(2, false));
		assertEquals(1, MidiPlayer.stopSound(2));
	}
}
