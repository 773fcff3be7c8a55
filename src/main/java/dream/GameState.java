/*
 * Builds and drives the 240x320 screens of the game. buildScreen lays out a static screen for a
 * given screenState, while startGame sets up the in-game scene, starts a GameData loader for the
 * chosen topic and arms a timed intro at step 100. Once loading is cleared, each update call with
 * the menu closed and GameScreen.keyWaiting unset advances animateIntro through steps 100 to 118,
 * after which animateIdle runs on every 300 ms tick. handleKey drives the state 17 menu and its
 * four dialogs through the static menuOpen flag and the dialog booleans, which paint reads to pick
 * what to draw. It also scrolls the text of the current screen. The state 17 menu code
 * dereferences dialogText, menuList, leftArrow and rightArrow, so startGame must have run before
 * it.
 */
package dream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Panel sized to the whole 240x320 screen. buildScreen and startGame both clear its children and
 * refill them, so only one layout lives here at a time. The intro layers, the menu and the scroll
 * arrows are held in fields and painted by paint itself.
 */
public final class GameState extends Panel {

    // --- images ---
    public Image arrowImage;
    /**
     * Both arrows are cut from arrowImage. handleKey swaps their offsetX and srcWidth to show a
     * different region of that image when the menu or a dialog opens or closes.
     */
    public AnimatedSprite leftArrow;
    public AnimatedSprite rightArrow;
    /**
     * One image serves both corners. The left corner is built with 2 in the argument where the
     * right corner has 0.
     */
    public Image cornerImage;
    public AnimatedSprite cornerSprite;
    public AnimatedSprite cornerSpriteLeft;
    public Image logoImage;
    public AnimatedSprite logoSprite;
    /**
     * Centred on screen. Its top edge, (320 - height) / 2, is the reference for the text and
     * scroll arrows of states 9, 10, 11 and 12.
     */
    public Image panelImage;
    public AnimatedSprite panelSprite;
    public Image subLogoImage;
    public AnimatedSprite subLogoSprite;
    /**
     * Built only for screenState 6, 14 and 15.
     */
    public AnimatedSprite hintSprite;
    public GameListener listener;
    public Image spriteSheet;
    public AnimatedSprite blinkIcon;
    public AnimatedSprite dotSprite;
    public AnimatedSprite eyeLeftSprite;
    public AnimatedSprite eyeRightSprite;
    public AnimatedSprite mouthSprite;
    /**
     * Replaced at step 101. From then on its y anchors the flying sprite, the third portrait and
     * the recreated body.
     */
    public AnimatedSprite characterSprite;
    public AnimatedSprite frameSprite;
    public Image iconSheet;
    public AnimatedSprite buttonSprite;
    public AnimatedSprite flyingSprite;
    public AnimatedSprite portraitSprite;
    /**
     * Changes image and source region on nearly every intro step. The field is cleared at step 113
     * and recreated at step 117, and animateIdle places the blink icon, dot, eyes and mouth
     * relative to it.
     */
    public AnimatedSprite bodySprite;

    /**
     * Built with arrowImage's region at x 31, 13 px wide. paint draws these only when their text
     * can scroll in that direction, so they are never added as children.
     */
    public AnimatedSprite scrollDownSprite;
    public AnimatedSprite scrollUpSprite;

    // --- animation phases ---
    public boolean blinkPhase = true;
    /**
     * Each flag picks which of two frames or targets animateIdle applies next. All start true, so
     * the first switch happens on the first idle tick whose timer allows it.
     */
    public boolean sliderPhase = true;
    public boolean eyeBlinkPhase = true;
    public boolean mouthPhase = true;
    public boolean glowPhase = true;

    // --- sub-layers ---
    public Panel backLayer;
    public Panel animLayer;
    public Panel eyeLayer;
    /**
     * eyeLayer and mouthLayer stay empty most of the time. animateIdle shows a feature by adding
     * its sprite and hides it again with removeAll.
     */
    public Panel mouthLayer;
    public Panel overlayLayer;

    // --- timers ---
    public long stepTimeA;
    /**
     * Last switch time of each idle effect. Starting at 0 lets the first check of each pass at
     * once.
     */
    public long sliderTime;
    public long eyeTime;
    public long mouthTime;
    public long glowTime;

    // --- state & step ---
    public int screenState;
    /**
     * Intro position for animateIntro. 100 is the first step, and 118 is the last, which then
     * repeats animateIdle. paint also treats step >= 118 as the sign that listText exists.
     */
    public int step;

    // --- text widgets ---
    public TextGrid infoText;
    public TextGrid messageText;
    // blinking title
    public TextGrid titleText;
    public long titleBlinkTime;
    public TextGrid headerText;
    public TextGrid listText;

    // --- current entry: its block start and its index in the block ---
    public int blockStart;
    public int entryIndex;

    // --- loading ---
    public static boolean loading;
    public static int loadProgress;

    // --- session: the MIDlet is paused while suspended is set ---
    public static boolean suspended;
    public static boolean active;
    public static long elapsed;

    // --- menu ---
    public TextGrid dialogText;    // dialog text
    public MenuList menuList;      // menu items
    /**
     * Static, so it is shared by every instance. startGame and the dialog confirm path both reset
     * it to false.
     */
    public static boolean menuOpen;        // menu open flag
    public boolean soundDialogOpen;    // sound dialog open flag
    public boolean exitDialogOpen;     // exit dialog open flag
    public boolean mainMenuDialogOpen; // main menu dialog open flag
    public boolean leaveDialogOpen;    // leave dialog open flag

    // --- menu selection marker ---
    public Image menuHeaderImage;
    public AnimatedSprite menuHeaderSprite;

    // --- fonts ---
    public Font normalFont;
    public Font selectedFont;
    public Font textFont;

    /**
     * Passes the full 240x320 bounds to Panel, loads the three fonts and the five images that
     * buildScreen and startGame share. The listener parameter goes only to the Panel constructor,
     * so the listener field stays null, and startGame hands that field to the sprites it creates.
     */
    public GameState(GameListener listener) {
        super(0, -1, 0, 0, 240, 320, 0, 0, listener);
        this.arrowImage = null;
        this.leftArrow = null;
        this.rightArrow = null;
        this.cornerImage = null;
        this.cornerSprite = null;
        this.cornerSpriteLeft = null;
        this.logoImage = null;
        this.logoSprite = null;
        this.panelImage = null;
        this.panelSprite = null;
        this.subLogoImage = null;
        this.subLogoSprite = null;
        this.hintSprite = null;
        this.listener = null;
        this.spriteSheet = null;
        this.blinkIcon = null;
        this.dotSprite = null;
        this.eyeLeftSprite = null;
        this.eyeRightSprite = null;
        this.mouthSprite = null;
        this.characterSprite = null;
        this.frameSprite = null;
        this.iconSheet = null;
        this.buttonSprite = null;
        this.flyingSprite = null;
        this.portraitSprite = null;
        this.bodySprite = null;
        this.scrollDownSprite = null;
        this.scrollUpSprite = null;
        this.backLayer = null;
        this.animLayer = null;
        this.eyeLayer = null;
        this.mouthLayer = null;
        this.overlayLayer = null;
        this.stepTimeA = 0L;
        this.sliderTime = 0L;
        this.eyeTime = 0L;
        this.mouthTime = 0L;
        this.glowTime = 0L;
        this.screenState = 0;
        this.step = 0;
        this.infoText = null;
        this.messageText = null;
        this.titleText = null;
        this.titleBlinkTime = 0L;
        this.headerText = null;
        this.listText = null;
        this.blockStart = 0;
        this.entryIndex = 0;
        this.dialogText = null;
        this.menuList = null;
        this.soundDialogOpen = false;
        this.exitDialogOpen = false;
        this.mainMenuDialogOpen = false;
        this.leaveDialogOpen = false;
        this.menuHeaderImage = null;
        this.menuHeaderSprite = null;
        // Fonts are loaded once here. Screens built later pick normalFont for items, selectedFont
        // for the highlighted menu row and textFont for long text.
        this.normalFont = Font.fromResource(0, 0);
        this.selectedFont = Font.fromResource(1, 0);
        this.textFont = Font.fromResource(3, 0);
        // These five images are shared by every screen. logoImage and subLogoImage are
        // null-checked where they are used, but arrowImage, cornerImage and panelImage are used
        // without a check.
        this.arrowImage = ResourceLoader.loadImage(11);
        this.cornerImage = ResourceLoader.loadImage(12);
        this.subLogoImage = ResourceLoader.loadImage(8);
        this.logoImage = ResourceLoader.loadImage(9);
        this.panelImage = ResourceLoader.loadImage(10);
    }

