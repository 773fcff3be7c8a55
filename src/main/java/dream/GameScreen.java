/*
 * Runs the game as a numbered state machine covering splash, loading screen, language chooser,
 * menus and play, all through static state. update() is polled: it sets nextState from timers or
 * loading progress, and when nextState differs from state it calls changeState(), which frees what
 * the old state held and builds the new one. keyPressed() and paint() both switch on the same
 * state number, passing keys and drawing either to the MenuScreen stage or to the GameState menu.
 * The chosen language is kept as one int in record 1 of the "dream" record store. suspend() stops
 * the music until key 53 is pressed.
 */
package dream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 *  Implements screen operations for the game.
 */
public final class GameScreen extends BaseScreen implements GameListener
{
	public static DreamMIDlet midlet;
	public static MenuScreen stage = null;

	public static boolean painted = false;

	// General state variables
	public static int state = -1;
	/**
	 * Requested state. update() applies it through changeState() whenever it differs from state.
	 * It starts at its default 0, so the first update() moves from -1 to the splash state 0.
	 */
	public static int nextState;
	/**
	 * Holds the outgoing state after each changeState(); state 1 reads it to choose where its keys
	 * lead.
	 */
	public static int prevState = state;
	public static GameState gameMenu = null; // Menu loader and processor
	/**
	 * Set true when state 1 starts the music and false when it stops it. On resume from a key
	 * wait, the music restarts only while this is true and no menu is open.
	 */
	public static boolean paused = false;
	/**
	 * While true, paint() shows only a message and keyPressed() ignores every key except 53.
	 */
	public static boolean keyWaiting = false;
	/**
	 * Set while the wait message is painted. The next paint then draws the state screen even
	 * during loading, and forces one more repaint.
	 */
	public static boolean redraw = false;

	// Temporary resources for splash screens
	private static Image splashImage = null;
	private static long splashStart = 0;
	private static Image loadingImage = null;

	/**
	 * Set in the constructor, so the 4000 ms wait in state 0 counts from construction, not from
	 * entering state 0.
	 */
	private static long startTime = 0;

	public static int entryIndex = 0;

	public static int blockStart = 0;

	public static GameData gameData = null;

	private static int musicIndex = -1;
	
	/**
	 * Order matters here: gameData must exist before loadData() fills in its language, and the
	 * store must be created before loadData() and saveData() open it without the create flag.
	 */
	public GameScreen(DreamMIDlet midletRef)
	{
		super(midletRef);
		gameData = new GameData();
		GameData.loadLanguages();
		ResourceLoader.setMode(0);
		midlet = midletRef;
		canvas.setFullScreenMode(true);
		state = -1;
		ensureRecordStore();
		loadData();
		// Writes back at once so record 1 holds the language, even on a first run.
		saveData();
		gameMenu = new GameState(this);
		stage = new MenuScreen();
		startTime = System.currentTimeMillis();
	}

