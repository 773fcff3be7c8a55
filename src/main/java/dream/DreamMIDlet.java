package dream;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it creates the game screen once and runs its frame loop.
 */
public final class DreamMIDlet extends MIDlet
{
	private GameScreen screen = null;

	protected void startApp()
	{
		GameState.suspended = false;
		// startApp runs again after every pause, and only the first call builds the screen.
		if (screen == null)
		{
			// Every player registers this listener, so it must exist before any sound loads.
			new MidiPlayer();
			screen = new GameScreen(this);
			GameScreen.startRendering();
		}
	}

	protected void pauseApp()
	{
		// Pausing only sets the flag, and startApp clears it again.
		GameState.suspended = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		GameScreen.stopRendering();
	}

	public void exitGame()
	{
		GameScreen.stopRendering();
		notifyDestroyed();
	}
}
