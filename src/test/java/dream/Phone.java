package dream;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in-process in MicroEmulator, as the phone does, and sends keys as
 * the device sends them.
 */
final class Phone
{
	/**
	 * These are the negative codes that the device sends for the direction, fire and soft keys.
	 * Digit keys send their character codes, such as 53 for '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Starts a new phone. Its record store is kept in files under a new home folder: the memory
	 * store closes a record store at the first close, where MIDP counts nested opens.
	 */
	static void start() throws Exception
	{
		// A new home folder per start means each phone begins with an empty record store.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
		// The MIDlet runs in the test's class loader, so the tests read the same statics that it
		// sets. The 240x320 screen matches the design size in BaseScreen.scale.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", "dream.jad", "--rms", "file", "dream.DreamMIDlet"});
	}

	/**
	 * Starts the MIDlet again on the same phone and record store. A phone starts it in a new VM;
	 * here the classes stay loaded, so the statics that the start reads are set back first.
	 */
	static void restart() throws Exception
	{
		GameScreen.nextState = 0;
		GameData.selectedLanguage = -1;
		GameData.loadedLanguage = -1;
		GameData.initialized = false;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	/** Whether the current screen shows text, in a text widget or as a list item. */
	static boolean shows(String text)
	{
		return shows(GameScreen.gameMenu, text);
	}

	/** Waits until the screen shows text, as a blinking one does once a second. */
	static void waitShows(String text) throws Exception
	{
		// Thirty tries 100 ms apart give about 3 seconds.
		for (int i = 0; !shows(text); i++)
		{
			if (i == 30)
				throw new AssertionError("not shown: " + text);
			Thread.sleep(100);
		}
	}

	private static boolean shows(Sprite sprite, String text)
	{
		if (sprite instanceof TextGrid)
			return text.equals(((TextGrid) sprite).text);
		if (sprite instanceof MenuList)
			return java.util.Arrays.asList(((MenuList) sprite).items).contains(text);
		if (sprite instanceof Panel && ((Panel) sprite).children != null)
		{
			Sprite[] children = ((Panel) sprite).children;
			for (int i = 0; i < children.length; i++)
				if (shows(children[i], text))
					return true;
		}
		return false;
	}

	/** Waits until the screen shows state and takes keys again (no loading under way). */
	static void waitState(int state) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		// The state is set before its screen is built, so it must hold for a few frames.
		for (int held = 0; held < 3; held++)
		{
			if (GameScreen.state != state || GameScreen.nextState != state || GameState.loading || GameData.busy)
				held = -1;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + GameScreen.state + " instead of " + state);
			Thread.sleep(100);
		}
	}

	static void keys(int... codes) throws Exception
	{
		for (int i = 0; i < codes.length; i++)
		{
			GameScreen.canvas.keyPressed(codes[i]);
			// The pause gives the frame loop time to act on each key before the next one.
			Thread.sleep(250);
		}
	}

	/** From a new start: English, sound off, then the title to the main menu. */
	static void toMainMenu() throws Exception
	{
		start();
		waitState(3);
		keys(FIRE);
		waitState(1);
		keys(RIGHT_SOFT);
		waitState(4);
		// Key 53 (the '5' digit key) leaves the screen that follows the sound question.
		keys(53);
		waitState(2);
	}

	/** Goes back with the right soft key until the main menu shows. */
	static void backToMainMenu() throws Exception
	{
		// At most five presses are made, and then waitState fails if the main menu is not showing.
		for (int i = 0; i < 5 && GameScreen.state != 2; i++)
			keys(RIGHT_SOFT);
		waitState(2);
	}

	/** From the main menu, moves to item and opens it. */
	static void openMainMenuItem(int item) throws Exception
	{
		waitState(2);
		// An item number that the menu never reaches loops here forever.
		while (GameScreen.stage.menuIndex != item)
			keys(DOWN);
		keys(FIRE);
	}

	/** Whether the music player has started and not stopped since. */
	static boolean musicPlaying() throws Exception
	{
		java.lang.reflect.Field index = GameScreen.class.getDeclaredField("musicIndex");
		java.lang.reflect.Field players = MidiPlayer.class.getDeclaredField("players");
		index.setAccessible(true);
		players.setAccessible(true);
		// The player checked is the one at musicIndex in MidiPlayer's table.
		javax.microedition.media.Player player = ((javax.microedition.media.Player[]) players.get(null))[index.getInt(null)];
		return player.getState() == javax.microedition.media.Player.STARTED;
	}

	static String text(int index)
	{
		return GameData.topicTexts[index];
	}
}
