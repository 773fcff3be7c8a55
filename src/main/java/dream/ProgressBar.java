/*
 * Draws a bar sprite in two layers. The first is a track of whole tiles between startPad and
 * endPad, ending in a clipped piece, with both caps drawn at the right edge. The second is a bar
 * that is either a fixed-size slider placed by offsetPercent (style bit 1) or a span sized by
 * fillPercent, and style bit 2 makes both ignore the pads. The bar is a solid colour unless
 * textured is set; in that case fillImage is tiled between barInset and margin, and the start and
 * end images sit at the bar's two ends. paint() works all of this out from maximum, value,
 * startValue and endValue, which setRange() sets.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Sprite
{
	// Bar images
	public Image	tileImage;
	public Image	startImage;
	public Image	fillImage;
	public Image	endImage;
	
	// Images drawn at the right end of the bar
	public Image	startCap;
	public Image	endCap;
	
	private int		startPad;
	private int		endPad;
	
	public int		maximum;
	public int		value;
	
	public int		startValue;
	public int		endValue;
	
	private int		barInset;
	
	private int		margin;
	
	/**
	 * Bit 1 selects the fixed-size sliding bar. Bit 2 makes the length calculations ignore
	 * startPad and endPad.
	 */
	public int		styleFlags;
	
	public int		color;
	public boolean	textured;
	public boolean	vertical;
	
	public boolean	showFull;	// Show bar if it is full
	
	public ProgressBar(int id, int x, int y, int w, int h, int borderWidth, int borderColor, GameListener owner)
	{
		super(id, x, y, w, h, borderWidth, borderColor, owner);
	}
	
	/**
	 * Nothing animates; the bar changes only through setRange() and its public fields.
	 */
	public final void update()
	{
	}
	
	public final void paint(Graphics g)
	{
		if (!visible) return;
		// A maximum of zero draws nothing, which also keeps the divisions below from dividing by
		// zero.
		if (maximum == 0) return;
		// Calculate bar length, size and offset
		int barLength;
		int barSize;
		int barOffset;
		int offsetPercent;
		int fillPercent;
		if (vertical) barLength = height;
		else barLength = width;
		offsetPercent = 0;
		// Only computed when maximum exceeds endValue, so this divisor is never zero or negative;
		// otherwise offsetPercent stays 0.
		if (maximum > endValue) offsetPercent = ((startValue - value) * 100) / (maximum - endValue);
		// Example: maximum 200, startValue 150, value 60 and endValue 50 give offsetPercent
		// 90*100/150 = 60 and fillPercent 5000/200 = 25.
		fillPercent = (endValue * 100) / maximum;
		// Only negative offsets are clamped; fillPercent is capped at 100 on the next line.
		if (offsetPercent < 0) offsetPercent = 0;
		if (fillPercent > 100) fillPercent = 100;
		if (fillPercent >= 100 && !showFull) return; // Complete bar found
		super.paint(g);
		// Draw tiled bar
		if (vertical)
		{
			if (tileImage != null)
			{
				int i;
				// Whole tiles are laid from startPad up to endPad.
				for (i = y + startPad; i + tileImage.getHeight() <= y + height - endPad; i += tileImage.getHeight())
					Painter.drawImageRegion(g, tileImage, 0, 0, tileImage.getWidth(), tileImage.getHeight(), 0, x, i, Graphics.TOP | Graphics.LEFT);
				// Fills the rest with a clipped tile. For example, height 50, tile 16 and no pads
				// give tiles at 0, 16 and 32, then a 2-pixel piece at 48.
				if (i < y + height - endPad)
					Painter.drawImageRegion(g, tileImage, 0, 0, 
						tileImage.getWidth(), (y + height - endPad) - i,
						0, x, i, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			if (tileImage != null)
			{
				int i;
				for (i = x + startPad; i + tileImage.getWidth() <= x + width - endPad; i += tileImage.getWidth())
					Painter.drawImageRegion(g, tileImage, 0, 0, tileImage.getWidth(), tileImage.getHeight(), 0, i, y, Graphics.TOP | Graphics.LEFT);
				if (i < x + width - endPad)
					Painter.drawImageRegion(g, tileImage, 0, 0, (x + width - endPad) - i, 
						tileImage.getHeight(), 0, i, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Draw image(s) over tiled bar
		if (startCap != null) Painter.drawImageRegion(g, startCap, 0, 0, startCap.getWidth(), startCap.getHeight(), 0, x + width - startCap.getWidth(), y, Graphics.TOP | Graphics.LEFT); // Right aligned
		if (endCap != null) Painter.drawImageRegion(g, endCap, 0, 0, endCap.getWidth(), endCap.getHeight(), 0, x + width - endCap.getWidth(), y + height - endCap.getHeight(), Graphics.TOP | Graphics.LEFT); // Right aligned
		// Bit 1 gives a fixed-size bar made of the start, fill and end images, which slides along
		// the track by offsetPercent.
		if ((styleFlags & 1) == 1)
		{
			// Bar size is the total size of the start, fill and end images
			barSize = 0;
			if (startImage != null)
			{
				if (vertical) barSize += startImage.getHeight();
				else barSize += startImage.getWidth();
			}
			if (fillImage != null)
			{
				if (vertical) barSize += fillImage.getHeight();
				else barSize += fillImage.getWidth();
			}
			if (endImage != null)
			{
				if (vertical) barSize += endImage.getHeight();
				else barSize += endImage.getWidth();
			}
			// The slider moves across the free length, which is the track minus its own size, and
			// minus the pads unless bit 2 is set.
			if ((styleFlags & 2) != 2)
				barOffset = offsetPercent * (barLength - barSize - startPad - endPad) / 100 + startPad;
			else
				barOffset = offsetPercent * (barLength - barSize) / 100;
		}
		else
		{
			if ((styleFlags & 2) != 2)
			{
				// Continuing the example with length 100 and no pads: barSize 25*100/100 = 25 and
				// barOffset 60*(100-25)/100 = 45, so the bar covers 45 to 70.
				barSize = fillPercent * (barLength - startPad - endPad) / 100;
				// A minimum of margin + barInset keeps the textured span's end at or after its
				// start.
				if (barSize < margin + barInset)
					barSize = margin + barInset;
				barOffset = offsetPercent * (barLength - barSize - startPad - endPad) / 100 + startPad;
			}
			else
			{
				barSize = fillPercent * barLength / 100;
				if (barSize < margin + barInset)
					barSize = margin + barInset;
				barOffset = offsetPercent * (barLength - barSize) / 100;
			}
		}
		if (vertical)
		{
			if (!textured)
			{
				g.setColor(color);
				g.fillRect(x, y + barOffset, width, barSize);
			}
			else
			{
				if (fillImage != null)
				{
					int i;
					// Tiles run from barInset after the bar start up to margin before its end,
					// with a clipped last piece.
					for (i = y + barOffset + barInset; i + fillImage.getHeight() <= y + barOffset + barSize - margin; i += fillImage.getHeight())
						Painter.drawImageRegion(g, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 0, x, i, Graphics.TOP | Graphics.LEFT);
					if (i < y + barOffset + barSize - margin)
						Painter.drawImageRegion(g, fillImage, 0, 0, fillImage.getWidth(), (y + barOffset + barSize - margin) - i, 0, x, i, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Draw start image (if requested)
			if (startImage != null)
			Painter.drawImageRegion(g, startImage, 0, 0, startImage.getWidth(), startImage.getHeight(), 0, x, y + barOffset, Graphics.TOP | Graphics.LEFT);
			// The end image starts margin before the bar's end, in the space left by the fill.
			if (endImage != null)
				Painter.drawImageRegion(g, endImage, 0, 0, endImage.getWidth(), endImage.getHeight(), 0, x, y + barOffset + barSize - margin, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			if (!textured)
			{
				g.setColor(color);
				g.fillRect(x + barOffset, y, barSize, height);
			}
			else
			{
				if (fillImage != null)
				{
					int i;
					for (i = x + barOffset + barInset; i + fillImage.getWidth() <= x + barOffset + barSize - margin; i += fillImage.getWidth())
						Painter.drawImageRegion(g, fillImage, 0, 0, fillImage.getWidth(), fillImage.getHeight(), 0, i, y, Graphics.TOP | Graphics.LEFT);
					if (i < x + barOffset + barSize - margin)
						Painter.drawImageRegion(g, fillImage, 0, 0, (x + barOffset + barSize - margin) - i, fillImage.getHeight(), 0, i, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Draw start image (if requested)
			if (startImage != null)
				Painter.drawImageRegion(g, startImage, 0, 0, startImage.getWidth(), startImage.getHeight(), 0, x + barOffset, y, Graphics.TOP | Graphics.LEFT);
			if (endImage != null)
				Painter.drawImageRegion(g, endImage, 0, 0, endImage.getWidth(), endImage.getHeight(), 0, x + barOffset + barSize - margin, y, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Only stores the values; the bar shows them on its next paint.
	 */
	public final void setRange(int setValue, int setMaximum, int setStart, int setEnd)
	{
		value = setValue;
		maximum = setMaximum;
		startValue = setStart;
		endValue = setEnd;
	}
	
}
