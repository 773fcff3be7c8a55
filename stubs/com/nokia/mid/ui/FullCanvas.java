/*
 * Stand-in for the device maker's UI API (com.nokia.mid.ui), which no package registry serves.
 * Written from this program's calls only: a Canvas that fills the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
