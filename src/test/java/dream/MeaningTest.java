/*
 * Follows a symbol from the group list to its meaning screen (state 17). It waits for the intro to
 * finish, then checks the loaded text, its scrolling, the in-game menu and both leave dialogs. It
 * starts its own phone, because it ends back at the main menu.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MeaningTest
{
	@Test
	public void meaningIsLoadedAfterTheIntroScrollsAndItsMenuLeaves() throws Exception
	{
		Phone.toMainMenu();
		Phone.openMainMenuItem(0);
		Phone.waitState(6);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitState(15);
		Phone.keys(Phone.FIRE);
		Phone.waitState(16);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitState(17);
		GameState meaning = GameScreen.gameMenu;
		assertEquals("Snake", meaning.headerText.text);
		// Polls every 100 ms for the intro to reach step 118, giving up after 300 polls (about 30
		// seconds).
		for (int i = 0; meaning.step != 118; i++)
		{
			assertTrue("intro at step " + meaning.step, i < 300);
			Thread.sleep(100);
		}
		assertEquals(653, GameData.loadedTopic);
		assertTrue(GameData.topicText.startsWith("A snake is one of the oldest symbols of dreams."));
		// The widget is checked for the very same String object that GameData loaded, not just an
		// equal one.
		assertTrue(meaning.listText.text == GameData.topicText);
		// Scrolling stays within the text
		assertTrue(meaning.listText.totalCount > meaning.listText.visibleCount);
		Phone.keys(Phone.UP);
		assertEquals(0, meaning.listText.scrollOffset);
		// UP at offset 0 leaves it at 0. DOWN then key 56 give 1, then 2.
		Phone.keys(Phone.DOWN, 56);
		assertEquals(2, meaning.listText.scrollOffset);
		for (int i = 0; i < meaning.listText.totalCount; i++)
			GameScreen.canvas.keyPressed(Phone.DOWN);
		assertEquals(meaning.listText.totalCount - meaning.listText.visibleCount, meaning.listText.scrollOffset);
		// The menu opens and closes; the right soft key asks before going back to the list
		Phone.keys(Phone.LEFT_SOFT);
		assertTrue(GameState.menuOpen);
		Phone.keys(Phone.RIGHT_SOFT);
		assertFalse(GameState.menuOpen);
		// With the menu closed, the right soft key asks before leaving. A second right soft key
		// answers no.
		Phone.keys(Phone.RIGHT_SOFT);
		assertTrue(meaning.leaveDialogOpen);
		assertEquals("Leave this meaning?", meaning.dialogText.text);
		Phone.keys(Phone.RIGHT_SOFT);
		assertFalse(meaning.leaveDialogOpen || GameState.menuOpen);
		// This time FIRE answers yes. The list is still on item 3, after the three DOWN presses.
		Phone.keys(Phone.RIGHT_SOFT, Phone.FIRE);
		Phone.waitState(16);
		assertEquals(3, GameScreen.stage.listMenu.cursor);
		// Again, and leave through the menu's first item to the main menu
		Phone.keys(Phone.FIRE);
		Phone.waitState(17);
		Phone.keys(Phone.LEFT_SOFT, Phone.FIRE);
		assertTrue(meaning.mainMenuDialogOpen);
		Phone.keys(Phone.FIRE);
		Phone.waitState(2);
	}
}
