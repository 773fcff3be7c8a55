package dream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the game screen: owns the full-screen canvas that drives it and declares what the
 * canvas calls on its engine.
 */
public abstract class BaseScreen
{
	/**
	 * There is a single canvas, shared through this static; each new screen replaces it.
	 */
	public static RenderCanvas canvas;

	public BaseScreen(DreamMIDlet midlet)
	{
		canvas = new RenderCanvas(this);
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int key);

	public abstract void suspend();

	public abstract void update();

	/**
	 * A size drawn for the 240-pixel design, for this 240x320 target returned as it is.
	 */
	public static int scale(int value)
	{
		return value;
	}
}
