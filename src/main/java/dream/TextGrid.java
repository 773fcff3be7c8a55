package dream;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text widget: the text is broken into rows at its line breaks and, when wrap is set, between
 * words to fit the width. Rows are stacked at rowHeight + rowSpacing pitch below the border, and
 * scroll shows visibleCount of them from scrollOffset.
 */
public final class TextGrid extends Sprite
{
	public String text;
	public String[] rows = new String[0];
	public int rowCount = 0;
	private Font font;
	private int color;
	private int alignMode;
	private boolean wrap;
	public int rowHeight;
	public int rowSpacing = 4;
	public int scrollOffset = 0;
	public int visibleCount = 0;
	public int totalCount = 0;
	// A size of -1 means the grid sizes itself to its content
	private boolean autoWidth;
	private boolean autoHeight;

	public TextGrid(int id, String text, int alignMode, Font font, int color, int x, int y, int width, int height, boolean wrap, int autoScrollMode, int scrollDelay, Image upArrow, Image downArrow, int borderWidth, int borderColor, GameListener listener)
	{
		super(id, x, y, width, height, borderWidth, borderColor, listener);
		// A width of -1 also turns wrapping off, because rows are then kept whole.
		this.autoWidth = (width == -1);
		this.autoHeight = (height == -1);
		this.text = text;
		this.alignMode = alignMode;
		this.font = font;
		this.color = color;
		this.wrap = wrap;
		// Rows are placed at a pitch of rowHeight + rowSpacing.
		this.rowHeight = font.getLineHeight();
		layout();
	}

	public final void setText(String text)
	{
		this.text = text;
		layout();
	}

	/**
	 * Breaks the text into rows, sizes the grid where it sizes itself and resets the scroll.
	 */
	public final void layout()
	{
		int maxWidth = this.width - 2 * this.borderWidth;
		Vector lines = new Vector();
		// Null text lays out as a single empty row.
		String rest = this.text == null ? "" : this.text;
		while (rest != null)
		{
			int lineEnd = rest.indexOf('\n');
			String paragraph = lineEnd == -1 ? rest : rest.substring(0, lineEnd);
			rest = lineEnd == -1 ? null : rest.substring(lineEnd + 1);
			if (!this.wrap || this.autoWidth)
			{
				lines.addElement(paragraph);
				continue;
			}
			// Words are added to the row while it still fits; a word wider than the row gets a
			// row of its own.
			String row = null;
			int start = 0;
			// The <= lets the last word, even an empty one, be handled. An empty paragraph gives
			// one empty row, and a trailing space leaves the row ending in a space.
			while (start <= paragraph.length())
			{
				int end = paragraph.indexOf(' ', start);
				if (end == -1)
				{
					end = paragraph.length();
				}
				String word = paragraph.substring(start, end);
				String longer = row == null ? word : row + " " + word;
				// The first word of a row is always taken, even when it is too wide.
				if (row != null && this.font.getStringWidth(longer) > maxWidth)
				{
					lines.addElement(row);
					row = word;
				}
				else
				{
					row = longer;
				}
				start = end + 1;
			}
			lines.addElement(row);
		}
		this.rows = new String[lines.size()];
		lines.copyInto(this.rows);
		this.rowCount = this.rows.length;
		if (this.autoWidth)
		{
			int widest = 0;
			for (int i = 0; i < this.rowCount; i++)
			{
				widest = Math.max(widest, this.font.getStringWidth(this.rows[i]));
			}
			this.width = widest + 2 * this.borderWidth;
		}
		if (this.autoHeight)
		{
			// For example, 3 rows with a row height of 18, spacing of 4 and a border of 1 give 3 *
			// 22 + 2 = 68.
			this.height = this.rowCount * (this.rowHeight + this.rowSpacing) + 2 * this.borderWidth;
		}
		this.totalCount = this.rowCount;
		// This rounds down, so a partly fitting row is not counted as visible.
		this.visibleCount = (this.height - 2 * this.borderWidth) / (this.rowHeight + this.rowSpacing);
		// Every layout, including one from setText, scrolls back to the top.
		this.scrollOffset = 0;
	}

	/**
	 * -1 shows one row more above and -2 one row more below, within the text.
	 */
	public final void scroll(int direction)
	{
		if (direction == -1 && this.scrollOffset > 0)
		{
			this.scrollOffset--;
		}
		else if (direction == -2 && this.scrollOffset + this.visibleCount < this.totalCount)
		{
			this.scrollOffset++;
		}
	}

	public final void paint(Graphics g)
	{
		if (!this.visible)
		{
			return;
		}
		super.paint(g);
		g.setColor(this.color);
		Painter.setFontInfo(this.font);
		// The loop also stops at rowCount when there are fewer rows than fit.
		for (int i = 0; i < this.visibleCount && this.scrollOffset + i < this.rowCount; i++)
		{
			String row = this.rows[this.scrollOffset + i];
			int rowX = this.x + this.borderWidth;
			// alignMode 4 centres each row in the grid's width
			if ((this.alignMode & 4) != 0)
			{
				// Centring uses the full width, border included.
				rowX = this.x + (this.width - this.font.getStringWidth(row)) / 2;
			}
			Painter.drawText(g, row, rowX, this.y + this.borderWidth + i * (this.rowHeight + this.rowSpacing), Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void update()
	{
	}
}