	/**
	 * Opens or creates the record store and adds an empty record if it has none.
	 */
	private static synchronized void ensureRecordStore()
	{
		try
		{
			RecordStore recordStore;
			// The true flag creates the store when it is absent.
			recordStore = RecordStore.openRecordStore("dream", true);
			if(recordStore.getNumRecords() == 0) 
				recordStore.addRecord(null, 0, 0);
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Checks if it has a save record yet.
	 * 
	 * @return true if record exists.
	 */
	private static synchronized boolean hasRecord()
	{
		boolean existFlag = false;
		try
		{
			RecordStore recordStore;
			recordStore = RecordStore.openRecordStore("dream", false);
			// A zero-length record is the empty placeholder added by ensureRecordStore(), so it
			// counts as having no save.
			existFlag = recordStore.getRecordSize(1) != 0;
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
		// Stays false if the store is missing or record 1 cannot be read.
		return(existFlag);
	}
	/**
	 * Attempts to save the game to the RecordStore.
	 */
	public static synchronized void saveData()
	{
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore("dream", false);
		    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		    DataOutputStream datastream = new DataOutputStream(bytestream);
		    // The record is a single four-byte int, in the big-endian form DataOutputStream
		    // writes.
		    datastream.writeInt(gameData.selectedLanguage);
		    datastream.flush();
		    byte data[] = bytestream.toByteArray();
		    recordStore.setRecord(1,data, 0, data.length);
		    recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Loads the chosen language
	 */
	private static synchronized void loadData()
	{
		try
		{
			byte[] record;
			RecordStore recordStore = RecordStore.openRecordStore("dream", false);
			if(hasRecord())
			{
		            record = recordStore.getRecord(1);
		            ByteArrayInputStream bytestream = new ByteArrayInputStream(record);
		            DataInputStream datastream = new DataInputStream(bytestream);
		            gameData.selectedLanguage = datastream.readInt();
		            // Only the language is stored, so the text-loaded flags are reset on every
		            // load.
		            gameData.initialized = false;
		            gameData.secondaryLoaded = false;
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	public static void startRendering()
	{
		canvas.startRendering(100, 1);
	}	

	public static void stopRendering()
	{
		canvas.stopRendering();
	}

	public static void silence()
	{
		canvas.stopRendering();
	}

	/**
	 * Handles a key press for the current state.
	 */
	public final void keyPressed(int key)
	{
		if (keyWaiting && key != 53) return; // Only accept key 5 to resume from pause
		else if (keyWaiting && key == 53)
		{
			MenuScreen.repaint = true;
			keyWaiting = false;
			if (paused && !GameState.menuOpen)
			{
				playCurrentMusic();
			}
			return;
		}
		if (GameState.loading) return;
		// Stage-built states pass every key to the stage; the others react only to particular
		// keys, mostly by setting nextState.
		switch (state)
		{
			case 1:
			{
				boolean doPause = false;
				if( key == -6
							|| key == -5 ||
							key == 53)
				{
					if(!paused)
					{
						playCurrentMusic();
						paused = true;
					}
					doPause = true;
				}
				else if( key == -7)
				{
					stopCurrentMusic();
					paused = false;
					doPause = true;
				}
				if (doPause)
				{
					// Leaving state 1 after the language chooser (3) or the loading screen (5)
					// goes on to 4 instead of back.
					if (prevState == 3
							|| prevState == 5)
						nextState = 4;
					else nextState = prevState;
				}
				break;
			}
			case 2:
			case 3:
			case 6:
			case 8:
			case 14:
			case 15:
			case 16:
				stage.keyPressed(key);
				break;
			case 4:
				if (key == 53)
				{
					nextState = 2;
				}
				break;
			case 9:
			case 11:
				if (key == -7)
				{
					nextState = 2;
				}
				else if(gameMenu != null)
				{
					gameMenu.handleKey(key);
				}
				break;
			case 10:
				// Keys -6, -5 or 53 exit the game, and -7 returns to state 2.
				if (key == -6
						|| key == -5 || key == 53)
					midlet.exitGame();
				if (key == -7)
				{
					nextState = 2;
				}
				break;
			case 12:
				if (key == -7)
				{
					nextState = 2;
				}
				break;
			case 13:
				if (key == -6
						|| key == -5 || key == 53)
					nextState = 7;
				break;
			case 17:
				if (gameMenu != null)
					gameMenu.handleKey(key);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Stops the music and waits for key 5 before resuming.
	 */
	public final void suspend()
	{
		// The key wait ends in keyPressed(), which may restart the music.
		stopCurrentMusic();
		keyWaiting = true;
	}

	/**
	 * Releases resources of the previous state and sets up the next one.
	 */
	private void changeState()
	{
		prevState = state;
		// The stage is cleared on every change, whatever the old state was.
		stage.clear();
		switch (prevState)
		{
			case 0:
				splashImage = null;
				break;
			case 1:
				gameMenu.removeAll();
				break;
			case 4:
				gameMenu.removeAll();
				// The cached resources are dropped only when leaving state 4.
				ResourceLoader.clearCached(1);
				break;
			case 5:
				loadingImage = null;
				break;
			default:
				break;
		}
		// Runs after the outgoing images and menus are released, so they can be collected before
		// the new state loads its own.
		System.gc();
		// With a single language, state 8 is skipped and state 1 opens directly.
		if(gameData.languageCount == 1 && nextState == 8)
		{
			nextState = 1;
		}
		state = nextState;
		switch (state)
		{
			case 0:
				splashImage = ResourceLoader.loadImage(14, 1);
				if(gameData.selectedLanguage != -1)
				{
					gameData.loadCommonTexts(gameData.selectedLanguage);
					gameData.start();
				}
				break;
			case 1:
				gameMenu.buildScreen(true, 1, this);
				break;
			case 2:
				stage.show(2);
				break;
			case 3:
				stage.show(3);
				break;
			case 4:
				gameMenu.buildScreen(false, 4, this);
				break;
			case 5:
				splashStart = System.currentTimeMillis();
				loadingImage = ResourceLoader.loadImage(15, 1);
				break;
			case 6:
				stage.show(6);
				break;
			case 8:
				stage.show(8);
				break;
			case 9:
				gameMenu.buildScreen(true, 9, this);
				break;
			case 10:
				gameMenu.buildScreen(true, 10, this);
				break;
			case 11:
				gameMenu.buildScreen(true, 11, this);
				break;
			case 12:
				gameMenu.buildScreen(true, 12, this);
				break;
			case 14:
				stage.show(14);
				break;
			case 15:
				stage.show(15);
				break;
			case 16:
				stage.show(16);
				break;
			case 17:
				// Reads blockStart and entryIndex, so both must be set before state 17 is
				// requested.
				gameMenu.startGame(blockStart, entryIndex);
				break;
			default:
				break;
		}
		// Makes the new state draw on the next paint.
		MenuScreen.repaint = true;
	}

	public final void paint(Graphics g)
	{
		// Clears the full 240x320 area to black on the first paint only.
		if(!painted)
		{
			g.setColor(0x000000);
			g.fillRect(0,0,240,320);
			painted = true;
		}
		g.setClip(0, 0, 240, 320);
		Painter.translate(g, 0, 0);
		if (keyWaiting)
		{
			redraw = true;
			g.setColor(0x000000);
			// Fill screen in black
			g.fillRect(0, 0, 240, 320);
			// Write message in white
			g.setColor(0xffffff);
			// Uses a fixed text while the topic texts are not loaded yet.
			if (gameData.topicTexts != null && gameData.topicTexts[11] != null)
				g.drawString(gameData.topicTexts[11], 120, 160, Graphics.HCENTER | Graphics.TOP);
			else
				g.drawString("Press 5", 120, 160, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		if (GameState.loading)
		{
			// Draw loading screen
			gameMenu.paint(g);
			// During loading, only the loading screen is drawn, unless a redraw is pending after a
			// wait message.
			if (!redraw)
				return;
		}
		if (MenuScreen.repaint)
		{
			switch (state)
			{
				case 0:
				{
					// Centres the splash on the 240x320 screen; for example, a 100x60 image is
					// drawn at (70, 130).
					g.setColor(0x98225C);
					g.fillRect(0, 0, 240, 320);
					g.drawImage(splashImage, 120 - splashImage.getWidth() / 2,
							160 - splashImage.getHeight() / 2, 
							Graphics.LEFT | Graphics.TOP);
					break;
				}
				case 1:
				case 4:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 17:
				{
					if(gameMenu != null)
						gameMenu.paint(g);
					break;
				}
				case 2:
				case 3:
				case 6:
				case 8:
				case 14:
				case 15:
				case 16:
					if (stage != null)
						MenuScreen.paint(g);
					break;
				case 5:
				{
					g.setColor(0xffffff);
					g.fillRect(0, 0, 240, 320);
					g.drawImage(loadingImage, 120 - loadingImage.getWidth() / 2,
							160 - loadingImage.getHeight() / 2, 
							Graphics.LEFT | Graphics.TOP);
					break;
				}
				default:
					break;
			}
		}
		// One extra full repaint follows the wait message, so the state screen replaces it.
		if (redraw)
		{
			redraw = false;
			MenuScreen.repaint = true;
		}
	}


	public final void update()
	{
		// State 0 is excluded, so the splash timer keeps running while data loads in the
		// background.
		if (gameData.busy && state != 0)
		{
			// Example: currentIndex 3 with topicCount 8 gives 300 / 8 = 37 percent.
			GameState.loading = true;
			// Progress is a whole percent. gameData.topicCount must be non-zero while loading.
			GameState.loadProgress = gameData.currentIndex * 100 / gameData.topicCount;
			return;
		}
		GameState.loading = false;
		GameState.loadProgress = 0;
		switch (state)
		{
			case 0:
				// After 4 s, sound is set up with one player slot, track resource 5 is loaded, and
				// the loading screen follows.
				if(System.currentTimeMillis() - startTime > 4000)
				{
					initSound();
					loadMusicIndex();
					nextState = 5;
				}
				break;
			case 2:
				if (stage != null)
				{
				}
				break;
			case 4:
			case 17:
				if (gameMenu != null)
					gameMenu.update();
				break;
			case 5:
				// After 2 s of the loading image, the chooser (3) opens only when no language is
				// saved (-1) and there are several languages; otherwise state 1 opens.
				if((System.currentTimeMillis() - splashStart) > 2000)
				{
					if(gameData.selectedLanguage == -1)
					{
						if(gameData.languageCount > 1)
							nextState = 3;
						else nextState = 1;
					}
					else nextState = 1;
				}
				break;
			default:
				break;
		}
		// State changes requested here, by key handling or by other code all take effect at this
		// point, at most once per update.
		if (nextState != state)
			changeState();
	}
	
	private static void initSound()
	{
		MidiPlayer.init(1);
	}	

	private static void loadMusicIndex()
	{
		// Keeps the player slot returned by loadMidi; it stays -1 until state 0 ends.
		musicIndex = MidiPlayer.loadMidi(5);
	}	

	public static void playCurrentMusic()
	{
		// Plays the loaded track, looping it.
		MidiPlayer.playSound(musicIndex, true);
	}	

	public static void stopCurrentMusic()
	{
		MidiPlayer.stopSound(musicIndex);
	}	
}
