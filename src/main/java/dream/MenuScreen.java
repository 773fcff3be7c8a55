/*
 * Builds and drives the menu screens and routes key presses between them. show(screen) clears
 * root, asks GameScreen.gameMenu.buildScreen for the frame, adds a MenuList or letter TextGrid and
 * the cursor sprite, then attaches root to gameMenu. keyPressed switches on GameScreen.state to
 * move the list cursor or set GameScreen.nextState, and the static paint redraws gameMenu only
 * while the repaint flag is set. Screens 14 (letters) and 15 (groups) both lead to screen 16,
 * which reads GameScreen.prevState to choose its list. Confirming an entry on screen 16 passes it
 * on through GameScreen.entryIndex and blockStart.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameListener {
    /**
     * Letter 0..25 selected on screen 14, mapped to a character as 65 + letterIndex; static so it
     * survives rebuilds.
     */
    public static int letterIndex;
    /**
     * Text indices of the screen-16 entries on the letter path, kept in the same sorted order as
     * the displayed names.
     */
    public static int[] letterOrder;
    /**
     * Holds the group 0..11 while screen 15 is active; on the group path of screen 16 it is
     * replaced by the block start text index.
     */
    public int selectedIndex;
    /**
     * Gate for the static paint: set by show and by every keyPressed call, cleared after each
     * paint.
     */
    public static boolean repaint;
    public Panel root;
    public MenuList listMenu;
    public TextGrid letterGrid;
    public ClipPanel letterHighlight;
    public int modeIndex;
    public AnimatedSprite topArrow;
    public Image cursorImage;
    public AnimatedSprite bottomArrow;
    public Font selectedFont;
    public Font normalFont;
    public AnimatedSprite cursor;
    /**
     * Number of entries on the letter path of screen 16; 0 when no text starts with the letter.
     */
    public int letterCount;
    public MenuList menu;
    public String[] menuItems;
    /**
     * Row 0..5 of the screen-2 menu, tracked here apart from the list's own cursor and used to
     * choose the next state on confirm.
     */
    public int menuIndex;
    public MenuList activeMenu;
    public String[] groupNames;
    public MenuList groupMenu;
    /**
     * Source screen (14 or 15) stored when an entry is confirmed on screen 16, restored into
     * prevState when screen 16 is entered again from elsewhere.
     */
    public int savedScreen;
    /**
     * Number of entries in the current group block, at most 50.
     */
    public int itemCount;
    /**
     * Cursor row on screen 16; it wraps at letterCount or itemCount depending on the source
     * screen.
     */
    public int itemIndex;
    /**
     * Group 0..11 confirmed on screen 15; it is kept across rebuilds and reset when screen 15
     * is entered from screen 6.
     */
    public static int savedGroup;

    public MenuScreen() {
        letterGrid = null;
        normalFont = Font.fromResource(0, 0);
        selectedFont = Font.fromResource(1, 0);
        cursorImage = null;
        cursor = null;
        groupMenu = listMenu = menu = activeMenu = null;
        groupNames = null;
        savedScreen = itemCount = itemIndex = letterCount = 0;
        menuItems = null;
        menuIndex = 0;
        modeIndex = 0;
        letterHighlight = null;
        topArrow = bottomArrow = null;
        cursorImage = ResourceLoader.loadImage(13);
        // root holds all per-screen widgets, so clear() removes the previous screen's widgets
        // before each rebuild.
        root = new Panel(0, -1, 0, 65, -1, -1, 0, 0, null);
        cursor = new AnimatedSprite(0, this.cursorImage, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
        menuItems = new String[6];
        selectedIndex = 0;
        groupNames = new String[12];
    }

    public final void clear() {
        if (root != null) {
            root.removeAll();
        }
    }

    // Indices of the texts 50..630 that start with the given letter, accented vowels counted with their base letter.
    private static int[] letterIndices(int letter) {
        // Letter 4, for example, gives code 69 ('E'), which also accepts texts starting with é.
        int code = 65 + letter;
        int index = 0;
        int count = 0;
        // The first pass only counts matches so the array gets its exact size; the second pass
        // must keep the same test so every slot is filled.
        for (int i = 50; i < 631; ++i) {
            char firstChar;
            if (GameData.topicTexts[i] != null && ((firstChar = GameData.topicTexts[i].charAt(0)) == code || firstChar == '\u0041' && code == 65 || firstChar == '\u00e2' && code == 65 || firstChar == '\u00ee' && code == 73 || firstChar == '\u00e9' && code == 69)) {
                ++count;
            }
        }
        int[] indices = new int[count];
        for (int i = 50; i < 631; ++i) {
            char firstChar;
            if (GameData.topicTexts[i] != null && ((firstChar = GameData.topicTexts[i].charAt(0)) == code || firstChar == '\u00e2' && code == 65 || firstChar == '\u00ee' && code == 73 || firstChar == '\u00e9' && code == 69)) {
                indices[index++] = i;
            }
        }
        return indices;
    }

    public final void show(int screen) {
        this.clear();
        Font font = Font.fromResource(0, 0);
        Font altFont = Font.fromResource(1, 0);
        // Both arrows share one image. The top arrow sits at y 255 and the bottom arrow just above
        // y 65, where root starts.
        Image arrowImage = ResourceLoader.loadImage(11);
        topArrow = new AnimatedSprite(0, arrowImage, 31, 0, 13, arrowImage.getHeight(), 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
        topArrow.setPosition(120, 255);
        bottomArrow = new AnimatedSprite(0, arrowImage, 31, 0, 13, arrowImage.getHeight(), 0, 0, -1, -1, 3, 0, 0, 0, 0, null);
        bottomArrow.setPosition(120, 65 - bottomArrow.height);
        if (screen == 2) {
            GameScreen.gameMenu.buildScreen(false, 2, this);
            for (int i = 0; i < 6; ++i) {
                menuItems[i] = GameData.topicTexts[1 + i];
            }
            menu = new MenuList(0, menuItems, 1, 0, 4, normalFont, 14654784, -1, 0, 0, -1, -1, -1, -1, null, null, 0, 0, null);
            // The main list is capped at 168 pixels high before it is centred on the 240x320
            // screen.
            if (this.menu.height > 168) {
                this.menu.setHeight(168);
            }
            this.menu.setPosition((240 - this.menu.width) / 2, (320 - this.menu.height) / 2 + 0);
            this.menu.setSelectedFont(selectedFont, -1);
            root.addChild(menu);
            menu.setCursor(menuIndex);
            // Centering the cursor image's width puts the cursor behind the selected row.
            cursor.setPosition((240 - cursorImage.getWidth()) / 2, this.menu.getCursorY());
            // The cursor is added to gameMenu, not root, so root.removeAll() in clear() does not
            // take it out.
            GameScreen.gameMenu.addChild(cursor);
            root.addChild(bottomArrow);
            root.addChild(topArrow);
        } else if (screen == 8) {
            GameScreen.gameMenu.buildScreen(true, screen, this);
            final String[] items = {GameData.topicTexts[17], GameData.topicTexts[18]};
            activeMenu = new MenuList(0, items, 1, 0, 4, normalFont, 14654784, -1, 0, 0, -1, -1, -1, -1, null, null, 0, 0, null);
            activeMenu.setSelectedFont(selectedFont, -1);
            // Returning from state 1 puts the cursor on the second row.
            if (GameScreen.prevState == 1) {
                activeMenu.setCursor(1);
            } else {
                activeMenu.setCursor(0);
            }
            // Centres the list in the vertical band from y 72 to y 247.
            activeMenu.setPosition((240 - activeMenu.width) / 2, 72 + (175 - activeMenu.height) / 2);
            root.addChild(activeMenu);
            cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
            GameScreen.gameMenu.addChild(cursor);
        } else if (screen == 3) {
            // The first buildScreen argument is true only when this screen was reached from screen
            // 8.
            if (GameScreen.prevState == 8) {
                GameScreen.gameMenu.buildScreen(true, screen, this);
            } else {
                GameScreen.gameMenu.buildScreen(false, screen, this);
            }
            // Copies only the first GameData.languageCount names, so the list length follows that count.
            final String[] items = new String[GameData.languageCount];
            for (int i = 0; i < GameData.languageCount; ++i) {
                items[i] = GameData.languageNames[i];
            }
            activeMenu = new MenuList(0, items, 1, 0, 4, normalFont, 14654784, -1, 0, 0, -1, -1, -1, -1, null, null, 0, 0, null);
            activeMenu.setSelectedFont(selectedFont, -1);
            // A selectedLanguage of -1 means no choice has been made yet, so the first row is
            // used.
            if (GameData.selectedLanguage != -1) {
                activeMenu.setCursor(GameData.selectedLanguage);
            } else {
                activeMenu.setCursor(0);
            }
            activeMenu.setPosition((240 - activeMenu.width) / 2, 72 + (175 - activeMenu.height) / 2);
            root.addChild(activeMenu);
            cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
            GameScreen.gameMenu.addChild(cursor);
        } else if (screen == 6) {
            GameScreen.gameMenu.buildScreen(true, 6, this);
            final String[] items = new String[2];
            items[0] = GameData.topicTexts[7];
            items[1] = GameData.topicTexts[8];
            activeMenu = new MenuList(0, items, 1, 0, 4, normalFont, 14654784, -1, 0, 0, -1, -1, -1, -1, null, null, 0, 0, null);
            activeMenu.setSelectedFont(selectedFont, -1);
            // Arriving from the main menu restarts at the first mode; otherwise the last mode is
            // kept.
            if (GameScreen.prevState == 2) {
                this.modeIndex = 0;
                activeMenu.setCursor(0);
            } else {
                activeMenu.setCursor(this.modeIndex);
            }
            activeMenu.setPosition((240 - activeMenu.width) / 2, 72 + (175 - activeMenu.height) / 2);
            root.addChild(activeMenu);
            cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
            GameScreen.gameMenu.addChild(cursor);
        } else if (screen == 14) {
            GameScreen.gameMenu.buildScreen(true, 14, this);
            if (GameScreen.prevState == 6) {
                letterIndex = 0;
            }
            // A full-screen ClipPanel wraps a second copy of the grid, drawn in the selected font
            // and another colour over the plain copy in root. Its clip reveals only the selected
            // letter.
            letterHighlight = new ClipPanel(0, -1, 0, 0, 240, 320, 0, 0, null);
            TextGrid plainGrid = new TextGrid(0, GameData.topicTexts[12], 4, normalFont, 14654784, 0, 0, 162, 175, false, 0, 0, null, null, 0, 0, null);
            letterGrid = new TextGrid(0, GameData.topicTexts[12], 4, selectedFont, 15683225, 0, 0, 162, 175, false, 0, 0, null, null, 0, 0, null);
            letterGrid.layout();
            root.addChild(plainGrid);
            plainGrid.layout();
            letterGrid.setPosition((240 - letterGrid.width) / 2, (320 - letterGrid.height) / 2);
            plainGrid.setPosition((240 - plainGrid.width) / 2, (320 - plainGrid.height) / 2);
            letterHighlight.addChild(letterGrid);
            root.addChild(letterHighlight);
            // The highlight height is fixed at 30 pixels, and selectLetter supplies left, top and
            // width. If the letter is never found, those stay -1 and no clip applies, so the whole
            // highlighted grid draws.
            letterHighlight.clipHeight = 30;
            this.selectLetter(letterIndex);
        } else if (screen == 15) {
            GameScreen.gameMenu.buildScreen(true, 15, this);
            if (GameScreen.prevState == 6) {
                savedGroup = 0;
            }
            // selectedIndex starts at the remembered group so the key handler and the list cursor
            // agree.
            selectedIndex = savedGroup;
            int i = 0;
            // The twelve group names are texts 30..41, matching group 0..11.
            while (i < 12) {
                groupNames[i] = GameData.topicTexts[30 + i];
                ++i;
            }
            groupMenu = new MenuList(0, groupNames, 1, 0, 4, font, 14654784, -1, 0, 0, 162, 162, -1, -1, null, null, 0, 0, null);
            groupMenu.setPosition((240 - groupMenu.width) / 2, 76);
            groupMenu.setSelectedFont(altFont, -1);
            root.addChild(groupMenu);
            groupMenu.setCursor(savedGroup);
            cursor.setPosition((240 - cursorImage.getWidth()) / 2, groupMenu.getCursorY());
            GameScreen.gameMenu.addChild(cursor);
            root.addChild(bottomArrow);
            root.addChild(topArrow);
        } else if (screen == 16) {
            // Entering from 14 or 15 starts at the first entry. Any other arrival restores the
            // source screen saved on confirm, so the branch below rebuilds the same list.
            if (GameScreen.prevState == 15 || GameScreen.prevState == 14) {
                itemIndex = 0;
            } else {
                GameScreen.prevState = savedScreen;
            }
            GameScreen.gameMenu.buildScreen(true, 16, this);
            if (GameScreen.prevState == 15) {
                // Group n selects a block of 50 texts starting at 50 + 50*n; group 0 starts at 50
                // and group 11 at 600. Any other group keeps the earlier selectedIndex.
                switch (savedGroup + 30) {
                    case 30: {
                        selectedIndex = 50;
                        break;
                    }
                    case 31: {
                        selectedIndex = 100;
                        break;
                    }
                    case 32: {
                        selectedIndex = 150;
                        break;
                    }
                    case 33: {
                        selectedIndex = 200;
                        break;
                    }
                    case 34: {
                        selectedIndex = 250;
                        break;
                    }
                    case 35: {
                        selectedIndex = 300;
                        break;
                    }
                    case 36: {
                        selectedIndex = 350;
                        break;
                    }
                    case 37: {
                        selectedIndex = 400;
                        break;
                    }
                    case 38: {
                        selectedIndex = 450;
                        break;
                    }
                    case 39: {
                        selectedIndex = 500;
                        break;
                    }
                    case 40: {
                        selectedIndex = 550;
                        break;
                    }
                    case 41: {
                        selectedIndex = 600;
                        break;
                    }
                    default:
                        break;
                }
                // Counts consecutive non-null texts from the block start, stopping at the first
                // null or at 50. For group 2, if texts 150..189 exist and 190 is null, itemCount
                // is 40.
                itemCount = 0;
                String s = null;
                while (itemCount < 50) {
                    s = GameData.topicTexts[selectedIndex + itemCount];
                    if (s == null) {
                        break;
                    }
                    ++itemCount;
                }
                final String[] items = new String[itemCount];
                for (int j = 0; j < itemCount; ++j) {
                    items[j] = GameData.topicTexts[selectedIndex + j];
                }
                listMenu = new MenuList(0, items, 1, 0, 4, font, 14654784, -1, 0, 0, 162, 162, -1, -1, null, null, 0, 0, null);
                listMenu.setPosition((240 - listMenu.width) / 2, 76);
                listMenu.setSelectedFont(altFont, -1);
                root.addChild(listMenu);
                listMenu.setCursor(itemIndex);
                cursor.setPosition((240 - cursorImage.getWidth()) / 2, listMenu.getCursorY());
                GameScreen.gameMenu.addChild(cursor);
                root.addChild(bottomArrow);
                root.addChild(topArrow);
            } else if (GameScreen.prevState == 14) {
                // On the letter path the entries are collected from all texts 50..630 instead of
                // one block.
                letterOrder = letterIndices(letterIndex);
                letterCount = letterOrder.length;
                final String[] items = new String[letterCount];
                for (int i = 0; i < letterCount; ++i) {
                    final int textIndex = letterOrder[i];
                    items[i] = GameData.topicTexts[textIndex];
                }
                int pos = 0;
                int keyIndex;
                // Insertion sort of the entries, keeping letterOrder aligned with items
                for (int i = 1; i < letterCount; ++i) {
                    final String key = items[i];
                    keyIndex = letterOrder[i];
                    // String.compareTo orders by UTF-16 code units, so names starting with é sort
                    // after every name starting with a plain E.
                    for (pos = i - 1; pos >= 0 && items[pos].compareTo(key) > 0; --pos) {
                        items[pos + 1] = items[pos];
                        letterOrder[pos + 1] = letterOrder[pos];
                    }
                    items[pos + 1] = key;
                    letterOrder[pos + 1] = keyIndex;
                }
                listMenu = new MenuList(0, items, 1, 0, 4, font, 14654784, -1, 0, 0, 162, 162, -1, -1, null, null, 0, 0, null);
                listMenu.setPosition((240 - listMenu.width) / 2, 76);
                listMenu.setSelectedFont(altFont, -1);
                listMenu.setCursor(itemIndex);
                cursor.setPosition((240 - cursorImage.getWidth()) / 2, listMenu.getCursorY());
                // An empty letter list gets no cursor sprite.
                if (letterCount != 0) {
                    GameScreen.gameMenu.addChild(cursor);
                }
                root.addChild(listMenu);
                root.addChild(bottomArrow);
                root.addChild(topArrow);
            }
        }
        // root goes onto gameMenu last, so it is added after everything buildScreen and the
        // branches above placed there.
        GameScreen.gameMenu.addChild(root);
        MenuScreen.repaint = true;
    }

    /**
     * The flag is cleared even when gameMenu is null, so the next repaint waits for another show
     * or key press.
     */
    public static void paint(Graphics graphics) {
        if (GameScreen.gameMenu != null && MenuScreen.repaint) {
            GameScreen.gameMenu.paint(graphics);
        }
        MenuScreen.repaint = false;
    }

    /**
     * Confirm keys are -6, -5 and '5'; -7 is back; -2 or '8' moves down, -1 or '2' moves up; -4 or
     * '6' and -3 or '4' move right and left on the letter grid. Every key ends by setting the
     * repaint flag.
     */
    public final void keyPressed(int key) {
        switch (GameScreen.state) {
            case 2: {
                // Rows 0..5 lead to states 6, 12, 8, 9, 11 and 10 in that order.
                if (key == -6 || key == -5 || key == 53) {
                    switch (menuIndex) {
                        case 0: {
                            GameScreen.nextState = 6;
                            break;
                        }
                        case 1: {
                            GameScreen.nextState = 12;
                            break;
                        }
                        case 2: {
                            GameScreen.nextState = 8;
                            break;
                        }
                        case 3: {
                            GameScreen.nextState = 9;
                            break;
                        }
                        case 4: {
                            GameScreen.nextState = 11;
                            break;
                        }
                        case 5: {
                            GameScreen.nextState = 10;
                            break;
                        }
                    }
                    break;
                }
                // Back on the main menu sets nextState to 2, the current screen.
                if (key == -7) {
                    GameScreen.nextState = 2;
                    break;
                }
                if (key == -2 || key == 56) {
                    // menuIndex wraps 5 to 0 going down and 0 to 5 going up.
                    if (++menuIndex == 6) {
                        menuIndex = 0;
                    }
                    menu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, menu.getCursorY());
                    break;
                }
                if (key == -1 || key == 50) {
                    --menuIndex;
                    if (menuIndex == -1) {
                        menuIndex = 5;
                    }
                    menu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, menu.getCursorY());
                    break;
                }
                break;
            }
            case 3: {
                if (key == -2 || key == -1 || key == 50 || key == 56) {
                    activeMenu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
                    break;
                }
                // Choosing a language clears both load flags, resets GameState timing, loads that
                // language's common texts, starts a new GameData and saves.
                if (key == -6 || key == -5 || key == 53) {
                    GameData.initialized = (GameData.secondaryLoaded = false);
                    GameState.active = true;
                    GameState.elapsed = 0;
                    GameData.selectedLanguage = activeMenu.cursor;
                    GameData.loadCommonTexts(GameData.selectedLanguage);
                    GameScreen.gameData = new GameData();
                    GameScreen.gameData.start();
                    GameScreen.saveData();
                    // Screen 3 returns to state 1 when reached from 5, or to 8 when reached from
                    // 8; from anywhere else nextState is left unchanged.
                    if (GameScreen.prevState == 5) {
                        GameScreen.nextState = 1;
                        break;
                    }
                    if (GameScreen.prevState == 8) {
                        GameScreen.nextState = 8;
                        break;
                    }
                    break;
                }
                else {
                    // Back leaves the language list only when it was opened from screen 8.
                    if (key != -7) {
                        break;
                    }
                    if (GameScreen.prevState == 8) {
                        GameScreen.nextState = 8;
                        break;
                    }
                    break;
                }
            }
            case 6: {
                if (key == -6 || key == -5 || key == 53) {
                    // Mode 0 opens the letter screen 14 and mode 1 the group screen 15.
                    switch (this.modeIndex) {
                        case 0: {
                            GameScreen.nextState = 14;
                            break;
                        }
                        case 1: {
                            GameScreen.nextState = 15;
                            break;
                        }
                    }
                    break;
                }
                if (key == -7) {
                    GameScreen.nextState = 2;
                    break;
                }
                if (key == -2 || key == 56) {
                    if (++this.modeIndex == 2) {
                        this.modeIndex = 0;
                    }
                    activeMenu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
                    break;
                }
                if (key == -1 || key == 50) {
                    --this.modeIndex;
                    if (this.modeIndex == -1) {
                        this.modeIndex = 1;
                    }
                    activeMenu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
                    break;
                }
                break;
            }
            case 15: {
                if (key == -6 || key == -5 || key == 53) {
                    // selectedIndex tracks the group list here; it is stored as savedGroup before
                    // moving to screen 16.
                    MenuScreen.savedGroup = selectedIndex;
                    GameScreen.nextState = 16;
                    break;
                }
                if (key == -7) {
                    GameScreen.nextState = 6;
                    break;
                }
                if (key == -2 || key == 56) {
                    groupMenu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, groupMenu.getCursorY());
                    // The list is moved before selectedIndex, and selectedIndex wraps within 0..11
                    // to match the twelve groups.
                    if (++selectedIndex == 12) {
                        selectedIndex = 0;
                        break;
                    }
                    break;
                }
                else {
                    if (key != -1 && key != 50) {
                        break;
                    }
                    groupMenu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, groupMenu.getCursorY());
                    --selectedIndex;
                    if (selectedIndex == -1) {
                        selectedIndex = 11;
                        break;
                    }
                    break;
                }
            }
            case 14: {
                if (key == -6 || key == -5 || key == 53) {
                    GameScreen.nextState = 16;
                    break;
                }
                if (key == -7) {
                    GameScreen.nextState = 6;
                    break;
                }
                if (key == -2 || key == 56) {
                    // Finds the grid row holding the current letter and moves by that row's
                    // length, clamped to 25. If the row holding C has seven characters, C (2)
                    // moves to J (9). A letter found in no row does not move.
                    int row = 0;
                    int column = -1;
                    while (column == -1 && row < letterGrid.rowCount) {
                        column = letterGrid.rows[row].indexOf((char)(65 + MenuScreen.letterIndex));
                        ++row;
                    }
                    --row;
                    if (column != -1) {
                        MenuScreen.letterIndex += letterGrid.rows[row].length();
                    }
                    if (MenuScreen.letterIndex >= 26) {
                        MenuScreen.letterIndex = 25;
                    }
                    this.selectLetter(MenuScreen.letterIndex);
                    break;
                }
                if (key == -1 || key == 50) {
                    int row = 0;
                    int column = -1;
                    while (column == -1 && row < letterGrid.rowCount) {
                        column = letterGrid.rows[row].indexOf((char)(65 + MenuScreen.letterIndex));
                        ++row;
                    }
                    --row;
                    if (column != -1) {
                        MenuScreen.letterIndex -= letterGrid.rows[row].length();
                    }
                    if (MenuScreen.letterIndex < 0) {
                        MenuScreen.letterIndex = 0;
                    }
                    this.selectLetter(MenuScreen.letterIndex);
                    break;
                }
                // Left and right step one letter and wrap between 0 and 25.
                if (key == -4 || key == 54) {
                    ++MenuScreen.letterIndex;
                    if (MenuScreen.letterIndex == 26) {
                        MenuScreen.letterIndex = 0;
                    }
                    this.selectLetter(MenuScreen.letterIndex);
                    break;
                }
                if (key != -3 && key != 52) {
                    break;
                }
                --MenuScreen.letterIndex;
                if (MenuScreen.letterIndex == -1) {
                    MenuScreen.letterIndex = 25;
                }
                this.selectLetter(MenuScreen.letterIndex);
                break;
            }
            case 8: {
                if (key == -6 || key == -5 || key == 53) {
                    // The list cursor is read directly: row 0 opens the language list (3), row 1
                    // goes to state 1.
                    switch (activeMenu.cursor) {
                        case 0: {
                            GameScreen.nextState = 3;
                            break;
                        }
                        case 1: {
                            GameScreen.nextState = 1;
                            break;
                        }
                    }
                    break;
                }
                if (key == -7) {
                    GameScreen.nextState = 2;
                    break;
                }
                if (key == -2 || key == -1 || key == 50 || key == 56) {
                    activeMenu.handleKeyPressed(key);
                    cursor.setPosition((240 - cursorImage.getWidth()) / 2, activeMenu.getCursorY());
                    break;
                }
                break;
            }
            case 16: {
                if (key == -6 || key == -5 || key == 53) {
                    if (GameScreen.prevState == 14) {
                        // Confirm does nothing on an empty letter list, since letterOrder has no
                        // entry to read.
                        if (letterCount == 0) {
                            break;
                        }
                        // From the letter screen entryIndex is the text index of the entry. From
                        // the group screen it is the position in the list, and blockStart carries the
                        // block start (50 + 50*group).
                        GameScreen.entryIndex = letterOrder[itemIndex];
                        GameScreen.blockStart = 0;
                    } else if (GameScreen.prevState == 15) {
                        GameScreen.entryIndex = itemIndex;
                        GameScreen.blockStart = selectedIndex;
                    }
                    // The source screen is remembered here so a later return to screen 16 can
                    // rebuild the same list.
                    savedScreen = GameScreen.prevState;
                    root.removeAll();
                    GameScreen.nextState = 17;
                    break;
                }
                if (key == -7) {
                    // Back resets the entry cursor and returns to whichever screen built this
                    // list.
                    if (GameScreen.prevState == 14) {
                        itemIndex = 0;
                        GameScreen.nextState = 14;
                        break;
                    }
                    if (GameScreen.prevState == 15) {
                        itemIndex = 0;
                        GameScreen.nextState = 15;
                        break;
                    }
                    break;
                }
                else {
                    if (key == -2 || key == 56) {
                        // itemIndex increments on every down press, then wraps to 0 at letterCount
                        // on the letter path or at itemCount on the group path.
                        if (++itemIndex == letterCount && GameScreen.prevState == 14) {
                            itemIndex = 0;
                        } else if (itemIndex == itemCount && GameScreen.prevState == 15) {
                            itemIndex = 0;
                        }
                        listMenu.handleKeyPressed(key);
                        cursor.setPosition((240 - cursorImage.getWidth()) / 2, listMenu.getCursorY());
                        break;
                    }
                    if (key == -1 || key == 50) {
                        --itemIndex;
                        // Going up from the first entry wraps to the last entry of whichever list
                        // is shown.
                        if (itemIndex == -1 && GameScreen.prevState == 14) {
                            itemIndex = letterCount - 1;
                        } else if (itemIndex == -1 && GameScreen.prevState == 15) {
                            itemIndex = itemCount - 1;
                        }
                        listMenu.handleKeyPressed(key);
                        cursor.setPosition((240 - cursorImage.getWidth()) / 2, listMenu.getCursorY());
                        break;
                    }
                    break;
                }
            }
        }
        MenuScreen.repaint = true;
    }

    // Moves the clip of the letter highlight panel onto the given letter of the letter grid.
    private void selectLetter(int letter) {
        // Searches the rows for the letter's character; after the loop and the decrement, row is
        // the row where it was found.
        int row = 0;
        int column = -1;
        while (column == -1 && row < letterGrid.rowCount) {
            column = letterGrid.rows[row].indexOf((char)(65 + letter));
            ++row;
        }
        --row;
        if (column != -1) {
            // Left edge = grid x + width of the row's characters before the letter + half the
            // space left over when the row is centred in the grid width.
            letterHighlight.clipLeft = letterGrid.x + normalFont.getSubstringWidth(letterGrid.rows[row], 0, column) + (letterGrid.width - normalFont.getStringWidth(letterGrid.rows[row])) / 2;
            letterHighlight.clipWidth = normalFont.getSubstringWidth(letterGrid.rows[row], column, 1);
            // Top edge steps down one rowHeight + rowSpacing per row, past the grid border. For
            // example, row 1 with y 100, rowHeight 20, spacing 4 and border 0 gives 124.
            letterHighlight.clipTop = letterGrid.y + row * (letterGrid.rowHeight + letterGrid.rowSpacing) + letterGrid.borderWidth;
        }
    }

    static {
        // repaint starts true so the first paint call draws.
        MenuScreen.letterOrder = null;
        MenuScreen.repaint = true;
    }
}
