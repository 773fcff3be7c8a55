/*
 * Walks the browse screens from the main menu's first item: the letter grid (state 14), the group
 * list (state 15) and the symbol list they open (state 16). Each case starts at the main menu, and
 * the base class's After step goes back to it, so the cases can run in any order on the same
 * phone.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrowseTest extends FromMainMenu
{
	@Test
	public void byLetterListsTheSymbolsOfTheLetterSorted() throws Exception
	{
		Phone.openMainMenuItem(0);
		Phone.waitState(6);
		Phone.keys(Phone.FIRE);
		Phone.waitState(14);
		// The grid opens on letter 0. RIGHT moves to index 1, so FIRE lists the symbols under B.
		Phone.keys(Phone.RIGHT, Phone.FIRE);
		Phone.waitState(16);
		assertArrayEquals(new String[] {"Baby", "Bear", "Bird", "Black", "Blue", "Boat", "Bread", "Bridge"},
				GameScreen.stage.listMenu.items);
		// The numbers are the topic indices of the listed names, in the same order. Phone.text(50)
		// reads topicTexts[50], which the language test expects to be "Bear".
		assertArrayEquals(new int[] {150, 50, 51, 600, 601, 550, 350, 400}, MenuScreen.letterOrder);
		// A letter with no symbols shows an empty list
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(14);
		// Back on the grid the cursor is still on B (index 1). Two LEFT presses go 1, 0, then wrap
		// to 25, so the list is for Z.
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE);
		Phone.waitState(16);
		assertEquals(0, GameScreen.stage.listMenu.itemCount);
	}

	@Test
	public void letterGridMovesByRowsAndWrapsSideways() throws Exception
	{
		Phone.openMainMenuItem(0);
		Phone.waitState(6);
		Phone.keys(Phone.FIRE);
		Phone.waitState(14);
		assertEquals(0, MenuScreen.letterIndex);
		Phone.keys(Phone.LEFT);
		assertEquals(25, MenuScreen.letterIndex);
		Phone.keys(Phone.RIGHT);
		assertEquals(0, MenuScreen.letterIndex);
		Phone.keys(Phone.UP);
		assertEquals(0, MenuScreen.letterIndex);
		// Up and down add the row length (six letters), within A to Z
		Phone.keys(Phone.DOWN, 56);
		assertEquals(12, MenuScreen.letterIndex);
		TextGrid grid = GameScreen.stage.letterGrid;
		// The highlight sits on grid row 12 / 6 = 2.
		assertEquals(grid.y + 2 * (grid.rowHeight + grid.rowSpacing), GameScreen.stage.letterHighlight.clipTop);
		// The presses go 12, 18, then 19, 20, 21. The last DOWN would give 27, which is past Z, so
		// the index stops at 25.
		Phone.keys(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
		assertEquals(25, MenuScreen.letterIndex);
		// UP gives 25 - 6 = 19. Key 50 is KEY_NUM2 and moves like UP, giving 19 - 6 = 13.
		Phone.keys(Phone.UP, 50);
		assertEquals(13, MenuScreen.letterIndex);
	}

	@Test
	public void byGroupListsTheSymbolsOfTheGroup() throws Exception
	{
		Phone.openMainMenuItem(0);
		Phone.waitState(6);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitState(15);
		assertEquals("Animals", GameScreen.stage.groupMenu.items[0]);
		assertEquals("Colours", GameScreen.stage.groupMenu.items[11]);
		// From cursor 0, UP moves to item 11 ("Colours").
		Phone.keys(Phone.UP, Phone.FIRE);
		Phone.waitState(16);
		assertArrayEquals(new String[] {"Black", "Blue", "Red"}, GameScreen.stage.listMenu.items);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitState(15);
		// Leaving the list keeps the group cursor at 11. Three DOWN presses then open a different
		// group.
		assertEquals(11, GameScreen.stage.groupMenu.cursor);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitState(16);
		assertArrayEquals(new String[] {"Baby", "Mother", "Stranger"}, GameScreen.stage.listMenu.items);
	}
}
