/*
 * Shows a scrollable list of text rows on a Sprite, with a cursor, optional icons, arrow images, a
 * scroll bar and a marquee for the cursor row. Mode 0 draws no highlight, and every other mode
 * highlights the cursor row. Modes 2 and 3 add a selected array: fire toggles a row in mode 2 and
 * marks a single row in mode 3. Key presses move cursor and firstVisible, update rotates
 * cursorText, and paint draws rows from firstVisible using those values, clipped to the list's
 * bounds. Row geometry comes from rowHeight and visibleRows, computed in the constructor and again
 * by setHeight.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList extends Sprite
{
	private int mode;
  	/**
  	 * Bit 0 narrows the cursor highlight and the row background so they start after the icon
  	 * column.
  	 */
  	public int style;
  	public String[] items = null;
  	public int itemCount = 0;
  	private boolean highlightEnabled = false;
  	private boolean multiSelect = false;
	public boolean[] selected = null;
  	public int selectedIndex = -1;
  	public int color;
  	public int selectedColor = -1;
  	public int cursorFillColor = -1;
  	public Font font;
  	public Font selectedFont = null;
	/**
	 * 1 aligns text left, 2 aligns it right and 4 centres it; any other value draws no text.
	 */
	public int alignMode = 1;
	/**
	 * Width of the widest icon paint has seen; it only grows while icons are set.
	 */
	private int iconWidth = 0;
  	public int rowHeight;
  	public int maxTextWidth;
  	/**
  	 * 1 rotates the cursor row's text always, 2 only when the text is wider than the row, and
  	 * other values never.
  	 */
  	public int autoScrollMode = 0;
  	public int scrollDelay = 1;
  	public int scrollTick = 0;
 	public Image upArrow = null;
  	public Image downArrow = null;
  	public int upArrowHeight = 0;
  	public int downArrowHeight = 0;
  	/**
  	 * -1 means no cursor; the constructor sets it to 0 when the list starts with items.
  	 */
  	public int cursor = -1;
  	public int firstVisible = 0;
  	public int visibleRows;
  	/**
  	 * Text drawn on the cursor row. update rotates it for the marquee, and each cursor move resets
  	 * it to the plain item.
  	 */
  	private String cursorText = null;
  	public ProgressBar scrollBar;
  	public Image rowBackground = null;
  	public Image cursorBackground = null;
  	public Image iconNormal = null;
	public Image iconSelected = null;
	/**
	 * 0 draws icons at the left, 1 at the right and 2 at both sides.
	 */
	public byte iconLayout;
	public byte iconPaddingLeft = 0;
	public byte iconPaddingRight = 0;
  	private boolean autoWidth = false;
  	private boolean autoHeight = false;

	public MenuList(int id, String[] items, int mode, int style, int alignMode, Font font, int color, int fillColor, int x, int y, int width, int height, int autoScrollMode, int scrollDelay, Image upArrow, Image downArrow, int borderWidth, int borderColor, GameListener listener)
	{
		super(id, x, y, width, height, borderWidth, borderColor, listener);
		// A size of -1 means the list sizes itself to its content
		this.autoWidth = (width == -1);
		this.autoHeight = (height == -1);
		if (items != null)
		{
	 		this.items = items;
			this.itemCount = this.items.length;
		}
  		// setMode must run after items are stored because it sizes the selected array from
  		// itemCount; with no items, selected stays null.
  		setMode(mode);
		this.style = style;
		this.alignMode = alignMode;
	  	if (this.itemCount > 0)
		{
	   		if (this.mode == 3)
			{
				// Mode 3 starts with the first row marked.
				setSelected(0, true);
			}
 	  		this.cursor = 0;
			this.cursorText = this.items[this.cursor];
		}
	  	this.autoScrollMode = autoScrollMode;
	  	this.scrollDelay = scrollDelay;
	  	this.upArrow = upArrow;
	  	this.downArrow = downArrow;
	  	if (this.upArrow != null)
		{
			this.upArrowHeight = this.upArrow.getHeight();
		}
	  	if (this.downArrow != null)
		{
			this.downArrowHeight = this.downArrow.getHeight();
		}
	 	this.color = color;
	  	this.fillColor = fillColor;
	  	this.font = font;
	  	// Two pixels are added around each line, so a 12-pixel line height gives a rowHeight of
	  	// 14.
	  	this.rowHeight = (this.font.getLineHeight() + 2);
	  	this.maxTextWidth = 0;
	  	for (int index = 0; index < this.itemCount; index++)
		{
	 		if (this.font.getStringWidth(this.items[index]) > this.maxTextWidth)
			{
		  		this.maxTextWidth = this.font.getStringWidth(this.items[index]);
			}
		}
		if (this.autoWidth)
		{
	  		this.width = (this.maxTextWidth + 2 * this.borderWidth);
		}
	  	if (this.autoHeight)
		{
			// With rowHeight 14, five items, two 8-pixel arrows and border 2, the height is 70 +
			// 16 + 4 = 90.
			this.height = (this.rowHeight * this.itemCount + this.upArrowHeight + this.downArrowHeight + 2 * this.borderWidth);
	  	}
	  	// Only whole rows count; the example above gives (90 - 16 - 4) / 14 = 5.
	  	this.visibleRows = ((this.height - this.downArrowHeight - this.upArrowHeight - 2 * this.borderWidth) / this.rowHeight);
	}

	public final void setHeight(int height)
	{
		this.height = height;
		this.visibleRows = ((this.height - this.downArrowHeight - this.upArrowHeight - 2 * this.borderWidth) / this.rowHeight);
		// More rows may now fit: the last page starts no later than itemCount - visibleRows.
		if (this.firstVisible > this.itemCount - this.visibleRows)
		{
			this.firstVisible = Math.max(0, this.itemCount - this.visibleRows);
		}
		// Re-attaching the same bar resizes it to the new row area.
		attachScrollBar(this.scrollBar);
	}

	private void attachScrollBar(ProgressBar bar)
	{
		// The bar sits inside the right border, starting at the top border, and is as tall as the
		// row area between the arrows.
		this.scrollBar = bar;
		if (this.scrollBar != null)
		{
			this.scrollBar.y = (this.y + this.borderWidth);
			this.scrollBar.height = (this.height - this.downArrowHeight - this.upArrowHeight - 2 * this.borderWidth);
			this.scrollBar.x = (this.x + this.width - this.scrollBar.width - this.borderWidth);
		}
	}

	private void setMode(int mode)
	{
		this.mode = mode;
	  	if (this.mode != 0)
		{
			this.highlightEnabled = true;
	 	}
		else
		{
	 		this.highlightEnabled = false;
		}
	  	// Only modes 2 and 3 track per-row selection; every other mode has selected null, so code
	  	// that indexes it must check multiSelect first.
	  	if ((this.mode == 2) || (this.mode == 3))
		{
	 		this.multiSelect = true;
	  	}
	  	else
		{
			this.multiSelect = false;
		}
	  	if ((this.multiSelect) && (this.itemCount > 0))
		{
	   		this.selected = new boolean[this.itemCount];
	   		for (int index = 0; index < this.itemCount; index++)
			{
				this.selected[index] = false;
			}
	  	}
	  	else
		{
			this.selected = null;
		}
	}

	public final void setSelectedFont(Font font, int backgroundColor)
	{
		// A copy is kept so later changes to its color or spacing do not reach the caller's font,
		// although glyph data stays shared.
		this.selectedFont = ((Font)font.copy());
		this.cursorFillColor = backgroundColor;
	}

	public final void paint(Graphics g)
	{
		if (this.visible)
		{
	  		int clipX = g.getClipX();
	  		int clipY = g.getClipY();
	  		int clipWidth = g.getClipWidth();
	  		int clipHeight = g.getClipHeight();
	  		int left = this.x > clipX ? this.x : clipX;
	  		int right = this.x + this.width < clipX + clipWidth ? this.x + this.width : clipX + clipWidth;
	  		int top = this.y > clipY ? this.y : clipY;
	  		int bottom = this.y + this.height < clipY + clipHeight ? this.y + this.height : clipY + clipHeight;
	  		// The clip becomes the intersection of the current clip and the list's bounds and is
	  		// restored at the end, so nothing draws outside the list.
	  		g.setClip(left, top, right - left, bottom - top);
	  		super.paint(g);
	  		g.setColor(this.color);
	  		Painter.setFontInfo(this.font);
	  		int barWidth = 0;
	  		// Space for the bar is reserved only when its endValue is below its maximum or
	  		// showFull is set.
	  		if ((this.scrollBar != null) && ((this.scrollBar.endValue < this.scrollBar.maximum) || (this.scrollBar.showFull)))
			{
				barWidth = this.scrollBar.width;
			}
			if ((this.iconNormal == null) && (this.iconSelected == null))
			{
	 			this.iconWidth = 0;
			}
			else
			{
		 		if ((this.iconSelected != null) && (this.iconSelected.getWidth() > this.iconWidth))
				{
		   			this.iconWidth = this.iconSelected.getWidth();
			 	}
		 		if ((this.iconNormal != null) && (this.iconNormal.getWidth() > this.iconWidth))
				{
		   			this.iconWidth = this.iconNormal.getWidth();
		 		}
			}
	  		for (int row = 0; (row < this.visibleRows) && (row < this.itemCount); row++)
			{
	  			int textOffset = this.iconPaddingLeft + this.iconWidth + this.iconPaddingRight;
				int rowY = this.y + row * this.rowHeight + this.borderWidth + this.upArrowHeight;
				int index = row + this.firstVisible;
				int rowLeft = this.x + this.borderWidth;
				int rowRight = this.x + this.width - this.borderWidth - barWidth;
				Image icon;
				// In selection modes the icon reflects the selected flag; otherwise it marks the
				// cursor row.
				if (this.multiSelect)
			    {
				    if (this.selected[index])
					{
						icon = this.iconSelected;
				    }
				    else
					{
					    icon = this.iconNormal;
					}
			    }
				else if (index == this.cursor)
				{
					icon = this.iconSelected;
				}
				else
				{
					icon = this.iconNormal;
				}
				// With style bit 0, the highlight and background rectangles start after the left
				// icon column and, for icons on both sides, also stop before the right one.
				if ((this.iconWidth > 0) && ((this.style & 0x1) == 1))
			    {
				    rowLeft = this.x + this.borderWidth + this.iconPaddingLeft + this.iconWidth + this.iconPaddingRight / 2;
				    if (this.iconLayout == 2)
					{
						rowRight = this.x + this.width - this.borderWidth - barWidth - (this.iconPaddingLeft + this.iconWidth + this.iconPaddingRight / 2);
					}
			    }
				if ((this.highlightEnabled) && (index == this.cursor))
				{
					if (this.cursorBackground != null)
					{
						drawTiled(g, this.cursorBackground, rowLeft, rowY, rowRight - rowLeft, this.rowHeight, 3, 0);
					}
					else if (this.cursorFillColor != -1)
					{
					 	g.setColor(this.cursorFillColor);
					 	g.fillRect(rowLeft, rowY, rowRight - rowLeft, this.rowHeight);
					}
					// Cursor text color falls back from selectedColor to the list's fillColor and
					// then to white.
					if (this.selectedColor != -1)
					{
						g.setColor(this.selectedColor);
					}
					else if (this.fillColor != -1)
					{
						g.setColor(this.fillColor);
					}
					else
					{
						g.setColor(16777215);
					}
					if (this.selectedFont != null)
					{
		   				Painter.setFontInfo(this.selectedFont);
					}
				}
				else if (this.rowBackground != null)
				{
					drawTiled(g, this.rowBackground, rowLeft, rowY, rowRight - rowLeft, this.rowHeight, 3, 0);
				}
				if (icon != null)
				{
					if (this.iconLayout != 1)
					{
						Painter.drawImageRegion(g, icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, this.x + this.borderWidth + this.iconPaddingLeft, rowY + (this.rowHeight - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
					}
					if (this.iconLayout != 0)
					{
						Painter.drawImageRegion(g, icon, 0, 0, icon.getWidth(), icon.getHeight(), 2, this.x + this.width - this.borderWidth - barWidth - this.iconPaddingLeft, rowY + (this.rowHeight - icon.getHeight()) / 2, Graphics.RIGHT | Graphics.TOP);
					}
				}
				// The current font, which may be selectedFont on the cursor row, gives the line
				// height used to centre the text vertically.
				int textY = rowY + (this.rowHeight - Painter.getFontInfo().getLineHeight()) / 2;
				String text;
				if ((this.highlightEnabled) && (index == this.cursor))
				{
					text = this.cursorText;
				}
				else
				{
					text = this.items[index];
				}
				if (this.alignMode == 1)
				{
					if (this.iconLayout == 1)
					{
						// An icon drawn only at the right takes no space from left-aligned text.
						textOffset = 0;
					}
					Painter.drawText(g, text, this.x + this.borderWidth + textOffset, textY, Graphics.LEFT | Graphics.TOP);
				}
				else if (this.alignMode == 2)
				{
					if (this.iconLayout == 0)
					{
						// An icon drawn only at the left takes no space from right-aligned text.
						textOffset = 0;
					}
					Painter.drawText(g, text, this.x + this.width - this.borderWidth - textOffset - barWidth, textY, Graphics.RIGHT | Graphics.TOP);
				}
				else if (this.alignMode == 4)
				{
					// Centred text ignores icons and the scroll bar.
					Painter.drawText(g, text, this.x + this.width / 2, textY, Graphics.HCENTER | Graphics.TOP);
				}
				if ((this.highlightEnabled) && (index == this.cursor))
				{
			 		// Color and font are restored so the rows after the cursor draw normally.
			 		g.setColor(this.color);
			 		if (this.selectedFont != null)
					{
						Painter.setFontInfo(this.font);
			 		}
				}
			}
	   		// Arrows appear only when the list overflows, and each one only when more rows lie in
	   		// its direction.
	   		if (this.visibleRows < this.itemCount)
			{
		 		if ((this.firstVisible > 0) && (this.upArrow != null))
				{
					Painter.drawImageRegion(g, this.upArrow, 0, 0, this.upArrow.getWidth(), this.upArrowHeight, 0, this.x + this.width / 2, this.y + this.borderWidth, Graphics.HCENTER | Graphics.TOP);
				}
			 	if ((this.firstVisible + this.visibleRows < this.itemCount) && (this.downArrow != null))
				{
					Painter.drawImageRegion(g, this.downArrow, 0, 0, this.downArrow.getWidth(), this.downArrowHeight, 0, this.x + this.width / 2, this.y - this.borderWidth + this.height, Graphics.HCENTER | Graphics.BOTTOM);
				}
	   		}
			if (this.scrollBar != null)
			{
				// The bar is given the item count, first visible row and visible row count on
				// every paint, so it always follows the current scroll position.
				this.scrollBar.setRange(0, this.itemCount, this.firstVisible, this.visibleRows);
				this.scrollBar.paint(g);
			}
		    g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Tiles image over the rectangle, clipped to it. Mode 1 stacks tiles down one column at x.
	 * Mode 3 fills the whole area row by row, and any other mode draws a single row of tiles.
	 */
	public static void drawTiled(Graphics g, Image image, int x, int y, int width, int height, int mode, int transform)
	{
		int clipX  = g.getClipX();
    	int clipY = g.getClipY();
    	int clipWidth = g.getClipWidth();
    	int clipHeight = g.getClipHeight();
    	int left = x > clipX ? x : clipX;
    	int right = x + width < clipX + clipWidth ? x + width : clipX + clipWidth;
    	int top = y > clipY ? y : clipY;
    	int bottom = y + height < clipY + clipHeight ? y + height : clipY + clipHeight;
    	g.setClip(left, top, right - left, bottom - top);
    	if (mode == 1)
		{
	  		if (image != null)
		  	{
	   			int step;
		   		// Transforms 4 to 7 swap the image's width and height, as in the MIDP Sprite
		   		// transform constants, so the step follows the rotated size.
		   		if ((transform == 5) || (transform == 6) || (transform == 7) || (transform == 4))
		    	{
	     			step = image.getWidth();
		    	}
		   		else
				{
					step = image.getHeight();
				}
				for (int tileY = y; tileY < y + height; tileY += step)
				{
					// The last tile is cut to the remaining height: with y 0, height 20 and an
					// 8-pixel image, tiles start at 0, 8 and 16, and the last is cropped to 4.
					if (tileY + image.getHeight() < y + height)
					{
						Painter.drawImageRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, tileY, Graphics.LEFT | Graphics.TOP);
			   		}
			   		else
					{
						Painter.drawImageRegion(g, image, 0, 0, image.getWidth(), y + height - tileY, transform, x, tileY, Graphics.LEFT | Graphics.TOP);
			    	}
				}
			}
		}
    	else if (image != null)
		{
			int stepX;
			int stepY;
	  		if ((transform == 5) || (transform == 6) || (transform == 7) || (transform == 4))
		    {
				stepX = image.getHeight();
				stepY = image.getWidth();
		 	}
			else
			{
				stepX = image.getWidth();
				stepY = image.getHeight();
		  	}
			int tileY = y;
		   	// The do-while runs once for modes other than 3, giving a single row.
		   	do
			{
				for (int tileX = x; tileX < x + width; tileX += stepX)
				{
					Painter.drawImageRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, tileX, tileY, Graphics.LEFT | Graphics.TOP);
			   	}
				tileY += stepY;
			}
	   		while ((mode == 3) && (tileY < y + height));
	  	}
	  	g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void handleKeyPressed(int keyCode)
	{
	  	// -1, -5 and -2 are up, fire and down. 50, 53 and 56 are the digit keys 2, 5 and 8. An empty
	  	// list has no row to move to or confirm.
	  	if (this.itemCount == 0)
		{
			return;
		}
	  	switch (keyCode)
		{
	 		case -1:
	  		case 50:
				// Moving up from the first row, or with no cursor, wraps to the last row and shows
				// the last page: with 10 items and 4 visible rows, the cursor becomes 9 and
				// firstVisible 6.
				if ((this.cursor == 0) || (this.cursor == -1))
				{
					this.cursor = (this.itemCount - 1);
					if (this.itemCount - this.visibleRows > 0)
					{
						this.firstVisible = (this.itemCount - this.visibleRows);
					}
				}
	   	 		else
				{
					this.cursor -= 1;
					if (this.cursor < this.firstVisible)
					{
						// The window scrolls by one row only when the cursor leaves its top.
						this.firstVisible -= 1;
					}
				}
				this.cursorText = this.items[this.cursor];
				return;
	 	  	case -5:
	 	  	case 53:
				if (this.cursor == -1)
				{
					return;
				}
				// Mode 2 toggles the row, mode 3 marks it and clears the previous mark, and other
				// modes only record selectedIndex.
				if (this.mode == 2)
				{
					this.selected[this.cursor] = (!this.selected[this.cursor]);
	   			}
	   			else
				{
					if ((this.mode != 3) || (this.selectedIndex == this.cursor))
					{
						this.selectedIndex = this.cursor;
						break;
					}
					this.selected[this.cursor] = true;
					if (this.selectedIndex != -1)
					{
						this.selected[this.selectedIndex] = false;
					}
					this.selectedIndex = this.cursor;
					return;
				}
		  		return;
		  	case -2:
				case 56:
				// Moving down from the last row wraps to the top of the list.
				if (this.cursor == this.itemCount - 1)
				{
					this.firstVisible = 0;
					this.cursor = 0;
				}
	   			else
				{
					this.cursor += 1;
					// The window scrolls by one row only when the cursor passes its last visible
					// row.
					if (this.firstVisible + this.visibleRows - 1 < this.cursor)
					{
					 	this.firstVisible += 1;
					}
				}
				this.cursorText = this.items[this.cursor];
			}
	}

	public final void update()
	{
	 	if ((this.autoScrollMode == 1) || (this.autoScrollMode == 2))
		{
			this.scrollTick += 1;
			// The marquee advances once every scrollDelay calls, counted by scrollTick.
			if (this.scrollTick == this.scrollDelay)
			{
				this.scrollTick = 0;
				if (this.autoScrollMode == 2)
				{
					int iconSpace = 0;
					if (this.iconNormal != null)
					{
						iconSpace += this.iconPaddingLeft + this.iconNormal.getWidth() + this.iconPaddingRight;
					}
					// Text that fits in the row does not scroll
					if ((this.cursor != -1) && (this.items != null) && (this.items[this.cursor] != null) && (this.font.getStringWidth(this.items[this.cursor]) + 2 * this.borderWidth + iconSpace <= this.width))
					{
						return;
					}
				}
	  	 		if (this.cursorText != null)
				{
					// A space is appended the first time so the wrapped text stays separated, then
					// one character moves from front to back: "Play" becomes "Play " and then "lay
					// P".
					if (this.cursorText.equals(this.items[this.cursor]))
					{
						this.cursorText = new StringBuffer().append(this.cursorText).append(" ").toString();
					}
	  		  		this.cursorText = new StringBuffer().append(this.cursorText).append(this.cursorText.charAt(0)).toString();
					this.cursorText = this.cursorText.substring(1);
			  	}
	  		}
		 }
	}

	public final void move(int dx, int dy)
	{
		super.move(dx,dy);
		if (this.scrollBar != null)
		{
			this.scrollBar.move(dx,dy);
	   	}
	}

	public final void setPosition(int newX, int newY)
	{
		// The offset is taken before super changes x and y, so the scroll bar moves by the same
		// amount as the list.
		int dx = newX - this.x;
		int dy = newY - this.y;
		super.setPosition(newX,newY);
		if (this.scrollBar != null)
		{
			this.scrollBar.move(dx,dy);
		}
	}

	private void setSelected(int index, boolean value)
	{
		if ((this.multiSelect) && (index >= 0) && (index < this.itemCount))
		{
			this.selected[index] = value;
		}
		// In mode 3, marking a row also makes it selectedIndex.
		if ((this.mode == 3) && (value))
		{
			if ((this.selectedIndex != -1) && (!this.selected[index]))
			{
				this.selected[this.selectedIndex] = false;
			}
			this.selectedIndex = index;
		}
	}
	public final void setCursor(int index)
	{
		this.cursor = index;
		// The window scrolls as little as needed to show the cursor: with firstVisible 0,
		// visibleRows 5 and cursor 7, firstVisible becomes 3.
		if (this.cursor < this.firstVisible)
		{
			this.firstVisible = this.cursor;
		}
		if (this.firstVisible + this.visibleRows - 1 < this.cursor)
		{
			this.firstVisible = (this.cursor - this.visibleRows + 1);
		}
	 	// An empty list keeps no cursor text, so a letter with no entries still shows its screen.
	 	this.cursorText = this.itemCount > 0 ? this.items[this.cursor] : null;
	}

	public final int getCursorY()
	{
		// This uses the same formula as paint's rowY, so it gives the top of the cursor row as
		// drawn: cursor 3, firstVisible 1, rowHeight 14, border 2 and arrow 8 give y + 38.
		return this.y + (this.cursor - this.firstVisible) * this.rowHeight + this.borderWidth + this.upArrowHeight;
	}
}
