/*
 * Stand-in for the device maker's UI API (com.nokia.mid.ui), which no package registry serves.
 * Written from this program's calls only: extended graphics over a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {
	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Ignores manipulation, unlike the Nokia API, which flips or rotates by it.
				g.drawImage(img, x, y, anchor);
			}
		};
	}
}