    /**
     * Clears the panel and rebuilds it for state, storing state in screenState first so handleKey
     * and paint agree with the layout. State 4 gets its own full-screen layout. Every other state
     * gets the optional logo, the centred panel, per-state text or hint, and corner buttons.
     * showRightButton adds the right corner and arrow, and the left corner is added for every
     * state except the scrollable states 9, 11 and 12.
     */
    public final void buildScreen(boolean showRightButton, int state, GameListener screenListener) {
        this.screenState = state;
        this.removeAll();
        // State 4 shows a full background, one of two 211x99 banner rows chosen by
        // GameData.selectedLanguage, and the title that update blinks.
        if(this.screenState == 4) {
            Font font = Font.fromResource(3, 0);
            Image bannerImage = ResourceLoader.loadImage(16, 1);
            Image backgroundImage = ResourceLoader.loadImage(17, 1);
            AnimatedSprite backgroundSprite = new AnimatedSprite(0, backgroundImage, 0, 0, -1, -1, 0, 0, 0, 0, 0, screenListener);
            AnimatedSprite bannerSprite = null;
            if(GameData.selectedLanguage == 0) {
                // Language 0 uses the banner row at y 0 and language 1 the row at y 99 of the same
                // image.
                bannerSprite = new AnimatedSprite(0, bannerImage, 0, 0, 211, 99, 0, 0, -1, -1, 0, 0, 0, 0, 0, screenListener);
            } else if(GameData.selectedLanguage == 1) {
                bannerSprite = new AnimatedSprite(0, bannerImage, 0, 99, 211, 99, 0, 0, -1, -1, 0, 0, 0, 0, 0, screenListener);
            }

            // Centring uses the full image width, not the 211 px region. An image 211 px wide
            // gives x = (240 - 211) / 2 = 14.
            bannerSprite.setPosition((240 - bannerImage.getWidth()) / 2, 0);
            // The title sits near the bottom of the screen at y 304, and its x is then forced to
            // 4. update blanks and restores its text once a second.
            this.titleText = new TextGrid(0, GameData.topicTexts[11], 5, font, 15683225, 0, 304, -1, -1, true, 0, 0, null, null, 0, 0, null);
            this.titleText.x = 4;
            this.addAt(backgroundSprite);
            this.addAt(bannerSprite);
            this.addAt(this.titleText);
        } else {
            // The logo is optional. The sub-logo is built only when the logo exists, because its
            // position is taken from the logo sprite.
            if(this.logoImage != null) {
                this.logoSprite = new AnimatedSprite(0, this.logoImage, (240 - this.logoImage.getWidth()) / 2, 0, -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.addAt(this.logoSprite);
                if(this.subLogoImage != null) {
                    // Placed 35 px below the top of the logo, at the same x.
                    this.subLogoSprite = new AnimatedSprite(0, this.subLogoImage, this.logoSprite.x + 0, this.logoSprite.y + 35, -1, -1, 0, 0, 0, 0, 0, screenListener);
                    this.addAt(this.subLogoSprite);
                }
            }

            // Centred on both axes. A panel 180 px wide, for example, starts at x (240 - 180) / 2
            // = 30.
            this.panelSprite = new AnimatedSprite(0, this.panelImage, (240 - this.panelImage.getWidth()) / 2, (320 - this.panelImage.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, screenListener);
            this.addAt(this.panelSprite);
            TextGrid textGrid;
            if(this.screenState == 1) {
                // Wrap width is 70% of the panel width, so a 180 px panel gives 126 px. layout
                // runs before setPosition because centring needs the laid-out width and height.
                textGrid = new TextGrid(0, GameData.topicTexts[13], 36, this.normalFont, 14654784, 0, 0, this.panelSprite.width * 70 / 100, -1, true, 0, 0, null, null, 0, 1, null);
                textGrid.layout();
                textGrid.setPosition((240 - textGrid.width) / 2, (320 - textGrid.height) / 2);
                this.addAt(textGrid);
            }

            if(this.screenState == 6) {
                Image hintImage = ResourceLoader.loadImage(6);
                // Aligned to the panel's top-right corner: its right edge meets the panel's right
                // edge.
                this.hintSprite = new AnimatedSprite(0, hintImage, this.panelSprite.x + this.panelSprite.width - hintImage.getWidth(), this.panelSprite.y, -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.addAt(this.hintSprite);
            } else if(this.screenState == 14 || this.screenState == 15) {
                Image hintImage = ResourceLoader.loadImage(18, 2);
                // A 7x9 region at (63, 9) of the same image that startGame uses for buttonSprite,
                // drawn at (221, 12).
                this.hintSprite = new AnimatedSprite(0, hintImage, 63, 9, 7, 9, 221, 12, -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.addAt(this.hintSprite);
            }

            if(this.screenState == 10) {
                textGrid = new TextGrid(0, GameData.topicTexts[14], 5, this.normalFont, 14654784, 0, 0, -1, -1, true, 0, 0, null, null, 0, 0, null);
                // Centred in a 175 px band that starts 7 px below the panel's top edge. No layout
                // call precedes this, so the size used is the one the TextGrid has right after
                // construction.
                textGrid.setPosition((240 - textGrid.width) / 2, (320 - this.panelImage.getHeight()) / 2 + 7 + (175 - textGrid.height) / 2);
                this.addAt(textGrid);
            } else if(this.screenState == 12) {
                // getAppProperty returns null when the application descriptor lacks the property,
                // and string concatenation then inserts the text "null".
                String message = GameData.topicTexts[22] + " " + GameScreen.midlet.getAppProperty("IP4U-GMG") + " " + GameData.topicTexts[25];
                textGrid = new TextGrid(0, message, 4, this.normalFont, 14654784, 0, 0, 162, 175, true, 0, 0, null, null, 0, 0, null);
                textGrid.layout();
                textGrid.setPosition((240 - textGrid.width) / 2, (320 - this.panelImage.getHeight()) / 2 + 7 + (175 - textGrid.height) / 2);
                this.addAt(textGrid);
            } else if(this.screenState == 9) {
                // Held in a field, unlike the text of states 10 and 12, because handleKey scrolls
                // it and paint checks its scroll position. The text box is 148x175 and starts 7 px
                // below the panel top.
                this.messageText = new TextGrid(0, GameData.topicTexts[21], 36, this.textFont, 14654784, 0, 0, 148, 175, true, 0, 0, null, null, 0, 0, null);
                this.messageText.setPosition((240 - this.messageText.width) / 2, (320 - this.panelImage.getHeight()) / 2 + 7);
                this.addAt(this.messageText);
                // Both scroll arrows use the same 13 px wide region. The up arrow differs only in
                // passing 3 instead of 0 in the argument after the two -1 values. Neither is added
                // as a child, because paint draws them only when scrolling is possible.
                this.scrollDownSprite = new AnimatedSprite(0, this.arrowImage, 31, 0, 13, this.arrowImage.getHeight(), 0, 0, -1, -1, 0, 0, 0, 0, 0, screenListener);
                // The down arrow sits 190 px below the panel top, at x 120. The up arrow sits with
                // its bottom edge on the panel top.
                this.scrollDownSprite.setPosition(120, (320 - this.panelImage.getHeight()) / 2 + 190);
                this.scrollUpSprite = new AnimatedSprite(0, this.arrowImage, 31, 0, 13, this.arrowImage.getHeight(), 0, 0, -1, -1, 3, 0, 0, 0, 0, screenListener);
                this.scrollUpSprite.setPosition(120, (320 - this.panelImage.getHeight()) / 2 - this.scrollUpSprite.height);
            } else if(this.screenState == 11) {
                Font font = Font.fromResource(3, 0);
                // Same layout as state 9, but the text is built from two topic strings around a
                // fixed version string, and it goes into infoText.
                this.infoText = new TextGrid(0, GameData.topicTexts[19] + "1.1.2" + GameData.topicTexts[20], 36, font, 14654784, 0, 0, 148, 175, true, 0, 0, null, null, 0, 0, null);
                this.infoText.setPosition((240 - this.infoText.width) / 2, (320 - this.panelImage.getHeight()) / 2 + 7);
                this.addAt(this.infoText);
                this.scrollDownSprite = new AnimatedSprite(0, this.arrowImage, 31, 0, 13, this.arrowImage.getHeight(), 0, 0, -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.scrollDownSprite.setPosition(120, (320 - this.panelImage.getHeight()) / 2 + 190);
                this.scrollUpSprite = new AnimatedSprite(0, this.arrowImage, 31, 0, 13, this.arrowImage.getHeight(), 0, 0, -1, -1, 3, 0, 0, 0, 0, screenListener);
                this.scrollUpSprite.setPosition(120, (320 - this.panelImage.getHeight()) / 2 - this.scrollUpSprite.height);
            }

            // The right corner is placed with its right edge at x 228 and its bottom on the screen
            // edge. The 12 px arrow region starts 14 + 12 px in from the corner's right edge and
            // 10 px below its top.
            if(showRightButton) {
                this.cornerSprite = new AnimatedSprite(0, this.cornerImage, 228 - this.cornerImage.getWidth(), 320 - this.cornerImage.getHeight(), -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.rightArrow = new AnimatedSprite(0, this.arrowImage, 19, 0, 12, this.arrowImage.getHeight(), this.cornerSprite.x + this.cornerImage.getWidth() - 14 - 0 - 12, this.cornerSprite.y + 10, -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.addAt(this.cornerSprite);
                this.addAt(this.rightArrow);
            }

            // The scrollable states 9, 11 and 12 get no left corner or left arrow.
            if(this.screenState != 11 && this.screenState != 9 && this.screenState != 12) {
                this.cornerSpriteLeft = new AnimatedSprite(0, this.cornerImage, 12, 320 - this.cornerImage.getHeight(), -1, -1, 2, 0, 0, 0, 0, screenListener);
                // This left arrow uses the region at x 9, 10 px wide. startGame starts it at x 0,
                // 9 px wide, and handleKey switches between the two as the menu opens and closes.
                this.leftArrow = new AnimatedSprite(0, this.arrowImage, 9, 0, 10, this.arrowImage.getHeight(), 14 + this.cornerSpriteLeft.x + 0, this.cornerSpriteLeft.y + 10, -1, -1, 0, 0, 0, 0, 0, screenListener);
                this.addAt(this.cornerSpriteLeft);
                this.addAt(this.leftArrow);
            }
        }

    }

    /**
     * Handles one key. With GameScreen.state 17, the open dialog is checked first, then the menu
     * open and close keys, then the menu list. Every path there that acts returns. A key that
     * falls through, or any key outside state 17, can scroll the text of the current screenState.
     * The constants 50, 53 and 56 are the MIDP codes for the 2, 5 and 8 keys.
     */
    public final void handleKey(int keyCode) {
        // in-game menu and its dialogs
        if(GameScreen.state == 17) {
            if(this.soundDialogOpen) {
                // In the sound dialog, keyCodes -6, -5 and 53 (the 5 key) set GameScreen.paused,
                // and -7 clears it. Both close the dialog, and other keys are ignored.
                if(keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    if(!GameScreen.paused) {
                        GameScreen.paused = true;
                    }

                    this.soundDialogOpen = false;
                } else if(keyCode == -7) {
                    // keyCode -7 clears GameScreen.paused whatever its value was.
                    GameScreen.paused = false;
                    this.soundDialogOpen = false;
                } else {
                    return;
                }
            } else if(this.exitDialogOpen) {
                // Same confirm and cancel keys as the sound dialog. Only the confirm keys leave
                // the game.
                if(keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    this.exitDialogOpen = false;
                    // Confirming the exit dialog exits the game through the midlet.
                    GameScreen.midlet.exitGame();
                } else if(keyCode == -7) {
                    this.exitDialogOpen = false;
                } else {
                    return;
                }
            } else {
                // While the main menu or leave dialog is up, every key not handled here is swallowed
                // by the final return. Nothing reaches the menu list or the scroll handling.
                if(this.mainMenuDialogOpen || this.leaveDialogOpen) {
                    if(keyCode == -6 || keyCode == -5 || keyCode == 53) {
                        // Confirming either dialog empties both intro layers and drops dialogText
                        // and menuList. The state 17 menu code depends on those fields, so it must
                        // not run again until startGame rebuilds them. The main menu dialog moves
                        // to state 2 and the leave dialog to state 16.
                        this.animLayer.removeAll();
                        this.backLayer.removeAll();
                        this.dialogText = null;
                        this.menuList = null;
                        menuOpen = false;
                        if(this.mainMenuDialogOpen) {
                            this.mainMenuDialogOpen = false;
                            this.leaveDialogOpen = false;
                            if(GameScreen.paused) {
                                GameScreen.playCurrentMusic();
                            }

                            GameScreen.nextState = 2;
                            return;
                        }

                        this.mainMenuDialogOpen = false;
                        this.leaveDialogOpen = false;
                        if(GameScreen.paused) {
                            GameScreen.playCurrentMusic();
                        }

                        GameScreen.nextState = 16;
                        return;
                    }

                    // Cancelling the main menu dialog keeps menuOpen set, so the menu list is
                    // shown again. Cancelling the leave dialog, which was opened from a closed
                    // menu, also closes the menu and restores the left arrow to the region
                    // startGame gave it.
                    if(keyCode == -7 && this.mainMenuDialogOpen) {
                        this.mainMenuDialogOpen = false;
                        return;
                    }

                    if(keyCode == -7 && this.leaveDialogOpen) {
                        this.leaveDialogOpen = false;
                        menuOpen = false;
                        this.leftArrow.offsetX = 0;
                        this.leftArrow.srcWidth = 9;
                        return;
                    }

                    return;
                } else {
                    // The order of these checks matters. keyCode -6 opens the menu only while it
                    // is closed. Once the menu is open, -6 is not caught here and reaches the menu
                    // block below, where it confirms the highlighted item. keyCode -7 closes an
                    // open menu, and on a closed menu it opens the leave dialog instead.
                    if(keyCode == -6 && !menuOpen) {
                        // Music is stopped when the menu opens only if GameScreen.paused is set.
                        // It is played again on closing under the same condition.
                        if(GameScreen.paused) {
                            GameScreen.stopCurrentMusic();
                        }

                        // menuOpen is known to be false here, so the toggle opens the menu. The
                        // left arrow switches to the region at x 9, 10 px wide.
                        menuOpen = !menuOpen;
                        this.leftArrow.offsetX = 9;
                        this.leftArrow.srcWidth = 10;
                        return;
                    }

                    if(keyCode == -7 && menuOpen) {
                        if(GameScreen.paused) {
                            GameScreen.playCurrentMusic();
                        }

                        menuOpen = !menuOpen;
                        this.leftArrow.offsetX = 0;
                        this.leftArrow.srcWidth = 9;
                        return;
                    }

                    // Setting menuOpen lets paint draw the panel and dialogText for the leave
                    // dialog. The arrows are set to the regions at x 9 and x 19, and
                    // leaveDialogOpen then routes every later key to the dialog block above.
                    if(keyCode == -7 && !menuOpen) {
                        menuOpen = true;
                        this.leftArrow.offsetX = 9;
                        this.leftArrow.srcWidth = 9;
                        this.rightArrow.offsetX = 19;
                        this.rightArrow.srcWidth = 12;
                        this.dialogText.setText(GameData.topicTexts[24]);
                        this.leaveDialogOpen = true;
                        return;
                    }

                    // Keys reach the menu list only while the menu is open and no dialog is shown.
                    // Confirming item 0 opens the main menu dialog and item 1 the sound dialog. Any
                    // other item opens the exit dialog.
                    if(menuOpen && !this.mainMenuDialogOpen && !this.soundDialogOpen && !this.exitDialogOpen) {
                        // menuList receives every key while it is shown, including the confirm
                        // keys handled just after.
                        this.menuList.handleKeyPressed(keyCode);
                        // Up and down keys may have moved the cursor, so the marker is moved to
                        // the new cursor row. For example, with the cursor on row 1, the marker's
                        // y becomes menuList.getCursorY for that row.
                        if(keyCode == -2 || keyCode == 56 || keyCode == -1 || keyCode == 50) {
                            this.menuHeaderSprite.setPosition((240 - this.menuHeaderImage.getWidth()) / 2, this.menuList.getCursorY());
                        }

                        if(keyCode == -6 || keyCode == -5 || keyCode == 53) {
                            // The cursor index matches the order of menuItems in startGame: 0
                            // opens the main menu dialog, 1 the sound dialog, and index 2 the exit
                            // dialog.
                            if(this.menuList.cursor == 0) {
                                this.dialogText.setText(GameData.topicTexts[24]);
                                this.mainMenuDialogOpen = true;
                                return;
                            }

                            if(this.menuList.cursor == 1) {
                                this.soundDialogOpen = true;
                                this.dialogText.setText(GameData.topicTexts[13]);
                                return;
                            }

                            this.dialogText.setText(GameData.topicTexts[14]);
                            this.exitDialogOpen = true;
                        }

                        return;
                    }
                }
            }
        }

        // The scroll keys move only the text widget of the current screenState. If that widget is null,
        // the key is ignored.
        if(this.screenState == 16 && this.listText != null) {
            if(keyCode == -1 || keyCode == 50) {
                this.listText.scroll(-1);
                return;
            }

            if(keyCode == -2 || keyCode == 56) {
                this.listText.scroll(-2);
                return;
            }
        } else if(this.screenState == 11 && this.infoText != null) {
            if(keyCode == -1 || keyCode == 50) {
                this.infoText.scroll(-1);
                return;
            }

            if(keyCode == -2 || keyCode == 56) {
                this.infoText.scroll(-2);
                return;
            }
        } else if(this.screenState == 9 && this.messageText != null) {
            if(keyCode == -1 || keyCode == 50) {
                this.messageText.scroll(-1);
                return;
            }

            if(keyCode == -2 || keyCode == 56) {
                this.messageText.scroll(-2);
                return;
            }
        }

    }

    /**
     * Clears the panel and builds the in-game scene for one topic. It creates the sprites, layers,
     * header, menu and dialog text that handleKey and animateIntro use. It then sets loading,
     * requests topic blockStart + entryIndex + 600 from a new GameData, and leaves step at 100 so
     * the intro starts on the first update after loading is cleared.
     */
    public final void startGame(int blockStart, int entryIndex) {
        this.removeAll();
        Image characterImage = ResourceLoader.loadImage(21, 2);
        Image buttonImage = ResourceLoader.loadImage(18, 2);
        this.spriteSheet = ResourceLoader.loadImage(20, 2);
        this.iconSheet = ResourceLoader.loadImage(19, 2);
        // Both eye sprites show the same 6x7 region. animateIdle positions them 7 and 27 px right
        // of the body before each blink.
        this.eyeLeftSprite = new AnimatedSprite(0, this.spriteSheet, 65, 67, 6, 7, 0, 0, -1, -1, 0, 0, 0, 0, 0, this.listener);
        this.eyeRightSprite = new AnimatedSprite(0, this.spriteSheet, 65, 67, 6, 7, 0, 0, -1, -1, 0, 0, 0, 0, 0, this.listener);
        // Empty panels that animateIdle fills and empties to show and hide the eyes and mouth.
        this.eyeLayer = new Panel(0, -1, 0, 0, -1, -1, 0, 0, this.listener);
        this.mouthSprite = new AnimatedSprite(0, this.spriteSheet, 55, 53, 18, 9, 0, 0, -1, -1, 0, 0, 0, 0, 0, this.listener);
        this.mouthLayer = new Panel(0, -1, 0, 0, -1, -1, 0, 0, this.listener);
        if(this.logoImage != null) {
            this.logoSprite = new AnimatedSprite(0, this.logoImage, (240 - this.logoImage.getWidth()) / 2, 0, -1, -1, 0, 0, 0, 0, 0, this.listener);
            this.addAt(this.logoSprite);
            if(this.subLogoImage != null) {
                this.subLogoSprite = new AnimatedSprite(0, this.subLogoImage, this.logoSprite.x + 0, this.logoSprite.y + 35, -1, -1, 0, 0, 0, 0, 0, this.listener);
                this.addAt(this.subLogoSprite);
            }
        }

        // Same corner and right-arrow geometry as buildScreen with showRightButton set.
        this.cornerSprite = new AnimatedSprite(0, this.cornerImage, 228 - this.cornerImage.getWidth(), 320 - this.cornerImage.getHeight(), -1, -1, 0, 0, 0, 0, 0, this.listener);
        this.rightArrow = new AnimatedSprite(0, this.arrowImage, 19, 0, 12, this.arrowImage.getHeight(), this.cornerSprite.x + this.cornerImage.getWidth() - 14 - 12 - 0, this.cornerSprite.y + 10, -1, -1, 0, 0, 0, 0, 0, this.listener);
        this.addAt(this.cornerSprite);
        this.addAt(this.rightArrow);
        this.cornerSpriteLeft = new AnimatedSprite(0, this.cornerImage, 12, 320 - this.cornerImage.getHeight(), -1, -1, 2, 0, 0, 0, 0, this.listener);
        // The left arrow starts on the 9 px region at x 0, which handleKey restores whenever the
        // menu or leave dialog closes.
        this.leftArrow = new AnimatedSprite(0, this.arrowImage, 0, 0, 9, this.arrowImage.getHeight(), 14 + this.cornerSpriteLeft.x + 0, this.cornerSpriteLeft.y + 10, -1, -1, 0, 0, 0, 0, 0, this.listener);
        this.addAt(this.cornerSpriteLeft);
        this.addAt(this.leftArrow);
        // backLayer and animLayer both start at (50, 40), the same spot as the first
        // characterSprite. Neither is attached until animateIntro adds backLayer at step 100 and
        // animLayer at step 103.
        this.backLayer = new Panel(0, -1, 50, 40, -1, -1, 0, 0, this.listener);
        this.animLayer = new Panel(0, -1, 50, 40, -1, -1, 1, 16711680, this.listener);
        this.characterSprite = new AnimatedSprite(0, characterImage, 50, 40, -1, -1, 0, 0, 0, 0, 0, this.listener);
        // A 63x23 region of the same image that buildScreen uses for the state 14 and 15 hint.
        this.buttonSprite = new AnimatedSprite(0, buttonImage, 0, 0, 63, 23, 42, 28, -1, -1, 0, 0, 0, 0, 0, this.listener);
        Font font = Font.fromResource(3, 0);
        // The same sum as GameData.requestedTopic below indexes topicTexts, so blockStart +
        // entryIndex must be a valid index there. The header is centred at the top of the screen.
        this.headerText = new TextGrid(0, GameData.topicTexts[blockStart + entryIndex], 5, font, 16278454, 0, 0, -1, -1, true, 0, 0, null, null, 0, 0, null);
        this.headerText.setPosition((240 - this.headerText.width) / 2, 0);
        // The item order fixes what handleKey does on confirm: 0 opens the main menu dialog, 1 the
        // sound dialog, and 2 the exit dialog.
        String[] menuItems = new String[3];
        menuItems[0] = GameData.topicTexts[23];
        menuItems[1] = GameData.topicTexts[18];
        menuItems[2] = GameData.topicTexts[6];
        this.menuList = new MenuList(0, menuItems, 1, 0, 4, this.normalFont, 14654784, -1, 0, 0, -1, -1, -1, -1, null, null, 0, 0, null);
        // The height is capped before centring, so a 200 px list becomes 168 px and sits at y (320
        // - 168) / 2 = 76.
        if(this.menuList.height > 168) {
            this.menuList.setHeight(168);
        }

        this.menuList.setPosition((240 - this.menuList.width) / 2, (320 - this.menuList.height) / 2);
        this.menuList.setSelectedFont(this.selectedFont, -1);
        this.menuHeaderImage = ResourceLoader.loadImage(13);
        // The marker is built with a null listener and placed on the row under the starting
        // cursor.
        this.menuHeaderSprite = new AnimatedSprite(0, this.menuHeaderImage, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
        this.menuHeaderSprite.setPosition((240 - this.menuHeaderImage.getWidth()) / 2, this.menuList.getCursorY());
        this.panelSprite = new AnimatedSprite(0, this.panelImage, (240 - this.panelImage.getWidth()) / 2, (320 - this.panelImage.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, this.listener);
        // Shared by all four dialogs. handleKey swaps its text with setText when a dialog opens.
        // Its wrap width is 70% of the panel width, as in buildScreen's state 1 text.
        this.dialogText = new TextGrid(0, GameData.topicTexts[13], 36, this.normalFont, 14654784, 0, 0, this.panelSprite.width * 70 / 100, -1, true, 0, 0, null, null, 0, 1, null);
        this.dialogText.layout();
        this.dialogText.setPosition((240 - this.dialogText.width) / 2, (320 - this.dialogText.height) / 2);
        // Resets the static menu flag so a menu left open on an earlier screen does not carry
        // over.
        menuOpen = false;
        this.blockStart = blockStart;
        this.entryIndex = entryIndex;
        // Setting loading stops update and switches paint to the progress bar, and loadProgress
        // resets to an empty bar.
        loading = true;
        loadProgress = 0;
        // For example, blockStart 3 with entryIndex 2 requests topic 605. The same sum also indexes
        // topicTexts for the header, so it must stay inside that array.
        GameData.requestedTopic = this.blockStart + this.entryIndex + 600;
        // requestedTopic is set before the new GameData is started, and step 117 of animateIntro
        // waits on GameData.loadedTopic for the result.
        GameScreen.gameData = new GameData();
        GameScreen.gameData.start();
        // Only the second assignment has effect. Step 100 is the first intro step.
        this.step = 0;
        this.step = 100;
    }

    /**
     * Painting does not change any state. What is drawn depends on loading, menuOpen,
     * GameScreen.state and screenState.
     */
    public final void paint(Graphics graphics) {
        if(loading) {
            // The bar frame is 96x10 at (72, 300), centred at x 120.
            graphics.setColor(4797775);
            graphics.fillRect(72, 300, 96, 10);
            graphics.setColor(16716947);
            graphics.fillRect(74, 302, 92 * loadProgress / 100, 6);
            // While loading is set, the progress bar is drawn on every call, but the full scene is
            // redrawn only when GameScreen.redraw is set. The inner bar is inset 2 px inside the
            // 96x10 frame, which is centred at x 120. For example, loadProgress 50 fills 92 * 50 /
            // 100 = 46 px. Values outside 0..100 would draw past the frame.
            if(!GameScreen.redraw) {
                return;
            }
        }

        // Everything else is repainted from scratch: the full-screen fill, then backLayer,
        // animLayer and this panel's children, so later draws cover earlier ones.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        if(this.backLayer != null) {
            this.backLayer.paint(graphics);
        }

        if(this.animLayer != null) {
            this.animLayer.paint(graphics);
        }

        super.paint(graphics);
        // With the menu open, the panel, the marker and either the list or dialogText are drawn
        // over the scene. When a dialog is shown, it replaces both the marker and the list. The
        // corners and arrows are drawn again last so they stay on top of the panel.
        if(menuOpen) {
            if(this.panelSprite != null) {
                this.panelSprite.paint(graphics);
            }

            if(this.menuHeaderSprite != null && !this.soundDialogOpen && !this.exitDialogOpen && !this.mainMenuDialogOpen && !this.leaveDialogOpen) {
                this.menuHeaderSprite.paint(graphics);
            }

            if(!this.soundDialogOpen && !this.exitDialogOpen && !this.mainMenuDialogOpen && !this.leaveDialogOpen) {
                if(this.menuList != null) {
                    this.menuList.paint(graphics);
                }
            } else {
                // dialogText has no null check here. menuOpen must therefore only become true
                // after startGame has built it, as the handleKey paths do.
                this.dialogText.paint(graphics);
            }

            if(this.cornerSpriteLeft != null) {
                this.cornerSpriteLeft.paint(graphics);
            }

            if(this.cornerSprite != null) {
                this.cornerSprite.paint(graphics);
            }

            if(this.leftArrow != null) {
                this.leftArrow.paint(graphics);
            }

            if(this.rightArrow != null) {
                this.rightArrow.paint(graphics);
            }

        } else {
            if(GameScreen.state == 17) {
                // The up arrow shows while listText is scrolled down at all. The down arrow shows
                // while lines remain below the view: with totalCount 20 and visibleCount 8,
                // scrollOffset 11 shows it, since 19 < 20, and scrollOffset 12 hides it, since 20
                // is not less than 20.
                if(this.step >= 118 && this.scrollUpSprite != null && this.listText != null && this.listText.scrollOffset > 0) {
                    this.scrollUpSprite.paint(graphics);
                }

                if(this.step >= 118 && this.scrollDownSprite != null && this.listText != null && this.listText.scrollOffset + this.listText.visibleCount < this.listText.totalCount) {
                    this.scrollDownSprite.paint(graphics);
                }

                if(!menuOpen) {
                    if(this.cornerSpriteLeft != null) {
                        this.cornerSpriteLeft.paint(graphics);
                    }

                    if(this.cornerSprite != null) {
                        this.cornerSprite.paint(graphics);
                    }

                    if(this.leftArrow != null) {
                        this.leftArrow.paint(graphics);
                    }

                    if(this.rightArrow != null) {
                        this.rightArrow.paint(graphics);
                    }
                }
            }

            // Same up and down arrow rule as for listText, applied to the text widget of state 11
            // or 9.
            if(this.screenState == 11) {
                if(this.scrollUpSprite != null && this.infoText != null && this.infoText.scrollOffset > 0) {
                    this.scrollUpSprite.paint(graphics);
                }

                if(this.scrollDownSprite != null && this.infoText != null && this.infoText.scrollOffset + this.infoText.visibleCount < this.infoText.totalCount) {
                    this.scrollDownSprite.paint(graphics);
                }
            } else if(this.screenState == 9) {
                if(this.scrollUpSprite != null && this.messageText != null && this.messageText.scrollOffset > 0) {
                    this.scrollUpSprite.paint(graphics);
                }

                if(this.scrollDownSprite != null && this.messageText != null && this.messageText.scrollOffset + this.messageText.visibleCount < this.messageText.totalCount) {
                    this.scrollDownSprite.paint(graphics);
                    return;
                }
            }

        }
    }

    public final void update() {
        // While loading is set, the menu is open, or GameScreen.keyWaiting is set, nothing
        // animates. The layers and children are not updated either.
        if(!loading) {
            if(!menuOpen) {
                if(!GameScreen.keyWaiting) {
                    // blink the title once per second
                    if(this.screenState == 4 && this.titleText != null) {
                        // titleBlinkTime starts at 0, so the first check blanks the title. After
                        // that the title swaps between empty and topicTexts[11] about once a
                        // second.
                        if(System.currentTimeMillis() > this.titleBlinkTime + 1000L && this.titleText.text != "") {
                            this.titleBlinkTime = System.currentTimeMillis();
                            this.titleText.setText("");
                        } else if(System.currentTimeMillis() > this.titleBlinkTime + 1000L && this.titleText.text == "") {
                            this.titleBlinkTime = System.currentTimeMillis();
                            this.titleText.setText(GameData.topicTexts[11]);
                        }
                    }

                    // animateIntro runs before super.update, so children added by an intro step on
                    // this call are updated in the same call.
                    this.animateIntro();
                    super.update();
                }
            }
        }
    }

    // intro animation: each step waits for its delay, then advances to the next
    private void animateIntro() {
        // Both layers are updated on every call, even outside state 17. Step 101 waits for
        // backLayer to reach x -20, which relies on these calls carrying out the move started in
        // step 100.
        if(this.backLayer != null) {
            this.backLayer.update();
        }

        if(this.animLayer != null) {
            this.animLayer.update();
        }

        // Each case either returns at once because its delay has not passed, or does its work,
        // restarts stepTimeA and moves step on by one. A step therefore runs no more than once per
        // update call.
        if(GameScreen.state == 17) {
            switch(this.step) {
                // The first scene slides backLayer, holding the first character image and the
                // button, toward (-20, 40) with startMove.
                case 100:
                    this.backLayer.addChild(this.characterSprite);
                    this.backLayer.addChild(this.buttonSprite);
                    this.addChild(this.backLayer);
                    this.backLayer.startMove(-20, 40, 10, 1);
                    this.step = 101;
                    return;
                case 101:
                    if(this.backLayer.x != -20) {
                        return;
                    }

                    // Replaces the first scene. backLayer is moved to y 320 and refilled with a
                    // new character, the frame and the body, then slides toward y 181 minus the
                    // character height.
                    this.backLayer.removeAll();
                    this.characterSprite = null;
                    Image characterImage = ResourceLoader.loadImage(26, 2);
                    Image frameImage = ResourceLoader.loadImage(27, 2);
                    this.backLayer.setPosition(0, 320);
                    this.characterSprite = new AnimatedSprite(0, characterImage, (240 - characterImage.getWidth()) / 2, 459, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.frameSprite = new AnimatedSprite(0, frameImage, 0, 26, 82, 34, 79, 445, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.bodySprite = new AnimatedSprite(0, this.iconSheet, 0, 0, 63, 105, 88, 350, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.backLayer.addChild(this.characterSprite);
                    this.backLayer.addChild(this.frameSprite);
                    this.backLayer.addChild(this.bodySprite);
                    this.backLayer.startMove(0, 181 - characterImage.getHeight() + 0, 10, 1);
                    this.step = 102;
                    this.stepTimeA = System.currentTimeMillis();
                    return;
                case 102:
                    // Delays alternate between 1000 ms for held poses and 100 ms for quick moves.
                    // Step 102 shows the body frame that starts at x 63, which is the first
                    // frame's offset 0 plus its width 63.
                    if(System.currentTimeMillis() < this.stepTimeA + 1000L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.offsetX = 63;
                    this.bodySprite.offsetY = 3;
                    this.bodySprite.srcWidth = 58;
                    this.bodySprite.srcHeight = 102;
                    this.step = 103;
                    return;
                case 103:
                    if(System.currentTimeMillis() < this.stepTimeA + 1000L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.x += 20;
                    this.bodySprite.y -= 8;
                    // The body switches to spriteSheet. The dot and blink icon are placed 21,50
                    // and 44,41 px from the body, the same offsets animateIdle uses.
                    this.bodySprite.setImage(this.spriteSheet);
                    this.bodySprite.offsetX = 0;
                    this.bodySprite.offsetY = 3;
                    this.bodySprite.srcWidth = 55;
                    this.bodySprite.srcHeight = 104;
                    this.dotSprite = new AnimatedSprite(0, this.spriteSheet, 75, 22, 10, 31, this.bodySprite.x + 21, this.bodySprite.y + 50, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.animLayer.addChild(this.dotSprite);
                    this.blinkIcon = new AnimatedSprite(0, this.spriteSheet, 55, 77, 16, 16, this.bodySprite.x + 44, this.bodySprite.y + 41, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.animLayer.addChild(this.blinkIcon);
                    this.addChild(this.animLayer);
                    this.step = 104;
                    return;
                case 104:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.x += 25;
                    this.bodySprite.y += 0;
                    // The dot and icon are moved with the body so they keep their offsets from it.
                    this.dotSprite.x = this.bodySprite.x + 21;
                    this.dotSprite.y = this.bodySprite.y + 50;
                    this.blinkIcon.x = this.bodySprite.x + 44;
                    this.blinkIcon.y = this.bodySprite.y + 41;
                    this.step = 105;
                    return;
                case 105:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.x += 8;
                    this.bodySprite.y += 12;
                    this.dotSprite.x = this.bodySprite.x + 21;
                    this.dotSprite.y = this.bodySprite.y + 50;
                    this.blinkIcon.x = this.bodySprite.x + 44;
                    this.blinkIcon.y = this.bodySprite.y + 41;
                    this.step = 106;
                    return;
                case 106:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    // The dot and icon are dropped and animLayer emptied, and the body goes back
                    // to iconSheet. From here the frames walk along iconSheet: each offsetX is the
                    // last offset plus the last width, so 121 + 71 = 192, 192 + 68 = 260, 260 + 60
                    // = 320 and 320 + 86 = 406.
                    this.blinkIcon = null;
                    this.dotSprite = null;
                    this.animLayer.removeAll();
                    this.bodySprite.setImage(this.iconSheet);
                    this.bodySprite.x -= 22;
                    this.bodySprite.y += 27;
                    this.bodySprite.offsetX = 121;
                    this.bodySprite.offsetY = 5;
                    this.bodySprite.srcWidth = 71;
                    this.bodySprite.srcHeight = 100;
                    this.step = 107;
                    return;
                case 107:
                    if(System.currentTimeMillis() < this.stepTimeA + 1000L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.x += 17;
                    this.bodySprite.y += 3;
                    this.bodySprite.offsetX = 192;
                    this.bodySprite.offsetY = 10;
                    this.bodySprite.srcWidth = 68;
                    this.bodySprite.srcHeight = 95;
                    this.step = 108;
                    return;
                case 108:
                    if(System.currentTimeMillis() < this.stepTimeA + 1000L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.x += 10;
                    this.bodySprite.y += 5;
                    this.bodySprite.offsetX = 260;
                    this.bodySprite.offsetY = 16;
                    this.bodySprite.srcWidth = 60;
                    this.bodySprite.srcHeight = 89;
                    this.step = 109;
                    return;
                case 109:
                    if(System.currentTimeMillis() < this.stepTimeA + 1000L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    Image flyingImage = ResourceLoader.loadImage(7);
                    this.bodySprite.x += 5;
                    this.bodySprite.y -= 3;
                    this.bodySprite.offsetX = 320;
                    this.bodySprite.offsetY = 13;
                    this.bodySprite.srcWidth = 86;
                    this.bodySprite.srcHeight = 90;
                    // The frame sprite moves up and switches to its second region, which starts at
                    // x 82, right after the first region's 82 px width.
                    this.frameSprite.x += 57;
                    this.frameSprite.y -= 111;
                    this.frameSprite.offsetX = 82;
                    this.frameSprite.offsetY = 0;
                    this.frameSprite.srcWidth = 54;
                    this.frameSprite.srcHeight = 81;
                    // The flying sprite is placed 48 px right of and 28 px above characterSprite.
                    // Step 110 raises it to 48 px above with a taller 41x66 region.
                    this.flyingSprite = new AnimatedSprite(0, flyingImage, 0, 20, 41, 46, this.characterSprite.x + 48, this.characterSprite.y - 28, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.backLayer.addChild(this.flyingSprite);
                    this.step = 110;
                    return;
                case 110:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.flyingSprite.offsetX = 0;
                    this.flyingSprite.offsetY = 0;
                    this.flyingSprite.srcWidth = 41;
                    this.flyingSprite.srcHeight = 66;
                    this.flyingSprite.x = this.characterSprite.x + 48;
                    this.flyingSprite.y = this.characterSprite.y - 48;
                    this.bodySprite.x += 20;
                    this.bodySprite.y += 60;
                    this.bodySprite.offsetX = 406;
                    this.bodySprite.offsetY = 30;
                    this.bodySprite.srcWidth = 91;
                    this.bodySprite.srcHeight = 75;
                    this.frameSprite.x += 43;
                    this.frameSprite.y += 85;
                    this.frameSprite.offsetX = 136;
                    this.frameSprite.offsetY = 19;
                    this.frameSprite.srcWidth = 81;
                    this.frameSprite.srcHeight = 55;
                    this.step = 111;
                    return;
                case 111:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    // Body and frame move together by the same step in 111 and 112.
                    this.bodySprite.x += 28;
                    this.bodySprite.y += 38;
                    this.frameSprite.x += 28;
                    this.frameSprite.y += 38;
                    this.step = 112;
                    return;
                case 112:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.bodySprite.x += 25;
                    this.bodySprite.y += 38;
                    this.frameSprite.x += 25;
                    this.frameSprite.y += 38;
                    this.step = 113;
                    return;
                case 113:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    Image firstPortraitImage = ResourceLoader.loadImage(25, 2);
                    // The fields are cleared, but both sprites stay children of backLayer, so the
                    // +100 moves just before still shift what backLayer draws.
                    this.bodySprite.x += 100;
                    this.bodySprite.y += 100;
                    this.bodySprite = null;
                    this.frameSprite = null;
                    // A sequence of portraits, images 25, 24, 23 and 22, replaces the scene 100 ms
                    // apart. Each later step resizes portraitSprite's source and size to the new
                    // image and centres it horizontally.
                    this.portraitSprite = new AnimatedSprite(0, firstPortraitImage, (240 - firstPortraitImage.getWidth()) / 2, 60, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.backLayer.addChild(this.portraitSprite);
                    this.step = 114;
                    return;
                case 114:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    Image portraitImage = ResourceLoader.loadImage(24, 2);
                    this.stepTimeA = System.currentTimeMillis();
                    this.portraitSprite.setImage(portraitImage);
                    this.portraitSprite.x = (240 - portraitImage.getWidth()) / 2;
                    this.portraitSprite.y = 50;
                    this.portraitSprite.srcWidth = portraitImage.getWidth();
                    this.portraitSprite.srcHeight = portraitImage.getHeight();
                    this.portraitSprite.width = portraitImage.getWidth();
                    this.portraitSprite.height = portraitImage.getHeight();
                    this.step = 115;
                    return;
                case 115:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    portraitImage = ResourceLoader.loadImage(23, 2);
                    this.stepTimeA = System.currentTimeMillis();
                    this.portraitSprite.setImage(portraitImage);
                    this.portraitSprite.x = (240 - portraitImage.getWidth()) / 2;
                    this.portraitSprite.y = 40;
                    this.portraitSprite.srcWidth = portraitImage.getWidth();
                    this.portraitSprite.srcHeight = portraitImage.getHeight();
                    this.portraitSprite.width = portraitImage.getWidth();
                    this.portraitSprite.height = portraitImage.getHeight();
                    this.step = 116;
                    return;
                case 116:
                    if(System.currentTimeMillis() < this.stepTimeA + 100L) {
                        return;
                    }

                    portraitImage = ResourceLoader.loadImage(22, 2);
                    this.stepTimeA = System.currentTimeMillis();
                    this.portraitSprite.setImage(portraitImage);
                    this.portraitSprite.x = (240 - portraitImage.getWidth()) / 2;
                    this.portraitSprite.y = this.characterSprite.y - 80;
                    this.portraitSprite.srcWidth = portraitImage.getWidth();
                    this.portraitSprite.srcHeight = portraitImage.getHeight();
                    this.portraitSprite.width = portraitImage.getWidth();
                    this.portraitSprite.height = portraitImage.getHeight();
                    // overlayLayer spans the full width from y 0 down to the last portrait's top.
                    // Its height later sets how tall listText can be.
                    this.overlayLayer = new Panel(0, 16777215, 0, 0, 240, this.portraitSprite.y, 0, 0, null);
                    this.backLayer.addChild(this.overlayLayer);
                    this.step = 117;
                    return;
                case 117:
                    if(System.currentTimeMillis() < this.stepTimeA + 1000L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    // The body is recreated with the frame from step 103. Its x of 240 is relative
                    // to animLayer, which is also moved to x 240 below, so the group starts fully
                    // off the right edge of the screen.
                    this.bodySprite = new AnimatedSprite(0, this.spriteSheet, 0, 3, 55, 104, 240, this.characterSprite.y - this.spriteSheet.getHeight() + 25, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.dotSprite = new AnimatedSprite(0, this.spriteSheet, 55, 0, 31, 22, this.bodySprite.x + 0, this.bodySprite.y + 50, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.blinkIcon = new AnimatedSprite(0, this.spriteSheet, 55, 77, 16, 16, this.bodySprite.x + 44, this.bodySprite.y + 41, -1, -1, 0, 0, 0, 0, 0, this.listener);
                    int waitCount = 0;

                    // wait for the loader thread to deliver the topic
                    try {
                        // The wait happens on the thread that called update. It sleeps in 150 ms
                        // steps until the loader sets loadedTopic, and any exception ends the wait
                        // early.
                        while(GameData.loadedTopic == -1) {
                            Thread.sleep(150L);
                        }
                    } catch(Exception ignored) {
                    }

                    // The topic text fills the width below the header, with a height of the
                    // overlay height minus half the header height. An overlay 120 px tall and a
                    // header 20 px tall give a 110 px box.
                    this.listText = new TextGrid(0, GameData.topicText, 5, this.textFont, 16278454, 0, 0, 240, this.overlayLayer.height - this.headerText.height / 2, true, 0, 0, null, null, 0, 0, null);
                    this.listText.setPosition(0, this.headerText.y + this.headerText.height);
                    // Both arrows sit 2 px in from the text's right edge. The down arrow's bottom
                    // lines up with the text's bottom, and the up arrow's top with the text's top.
                    this.scrollDownSprite = new AnimatedSprite(0, this.arrowImage, 31, 0, 13, this.arrowImage.getHeight(), this.listText.x + this.listText.width - 13 - 2, this.listText.y + this.listText.height - this.arrowImage.getHeight(), -1, -1, 0, 0, 0, 0, 0, this.listener);
                    this.scrollUpSprite = new AnimatedSprite(0, this.arrowImage, 31, 0, 13, this.arrowImage.getHeight(), this.listText.x + this.listText.width - 13 - 2, this.listText.y, -1, -1, 3, 0, 0, 0, 0, this.listener);
                    this.animLayer.setPosition(240, 0);
                    this.animLayer.addChild(this.blinkIcon);
                    this.animLayer.addChild(this.dotSprite);
                    this.animLayer.addChild(this.bodySprite);
                    this.animLayer.addChild(this.eyeLayer);
                    this.animLayer.addChild(this.mouthLayer);
                    // animLayer slides in from x 240 to 260 minus the sheet width. animateIdle
                    // then keeps moving it between y 0 and y 20 at that same x.
                    this.animLayer.startMove(240 - this.spriteSheet.getWidth() + 20, 0, 10, 1);
                    this.backLayer.addChild(this.headerText);
                    this.backLayer.addChild(this.listText);
                    // Step 118 is never left. From here on, each update re-enters case 118.
                    this.step = 118;
                    return;
                case 118:
                    // animateIdle runs at most once per 300 ms, so the blink icon swaps frame at
                    // that rate and the other effects are checked at that rate.
                    if(System.currentTimeMillis() < this.stepTimeA + 300L) {
                        return;
                    }

                    this.stepTimeA = System.currentTimeMillis();
                    this.animateIdle();
                default:
            }
        }
    }

    /**
     * Runs one idle tick of the character. The blink icon alternates between two frames on every
     * call. The dot, eyes and mouth each switch when their own timer passes, and animLayer moves
     * between y 0 and 20. Every effect is placed from bodySprite's current position, so the face
     * follows the body as animLayer moves.
     */
    private void animateIdle() {
        if(this.blinkPhase) {
            this.blinkPhase = false;
            // The two blink frames differ in size and offset, so the icon sits 46 px below the
            // body top for the 17x9 frame and 41 px for the 16x16 frame.
            this.blinkIcon.srcWidth = 17;
            this.blinkIcon.srcHeight = 9;
            this.blinkIcon.width = 17;
            this.blinkIcon.height = 9;
            this.blinkIcon.offsetX = 56;
            this.blinkIcon.offsetY = 96;
            this.blinkIcon.setPosition(this.bodySprite.x + 44, this.bodySprite.y + 46);
        } else {
            this.blinkPhase = true;
            this.blinkIcon.srcWidth = 16;
            this.blinkIcon.srcHeight = 16;
            this.blinkIcon.width = 16;
            this.blinkIcon.height = 16;
            this.blinkIcon.offsetX = 55;
            this.blinkIcon.offsetY = 77;
            this.blinkIcon.setPosition(this.bodySprite.x + 44, this.bodySprite.y + 41);
        }

        // The dot holds its wide 31x22 frame about 1000 ms and its tall 10x31 frame about 2000 ms.
        // Because sliderTime starts at 0, the first idle tick switches to the tall frame at once.
        if(this.sliderPhase && System.currentTimeMillis() > this.sliderTime + 1000L) {
            this.sliderTime = System.currentTimeMillis();
            this.sliderPhase = false;
            this.dotSprite.srcWidth = 10;
            this.dotSprite.srcHeight = 31;
            this.dotSprite.width = 10;
            this.dotSprite.height = 31;
            this.dotSprite.offsetX = 75;
            this.dotSprite.offsetY = 22;
            this.dotSprite.setPosition(this.bodySprite.x + 21, this.bodySprite.y + 50);
        } else if(!this.sliderPhase && System.currentTimeMillis() > this.sliderTime + 2000L) {
            this.sliderTime = System.currentTimeMillis();
            this.sliderPhase = true;
            this.dotSprite.srcWidth = 31;
            this.dotSprite.srcHeight = 22;
            this.dotSprite.width = 31;
            this.dotSprite.height = 22;
            this.dotSprite.offsetX = 55;
            this.dotSprite.offsetY = 0;
            this.dotSprite.setPosition(this.bodySprite.x + 0, this.bodySprite.y + 50);
        }

        // The eye sprites are added after about 4000 ms and removed about 600 ms later. They are
        // repositioned each time, so they follow the body's current place.
        if(this.eyeBlinkPhase && System.currentTimeMillis() > this.eyeTime + 4000L) {
            this.eyeTime = System.currentTimeMillis();
            this.eyeBlinkPhase = false;
            this.eyeLeftSprite.setPosition(this.bodySprite.x + 7, this.bodySprite.y + 32);
            this.eyeRightSprite.setPosition(this.bodySprite.x + 27, this.bodySprite.y + 32);
            this.eyeLayer.addChild(this.eyeLeftSprite);
            this.eyeLayer.addChild(this.eyeRightSprite);
        } else if(!this.eyeBlinkPhase && System.currentTimeMillis() > this.eyeTime + 600L) {
            this.eyeTime = System.currentTimeMillis();
            this.eyeBlinkPhase = true;
            this.eyeLayer.removeAll();
        }

        // The mouth sprite is hidden for about 300 ms, then shown for about 1000 ms.
        if(this.mouthPhase && System.currentTimeMillis() > this.mouthTime + 300L) {
            this.mouthTime = System.currentTimeMillis();
            this.mouthPhase = false;
            this.mouthSprite.setPosition(this.bodySprite.x + 15, this.bodySprite.y + 40);
            this.mouthLayer.addChild(this.mouthSprite);
        } else if(!this.mouthPhase && System.currentTimeMillis() > this.mouthTime + 1000L) {
            this.mouthTime = System.currentTimeMillis();
            this.mouthPhase = true;
            this.mouthLayer.removeAll();
        }

        // Every second the layer's move target switches between y 0 and y 20, with 2 in the last
        // startMove argument where step 117 used 1.
        if(this.glowPhase && System.currentTimeMillis() > this.glowTime + 1000L) {
            this.glowTime = System.currentTimeMillis();
            this.glowPhase = false;
            this.animLayer.startMove(240 - this.spriteSheet.getWidth() + 20, 0, 10, 2);
        } else if(!this.glowPhase && System.currentTimeMillis() > this.glowTime + 1000L) {
            this.glowTime = System.currentTimeMillis();
            this.glowPhase = true;
            this.animLayer.startMove(240 - this.spriteSheet.getWidth() + 20, 20, 10, 2);
        }

    }
}
