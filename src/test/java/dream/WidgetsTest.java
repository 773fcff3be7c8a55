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
		MenuList list = new MenuList(0, items, 1, 0, 4, font, 0, -1, 0, 0, 100, 3 * (font.getLineHeight() + 2), -1, -1, null, null, 0, 0, null);
		assertEquals(3, list.visibleRows);
		list.handleKeyPressed(-1);
		assertEquals(6, list.cursor);
		assertEquals(4, list.firstVisible);
		list.handleKeyPressed(-2);
		assertEquals(0, list.cursor);
		assertEquals(0, list.firstVisible);
		list.handleKeyPressed(56);
		list.handleKeyPressed(56);
		assertEquals(0, list.firstVisible);
		list.handleKeyPressed(-2);
		assertEquals(3, list.cursor);
		assertEquals(1, list.firstVisible);
		list.handleKeyPressed(50);
		list.handleKeyPressed(50);
		list.handleKeyPressed(50);
		assertEquals(0, list.cursor);
		assertEquals(0, list.firstVisible);
	}

	@Test
	public void textGridBreaksAtLineBreaksAndWrapsWordsToItsWidth()
	{
		int width = font.getStringWidth("one two");
		TextGrid wrapped = new TextGrid(0, "one two three\nfour", 0, font, 0, 0, 0, width, 100, true, 0, 0, null, null, 0, 0, null);
		assertArrayEquals(new String[] {"one two", "three", "four"}, wrapped.rows);
		assertEquals(3, wrapped.rowCount);
		TextGrid unwrapped = new TextGrid(0, "one two three\nfour", 0, font, 0, 0, 0, width, 100, false, 0, 0, null, null, 0, 0, null);
		assertArrayEquals(new String[] {"one two three", "four"}, unwrapped.rows);
		// A size of -1 fits the content
		TextGrid sized = new TextGrid(0, "one two three\nfour", 0, font, 0, 0, 0, -1, -1, true, 0, 0, null, null, 2, 0, null);
		assertEquals(font.getStringWidth("one two three") + 4, sized.width);
		assertEquals(2 * (sized.rowHeight + sized.rowSpacing) + 4, sized.height);
		assertEquals(2, sized.visibleCount);
	}

	@Test
	public void textGridScrollsOnlyWhileRowsAreHidden()
	{
		TextGrid grid = new TextGrid(0, "1\n2\n3\n4\n5", 0, font, 0, 0, 0, 50, 0, false, 0, 0, null, null, 0, 0, null);
		grid.height = 2 * (grid.rowHeight + grid.rowSpacing);
		grid.layout();
		assertEquals(2, grid.visibleCount);
		assertEquals(5, grid.totalCount);
		grid.scroll(-1);
		assertEquals(0, grid.scrollOffset);
		for (int i = 0; i < 5; i++)
			grid.scroll(-2);
		assertEquals(3, grid.scrollOffset);
		grid.scroll(-1);
		assertEquals(2, grid.scrollOffset);
		grid.setText("1");
		assertEquals(0, grid.scrollOffset);
	}

	@Test
	public void textGridCentresEachRowWithAlignMode4()
	{
		int left = firstInkColumn(new TextGrid(0, "I", 1, font, 0, 0, 0, 240, -1, false, 0, 0, null, null, 0, 0, null));
		int centred = firstInkColumn(new TextGrid(0, "I", 4, font, 0, 0, 0, 240, -1, false, 0, 0, null, null, 0, 0, null));
		assertEquals((240 - font.getStringWidth("I")) / 2, centred - left);
		assertTrue(left < 10);
	}

	private static int firstInkColumn(TextGrid grid)
	{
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
