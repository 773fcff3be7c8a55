/*
 * Drives a full-screen Nokia canvas: a timer task repeatedly advances the BaseScreen engine and
 * MIDI playback, then requests repaints, and paint hands the Graphics to the engine. On devices
 * without native double buffering, the engine draws into an off-screen image that is then copied
 * to the screen. The active flag gates the timer task's work, while GameState.suspended gates
 * updates, drawing and key forwarding. The static dirty fields mark a rectangle that the timer
 * task leaves out of its repaints.
 */
package dream;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderCanvas extends FullCanvas {
	private BaseScreen engine;
	private boolean active=false;
	private boolean hasSecondaryTimer;
	private Timer frameTimer;
	private Timer secondaryTimer;
	private TimerTask frameTask;
	private TimerTask secondaryTask;
	private int period;
	/**
	 * Timer mode from startRendering: 1 selects fixed-delay scheduling, 4 uses fixed-rate and also
	 * drops late ticks, any other value is plain fixed-rate.
	 */
	private int mode;
	private Image backBuffer;
	private Graphics backBufferGraphics;
	/**
	 * When both width and height are positive, the frame task repaints only the screen area
	 * outside this rectangle; otherwise it repaints the whole canvas.
	 */
	public static int dirtyHeight=0;
	public static int dirtyWidth=0;
	public static int dirtyX=0;
	public static int dirtyY=0;
	private boolean skipFirstPaint = true; // Skip the first paint call

	public RenderCanvas (BaseScreen engine) {
		// The back buffer exists only when the platform does not double buffer, matching the only
		// branch of paint that uses it.
		if (!isDoubleBuffered()) {
			backBuffer = Image.createImage(getWidth(), getHeight());
			backBufferGraphics = backBuffer.getGraphics();
		}
		this.engine = engine;
	}

	public final void paint (Graphics g) {
		if (skipFirstPaint) { // Is it first draw?
			skipFirstPaint = false; // Disable skipping
			return; // Skip this draw
		}

		if (!GameState.suspended) {
			if (isDoubleBuffered()) { // Does device draw in double buffer by default?
				engine.paint(g); // Render to original graphics (will be automatically double buffered)
			} else {
				engine.paint(backBufferGraphics); // Render to back buffer graphics
				DirectUtils.getDirectGraphics(g).drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT, 0); // Render back buffer to foreground
			}
		}
	}

	public final void keyPressed (int keyCode) {
		try {
			// Keys reach the engine only while the game is not suspended; any exception the engine
			// throws is swallowed.
			if (!GameState.suspended) engine.keyPressed(keyCode);
			this.getGameAction(keyCode);
		}
		catch (Exception e) {

		}
	}

	public final void keyRepeated (int keyCode) {
	}

	public final void keyReleased (int keyCode) {
		try {
			this.getGameAction(keyCode);
		} catch (Exception localException) {
		}
	}

	public final void pointerPressed (int x, int y) {
	}

	public final void pointerReleased (int x, int y) {
	}

	public final void pointerDragged (int x, int y) {
	}

	/**
	 * The timer keeps firing after this, but each tick returns early until showNotify sets active
	 * again; showNotify calls nothing on the engine.
	 */
	public final void hideNotify () {
		try {
			engine.suspend();
			pauseRendering();
		} catch (Exception localException) {
		}
	}


	public final void showNotify () {
		try {
			resumeRendering();
		}
		catch (Exception localException) {
		}
	}

	public final void sizeChanged (int width, int height) {
	}

	public final void setFullScreenMode(boolean fullScreen){
		super.setFullScreenMode(fullScreen);
	}

	public final void startRendering(int timerPeriod, int timerMode) {
		// Restarting cancels the previous timer first, so an earlier timer does not keep driving
		// frames alongside the new one.
		if (frameTask != null) {
			stopRendering();
		}

		mode = timerMode;
		period = timerPeriod;
		active = true;
		hasSecondaryTimer = false;

		frameTask = new TimerTask() {
			public final void run() {
				// Checks
				if (!active) return;
				// In mode 4 a tick that starts at least one period late is dropped: with period
				// 50, scheduled at 1000 but run at 1060, 60 >= 50, so fixed-rate catch-up runs are
				// skipped rather than bunched.
				if ((mode == 4) && (System.currentTimeMillis() - this.scheduledExecutionTime() >= period)) return;

				if (!GameState.suspended) {
					engine.update();
					MidiPlayer.update();
				}

				if (!hasSecondaryTimer) {
					if(dirtyHeight>0 && dirtyWidth>0){
						// The four repaints cover the bands above, below, left and right of the
						// dirty rectangle; on 240x320 with x=20, y=40, w=100, h=50 they are
						// (0,0,240,40), (0,90,240,230), (0,40,20,50) and (120,40,120,50). Each is
						// flushed by serviceRepaints before the next is queued.
						if(dirtyY > 0){
							repaint(0, 0, getWidth(), dirtyY);
							serviceRepaints();
						}
						if(dirtyY+dirtyHeight < getHeight()){
							repaint(
									0,
									dirtyY+dirtyHeight,
									getWidth(),
									getHeight()-(dirtyY+dirtyHeight));
							serviceRepaints();
						}
						if(dirtyX > 0){
							repaint(0, dirtyY, dirtyX, dirtyHeight);
							serviceRepaints();
						}
						if(dirtyX+dirtyWidth < getWidth()){
							repaint(
									dirtyX+dirtyWidth,
									dirtyY,
									getWidth()-(dirtyX+dirtyWidth),
									dirtyHeight);
							serviceRepaints();
						}

					}else{
						repaint();
						serviceRepaints();
					}
				}
			}
		};

		frameTimer = new Timer();

		// Fixed-delay lets slow frames push later ones back, while fixed-rate tries to hold the
		// average period.
		if (timerMode == 1) {
			frameTimer.schedule(frameTask, 0, timerPeriod);
		}
		else {
			frameTimer.scheduleAtFixedRate(frameTask, 0, timerPeriod);
		}
	}

	public final void stopRendering() {
		if (frameTimer != null) {
			frameTimer.cancel();
		}

		if (frameTask != null) {
			frameTask.cancel();
		}

		if (hasSecondaryTimer) {
			if (secondaryTimer != null) {
				secondaryTimer.cancel();
			}

			if (secondaryTask != null) {
				secondaryTask.cancel();
			}
		}

		frameTimer = null;

		secondaryTask = null;
		secondaryTimer = null;

		// Clearing active makes any tick that starts after this point return at once.
		active = false;
		hasSecondaryTimer = false;
	}

	private void pauseRendering() {
		active = false;
	}

	private void resumeRendering() {
		active = true;
	}

	public static boolean shouldSkipFrame () {
		return false;
	}

	public final int getHeight () {
		return super.getHeight();
	}
}
