/*
 * Stand-in for the device maker's UI API (com.nokia.mid.ui), which no package registry serves.
 * Written from this program's calls only: the image drawing of the extended graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	/**
	 * Draws img at x, y placed by the MIDP anchor. manipulation 0 draws it as it is, the only
	 * value that the program passes.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
