/*
 * Tests widgets by driving their key handlers and painting them into mutable in-memory Images. The
 * phone is started once so a font resource can be loaded and shared. Drawn output is checked by
 * masking off alpha and comparing pixels with white, the colour of a new mutable MIDP image.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetsTest
{
	/**
	 * Loaded once in startPhone after the app reaches state 3, then shared by every test.
	 */
	private static Font font;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		Phone.waitState(3);
		font = Font.fromResource(3, 0);
	}

	@Test
	public void menuListCursorWrapsAtBothEndsAndScrollsOneRowAtATime()
	{
		String[] items = {"a", "b", "c", "d", "e", "f", "g"};
		// The height is three times the line height plus 2, so three rows fit for the seven items.
		MenuList list = new MenuList(0, items, 1, 0, 4, font, 0, -1, 0, 0, 100, 3 * (font.getLineHeight() + 2), -1, -1, null, null, 0, 0, null);
		assertEquals(3, list.visibleRows);
		// From cursor 0, key -1 wraps to the last item, 6, and the window shifts so that 6 is the
		// bottom row: 6 - 3 + 1 = 4.
		list.handleKeyPressed(-1);
		assertEquals(6, list.cursor);
		assertEquals(4, list.firstVisible);
		list.handleKeyPressed(-2);
		assertEquals(0, list.cursor);
		assertEquals(0, list.firstVisible);
		// Two presses of 56 take the cursor from 0 to 2, still inside rows 0 to 2. Key -2 then
		// reaches 3 and scrolls by exactly one row.
		list.handleKeyPressed(56);
		list.handleKeyPressed(56);
		assertEquals(0, list.firstVisible);
		list.handleKeyPressed(-2);
		assertEquals(3, list.cursor);
		assertEquals(1, list.firstVisible);
		// Three presses of 50 step the cursor from 3 back to 0, and the window follows it up to
		// row 0.
		list.handleKeyPressed(50);
		list.handleKeyPressed(50);
		list.handleKeyPressed(50);
		assertEquals(0, list.cursor);
		assertEquals(0, list.firstVisible);
	}

	@Test
	public void menuListRowsStayWithinItsItems()
	{
		String[] items = {"a", "b", "c", "d", "e", "f", "g"};
		MenuList list = new MenuList(0, items, 1, 0, 4, font, 0, -1, 0, 0, 100, 3 * (font.getLineHeight() + 2), -1, -1, null, null, 0, 0, null);
		list.handleKeyPressed(-1);
		// Taller on its last page: the first row moves up so that the page ends at the last item
		list.setHeight(5 * list.rowHeight);
		// Painting recomputes the first row: five rows ending at item 6 start at 7 - 5 = 2.
		list.paint(Image.createImage(100, 200).getGraphics());
		assertEquals(2, list.firstVisible);
		// An empty list has no row to move to
		MenuList empty = new MenuList(0, new String[0], 1, 0, 4, font, 0, -1, 0, 0, 100, 100, -1, -1, null, null, 0, 0, null);
		empty.handleKeyPressed(-1);
		empty.handleKeyPressed(-2);
		// Neither key moves the cursor into an index; it stays -1.
		assertEquals(-1, empty.cursor);
	}

	@Test
	public void animatedSpriteStepsThroughEveryFrameOfItsRegion()
	{
		// Three updates take frameX through 1 and 2 and back to 0, so the test expects three
		// frames in the region.
		AnimatedSprite sprite = new AnimatedSprite(0, Image.createImage(40, 10), 10, 0, 30, 10, 0, 0, 10, 10, 0, 1, 1, 0, 0, null);
		sprite.update();
		sprite.update();
		assertEquals(2, sprite.frameX);
		sprite.update();
		assertEquals(0, sprite.frameX);
	}

	@Test
	public void negativeRoundedBorderIsDrawnItsWholeWidthOutside()
	{
		// The empty update exists only to make the Sprite concrete, because only paint is tested.
		Sprite sprite = new Sprite(0, 10, 10, 20, 20, -2, 0, null)
		{
			public void update()
			{
			}
		};
		sprite.cornerRadiusX = sprite.cornerRadiusY = 4;
		Image image = Image.createImage(40, 40);
		sprite.paint(image.getGraphics());
		int[] column = new int[4];
		// Reads column 20 from row 7 to row 10. The expected white, ink, ink, white puts the
		// 2-pixel border on rows 8 and 9, above the top edge at 10.
		image.getRGB(column, 0, 1, 20, 7, 1, 4);
		assertArrayEquals(new int[] {0xffffff, 0, 0, 0xffffff}, new int[] {column[0] & 0xffffff, column[1] & 0xffffff, column[2] & 0xffffff, column[3] & 0xffffff});
	}

	@Test
	public void bitmapTextAnchoredAtTheBottomEndsAboveY()
	{
		Image image = Image.createImage(240, 80);
		Painter.setFontInfo(font);
		// With a bottom anchor at y 40, all ink must lie above row 40; the loop keeps the lowest
		// non-white row.
		Painter.drawText(image.getGraphics(), "I", 10, 40, Graphics.LEFT | Graphics.BOTTOM);
		int[] pixels = new int[240 * 80];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 80);
		int lastInkRow = -1;
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) != 0xffffff)
				lastInkRow = i / 240;
		// Above 0 also proves that something was drawn.
		assertTrue(lastInkRow > 0 && lastInkRow < 40);
	}

	@Test
	public void textGridBreaksAtLineBreaksAndWrapsWordsToItsWidth()
	{
		int width = font.getStringWidth("one two");
		TextGrid wrapped = new TextGrid(0, "one two three\nfour", 0, font, 0, 0, 0, width, 100, true, 0, 0, null, null, 0, 0, null);
		// The width fits "one two" exactly, so "three" wraps. The newline breaks before "four"
		// with or without wrapping.
		assertArrayEquals(new String[] {"one two", "three", "four"}, wrapped.rows);
		assertEquals(3, wrapped.rowCount);
		TextGrid unwrapped = new TextGrid(0, "one two three\nfour", 0, font, 0, 0, 0, width, 100, false, 0, 0, null, null, 0, 0, null);
		assertArrayEquals(new String[] {"one two three", "four"}, unwrapped.rows);
		// A size of -1 fits the content
		TextGrid sized = new TextGrid(0, "one two three\nfour", 0, font, 0, 0, 0, -1, -1, true, 0, 0, null, null, 2, 0, null);
		// With -1 sizes, the width is the widest row and the height is two rows. The argument 2
		// adds 4 to each, consistent with 2 pixels on every side.
		assertEquals(font.getStringWidth("one two three") + 4, sized.width);
		assertEquals(2 * (sized.rowHeight + sized.rowSpacing) + 4, sized.height);
		assertEquals(2, sized.visibleCount);
	}

	@Test
	public void textGridScrollsOnlyWhileRowsAreHidden()
	{
		TextGrid grid = new TextGrid(0, "1\n2\n3\n4\n5", 0, font, 0, 0, 0, 50, 0, false, 0, 0, null, null, 0, 0, null);
		// Changing the height directly needs layout() to recompute visibleCount.
		grid.height = 2 * (grid.rowHeight + grid.rowSpacing);
		grid.layout();
		assertEquals(2, grid.visibleCount);
		assertEquals(5, grid.totalCount);
		grid.scroll(-1);
		assertEquals(0, grid.scrollOffset);
		for (int i = 0; i < 5; i++)
			grid.scroll(-2);
		// Scrolling stops at totalCount - visibleCount = 5 - 2 = 3, and -1 at offset 0 stays at 0.
		assertEquals(3, grid.scrollOffset);
		grid.scroll(-1);
		assertEquals(2, grid.scrollOffset);
		// Replacing the text resets the scroll offset to 0.
		grid.setText("1");
		assertEquals(0, grid.scrollOffset);
	}

	@Test
	public void textGridCentresEachRowWithAlignMode4()
	{
		int left = firstInkColumn(new TextGrid(0, "I", 1, font, 0, 0, 0, 240, -1, false, 0, 0, null, null, 0, 0, null));
		int centred = firstInkColumn(new TextGrid(0, "I", 4, font, 0, 0, 0, 240, -1, false, 0, 0, null, null, 0, 0, null));
		// Mode 4 shifts the row right by half the spare width, (240 - width of "I") / 2, compared
		// with mode 1.
		assertEquals((240 - font.getStringWidth("I")) / 2, centred - left);
		assertTrue(left < 10);
	}

	/**
	 * Scans columns in the outer loop, so the first non-white pixel found is in the leftmost inked
	 * column; returns -1 for a blank grid.
	 */
	private static int firstInkColumn(TextGrid grid)
	{
		// The image takes the grid's own height, which the -1 size made fit the text.
		Image image = Image.createImage(240, grid.height);
		Graphics g = image.getGraphics();
		grid.paint(g);
		int[] pixels = new int[240 * grid.height];
		image.getRGB(pixels, 0, 240, 0, 0, 240, grid.height);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < grid.height; y++)
				if ((pixels[y * 240 + x] & 0xffffff) != 0xffffff)
					return x;
		return -1;
	}
}
