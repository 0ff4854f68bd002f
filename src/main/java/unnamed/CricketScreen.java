/*
 * Runs the front end of a cricket game on a MIDP canvas: the title prompt, the menu tree, option
 * toggles, help and credits text, hiscore tables, mode briefings, match result captions, unlock
 * notices and a confetti win screen. Widgets are created as statics when the class loads, then
 * sized, filled and linked into menus by loadResources; most screens refill their text each time
 * onWidgetShown reports them visible. Input comes through onKey, onMenuAction and handleCommand,
 * which share static state such as gameMode, difficulty, unlockLevels and the unlock stack, and
 * which move between screens with openScreen, switchScreen, applyNextScreen or GameApp calls.
 * updateFrame drives scrolling, paintScreen draws according to GameApp.state, and saveState and
 * loadState persist settings in one fixed order.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// =============================
// CricketScreen
// =============================
public final class CricketScreen extends GameState {

    /**
     * Set by the constructor so that static helpers such as showLockedOpponent can call instance
     * methods like showCaption; it stays null until a CricketScreen has been built.
     */
    public static CricketScreen instance;

    ///////////////////////////////////////////////////////////////////////////
    // STATIC STATE VARIABLES
    ///////////////////////////////////////////////////////////////////////////

    // Result of the last match (0 = player won)
    public static int matchState = 0;

    /**
     * Written only by the match menu handler in onMenuAction. It chooses the branch in
     * finishMatch, showLost, getLevel, restartMode and initModePanel, so it must be set before any
     * of these runs.
     */
    public static int gameMode = 0;
    // 0 = quick match
    // 1 = challenge mode
    // 2 = survival mode

    public static int difficulty = 0;
    // 0 = easy, 1 = medium, 2 = hard

    public static boolean soundOn = false;
    /**
     * When set, continuing a saved game starts music track 5 + GameData.level; when clear, it
     * stops channel 0. Saved and loaded with the other settings.
     */
    public static boolean fullScreen = true;
    /**
     * Set when a challenge level is picked and cleared on champion, on the loss-back command and
     * on a confirmed new game. While set, confirming the win panel with no unlocks pending and a
     * difficulty below 2 does not return to the main menu.
     */
    public static boolean replaying = false;
    /**
     * While true, START runs the tutorial instead of opening the match menu. The tutorial clears
     * it, and it is saved with the settings so the tutorial runs once per saved profile.
     */
    public static boolean firstStart = true;
    /**
     * Toggled from the options menu; its state picks frame 0 (on) or frame 1 (off) of the replays
     * icon, and it is written by saveState.
     */
    public static boolean replaysOn = true;

    // Set while a tip is shown in the caption
    private boolean tipShown = false;

    // Menu objects
    public static Menu mainMenu = new Menu();
    /**
     * The options, hiscores and help menus are attached to their parent items in the static block
     * and filled with rows at the end of loadResources.
     */
    private static Menu optionsMenu = new Menu();
    private static Menu hiscoresMenu = new Menu();
    public static Menu helpMenu = new Menu();

    // Hiscore menu items
    private static MenuItem hiscoresItem = new MenuItem(false);
    /**
     * Heading row of the hiscores menu; it is built as a non-selectable item (constructor argument
     * false), like every title row added as item 0 of a sub menu.
     */
    private static MenuItem hiscoresTitleItem = new MenuItem(false);

    // Level select menu items
    private static MenuItem[] levelItems = { new MenuItem(true), new MenuItem(true), new MenuItem(true) };

    // Survival mode item
    private static MenuItem survivalItem = new MenuItem(true);

    // Hiscore scroll/box
    public static Scroller hiscoreScroll = new Scroller(2);
    /**
     * Three-column box inside hiscoreScroll: column 0 holds hiscoreNameText, column 1
     * hiscoreScoreText and column 2 hiscoreTotalText. Column widths are reset by
     * layoutHiscoreColumns or showSurvivalHiscores before each table is filled.
     */
    public static Scroller hiscoreBox = new Scroller(1);
    /**
     * Holds only hiscoreHeader; it is added to hiscoreScroll as its first row with a height of two
     * gameFont lines.
     */
    public static Scroller hiscoreWindow = new Scroller(1);

    /**
     * Header text for the hiscore screen; the challenge and survival tables both clear and rewrite
     * it, then relayout hiscoreWindow so the new text is measured.
     */
    private static TextBox hiscoreHeader = new TextBox();
    private static TextBox hiscoreNameText = new TextBox();
    private static TextBox hiscoreScoreText = new TextBox();
    private static TextBox hiscoreTotalText = new TextBox();

    // Match menu
    public static Menu matchMenu = new Menu();
    /**
     * Lists the three difficulties after a SELECT CHALLENGE title; paintScreen draws lock icons
     * over the rows that unlockLevels[2] has not reached.
     */
    public static Menu challengeMenu = new Menu();

    // Opponent presentation screen
    public static OpponentScreen opponentScreen;

    // Loading screen
    public static LoadingScreen loadingScreen;

    // Win panel
    public static InfoPanel winPanel = new InfoPanel();

    // Mode panel
    public static InfoPanel modePanel = new InfoPanel();

    // Unlock text
    public static TextBox unlockText = new TextBox();

    // Survival panel
    public static InfoPanel survivalPanel = new InfoPanel();

    // Info panels
    private static InfoPanel controlsPanel = new InfoPanel();
    /**
     * The controls, how-to and about panels get their y and height copied from the main menu in
     * loadResources and their text rebuilt every time they are shown.
     */
    private static InfoPanel howToPanel = new InfoPanel();
    private static InfoPanel aboutPanel = new InfoPanel();

    // Credits
    public static TextBox creditsText = new TextBox();

    // Hint overlay
    private static Icon hintOverlay;

    ///////////////////////////////////////////////////////////////////////////
    // RESOURCE IMAGES
    ///////////////////////////////////////////////////////////////////////////

    public static Sprite menuBar;
    /**
     * Selection marker sprite from menuselection.is.anim; paintMenuItems steps through its frames
     * using flamePhase, and falls back to two filled bars when the sprite has no first frame.
     */
    public static Sprite flame;
    /**
     * Stick hint sprite drawn in the middle of the soft-key bar; paintButtons picks frame 0, 2 or
     * 3 by screen.
     */
    public static Sprite stick;
    public static Sprite menuTitle;
    public static Sprite leftTri;
    public static Sprite rightTri;
    public static Sprite buttonImage;
    /**
     * Drawn over locked challenge rows in paintScreen.
     */
    public static Sprite lockIcon;
    public static Sprite tipIcon;
    public static Sprite rosette;
    public static Sprite freddieImage;
    /**
     * Four confetti sprites; paintConfetti gives particle i the image i & 3, so the 30 particles
     * use each image in turn.
     */
    public static Sprite[] confettiImages = new Sprite[4];

    ///////////////////////////////////////////////////////////////////////////
    // MENU ITEMS
    ///////////////////////////////////////////////////////////////////////////

    public static MenuItem continueItem;
    /**
     * START doubles as RESTART: onWidgetShown swaps its label text whenever a saved game exists.
     */
    public static MenuItem startItem;
    private static MenuItem hiscoresItemMain;

    /**
     * Items with argument false are headings; those with a widget argument are tied to that
     * widget; those with true are handled by onMenuAction.
     */
    private static MenuItem gameSelectItem;
    private static MenuItem quickMatchItem;
    private static MenuItem challengeItem;
    private static MenuItem survivalModeItem;

    private static MenuItem selectChallengeItem;
    private static MenuItem[] challengeLevelItems;

    private static MenuItem optionsItem;
    private static MenuItem helpItem;
    private static MenuItem quitItem;

    private static MenuItem optionsTitleItem;
    private static MenuItem replaysItem;

    private static Label replaysLabel;
    private static Icon replaysIcon;

    private static MenuItem volumeItem;
    private static MenuItem soundItem;

    private static Label soundLabel;
    private static Icon soundIcon;

    private static MenuItem helpMainItem;
    private static MenuItem controlsItem;
    private static MenuItem howToItem;
    private static MenuItem tutorialItem;
    private static MenuItem creditsItem;
    private static MenuItem aboutMenuItem;

    // Arrows around the volume label
    private static Icon volumeLeftIcon;
    private static Icon volumeRightIcon;

    ///////////////////////////////////////////////////////////////////////////
    // ANIMATION SETS
    ///////////////////////////////////////////////////////////////////////////

    public static AnimationSet menuAnim;
    public static AnimationSet barAnim;
    public static AnimationSet posesAnim;
    public static AnimationSet selectionAnim;

    ///////////////////////////////////////////////////////////////////////////
    // LAYOUT VALUES
    ///////////////////////////////////////////////////////////////////////////

    public static short barY;
    public static short menuTop;
    public static short menuHeight;

    public static short hiscoreRowHeight;

    ///////////////////////////////////////////////////////////////////////////
    // TIPS DATA
    ///////////////////////////////////////////////////////////////////////////

    private static String[] tips = { "SLOW BALLS (RED SEGMENTS) APPEAR AS FAST BOWLS TO DECEIVE THE BATTER",
            "HIT BONUS OBJECTS TO SCORE MORE POINTS", "HIT ALL BONUS OBJECTS TO GET A MEGA BONUS!",
            "HIT THE BALL WITH THE EDGE OF THE BAT TO SEND THE BALL LEFT OR RIGHT - BUT DON'T MISS IT!",
            "GET MORE CONTROL OVER BATTING SHOTS DIRECTION BY PRESSING LEFT, RIGHT OR UP AFTER RELEASING FIRE",
            "TO HIT THE BALL HIGHER STAND FURTHER  FORWARD", "HIT SIXES AND FOURS TO INCREASE SUPER-SHOT POWER",
            "HIT THE MASCOTS TO GAIN FULL SUPER-SHOT POWER ON NEXT SHOT", "SUPER-SHOTS DOUBLE RUNS SCORED",
            "AIM SUPER-SHOTS TO HIT MULTIPLE BONUS OBJECTS", "SUPER-SHOT POWER LOST IF BATTER HIT BY BALL",
            "SUPER-BALL POWER LOST IF BOWLER MISSES A CATCH",
            "HIT FAST BALLS AND SUPER BALLS WITH THE CENTRE OF THE BAT, OR YOU'LL BE IN TROUBLE!",
            "JUST AS THE BALL REACHES THE FIELDERS OR BOWLER, PRESS 5 TO CATCH IT",
            "SPIN BALLS (BLUE ARROW) CHANGE DIRECTION AFTER THEY BOUNCE",
            "SEAM BALLS (GREEN ARROW) CURVE IN THE AIR",
            "FAST BALLS (YELLOW ARROW) CAN'T BE HIT AS HARD AS SPIN OR SEAM BALLS",
            "HIT THE SPECIAL BONUS OBJECTS FOR BIG POINTS",
            "PRESS LEFT, LEFT OR RIGHT, RIGHT QUICKLY AFTER RELEASING FIRE FOR WIDE SHOTS" };

    /**
     * Index into tips; -1 until pickTip first runs, after which it always holds the tip currently
     * on screen so command 16 can step to the next one.
     */
    private int tipIndex = -1;

    ///////////////////////////////////////////////////////////////////////////
    // INSTANCE VARIABLES
    ///////////////////////////////////////////////////////////////////////////

    public int totalScore = 0;

    /**
     * Set by setSurvivalWon before survivalPanel opens. showSurvivalResult reads it to pick the
     * win or loss text and clears it after the last opponent, and onKey uses it to choose between
     * launching the next survival match and showing the result caption.
     */
    public boolean survivalWon = false;

    // Hiscore rank (set after save)
    private int hiscoreRank = -1;

    // Difficulty names
    public static final String[] difficultyNames = { "EASY", "MEDIUM", "HARD" };

    // Screen to open after the unlock notice
    private Widget nextMenu;

    // Unlock progress: [0] highest unlocked opponent, [2] highest unlocked challenge
    public static int[] unlockLevels = { 1, 0, 0 };

    // Unlock queue
    private static int[] unlockQueue = new int[3];
    /**
     * Number of entries in unlockQueue and also the stack top: recordUnlock writes at this index
     * then increments, showUnlock decrements then reads, so unlocks are shown last-recorded first.
     * The queue holds three entries.
     */
    private static int pendingUnlocks = 0;

    // Direction of the hiscore auto-scroll
    private boolean scrollForward = true;

    // Time tracking for animations
    private static int animTime = 0;

    // Selection flame animation phase
    public static int flamePhase = 0;

    // Confetti
    private int confettiTime = 0;
    /**
     * Confetti positions for 30 particles as {x, y} in 16.16 fixed point, so 0x10000 is one pixel;
     * particleVel holds matching velocities in the same format.
     */
    private int[][] particlePos = new int[30][2];
    private int[][] particleVel = new int[30][2];

    static {
        // Items that point at a target widget are built here, after the static menus and panels
        // they reference exist. quickMatchItem, challengeItem and survivalModeItem are created
        // later in loadResources, after challengeMenu has its layout.
        continueItem = new MenuItem(true);
        startItem = new MenuItem(true);
        hiscoresItemMain = new MenuItem(hiscoresMenu);
        gameSelectItem = new MenuItem(false);
        selectChallengeItem = new MenuItem(false);
        challengeLevelItems = new MenuItem[] { new MenuItem(true), new MenuItem(true), new MenuItem(true) };
        optionsItem = new MenuItem(optionsMenu);
        helpItem = new MenuItem(helpMenu);
        quitItem = new MenuItem(true);
        optionsTitleItem = new MenuItem(false);
        replaysItem = new MenuItem(true);
        volumeItem = new MenuItem(true);
        soundItem = new MenuItem(true);
        helpMainItem = new MenuItem(false);
        controlsItem = new MenuItem(controlsPanel);
        howToItem = new MenuItem(howToPanel);
        tutorialItem = new MenuItem(true);
        creditsItem = new MenuItem(creditsText);
        aboutMenuItem = new MenuItem(aboutPanel);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public CricketScreen() {
        // Publishes this object for static callers; building a second CricketScreen would redirect
        // them to the newer one.
        instance = this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Match finish / result handling
    ///////////////////////////////////////////////////////////////////////////

    public final void finishMatch() {
        // A challenge win is first checked for a new personal best against the current opponent.
        // The margin is player runs minus opponent runs, for example 52 - 40 gives 12.
        if (gameMode == 1 && matchState == 0) {
            // Challenge mode match win - check for hiscore

            int margin = GameData.scoreboard.scores[0] - GameData.scoreboard.scores[1];
            HiscoreStore hiscores = GameApp.hiscores;
            int loserIdx = OpponentScreen.opponentIndex;

            // On a new best, the margin and level are stored and a caption tied to command 13 is
            // shown, then this method returns. Pressing OK sends command 13, which calls
            // finishMatch again; that second pass goes on to the round handling once isNewBest no
            // longer reports a new best.
            if (hiscores.isNewBest(loserIdx, margin)) {
                hiscores.setBest(loserIdx, margin, GameData.level);
                // Show new hiscore message
                showCaption("", 13, -1, true);
                // The caption is stretched to the full screen above the soft-key strip so the
                // rosette, opponent icon and margin lines fit.
                GameState.caption.bounds.height = (short) (ScreenSettings.screenHeight - super.buttonHeight);
                GameState.caption.addImage(rosette, 0);
                GameState.caption.append(GameState.smallFont,
                        "\n\n\nNEW PERSONAL BEST!\nAGAINST\n\n");
                GameState.caption.addImageLine(OpponentScreen.icon, 1);
                GameState.caption.append(GameState.smallFont,
                        "\n" + OpponentScreen.opponentNames[OpponentScreen.opponentIndex]
                                + "\n\nWINNING MARGIN:");
                GameState.caption.append(GameState.gameFont,
                        "\n+" + margin + " RUNS");
                GameState.caption.layout();
                SoundPlayer.play(0, 4, false, 0);
                return;
            }
        }

        // A tie counts as a win here because the test is >=. In round 2 (the third match) a win
        // ends the competition; earlier rounds advance to the next opponent.
        if (gameMode == 1) {
            // Challenge mode match finish
            if (GameData.scoreboard.scores[0] >= GameData.scoreboard.scores[1]) {
                // Won
                if (Match.round == 2) {
                    // Champion!
                    if (difficulty < 2) {
                        // Below HARD, winning the final unlocks the next difficulty and its first
                        // opponent: opponentIndex(3) is 4 + difficulty * 3, so EASY (0) unlocks
                        // opponent 4 and MEDIUM (1) unlocks opponent 7. recordUnlock ignores
                        // levels already reached, so a replayed level queues nothing.
                        recordUnlock(2, difficulty + 1);
                        recordUnlock(0, opponentIndex(Match.round + 1));
                    }
                    // gameCompleted is set only for a HARD win; it later switches credits and
                    // panel soft keys to the completed layout.
                    GameState.gameCompleted = difficulty == 2;
                    GameState.nextScreen = winPanel;
                    replaying = false;
                    applyNextScreen();
                    return;
                }

                // Record next opponent unlock
                recordUnlock(0, opponentIndex(Match.round + 1));

                // Advance round
                Match.setRound(Match.round + 1);
                // The round must be advanced before setOpponent, since opponentIndex reads
                // Match.round; for EASY after round 0 the next opponent is 0 + 1 + 1 = 2.
                opponentScreen.setOpponent(opponentIndex(Match.round));

                // Queued unlocks are shown first; unlockText then leads to nextMenu, which
                // showUnlock sets to opponentScreen for an opponent unlock.
                if (hasUnlocks()) {
                    GameState.nextScreen = unlockText;
                    applyNextScreen();
                } else {
                    GameState.nextScreen = opponentScreen;
                    applyNextScreen();
                }
            } else {
                // Lost
                showLost();
            }
        } else {
            // Quick match or survival - if won, go back; if lost, show retry
            if (matchState == 0) {
                // Won - return to menu
                GameApp.showMenu();
            } else {
                // Quick match and survival use matchState rather than the scoreboard: 0 returns to
                // the menu, anything else opens the retry caption.
                showLost();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Show lost/retry panel
    ///////////////////////////////////////////////////////////////////////////

    public final void showLost() {
        // The caption uses commands 11 (retry) and 12 (back); its text is cleared at once and
        // rebuilt below, so the string passed here is replaced.
        showCaption("YOU LOST.\nRETRY?", 11, 12, true);
        GameState.caption.bounds.height = (short) (ScreenSettings.screenHeight - super.buttonHeight);
        GameState.caption.clear();

        // In survival mode the text depends on hiscoreRank, which saveHiscore sets when the run
        // ends: below 1 means no entry was made, 1 is the top slot, and any other positive rank is
        // reported with the run's totalScore.
        if (gameMode == 2) {
            // Survival mode lost
            if (hiscoreRank < 1) {
                GameState.caption.addImage(freddieImage, 0);
                GameState.caption.append(GameState.smallFont,
                        "\n\nNO HISCORE THIS TIME.\n\nRETRY?");
            } else {
                GameState.caption.addImage(freddieImage, 1);
                if (hiscoreRank == 1) {
                    GameState.caption.append(GameState.smallFont,
                            "\n\nYOU ARE #1\n\nPLAY AGAIN?");
                } else {
                    GameState.caption.append(GameState.smallFont,
                            "\n\nWELL DONE, YOU GOT HISCORE #" + hiscoreRank
                                    + "!\nTHINK YOU CAN IMPROVE ON " + totalScore
                                    + " POINTS?\nHAVE ANOTHER GO?");
                }
            }
        } else {
            // Outside survival, the image and wording are picked from matchState, with 0 giving
            // the pose image and the lost text and any other value giving the button image and
            // REMATCH.
            if (matchState == 0) {
                GameState.caption.addImage(freddieImage, 0);
                GameState.caption.append(GameState.gameFont, "\nYOU LOST.\nRETRY?");
            } else {
                GameState.caption.addImage(buttonImage, 0);
                GameState.caption.append(GameState.gameFont, "\n\nREMATCH?");
            }
        }

        GameState.caption.layout();
        // Restarts music track 0 looping on channel 0, the same track restoreSound uses for the
        // menu.
        SoundPlayer.play(0, 0, true, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Show hiscore result / personal best
    ///////////////////////////////////////////////////////////////////////////

    public final void showHiscoreResult() {
        // For a challenge win, shows the stored best margin against the current opponent under
        // command 14, whose OK leads into the tip screen. Any other case starts the match at once.
        if (gameMode == 1 && matchState == 0) {
            // Challenge mode: show personal best against
            HiscoreStore hiscores = GameApp.hiscores;
            int opponentIdx = OpponentScreen.opponentIndex;
            int oldBest = hiscores.getBest(opponentIdx);
            int state = hiscores.getState(opponentIdx);

            // A state of 0 from the hiscore store is treated as a recorded best, as in
            // showChallengeHiscores; any other state shows the no-hiscore wording with the stored
            // value given as the margin to beat.
            if (state == 0) {
                showCaption("", 14, -1, true);
                GameState.caption.bounds.height = (short) (ScreenSettings.screenHeight - super.buttonHeight);
                GameState.caption.addImage(rosette, 0);
                GameState.caption.append(GameState.smallFont,
                        "\n\n\nYOUR PERSONAL BEST\nAGAINST\n\n");
                GameState.caption.addImageLine(OpponentScreen.icon, 1);
                GameState.caption.append(GameState.smallFont,
                        "\n" + OpponentScreen.opponentNames[OpponentScreen.opponentIndex]
                                + "\n\nWINNING MARGIN:");
                GameState.caption.append(GameState.gameFont,
                        "\n+" + oldBest + " RUNS");
                GameState.caption.layout();
            } else {
                showCaption("", 14, -1, true);
                GameState.caption.bounds.height = (short) (ScreenSettings.screenHeight - super.buttonHeight);
                GameState.caption.addImage(rosette, 0);
                GameState.caption.append(GameState.smallFont,
                        "\nNO HISCORE SET\nAGAINST\n\n");
                GameState.caption.addImageLine(OpponentScreen.icon, 1);
                GameState.caption.append(GameState.smallFont,
                        "\n" + OpponentScreen.opponentNames[OpponentScreen.opponentIndex]
                                + "\n\nWINNING MARGIN FOR HISCORE: +" + oldBest + " RUNS");
                GameState.caption.layout();
            }
        } else {
            // Quick match or survival - start the game
            GameApp.gameScreen.start(getLevel());
            // State 2 is the in-game state, entered only after gameScreen.start has been handed
            // the level from getLevel.
            GameApp.setState(2);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    public final int getLevel() {
        // Quick match and challenge play at the chosen difficulty (0 to 2); survival asks Match
        // for a level that follows its own progress.
        if (gameMode <= 1) {
            return difficulty;
        }
        return Match.currentLevel();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tips system
    ///////////////////////////////////////////////////////////////////////////

    public final void pickTip() {
        // Picks a random starting tip, opens a caption with commands 15 (OK, start play) and 16
        // (MORE), then moves one tip on before drawing; with 19 tips, a pick of 18 wraps to tip 0.
        tipIndex = Match.random(0, tips.length - 1);
        showCaption("", 15, -1, true);
        tipIndex = (tipIndex + 1) % tips.length;
        showTip(tipIndex);
    }

    /**
     * Rebuilds the open caption as a tip page. It sets tipShown, which makes onKey treat the right
     * soft key as MORE and paintButtons draw OK and MORE.
     */
    public final void showTip(int i) {
        GameState.caption.bounds.height = (short) (ScreenSettings.screenHeight - super.buttonHeight);
        GameState.caption.clear();
        GameState.caption.addImage(tipIcon, 0);
        GameState.caption.append(GameState.gameFont, "\n\nTOP TIP:\n\n");
        GameState.caption.append(GameState.smallFont, "\n" + tips[i]);
        GameState.caption.layout();
        tipShown = true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // loadResources
    ///////////////////////////////////////////////////////////////////////////

    public final void loadResources() {
        // Fonts load first because every label and caption built below measures text with them. If
        // gamefont.is.anim lacks a gamefont sprite, gameFont becomes the same object as smallFont,
        // so the yOffset writes that follow affect both.
        AnimationSet fontAnim = new AnimationSet("/display-small.is.anim", false, true, true);
        GameState.smallFont = new Font(fontAnim, "display-small");

        fontAnim = new AnimationSet("/gamefont.is.anim", false, true, true);
        if (fontAnim.getSprite("gamefont") != null) {
            GameState.gameFont = new Font(fontAnim, "gamefont");
            GameState.gameFont.letterSpacing = 0;
            GameState.gameFont.lineSpacing = 0;
        } else {
            GameState.gameFont = GameState.smallFont;
        }

        GameState.gameFont.yOffset = 0;
        GameState.smallFont.yOffset = 0;

        // Sprites are looked up by name; a missing name leaves the field null, and later code
        // checks menuBar, flame and stick for null before drawing.
        barAnim = new AnimationSet("/menubars.is.anim", false, true, false);
        menuBar = barAnim.getSprite("bar");
        menuTitle = barAnim.getSprite("menu-title");

        selectionAnim = new AnimationSet("/menuselection.is.anim", false, true, false);
        flame = selectionAnim.getSprite("flame");

        menuAnim = new AnimationSet("/menu.is.anim", false, true, false);
        GameState.softKeyButton = menuAnim.getSprite("button");
        GameState.softKeyIcons = menuAnim.getSprite("button-icon");
        stick = menuAnim.getSprite("stick");
        leftTri = menuAnim.getSprite("left-tri");
        rightTri = menuAnim.getSprite("right-tri");
        lockIcon = menuAnim.getSprite("lock");
        tipIcon = menuAnim.getSprite("tip");
        rosette = menuAnim.getSprite("roset");
        buttonImage = menuAnim.getSprite("bt");
        confettiImages[0] = menuAnim.getSprite("confetti-1");
        confettiImages[1] = menuAnim.getSprite("confetti-2");
        confettiImages[2] = menuAnim.getSprite("confetti-3");
        confettiImages[3] = menuAnim.getSprite("confetti-4");

        // The volume arrows must exist before buildMenus, which reads their widths to place the
        // volume row.
        volumeLeftIcon = new Icon(leftTri, 0);
        volumeRightIcon = new Icon(rightTri, 0);

        posesAnim = new AnimationSet("/poses.is.anim", false, true, false);
        freddieImage = posesAnim.getSprite("freddie");

        // The frame timer is reset before loading the background so the loading time does not
        // count as one long first frame.
        Application.resetFrameTimer();
        loadBackground("/slglogo.png");

        // Continue is disabled when there is no saved game
        continueItem.disabled = !GameData.hasSaveGame();

        // Calculate positions
        super.buttonHeight = GameState.softKeyButton.getHeight(0);

        // The main menu spans scaleX(74) to scaleX(176) and starts 2 pixels under the title
        // sprite. Its height runs to the soft-key strip plus 4, so with a 320 high screen, a 40
        // high title and a 30 high button it is 320 - 42 - 30 + 4 = 252.
        mainMenu.bounds.x = (short) scaleX(74);
        mainMenu.bounds.width = (short) scaleX(102);
        mainMenu.centered = true;
        mainMenu.bounds.y = (short) (menuTitle.getHeight(0) + 2);
        mainMenu.bounds.height = (short) (ScreenSettings.screenHeight - mainMenu.bounds.y - super.buttonHeight + 4);

        // Every sub menu and panel below copies the main menu's top and height.
        menuTop = mainMenu.bounds.y;
        // menuTop and menuHeight are copied once here; changing the main menu's bounds later does
        // not move the other screens.
        menuHeight = mainMenu.bounds.height;

        // Position all menus to match main menu
        howToPanel.bounds.y = menuTop;
        controlsPanel.bounds.y = menuTop;
        aboutPanel.bounds.y = menuTop;
        challengeMenu.bounds.y = menuTop;
        matchMenu.bounds.y = menuTop;
        hiscoresMenu.bounds.y = menuTop;
        optionsMenu.bounds.y = menuTop;
        helpMenu.bounds.y = menuTop;

        howToPanel.bounds.height = menuHeight;
        controlsPanel.bounds.height = menuHeight;
        aboutPanel.bounds.height = menuHeight;
        challengeMenu.bounds.height = menuHeight;
        matchMenu.bounds.height = menuHeight;
        hiscoresMenu.bounds.height = menuHeight;
        optionsMenu.bounds.height = menuHeight;
        helpMenu.bounds.height = menuHeight;

        creditsText.bounds.y = menuTop;
        creditsText.bounds.height = menuHeight;

        // Panels end above the menu bar
        survivalPanel.bounds.height = (short) (ScreenSettings.screenHeight - menuBar.getHeight(0));
        hiscoreScroll.bounds.height = (short) (ScreenSettings.screenHeight - menuBar.getHeight(0));
        unlockText.bounds.height = (short) (ScreenSettings.screenHeight - menuBar.getHeight(0));
        modePanel.bounds.height = (short) (ScreenSettings.screenHeight - menuBar.getHeight(0));
        winPanel.bounds.height = (short) (ScreenSettings.screenHeight - menuBar.getHeight(0));

        // barY centres the menu bar inside the soft-key strip: with a 320 high screen, a 30 high
        // button and a 20 high bar, it is 290 + 5 = 295.
        barY = (short) (ScreenSettings.screenHeight - GameState.softKeyButton.getHeight(0)
                + (GameState.softKeyButton.getHeight(0) - menuBar.getHeight(0)) / 2);

        // Construct opponent screen
        try {
            // Construction failures here are only printed; opponentScreen or loadingScreen then
            // stays null, which the screen comparisons elsewhere simply never match.
            opponentScreen = new OpponentScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Construct loading screen
        try {
            loadingScreen = new LoadingScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }

        quickMatchItem = new MenuItem(true);
        challengeItem = new MenuItem(challengeMenu);
        survivalModeItem = new MenuItem(true);

        // Hiscore header
        hiscoreHeader.alignment = 3;
        hiscoreHeader.lineHeight = GameState.gameFont.getHeight();
        hiscoreHeader.append(GameState.gameFont, "HISCORES\nTHE CINDERS");
        hiscoreHeader.layout();

        // The hiscore screen is a scroller with two rows: the header window two gameFont lines
        // high, then the three-column box.
        hiscoreWindow.add(hiscoreHeader, ScreenSettings.screenWidth);

        hiscoreScroll.add(hiscoreWindow, GameState.gameFont.getHeight() * 2);

        // The box is three portraits high when that fits; otherwise it takes what remains above
        // the soft keys. With a 320 screen, 30 button and 16 font, the room is 320 - 30 + 4 - 32 =
        // 262, so a 40 high portrait gives 120.
        if (OpponentScreen.portrait != null) {
            int portH = OpponentScreen.portrait.getHeight(0);
            hiscoreScroll.add(hiscoreBox,
                    portH * 3 < ScreenSettings.screenHeight - super.buttonHeight + 4
                            - GameState.gameFont.getHeight() * 2
                            ? portH * 3
                            : ScreenSettings.screenHeight - super.buttonHeight + 4
                                    - GameState.gameFont.getHeight() * 2);
        } else {
            hiscoreScroll.add(hiscoreBox,
                    ScreenSettings.screenHeight - super.buttonHeight + 4
                            - GameState.gameFont.getHeight() * 2);
        }

        // Configure hiscore textboxes
        hiscoreTotalText.alignment = 1;
        hiscoreScoreText.alignment = 1;
        hiscoreNameText.alignment = 1;

        // These column widths are the starting values only; layoutHiscoreColumns and
        // showSurvivalHiscores overwrite all three before a table is shown.
        hiscoreRowHeight = 16;
        hiscoreBox.add(hiscoreNameText, hiscoreRowHeight + 8);
        hiscoreBox.add(hiscoreScoreText,
                (OpponentScreen.portrait != null ? OpponentScreen.portrait.getWidth(0) : 96));
        hiscoreBox.add(hiscoreTotalText, GameState.gameFont.stringWidth("ABC"));

        // Labels are attached before the items are added to their menus, so each menu sees sized
        // content when it lays out.
        buildMenus();

        // Build menu structure
        mainMenu.addItem(continueItem);
        mainMenu.addItem(startItem);
        mainMenu.addItem(hiscoresItemMain);
        mainMenu.addItem(optionsItem);
        mainMenu.addItem(helpItem);
        mainMenu.addItem(aboutMenuItem);
        mainMenu.addItem(quitItem);

        matchMenu.addItem(gameSelectItem);
        matchMenu.addItem(quickMatchItem);
        matchMenu.addItem(challengeItem);
        matchMenu.addItem(survivalModeItem);

        hiscoresMenu.addItem(hiscoresTitleItem);
        hiscoresMenu.addItem(survivalItem);
        hiscoresMenu.addItem(levelItems[0]);
        hiscoresMenu.addItem(levelItems[1]);
        hiscoresMenu.addItem(levelItems[2]);

        challengeMenu.addItem(selectChallengeItem);
        challengeMenu.addItem(challengeLevelItems[0]);
        challengeMenu.addItem(challengeLevelItems[1]);
        challengeMenu.addItem(challengeLevelItems[2]);

        optionsMenu.addItem(optionsTitleItem);
        optionsMenu.addItem(replaysItem);
        optionsMenu.addItem(soundItem);
        optionsMenu.addItem(volumeItem);

        helpMenu.addItem(helpMainItem);
        helpMenu.addItem(controlsItem);
        helpMenu.addItem(howToItem);
        helpMenu.addItem(tutorialItem);
        helpMenu.addItem(creditsItem);
    }

    ///////////////////////////////////////////////////////////////////////////
    // buildMenus
    ///////////////////////////////////////////////////////////////////////////

    public final void buildMenus() {
        // Gives every menu item its label or row. It must run after the fonts and the volume arrow
        // icons exist, since it measures both.
        Font gFont = GameState.gameFont;

        // Main menu items
        continueItem.content = new Label(gFont, "CONTINUE");
        startItem.content = new Label(gFont, "START");
        hiscoresItemMain.content = new Label(gFont, "HISCORES");
        optionsItem.content = new Label(gFont, "OPTIONS");
        helpItem.content = new Label(gFont, "HELP");
        aboutMenuItem.content = new Label(gFont, "ABOUT");
        quitItem.content = new Label(gFont, "QUIT");

        // Match menu items
        gameSelectItem.content = new Label(GameState.gameFont, "GAME SELECT");
        quickMatchItem.content = new Label(GameState.smallFont, "QUICK MATCH");
        challengeItem.content = new Label(GameState.smallFont, "CHALLENGE MODE");
        survivalModeItem.content = new Label(GameState.smallFont, "SURVIVAL MODE");

        // Challenge level select
        selectChallengeItem.content = new Label(GameState.gameFont, "SELECT CHALLENGE");
        // The challenge and hiscore level rows both take their text from difficultyNames, so index
        // i in either list is difficulty i.
        for (int i = 0; i < 3; i++) {
            challengeLevelItems[i].content = new Label(GameState.smallFont, difficultyNames[i]);
        }

        // Play menu
        hiscoresItem.content = new Label(GameState.gameFont, "HISCORES");
        hiscoresTitleItem.content = new Label(GameState.gameFont, "HISCORES");

        for (int i = 0; i < 3; i++) {
            levelItems[i].content = new Label(GameState.smallFont, difficultyNames[i]);
        }

        survivalItem.content = new Label(GameState.smallFont, "SURVIVAL MODE");

        // Options menu
        optionsTitleItem.content = new Label(GameState.gameFont, "OPTIONS");

        // Builds the volume row as left arrow, label, right arrow side by side. Each offset is
        // half a child's width past the widths before it; with 8 wide arrows and a 50 wide label
        // the offsets are 4, 33 and 62 and the row is 66 wide.
        Label volLabel = new Label(GameState.smallFont, " VOLUME ");
        Row volRow = new Row(1);
        volRow.add(volumeLeftIcon, volumeLeftIcon.bounds.width / 2);
        volRow.add(volLabel, volumeLeftIcon.bounds.width + volLabel.bounds.width / 2);
        volRow.add(volumeRightIcon, volumeLeftIcon.bounds.width + volLabel.bounds.width
                + volumeRightIcon.bounds.width / 2);
        volRow.bounds.width = (short) (volumeLeftIcon.bounds.width + volLabel.bounds.width
                + volumeRightIcon.bounds.width);
        volRow.bounds.height = volLabel.bounds.height;
        volRow.layout();
        volumeItem.content = volRow;

        soundLabel = new Label(GameState.smallFont, "SOUND ");
        // Frame 0 of the soft-key icon sprite marks on and frame 1 off; onMenuAction,
        // handleCommand and loadState keep the frame in step with soundOn.
        soundIcon = new Icon(GameState.softKeyIcons, soundOn ? 0 : 1);
        Row soundRow = new Row(1);
        soundRow.add(soundLabel, soundLabel.bounds.width / 2);
        soundRow.add(soundIcon, soundLabel.bounds.width + soundIcon.bounds.width / 2);
        soundRow.bounds.width = (short) (soundLabel.bounds.width + soundIcon.bounds.width);
        // Row height is the taller of label and icon, so neither is clipped.
        soundRow.bounds.height = soundLabel.bounds.height > soundIcon.bounds.height
                ? soundLabel.bounds.height
                : soundIcon.bounds.height;
        soundRow.layout();
        soundItem.content = soundRow;

        replaysLabel = new Label(GameState.smallFont, "3D REPLAYS ");
        replaysIcon = new Icon(GameState.softKeyIcons, replaysOn ? 0 : 1);
        Row replaysRow = new Row(1);
        replaysRow.add(replaysLabel, replaysLabel.bounds.width / 2);
        replaysRow.add(replaysIcon, replaysLabel.bounds.width + replaysIcon.bounds.width / 2);
        replaysRow.bounds.width = (short) (replaysLabel.bounds.width + replaysIcon.bounds.width);
        replaysRow.bounds.height = replaysLabel.bounds.height > replaysIcon.bounds.height
                ? replaysLabel.bounds.height
                : replaysIcon.bounds.height;
        replaysRow.layout();
        replaysItem.content = replaysRow;

        // Help menu items
        helpMainItem.content = new Label(GameState.gameFont, "HELP");
        controlsItem.content = new Label(GameState.smallFont, "CONTROLS");
        howToItem.content = new Label(GameState.smallFont, "HOW TO PLAY");
        tutorialItem.content = new Label(GameState.smallFont, "TUTORIAL");

        // Info panels
        controlsPanel.text.alignment = 1;
        howToPanel.text.alignment = 1;
        creditsItem.content = new Label(GameState.smallFont, "CREDITS");
        creditsText.alignment = 1;

        // About panel
        aboutPanel.text.alignment = 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // initControlsPanel
    ///////////////////////////////////////////////////////////////////////////

    public final void initControlsPanel() {
        // Clearing first matters because onWidgetShown calls this each time the panel opens;
        // without it the text would be appended again on every visit.
        controlsPanel.text.clear();
        controlsPanel.text.append(GameState.gameFont, "\nCONTROLS");
        controlsPanel.text.append(GameState.smallFont,
                "\n\nMOVE BATTER:\nJOYSTICK OR 2468"
                        + "\n\nHIT BALL:\nFIRE OR 5"
                        + "\n\nAIM BAT:\nJOYSTICK OR 246"
                        + "\n\nBOWL:\nFIRE OR 5"
                        + "\n\nBOWL AIM:\nJOYSTICK OR 2468"
                        + "\n\nCATCH:\n5 OR FIRE"
                        + "\n\nGAME MENU:\nRIGHT SOFT KEY\n\n");
    }

    ///////////////////////////////////////////////////////////////////////////
    // initHowToPanel
    ///////////////////////////////////////////////////////////////////////////

    public final void initHowToPanel() {
        // Rebuilt from scratch on each visit, like the controls panel.
        howToPanel.text.clear();
        howToPanel.text.append(GameState.gameFont, "\nHOW TO PLAY\n");
        howToPanel.text.append(GameState.smallFont,
                "\n\nQUICK MATCH\n"
                        + "-----------\n\n"
                        + "JUST GOT TIME FOR ONE QUICK GAME OR NEED TO HONE YOUR SKILLS? IN QUICK MATCH YOU CAN TAKE ON ANY "
                        + "PLAYER YOU'VE UNLOCKED. BEATING PLAYERS IN CHALLENGE MODE WILL UNLOCK NEW OPPONENTS. \n\n"
                        + "CHALLENGE MODE\n"
                        + "-----------\n\n"
                        + "HERE'S WHERE YOUR CAREER AS A POWERPLAY CRICKETER BEGINS. DEFEAT ALL CHALLENGERS WHO STAND "
                        + "BETWEEN YOU AND VICTORY. BEWARE THOUGH AS THINGS START TO GET TOUGH FAST!\n\n"
                        + "TIPS:\n"
                        + "STAND FORWARD TO HIT THE BALL HIGHER.\n"
                        + "TO AIM AT LOWER OBJECTS STAND NEARER THE WICKETS, BUT DONT GET CAUGHT!\n"
                        + "HIT THE SPECIAL BONUS OBJECTS TO GET INCREASING REWARDS.\n\n"
                        + "SURVIVAL MODE\n"
                        + "-------------\n\n"
                        + "TEST YOUR BATTING ABILITY IN THIS GRUELLING TEST OF STAMINA. SURVIVE THREE BOWLS FROM ALL "
                        + "OPPONENTS WITH AN EVER INCREASING DIFFICULTY LEVEL. CAN YOU HANG IN THERE? \n\n");
    }

    ///////////////////////////////////////////////////////////////////////////
    // initAboutPanel
    ///////////////////////////////////////////////////////////////////////////

    public final void initAboutPanel() {
        // The version line is read from the MIDlet-Version property in the application descriptor
        // through the MIDP getAppProperty call.
        aboutPanel.text.clear();
        aboutPanel.text.append(GameState.gameFont, "\nABOUT\n\n");
        aboutPanel.text.append(GameState.smallFont,
                "\nFREDDIE FLINTOFF POWERPLAY CRICKET\nV"
                        + Application.midlet.getAppProperty("MIDlet-Version")
                        + "\n\n\n");
        aboutPanel.text.append(GameState.smallFont,
                "PUBLISHED BY NORTHWIND PUBLISHING\n\n"
                        + "COPYRIGHT (C) 2007 NORTHWIND PUBLISHING\n\n"
                        + "DEVELOPED BY BRIGHTFORGE STUDIOS\n\n"
                        + "ANDREW FLINTOFF'S NAME AND IMAGES ARE USED UNDER LICENSE FROM STARLINE LICENSING\n\n\n");
        aboutPanel.text.append(GameState.smallFont,
                "WWW.BRIGHTFORGE.EXAMPLE\n\n"
                        + "WWW.NORTHWIND.EXAMPLE\n\n");
    }

    ///////////////////////////////////////////////////////////////////////////
    // initCreditsText
    ///////////////////////////////////////////////////////////////////////////

    public final void initCreditsText() {
        // The leading blank lines push the first heading below the visible area, so the
        // auto-scroll in updateFrame brings the credits up from the bottom of the box.
        creditsText.clear();
        creditsText.append(GameState.gameFont, "\n\n\n\n\n\n\n\n\n\n\n");
        creditsText.append(GameState.gameFont, "FREDDIE FLINTOFF\nPOWERPLAY CRICKET\n");
        creditsText.append(GameState.smallFont, "\n\nDEVELOPED BY\n\n");
        creditsText.append(GameState.gameFont, "\nBRIGHTFORGE STUDIOS");
        creditsText.append(GameState.smallFont, "\n\n\n***\n\n\n\n");

        // The completion line is included only when gameCompleted is set at the moment the credits
        // are shown.
        if (GameState.gameCompleted) {
            creditsText.append(GameState.smallFont,
                    "NICE WORK: YOU HAVE COMPLETED FREDDIE FLINTOFF POWERPLAY CRICKET!\n\n\n");
        }

        creditsText.append(GameState.gameFont, "CREDITS\n\n\n\n");
        creditsText.append(GameState.smallFont, "CODING\n\n");
        creditsText.append(GameState.gameFont, "SAM PORTER\n\n\n\n");
        creditsText.append(GameState.smallFont, "ART\n\n");
        creditsText.append(GameState.gameFont, "LEE MARSH\n");
        creditsText.append(GameState.gameFont, "JOE 'JJ' JARVIS\n\n\n\n");
        creditsText.append(GameState.smallFont, "CHARACTER ART\n\n");
        creditsText.append(GameState.gameFont, "RAVI SETH\n\n\n\n");
        creditsText.append(GameState.smallFont, "ANIMATION\n\n");
        creditsText.append(GameState.gameFont, "DANA QUILL\n\n\n\n");
        creditsText.append(GameState.smallFont, "PRODUCER\n\n");
        creditsText.append(GameState.gameFont, "RAVI SETH\n\n\n\n");
        creditsText.append(GameState.smallFont, "QUALITY ASSURANCE\n\n");
        creditsText.append(GameState.gameFont, "TARIQ NOOR\nPAUL WREN\nTOM BIRCH\n\n\n\n\n\n\n\n\n\n\n\n");
    }

    ///////////////////////////////////////////////////////////////////////////
    // showModePanel
    ///////////////////////////////////////////////////////////////////////////

    public final void showModePanel() {
        // Opening modePanel triggers onWidgetShown, which fills its text through initModePanel for
        // the current gameMode.
        openScreen(modePanel);
    }

    ///////////////////////////////////////////////////////////////////////////
    // initModePanel
    ///////////////////////////////////////////////////////////////////////////

    public final void initModePanel() {
        // The text depends on gameMode and, for challenge, on difficulty, so both must be set
        // before the panel opens; onMenuAction sets them just before calling showModePanel.
        modePanel.text.alignment = 3;
        modePanel.text.clear();

        // The challenge branch lays out in each inner case and returns; the other modes reach the
        // single layout call at the end.
        switch (gameMode) {
            case 0:
                modePanel.text.append(GameState.gameFont, "QUICK MATCH MODE");
                modePanel.text.append(GameState.smallFont,
                        "\n\nPLAY A SINGLE MATCH AGAINST ANY OF THE UNLOCKED CHARACTERS.\n\nUNLOCK MORE OPPONENTS BY COMPLETING THE LEVELS IN CHALLENGE MODE.");
                break;
            case 1:
                modePanel.text.append(GameState.gameFont, difficultyNames[difficulty]);
                switch (difficulty) {
                    case 0:
                        modePanel.text.append(GameState.smallFont,
                                "\n\nPIT YOUR WITS AGAINST CAPABLE, BUT NOT MASTERLY OPPOSITION.\n\n"
                                        + "DEVELOP YOUR SKILL, BUT MOST IMPORTANTLY WIN.\n\n"
                                        + "THIS IS A 3 STAGE KNOCKOUT COMPETITION.\n\n");
                        modePanel.layout();
                        break;
                    case 1:
                        modePanel.text.append(GameState.smallFont,
                                "\n\nSTEP UP A GEAR AND FACE MORE CHALLENGING PLAYERS.\n\n"
                                        + "THIS IS A 3 STAGE KNOCKOUT COMPETITION.\n\n"
                                        + "DON'T COME HOME WITHOUT THE TROPHY.\n\n");
                        modePanel.layout();
                        break;
                    case 2:
                        modePanel.text.append(GameState.smallFont,
                                "\n\nTHIS IS IT, THE FINAL CHALLENGE.\n\n"
                                        + "NOW YOU ARE UP AGAINST THE WORLD'S ELITE.\n\n"
                                        + "THIS IS A 3 STAGE KNOCKOUT COMPETITION.\n\n");
                        modePanel.layout();
                        break;
                    default:
                        modePanel.layout();
                        break;
                }
                return;
            case 2:
                modePanel.text.append(GameState.gameFont, "SURVIVAL MODE");
                modePanel.text.append(GameState.smallFont,
                        "\n\nBAT AGAINST ALL 9 OPPONENTS IN ORDER.\n\n"
                                + "EACH OPPONENT GETS 3 BALLS TO KNOCK YOU OUT.\n\n"
                                + "AND YOU'VE ONLY GOT 1 WICKET!");
                break;
            default:
                break;
        }

        modePanel.layout();
    }

    ///////////////////////////////////////////////////////////////////////////
    // setSurvivalWon
    ///////////////////////////////////////////////////////////////////////////

    public final void setSurvivalWon(boolean won) {
        // The flag is stored before the switch because switching to survivalPanel runs
        // showSurvivalResult through onWidgetShown, which reads it.
        this.survivalWon = won;
        switchScreen(survivalPanel);
    }

    ///////////////////////////////////////////////////////////////////////////
    // showSurvivalResult
    ///////////////////////////////////////////////////////////////////////////

    public final void showSurvivalResult() {
        // Adds this match to totalScore each time the panel is shown, then writes the breakdown. A
        // win also adds opponentIndex times 5: scoring 30 against opponent 4 adds 30 + 20 = 50.
        survivalPanel.text.alignment = 3;
        survivalPanel.text.clear();
        survivalPanel.text.append(GameState.gameFont, "SURVIVAL MODE\n");
        survivalPanel.text.append(GameState.smallFont,
                "OPPONENT " + OpponentScreen.opponentIndex);

        if (survivalWon) {
            // Win bonus: score + 5*opponentIndex
            totalScore += GameData.scoreboard.scores[0]
                    + OpponentScreen.opponentIndex * 5;
            survivalPanel.text.append(GameState.smallFont,
                    "\nYOU CRUSHED "
                            + OpponentScreen.opponentNames[OpponentScreen.opponentIndex]
                            + "!\n\nSCORE: "
                            + GameData.scoreboard.scores[0]
                            + "\nSURVIVAL BONUS: +"
                            + (OpponentScreen.opponentIndex * 5)
                            + "\n");
            survivalPanel.text.append(GameState.gameFont,
                    "\nTOTAL SCORE: " + totalScore);

            // Beating the last opponent in opponentNames ends the run: survivalWon is cleared so
            // the next confirm goes to showLost, and the score is offered to the hiscore table.
            if (OpponentScreen.opponentIndex >= OpponentScreen.opponentNames.length - 1) {
                survivalWon = false;
                saveHiscore();
                survivalPanel.text.append(GameState.smallFont, "\n\nGAME COMPLETE!");
            }
        } else {
            totalScore += GameData.scoreboard.scores[0];
            survivalPanel.text.append(GameState.smallFont,
                    "\n\nYOU WERE FOILED BY "
                            + OpponentScreen.opponentNames[OpponentScreen.opponentIndex]
                            + "!\n\n"
                            + "SCORE: " + GameData.scoreboard.scores[0]
                            + "\n"
                            + "SURVIVAL BONUS: ZERO\n");
            survivalPanel.text.append(GameState.gameFont,
                    "\nTOTAL SCORE: " + totalScore);

            // A loss always ends the run and offers totalScore to the survival table.
            saveHiscore();
            survivalPanel.text.append(GameState.gameFont, "\n\nGAMEOVER");
        }

        survivalPanel.text.layout();
    }

    private void saveHiscore() {
        // The entry is ranked before insertion; a rank of 0 or less means it does not make the
        // table and nothing is stored. showLost reads hiscoreRank to word its message.
        HiscoreEntry entry = new HiscoreEntry(totalScore);
        entry.name = "YOU";
        int rank = GameApp.survivalScores.rank(entry);
        if (rank > 0) {
            GameApp.survivalScores.insert(entry);
        }
        hiscoreRank = rank;
    }

    ///////////////////////////////////////////////////////////////////////////
    // showChampion
    ///////////////////////////////////////////////////////////////////////////

    public final void showChampion() {
        // Called from onWidgetShown for winPanel: it restarts all 30 confetti particles above the
        // screen, writes the message for the current difficulty and starts music track 1 looping.
        initParticles();
        winPanel.text.alignment = 3;
        winPanel.text.clear();
        winPanel.text.append(GameState.gameFont, "NICE ONE!\n\n\n");
        winPanel.text.addImage(freddieImage, 1);

        switch (difficulty) {
            case 0:
                winPanel.text.append(GameState.smallFont,
                        "\nWELL DONE YOU COMPLETED EASY MODE. THIS HOWEVER, IS ONLY THE BEGINNING.");
                break;
            case 1:
                winPanel.text.append(GameState.smallFont,
                        "\nWHAT A PERFORMANCE! NOW COMPLETE HARD MODE TO BECOME CHAMPION.");
                break;
            case 2:
                winPanel.text.append(GameState.smallFont,
                        "\nYOU DID IT! FREDDIE IS UNDISPUTED CHAMPION!");
                break;
            default:
                break;
        }

        SoundPlayer.play(0, 1, true, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // showLockedOpponent
    ///////////////////////////////////////////////////////////////////////////

    public static final void showLockedOpponent(int opponentIdx) {
        // Used for locked quick-match opponents; the message names the previous opponent as the
        // one to beat, so opponentIdx must be at least 1.
        instance.showCaption(
                OpponentScreen.opponentNames[opponentIdx]
                        + " IS LOCKED.\n\nYOU MUST BEAT\n\n"
                        + OpponentScreen.opponentNames[opponentIdx - 1]
                        + "\n\nIN CHALLENGE MODE TO UNLOCK HIM.",
                3, -1, true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // hasUnlocks
    ///////////////////////////////////////////////////////////////////////////

    public final boolean hasUnlocks() {
        if (pendingUnlocks > 0) {
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // showUnlock
    ///////////////////////////////////////////////////////////////////////////

    public final void showUnlock() {
        // Pops one entry from the unlock stack and fills unlockText with it. Calling with an empty
        // stack leaves the previous text and nextMenu as they were.
        if (pendingUnlocks == 0) {
            return;
        }

        unlockText.alignment = 1;
        unlockText.clear();
        unlockText.append(GameState.gameFont, "\n\nNEW FEATURE UNLOCKED!\n\n");

        pendingUnlocks--;
        int type = unlockQueue[pendingUnlocks];

        switch (type) {
            // An opponent unlock shows the portrait frame and name of unlockLevels[0], the highest
            // opponent unlocked, and then leads to the opponent screen; the score reset runs
            // before the text is built.
            case 0:
                OpponentScreen.scores.reset();
                unlockText.append(GameState.smallFont, "\nOPPONENT\n\n");
                unlockText.addImageLine(OpponentScreen.portrait, unlockLevels[0]);
                unlockText.append(GameState.smallFont, "\n" + OpponentScreen.opponentNames[unlockLevels[0]]);
                nextMenu = opponentScreen;
                break;
            // A challenge unlock names difficultyNames[unlockLevels[2]] and sets nextMenu to null,
            // so once the stack is empty onKey returns to the main menu.
            case 2:
                unlockText.append(GameState.smallFont, "\nCHALLENGE\n\n");
                unlockText.append(GameState.smallFont, "\n" + difficultyNames[unlockLevels[2]]);
                nextMenu = null;
                break;
            default:
                break;
        }

        unlockText.layout();

        // pendingUnlocks already points at the entry just popped, so this reads the same type.
        // Challenge unlocks play track 4; opponent unlocks play track 3 unless it is already the
        // current track.
        if (unlockQueue[pendingUnlocks] == 2) {
            SoundPlayer.play(0, 4, false, 0);
        } else if (SoundPlayer.currentTrack != 3) {
            SoundPlayer.play(0, 3, false, 0);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Challenge hiscore table
    ///////////////////////////////////////////////////////////////////////////

    public final void showChallengeHiscores(int difficulty) {
        // Column sizes must be set before the texts are filled so the layouts below use them.
        layoutHiscoreColumns();
        int len = Match.opponentsByLevel[difficulty].length;

        hiscoreNameText.clear();
        hiscoreScoreText.clear();
        hiscoreTotalText.clear();
        // Writes the shared difficulty before the loop because opponentIndex reads it; for MEDIUM,
        // rows 0 to 2 become opponents 4, 5 and 6. This also leaves the global difficulty at the
        // table's level after the screen is shown.
        CricketScreen.difficulty = difficulty;

        String totalsStr = "";

        hiscoreHeader.clear();
        hiscoreHeader.append(GameState.gameFont, difficultyNames[difficulty] + "\nHISCORES");
        hiscoreHeader.layout();
        hiscoreWindow.layout();

        for (int i = 0; i < len; i++) {
            int opponentIdx = opponentIndex(i);
            int state = GameApp.hiscores.getState(opponentIdx);
            int bestMargin = GameApp.hiscores.getBest(opponentIndex(i));
            String totalStr;
            int portraitIdx;

            // A margin is shown only for an unlocked opponent whose store state is 0; otherwise
            // the row shows ??. Opponents above unlockLevels[0] use the portrait sprite's last
            // frame when a portrait exists.
            if (opponentIdx <= unlockLevels[0] && state == 0) {
                totalStr = "+" + bestMargin + "\n";
                portraitIdx = opponentIdx;
            } else {
                // Locked opponents show the last portrait frame
                portraitIdx = opponentIdx > unlockLevels[0] && OpponentScreen.portrait != null
                        ? OpponentScreen.portrait.frameCount - 1
                        : opponentIdx;
                totalStr = "??\n";
            }

            // Margins are gathered into one newline-separated string and appended once after the
            // loop, so each row of the total column lines up with one portrait line.
            totalsStr = totalsStr + totalStr;

            if (OpponentScreen.portrait != null) {
                hiscoreScoreText.append(GameState.smallFont, "\n");
                hiscoreScoreText.addImageLine(OpponentScreen.portrait, portraitIdx);
            } else {
                // Without a portrait sprite the middle column lists opponent names instead, one
                // per line.
                hiscoreScoreText.append(GameState.smallFont,
                        OpponentScreen.opponentNames[portraitIdx] + "\n");
            }
        }

        hiscoreTotalText.append(GameData.scoreFont, totalsStr);

        hiscoreNameText.layout();
        hiscoreScoreText.layout();
        hiscoreTotalText.layout();
        hiscoreScroll.layout();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Hiscore column sizes
    ///////////////////////////////////////////////////////////////////////////

    public final void layoutHiscoreColumns() {
        // All three columns share one line height so rows stay aligned: portrait height plus 4
        // when portraits exist, else the score font height.
        if (OpponentScreen.portrait != null) {
            hiscoreTotalText.lineHeight = hiscoreScoreText.lineHeight = hiscoreNameText.lineHeight
                    = OpponentScreen.portrait.getHeight(0) + 4;
        } else {
            hiscoreTotalText.lineHeight = hiscoreScoreText.lineHeight = hiscoreNameText.lineHeight
                    = GameData.scoreFont.getHeight();
        }

        if (OpponentScreen.portrait != null) {
            // With portraits the columns are a scaled 16 pixel gutter, the portrait width plus 4,
            // and room for three gameFont letters; without them the first column collapses to 0
            // and the second fits ten small letters.
            hiscoreBox.setSize(0, scaleX(16));
            hiscoreBox.setSize(1, OpponentScreen.portrait.getWidth(0) + 4);
            hiscoreBox.setSize(2, GameState.gameFont.stringWidth("ABC"));
            return;
        }
        hiscoreBox.setSize(0, 0);
        hiscoreBox.setSize(1, GameState.smallFont.stringWidth("ABCDEFGHIJ"));
        hiscoreBox.setSize(2, GameState.gameFont.stringWidth("ABC"));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Survival hiscore table
    ///////////////////////////////////////////////////////////////////////////

    public final void showSurvivalHiscores() {
        // Survival rows are text only, so every column uses the score font height; the column
        // widths are sized from sample strings of two digits, three digits and five letters.
        hiscoreTotalText.lineHeight = hiscoreScoreText.lineHeight = hiscoreNameText.lineHeight
                = GameData.scoreFont.getHeight();

        hiscoreBox.setSize(0, GameData.scoreFont.stringWidth("88"));
        hiscoreBox.setSize(1, GameData.scoreFont.stringWidth("888"));
        hiscoreBox.setSize(2, GameState.gameFont.stringWidth("ABCDE"));

        hiscoreNameText.clear();
        hiscoreScoreText.clear();
        hiscoreTotalText.clear();

        hiscoreHeader.clear();
        hiscoreHeader.append(GameState.gameFont, "SURVIVAL MODE\nHISCORES");
        hiscoreHeader.layout();
        hiscoreWindow.layout();

        // The rank column is fixed at 1 to 10; the store supplies names and scores as
        // newline-separated text that lines up with these ranks.
        hiscoreNameText.append(GameData.scoreFont, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        hiscoreTotalText.append(GameState.gameFont, GameApp.survivalScores.getNames());
        hiscoreScoreText.append(GameData.scoreFont, GameApp.survivalScores.getScores());

        hiscoreNameText.layout();
        hiscoreScoreText.layout();
        hiscoreTotalText.layout();
        hiscoreScroll.layout();
    }

    ///////////////////////////////////////////////////////////////////////////
    // opponentIndex
    ///////////////////////////////////////////////////////////////////////////

    public static final int opponentIndex(int index) {
        // Maps a round or row to an opponent number: index + 1 + difficulty * 3. EASY covers 1 to
        // 3, MEDIUM 4 to 6 and HARD 7 to 9, for indexes 0 to 2.
        return index + 1 + difficulty * 3;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Screen lifecycle
    ///////////////////////////////////////////////////////////////////////////

    public final void onShow() {
        // Shows the title screen: caches are cleared, the title background is loaded and softKeys
        // 4 lets any key act.
        Application.resetFrameTimer();
        Application.initAudio();
        background = null;
        Application.clearCaches();
        loadBackground("/title.png");
        softKeys = 4;
        resourcesLoaded = true;
    }

    public final void onHide() {
        // Frees menu art while the screen is hidden. resourcesLoaded is cleared first, so onKey
        // and paintScreen do nothing until onResume reloads; the background is kept when
        // GameData.menuBackgroundLoaded is set.
        if (resourcesLoaded) {
            resourcesLoaded = false;
            Application.gc();
            if (GameState.currentScreen != null) {
                GameState.currentScreen.release();
            }
            if (menuTitle != null) {
                menuTitle.unload();
            }
            if (!GameData.menuBackgroundLoaded) {
                background = null;
            }
            if (barAnim != null) {
                barAnim.unload();
            }
            if (menuAnim != null) {
                menuAnim.unload();
            }
            Application.gc();
        }
    }

    public final void onResume() {
        // Reloads what onHide freed, only when it was freed. menuTitle and selectionAnim are used
        // without null checks here, so loadResources must have run before the first resume.
        if (!resourcesLoaded) {
            Application.gc();
            if (background == null) {
                loadBackground("/menu_bg.png");
            }
            menuTitle.load();
            selectionAnim.load();
            menuAnim.load();
            if (menuBar != null) {
                menuBar.load();
            }
            if (barAnim != null) {
                barAnim.load();
            }
            if (menuAnim != null) {
                menuAnim.load();
            }
            Application.gc();
            resourcesLoaded = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Additional helpers
    ///////////////////////////////////////////////////////////////////////////

    public final void resetState() {
        // Returns to the main menu with the fallback fill colour that paintScreen uses when no
        // background image is loaded.
        tipShown = false;
        GameState.gameCompleted = false;
        super.setScreen(mainMenu);
        super.bgColor = 0x474E79;
        restoreSound();
    }

    /**
     * Restart the menu music if sound is on and it is not already playing.
     */
    public static final void restoreSound() {
        // Track 0 is restarted only if sound is on and another track is current, so calling this
        // while the menu music plays does not restart it.
        if (soundOn) {
            if (SoundPlayer.currentTrack != 0) {
                SoundPlayer.play(0, 0, true, 0);
            }
        }
    }

    /**
     * Record an unlock
     */
    public static final void recordUnlock(int type, int level) {
        // Only raises a level: a type already at or above the level queues nothing, so replays
        // cannot stack duplicate notices. unlockLevels[0] holds the highest opponent and
        // unlockLevels[2] the highest challenge difficulty.
        if (unlockLevels[type] < level) {
            unlockQueue[pendingUnlocks++] = type;
            unlockLevels[type] = level;
        }
    }

    /**
     * Restart the current mode
     */
    public final void restartMode(boolean retry) {
        // A fresh challenge, not a retry, always starts from round 0 against the first opponent of
        // the chosen difficulty.
        if (gameMode == 1 && !retry) {
            Match.setRound(0);
            opponentScreen.setOpponent(opponentIndex(Match.round));
        }

        // For quick match and challenge, a new start goes to the opponent screen when matchState
        // is 0, otherwise to showHiscoreResult. A retry in these modes does nothing here; command
        // 11 then starts play itself.
        if (gameMode < 2 && !retry) {
            if (matchState == 0) {
                GameState.nextScreen = opponentScreen;
                applyNextScreen();
            } else {
                showHiscoreResult();
            }
        } else if (gameMode == 2) {
            totalScore = 0;
            Match.round = 0;
            OpponentScreen.opponentIndex = 1;
            OpponentScreen.launchMatch();
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // onWidgetShown
    ///////////////////////////////////////////////////////////////////////////

    public final void onWidgetShown(Widget widget) {
        // The main menu's first two rows follow the saved game: CONTINUE is disabled without one,
        // and START reads RESTART with one.
        if (widget == mainMenu) {
            continueItem.disabled = !GameData.hasSaveGame();
            Label lbl = (Label) startItem.content;
            lbl.setText(GameData.hasSaveGame() ? "RESTART" : "START");
            mainMenu.layout();
        }

        // softKeys bits: 1 draws BACK, 2 draws SELECT or OK, 4 makes any key go back in onKey. The
        // checks run in order and later ones overwrite earlier values, so specific panels replace
        // the generic InfoPanel or TextBox setting.
        if (widget instanceof Menu) {
            Menu m = (Menu) widget;
            m.selectedIndex = -1;
            m.resetSelection();
            softKeys = (m == mainMenu) ? 2 : 3;
        }

        if (widget instanceof InfoPanel || widget instanceof TextBox) {
            softKeys = GameState.gameCompleted ? 2 : 1;
        }

        if (widget == loadingScreen) {
            softKeys = 4;
        }

        if (widget == controlsPanel) {
            initControlsPanel();
            softKeys = 1;
        }

        if (widget == aboutPanel) {
            initAboutPanel();
            softKeys = 1;
        }

        if (widget == howToPanel) {
            initHowToPanel();
            softKeys = 1;
        }

        // When the game is completed the credits show no soft keys (0), and updateFrame returns to
        // the main menu when they finish scrolling.
        if (widget == creditsText) {
            softKeys = GameState.gameCompleted ? 0 : 1;
            initCreditsText();
        }

        if (widget == hiscoreScroll) {
            softKeys = 1;
        }

        if (widget == GameState.caption) {
            // Bit 2 is always set. Bit 1 is added only when the caption has a second choice, that
            // is, when cancelCommand is not -1.
            softKeys = 2 | (GameState.cancelCommand == -1 ? 0 : 1);
        }

        if (widget == opponentScreen) {
            softKeys = 4;
        }

        // The win, survival and unlock screens fill their content here, at the moment they become
        // visible, and all offer OK only (softKeys 2).
        if (widget == winPanel) {
            showChampion();
            softKeys = 2;
        }

        if (widget == modePanel) {
            initModePanel();
            softKeys = 3;
        }

        if (widget == survivalPanel) {
            showSurvivalResult();
            softKeys = 2;
        }

        if (widget == unlockText) {
            showUnlock();
            softKeys = 2;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // onKey
    ///////////////////////////////////////////////////////////////////////////

    public final void onKey(int keys) {
        // Keys are ignored while the application is inactive, paused or unloaded; any exception
        // from the handling below is printed and swallowed, so a bad key path leaves the screen
        // where it was.
        try {
            if (!Application.active) {
                return;
            }
            if (!resourcesLoaded) {
                return;
            }
            if (Application.paused) {
                return;
            }

            // Right soft key on a tip shows the next tip
            if (GameState.currentScreen == GameState.caption && tipShown && keys == -7) {
                handleCommand(16);
                return;
            }

            super.onKey(keys);

            // State 0 is the title screen: any key loads the menu background, opens the menu and
            // asks the sound question whose answers are commands 17 and 18.
            if (GameApp.state == 0) {
                // Sound prompt
                background = null;
                loadBackground("/menu_bg.png");
                GameApp.showMenu();
                showCaption("ENABLE MUSIC AND SOUNDS?", 17, 18, true);
            } else if (GameApp.state == 1) {
                // On screens with softKeys bit 4 set, any pressed key goes back, except on the
                // loading and opponent screens, which use the same bit for their own keys.
                if ((softKeys & 4) != 0 && ScreenSettings.keysPressed != 0) {
                    if (GameState.currentScreen != loadingScreen) {
                        if (GameState.currentScreen != opponentScreen) {
                            goBack();
                        }
                    }
                }

                if (GameState.currentScreen == winPanel) {
                    // Any key in mask 0x210 confirms the win panel: queued unlocks come first,
                    // then credits after HARD, then the main menu unless a challenge is being
                    // replayed.
                    if ((ScreenSettings.keysPressed & 0x210) != 0) {
                        if (hasUnlocks()) {
                            openScreen(unlockText);
                        } else if (difficulty == 2) {
                            switchScreen(creditsText);
                        } else if (!replaying) {
                            GameApp.showMenu();
                        }
                    }
                }

                if (GameState.currentScreen == modePanel) {
                    if ((ScreenSettings.keysPressed & 0x210) != 0) {
                        closeMenu();
                        restartMode(false);
                    }
                }

                if (GameState.currentScreen == survivalPanel) {
                    if ((ScreenSettings.keysPressed & 0x210) != 0) {
                        // After a survival win the next opponent launches in the following round;
                        // a finished run goes to showLost, which reports the hiscore rank.
                        if (survivalWon) {
                            if (gameMode == 2) {
                                Match.round++;
                                OpponentScreen.opponentIndex++;
                                OpponentScreen.launchMatch();
                            }
                        } else {
                            showLost();
                        }
                    }
                }

                if (GameState.currentScreen == unlockText) {
                    if ((ScreenSettings.keysPressed & 0x210) != 0) {
                        // Each confirm pops the next queued unlock; when none remain it opens
                        // nextMenu, or the main menu when the last notice was a challenge unlock.
                        if (hasUnlocks()) {
                            openScreen(unlockText);
                        } else if (nextMenu != null) {
                            openScreen(nextMenu);
                        } else {
                            GameApp.showMenu();
                        }
                    }
                }

                if (GameState.currentScreen == optionsMenu) {
                    if (optionsMenu.getSelected() == volumeItem) {
                        // Mask 2 lowers and mask 4 raises the volume in steps of 10, clamped to
                        // 10..100; at 10, lowering gives 0, which is clamped back to 10.
                        if ((ScreenSettings.keysPressed & 2) != 0) {
                            int vol = SoundPlayer.volume - 10;
                            SoundPlayer.setVolume(0, vol < 10 ? 10 : (vol > 100 ? 100 : vol));
                        }
                        if ((ScreenSettings.keysPressed & 4) != 0) {
                            int vol = SoundPlayer.volume + 10;
                            SoundPlayer.setVolume(0, vol < 10 ? 10 : (vol > 100 ? 100 : vol));
                        }
                    }
                    // Either key in mask 6 on a toggle row flips it through the same path as
                    // selecting it.
                    if (optionsMenu.getSelected() == soundItem && (ScreenSettings.keysPressed & 6) != 0) {
                        // Toggle sound
                        onMenuAction(optionsMenu, soundItem);
                    }
                    if (optionsMenu.getSelected() == replaysItem && (ScreenSettings.keysPressed & 6) != 0) {
                        onMenuAction(optionsMenu, replaysItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // onMenuAction
    ///////////////////////////////////////////////////////////////////////////

    public final void onMenuAction(Widget widget, MenuItem item) {
        // In the menu state (GameApp.state 1), actions are accepted only while screenMode is 1;
        // other states pass through.
        if (GameState.screenMode != 1) {
            if (GameApp.state == 1) {
                return;
            }
        }

        if (widget == mainMenu) {
            if (item == continueItem) {
                if (GameData.hasSaveGame()) {
                    // With opponentReady set, a saved game resumes at the opponent screen.
                    // Otherwise it goes straight into play, with music track 5 + GameData.level
                    // when fullScreen is set.
                    if (GameData.opponentReady) {
                        openScreen(opponentScreen);
                    } else {
                        if (fullScreen) {
                            SoundPlayer.play(0, 5 + GameData.level, true, 0);
                        } else {
                            SoundPlayer.stop(0);
                        }
                        GameApp.setState(2);
                    }
                }
            }

            if (item == startItem) {
                // The first START runs the tutorial by re-entering this method as a help menu
                // action; later starts ask for confirmation (commands 4 and 5) when a saved game
                // would be overwritten.
                if (firstStart) {
                    onMenuAction(helpMenu, tutorialItem);
                } else {
                    if (GameData.hasSaveGame()) {
                        showCaption("STARTING A NEW GAME WILL END PREVIOUS GAME, ARE YOU SURE?", 4, 5, true);
                    } else {
                        openScreen(matchMenu);
                    }
                }
            }

            if (item == quitItem) {
                // Quit confirmation: command 2 quits the application and 3 does nothing.
                showCaption("ARE YOU SURE YOU WANT TO QUIT?", 2, 3, false);
            }
        }

        if (widget == helpMenu) {
            // The tutorial uses the last entries of the batter and bowler tables against opponent
            // 1 and starts gameScreen with level -1.
            if (item == tutorialItem) {
                firstStart = false;
                Match.batter = OpponentScreen.batters[OpponentScreen.batters.length - 1];
                Match.bowler = OpponentScreen.bowlers[OpponentScreen.bowlers.length - 1];
                OpponentScreen.opponentIndex = 1;
                OpponentScreen.setupMatch();
                GameApp.gameScreen.start(-1);
                GameApp.setState(2);
            }
        }

        if (widget == hiscoresMenu) {
            // Runs for every hiscoresMenu action, before the item is checked.
            OpponentScreen.scores.reset();
            for (int i = 0; i < 3; i++) {
                if (item == levelItems[i]) {
                    // A level opens only when i is at most unlockLevels[2]; with its starting
                    // value 0, only EASY opens and MEDIUM or HARD show a lock message naming the
                    // level before them.
                    if (i <= unlockLevels[2]) {
                        showChallengeHiscores(i);
                        openScreen(hiscoreScroll);
                    } else {
                        showCaption(
                                difficultyNames[i] + " IS LOCKED.\n\n"
                                        + "YOU MUST COMPLETE "
                                        + difficultyNames[i - 1]
                                        + " TO UNLOCK IT.",
                                3, -1, false);
                    }
                }
            }
            if (item == survivalItem) {
                showSurvivalHiscores();
                openScreen(hiscoreScroll);
            }
        }

        if (widget == matchMenu) {
            // A new mode starts from its first screen, whatever the last match's result
            matchState = 0;
            if (item == quickMatchItem) {
                gameMode = 0;
                showModePanel();
            }
            // Choosing challenge only records the mode; the level list and the mode panel come
            // from the challenge menu that follows.
            if (item == challengeItem) {
                gameMode = 1;
            }
            if (item == survivalModeItem) {
                gameMode = 2;
                showModePanel();
            }
        }

        if (widget == challengeMenu) {
            for (int i = 0; i < 3; i++) {
                if (item == challengeLevelItems[i]) {
                    // The same unlock test as the hiscores menu: choosing an open level sets
                    // difficulty, marks a replay, resets to round 0 and shows the briefing, whose
                    // confirm calls restartMode.
                    if (i <= unlockLevels[2]) {
                        difficulty = i;
                        replaying = true;
                        Match.round = 0;
                        showModePanel();
                    } else {
                        showCaption(
                                difficultyNames[i] + " IS LOCKED.\n\n"
                                        + "YOU MUST COMPLETE "
                                        + difficultyNames[i - 1]
                                        + " TO UNLOCK IT.",
                                3, -1, false);
                    }
                }
            }
        }

        if (widget == optionsMenu) {
            if (item == soundItem) {
                // Toggling sound also starts track 0 looping, so the menu music comes back
                // immediately when sound is turned on.
                soundOn = !soundOn;
                soundIcon.frame = (soundOn ? 0 : 1);
                SoundPlayer.setEnabled(soundOn);
                SoundPlayer.play(0, 0, true, 0);
            }
            if (item == replaysItem) {
                replaysOn = !replaysOn;
                replaysIcon.frame = (replaysOn ? 0 : 1);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // updateFrame / tick
    ///////////////////////////////////////////////////////////////////////////

    public final void updateFrame() {
        super.updateFrame();
        // animTime cycles through 0..1000 milliseconds; paintScreen uses it to blink the
        // press-any-key prompt.
        animTime += Application.frameMillis;
        if (animTime > 1000) {
            animTime -= 1000;
        }

        // Info panel scrolling
        if (GameState.currentScreen instanceof InfoPanel) {
            InfoPanel panel = (InfoPanel) GameState.currentScreen;
            // Panels scroll only when their text is taller than the panel. The step is frameTime
            // times 128 when bit 27 of frameTime is clear (100 gives 12800); bit 1 scrolls one
            // way, bit 8 the other, and the scroll bar follows scrollY.
            if (panel.text.contentBounds.height > panel.bounds.height) {
                int mv = ((Application.frameTime ^ 0x800000) & 0x8000000) != 0
                        ? -(int) (-Application.frameTime * 8388608L >> 16)
                        : (int) (Application.frameTime * 8388608L >> 16);
                if ((ScreenSettings.keysPressed & 0x01) != 0) {
                    panel.text.scroll(mv);
                } else if ((ScreenSettings.keysPressed & 0x08) != 0) {
                    panel.text.scroll(-mv);
                }
                panel.scrollBar.setPosition(-panel.text.scrollY);
            }
        }

        // Credits scrolling
        if (GameState.currentScreen == creditsText) {
            TextBox tb = (TextBox) GameState.currentScreen;
            // Credits move by frameTime times 32 each frame (100 gives 3200). When scroll reports
            // no further movement, the credits close: to the main menu after completion, otherwise
            // back to the help menu.
            int mv = ((Application.frameTime ^ 0x200000) & 0x8000000) != 0
                    ? -(int) (-Application.frameTime * 2097152L >> 16)
                    : (int) (Application.frameTime * 2097152L >> 16);
            if (!tb.scroll(-mv)) {
                if (GameState.gameCompleted) {
                    GameApp.showMenu();
                } else {
                    goBack();
                }
            }
        }

        // Hiscore scrolling
        if (GameState.currentScreen == hiscoreScroll
                && hiscoreBox.bounds.height < hiscoreNameText.contentBounds.height + 8) {
            // Factor 0x100000 makes the hiscore step frameTime times 16 (frameTime 100 gives
            // 1600). This auto-scroll runs once the rows come within 8 of the box's height. While
            // they fit, scroll holds them still; once they run past the box, the sweep brings the
            // last row into view.
            int mv = ((Application.frameTime ^ 0x100000) & 0x8000000) != 0
                    ? -(int) (-Application.frameTime * 1048576L >> 16)
                    : (int) (Application.frameTime * 1048576L >> 16);
            // The direction flag starts true and flips whenever the score column stops moving, so
            // the table sweeps to one end and back. The three columns are scrolled by the same
            // step to stay aligned.
            if (scrollForward) {
                mv = -mv;
            }
            hiscoreNameText.scroll(mv);
            if (!hiscoreScoreText.scroll(mv)) {
                scrollForward = !scrollForward;
            }
            hiscoreTotalText.scroll(mv);
        }
    }

    // Dialog command dispatch
    public final void handleCommand(int cmd) {
        // The command numbers come from showCaption calls in this class: 2/3 quit dialog, 4/5
        // new-game confirm, 11/12 retry or back after a loss, 13 new best, 14 hiscore result,
        // 15/16 tip OK and MORE, 17/18 sound prompt. The base class handles each command first.
        super.handleCommand(cmd);
        // Each case runs after the base class has handled the same command.
        switch (cmd) {
            case 2:
                Application.quit();
                break;
            case 3:
                break;
            case 4:
                // Confirming a new game opens the match menu and runs transition 0 so its rows
                // animate in.
                GameData.opponentReady = true;
                replaying = false;
                GameState.nextScreen = matchMenu;
                applyNextScreen();
                onMenuOpen(0);
                break;
            case 5:
                // Cancelling the new-game prompt returns to play only when GameData.hasMatchSave
                // is set and no opponent is waiting.
                if (GameData.hasMatchSave && !GameData.opponentReady) {
                    GameApp.setState(2);
                }
                break;
            case 10:
                goBack();
                break;
            case 11:
                // Retry restarts the mode without resetting rounds, except in survival, then
                // starts play at GameData.level.
                restartMode(true);
                GameApp.gameScreen.start(GameData.level);
                GameApp.setState(2);
                break;
            case 12:
                replaying = false;
                GameApp.showMenu();
                GameState.nextScreen = matchMenu;
                applyNextScreen();
                break;
            case 13:
                finishMatch();
                break;
            case 14:
                // OK on the best-margin caption leads into a tip; tipShown is set so the right
                // soft key shows MORE.
                pickTip();
                tipShown = true;
                break;
            case 15:
                GameApp.gameScreen.start(getLevel());
                GameApp.setState(2);
                tipShown = false;
                break;
            case 16:
                tipIndex = (tipIndex + 1) % tips.length;
                showTip(tipIndex);
                break;
            case 17:
                // Both answers to the sound prompt set soundOn, sync the icon and the player, and
                // call resetState, which opens the main menu and starts its music only when sound
                // is on.
                soundOn = true;
                soundIcon.frame = (soundOn ? 0 : 1);
                Application.initAudio();
                SoundPlayer.setEnabled(soundOn);
                SoundPlayer.play(0, 0, true, 0);
                resetState();
                break;
            case 18:
                soundOn = false;
                soundIcon.frame = (soundOn ? 0 : 1);
                SoundPlayer.setEnabled(soundOn);
                resetState();
                break;
            default:
                break;
        }
    }

    // Menu transition dispatch
    public final void onMenuOpen(int transition) {
        // Transitions 0 and 3 animate every row of a menu, 2 animates all rows but the selected
        // one, and timer 1 is set to fire when the last row finishes. Other screens get a zero
        // timer.
        super.onMenuOpen(transition);
        switch (transition) {
            case 0:
                if (GameState.currentScreen instanceof Menu) {
                    Menu menu = (Menu) GameState.currentScreen;
                    menu.layout();
                    int i = 0;
                    for (; i < menu.items.size(); i++) {
                        MenuItem item = (MenuItem) menu.items.elementAt(i);
                        // Rows start 75 ms apart and run 250 ms; the main menu uses style 17 and
                        // sub menus style 16. For seven rows the last starts at 450 and the timer
                        // is 700.
                        if (menu == mainMenu) {
                            GameState.animateItem(item, 17, i * 75, 250);
                        } else {
                            GameState.animateItem(item, 16, i * 75, 250);
                        }
                    }
                    GameState.startTimer(1, (i - 1) * 75 + 250);
                } else if (GameState.currentScreen == hiscoreScroll) {
                    GameState.startTimer(1, 0);
                } else {
                    GameState.startTimer(1, 0);
                }
                break;
            case 1:
                break;
            case 2:
                if (GameState.currentScreen instanceof Menu) {
                    Menu menu = (Menu) GameState.currentScreen;
                    menu.layout();
                    // maxDist is the larger of selectedIndex and the row count minus it. Rows
                    // farthest from the selection start first: with 5 rows and row 1 selected,
                    // maxDist is 4, row 4 starts at 75, rows 0 and 2 at 225, and the timer is 550.
                    int maxDist = menu.selectedIndex > (menu.items.size() - menu.selectedIndex)
                            ? menu.selectedIndex : (menu.items.size() - menu.selectedIndex);
                    for (int i = 0; i < menu.items.size(); i++) {
                        MenuItem item = (MenuItem) menu.items.elementAt(i);
                        if (menu.selectedIndex != i) {
                            int diff = menu.selectedIndex - i;
                            GameState.animateItem(item, 33, (maxDist - (diff < 0 ? -diff : diff)) * 75, 250);
                        }
                    }
                    GameState.startTimer(1, maxDist * 75 + 250);
                } else {
                    GameState.startTimer(1, 0);
                }
                break;
            case 3:
                if (GameState.currentScreen instanceof Menu) {
                    Menu menu = (Menu) GameState.currentScreen;
                    menu.layout();
                    int i = 0;
                    for (; i < menu.items.size(); i++) {
                        MenuItem item = (MenuItem) menu.items.elementAt(i);
                        // Rows leave in reverse order, the last row at delay 0 and the first at
                        // (size - 1) * 75; an empty menu still sets the timer to 175.
                        GameState.animateItem(item, 32, (menu.items.size() - i - 1) * 75, 250);
                    }
                    GameState.startTimer(1, (i - 1) * 75 + 250);
                } else if (GameState.currentScreen == hiscoreScroll) {
                    GameState.startTimer(1, 0);
                } else {
                    GameState.startTimer(1, 0);
                }
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // updateIdle
    ///////////////////////////////////////////////////////////////////////////

    public final void updateIdle() {
        // Without a background image the idle screen cannot draw the title, so it goes straight to
        // the menu.
        if (background != null) {
            animTime += Application.frameMillis;
            if (animTime > 1000) {
                animTime -= 1000;
            }
        } else {
            GameApp.showMenu();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // paintScreen
    ///////////////////////////////////////////////////////////////////////////

    public final void paintScreen(Graphics g) {
        if (!resourcesLoaded) {
            return;
        }
        if (Application.paused) {
            return;
        }

        // In the menu state the background image or bgColor fill is drawn first, then the title
        // bar for menus and text screens, then widgets, the hint overlay, lock icons and soft keys
        // on top.
        if (GameApp.state == 1) {
            if (menuBar != null) {
                if (background != null) {
                    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(super.bgColor);
                    g.fillRect(0, 0, ScreenSettings.screenWidth, ScreenSettings.screenHeight);
                }

                if (GameState.currentScreen != null && GameState.currentScreen instanceof Menu
                        || GameState.currentScreen == aboutPanel
                        || GameState.currentScreen == controlsPanel
                        || GameState.currentScreen == howToPanel
                        || GameState.currentScreen == creditsText) {
                    menuTitle.draw(g, 0, 0, 0);
                    if (GameState.currentScreen instanceof Menu) {
                        paintMenuItems(g, (Menu) GameState.currentScreen);
                    }
                }

                if (GameState.currentScreen == winPanel) {
                    paintConfetti(g);
                }

                super.paintScreen(g);

                if (hintOverlay != null && GameState.currentScreen == mainMenu) {
                    hintOverlay.draw(g);
                }

                // Lock icons on challenge levels not yet unlocked
                if (GameState.screenMode == 1) {
                    if (GameState.currentScreen == challengeMenu) {
                        Menu m = (Menu) GameState.currentScreen;
                        Vector items = m.items;
                        for (int i = 0; i < items.size(); i++) {
                            // Row 0 is the SELECT CHALLENGE heading, so row i stands for
                            // difficulty i - 1; with unlockLevels[2] at 0, rows 2 and 3 get a lock
                            // centred on their height.
                            if (i - 1 > unlockLevels[2]) {
                                MenuItem item = (MenuItem) items.elementAt(i);
                                lockIcon.draw(g, 0,
                                        (ScreenSettings.screenWidth - lockIcon.getWidth(0)) >> 1,
                                        item.bounds.y
                                                + ((item.bounds.height - lockIcon.getHeight(0)) >> 1));
                            }
                        }
                    }
                }

                paintButtons(g);
            }
        } else if (GameApp.state == 0) {
            super.paintScreen(g);
            // The prompt shows only in the second half of each animTime second, so it blinks once
            // a second.
            if (animTime > 500) {
                short w = GameState.smallFont.stringWidth("PRESS ANY KEY");
                GameState.smallFont.drawString(g, "PRESS ANY KEY", (ScreenSettings.screenWidth - w) / 2,
                        ScreenSettings.scaleY(200), ScreenSettings.defaultAnchor);
            }
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // paintMenuItems (in menu screen)
    ///////////////////////////////////////////////////////////////////////////

    public final void paintMenuItems(Graphics g, Menu menu) {
        // flamePhase is 16.16 fixed point. It grows by frameTime times 10 on every painted menu
        // frame and is wrapped into 0..0x40000 below.
        flamePhase += Application.frameTime * 0xa;

        // The wrap keeps flamePhase within 0..0x40000, so flameFrame is 0 to 4.
        while (flamePhase < 0) {
            flamePhase += 0x40001;
        }
        while (flamePhase > 0x40000) {
            flamePhase -= 0x40001;
        }

        int flameFrame = (flamePhase < 0) ? -(-flamePhase >> 16) : (flamePhase >> 16);

        // During play (state 2) a band is drawn across the row given by GameData.barLayout, with a
        // one pixel line above and below it, after resetting the clip if sprites left it changed.
        if (GameApp.state == 2) {
            if (Sprite.clipDirty) {
                g.setClip(0, 0, ScreenSettings.screenWidth * 2, ScreenSettings.screenHeight * 2);
                Sprite.clipDirty = false;
            }
            // draw background bar
            Layout barPos = GameData.barLayout.bounds;
            g.setColor(0x134c);
            g.fillRect(0, barPos.y, ScreenSettings.screenWidth, barPos.height);
            g.setColor(0x2fbb);
            g.drawLine(0, barPos.y - 1, ScreenSettings.screenWidth, barPos.y - 1);
            g.drawLine(0, barPos.y + barPos.height, ScreenSettings.screenWidth, barPos.y + barPos.height);
        }

        // Draw selection marker at the current item
        for (int i = 0; i < menu.items.size(); i++) {
            MenuItem item = (MenuItem) menu.items.elementAt(i);

            // Only the selected, enabled row gets a marker. The flame's right edge sits half a
            // flame height past the row's right edge and is centred vertically: a row at x 60, 100
            // wide, with a 40 by 20 flame puts it at x 130.
            if (!item.disabled && i == menu.selectedIndex) {
                if (flame != null && flame.getFrame(0) != null) {
                    flame.draw(g, flameFrame,
                            item.bounds.x + item.bounds.width + (flame.getHeight(0) >> 1) - flame.getWidth(0),
                            item.bounds.y - ((flame.getHeight(0) - item.bounds.height) / 2));
                } else {
                    if (Sprite.clipDirty) {
                        g.setClip(0, 0, ScreenSettings.screenWidth * 2, ScreenSettings.screenHeight * 2);
                        Sprite.clipDirty = false;
                    }

                    // Fallback marker when the flame sprite has no frame: a full-height dark red
                    // band with a yellow fill inset one pixel top and bottom.
                    ColorUtil.setColor(g, 0x7F0000); // outer edge
                    g.fillRect(0, item.bounds.y, ScreenSettings.screenWidth, item.bounds.height);
                    ColorUtil.setColor(g, 0xCFDF00); // inner fill
                    g.fillRect(0, item.bounds.y + 1, ScreenSettings.screenWidth, item.bounds.height - 2);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Draw softkey buttons
    ///////////////////////////////////////////////////////////////////////////

    public final void paintButtons(Graphics g) {
        // stickIdx picks the hint frame in the bar centre: 0 for the volume row, 2 for toggle rows
        // and other menus, 3 for panels that can scroll, -1 for none.
        int stickIdx = -1;
        int y = ScreenSettings.screenHeight - GameState.softKeyButton.getHeight(1);

        if (GameState.currentScreen != null && GameState.currentScreen instanceof Menu) {
            Menu m = (Menu) GameState.currentScreen;
            if (m == optionsMenu) {
                if (m.getSelected() == volumeItem) {
                    stickIdx = 0;
                }
                if (m.getSelected() == soundItem || m.getSelected() == replaysItem) {
                    stickIdx = 2;
                }
            } else {
                stickIdx = 2;
            }
        }

        if (GameState.currentScreen != null && GameState.currentScreen instanceof InfoPanel) {
            InfoPanel panel = (InfoPanel) GameState.currentScreen;
            if (panel.text.contentBounds.height > panel.bounds.height) {
                stickIdx = 3;
            }
        }

        // Captions, notices, the loading and opponent screens and the mode panel use fixed button
        // sets; all other screens build theirs from softKeys bits 1 and 2.
        if (GameState.currentScreen == GameState.caption) {
            menuBar.draw(g, 0, 0, barY);
            if (tipShown) {
                drawSoftKey(g, 0, "OK", y, 0, 0);
                drawSoftKey(g, 1, "MORE", y, 0, 3);
            } else {
                if (GameState.cancelCommand == -1) {
                    drawSoftKey(g, 0, "OK", y, 0, 0);
                } else {
                    drawSoftKey(g, 0, "YES", y, 0, 0);
                    drawSoftKey(g, 1, "NO", y, 0, 1);
                }
            }
        } else if (GameState.currentScreen == unlockText || GameState.currentScreen == winPanel) {
            menuBar.draw(g, 0, 0, barY);
            drawSoftKey(g, 0, "OK", y, 0, 0);
        } else if (GameState.currentScreen == loadingScreen || GameState.currentScreen == opponentScreen) {
            menuBar.draw(g, 0, 0, barY);
            drawSoftKey(g, 0, "DONE", y, 0, 0);
            drawSoftKey(g, 1, "MORE", y, 0, 3);
        } else if (GameState.currentScreen == modePanel) {
            menuBar.draw(g, 0, 0, barY);
            drawSoftKey(g, 0, "OK", y, 0, 0);
            drawSoftKey(g, 1, "BACK", y, 0, 2);
        } else {
            if ((softKeys & 3) != 0) {
                menuBar.draw(g, 0, 0, barY);
            }
            if ((softKeys & 1) != 0) {
                drawSoftKey(g, 1, "BACK", y, 0, 2);
            }
            // SELECT is skipped while the volume row (hint 0) or a scrollable panel (hint 3) is
            // current, because their keys adjust or scroll instead.
            if ((softKeys & 2) != 0 && (stickIdx == -1 || stickIdx == 2)) {
                if (GameState.gameCompleted) {
                    drawSoftKey(g, 0, "OK", y, 0, 0);
                } else {
                    drawSoftKey(g, 0, "SELECT", y, 0, 0);
                }
            }
        }

        if (stickIdx != -1) {
            if (stick != null) {
                stick.draw(g, stickIdx,
                        (ScreenSettings.screenWidth - stick.getWidth(stickIdx)) / 2,
                        barY + (menuBar.getHeight(0) - stick.getHeight(stickIdx)) / 2);
            }
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // Confetti particle init
    ///////////////////////////////////////////////////////////////////////////

    public final void resetParticle(int i) {
        // New particles start at a random x across the screen and above the top edge, between 16
        // pixels and a full screen height up, all in 16.16. Velocities are -16..16 pixels sideways
        // and 24..40 downward per unit of frameTime.
        particlePos[i][0] = Match.random(0, ScreenSettings.screenWidth < 0 ? -(-ScreenSettings.screenWidth << 16) : ScreenSettings.screenWidth << 16);
        particlePos[i][1] = -Match.random(0x100000, ScreenSettings.screenHeight < 0 ? -(-ScreenSettings.screenHeight << 16) : ScreenSettings.screenHeight << 16);
        particleVel[i][0] = Match.random(-0x100000, 0x100000);
        particleVel[i][1] = Match.random(0x180000, 0x280000);
    }

    public final void initParticles() {
        // 0x1e is 30, the size of particlePos and particleVel.
        for (int i = 0; i < 0x1e; i++) {
            resetParticle(i);
        }
        confettiTime = 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // paintConfetti
    ///////////////////////////////////////////////////////////////////////////

    public final void paintConfetti(Graphics g) {
        // confettiTime cycles over 500 ms; each sprite shows frame 0 for the first 250 ms and
        // frame 1 for the rest, so the confetti flickers twice a second.
        confettiTime += Application.frameMillis;
        if (confettiTime > 500) {
            confettiTime = 0;
        }

        for (int i = 0; i < 0x1e; i++) {
            // Update position
            particlePos[i][0] += ((particleVel[i][0] ^ Application.frameTime) & 0x08000000) != 0
                    ? -(int) (((long) -particleVel[i][0] * Application.frameTime) >> 16)
                    : (int) (((long) particleVel[i][0] * Application.frameTime) >> 16);

            particlePos[i][1] += ((particleVel[i][1] ^ Application.frameTime) & 0x08000000) != 0
                    ? -(int) (((long) -particleVel[i][1] * Application.frameTime) >> 16)
                    : (int) (((long) particleVel[i][1] * Application.frameTime) >> 16);

            // A particle that drifts more than 8 pixels off the left or right edge, or 8 pixels
            // below the bottom, is reset above the screen, so exactly 30 particles always fall.
            if (particlePos[i][0] < -0x80000
                    || particlePos[i][0] > (ScreenSettings.screenWidth + 8 < 0
                    ? -(-(ScreenSettings.screenWidth + 8) << 16)
                    : (ScreenSettings.screenWidth + 8) << 16)
                    || particlePos[i][1] > (ScreenSettings.screenHeight + 8 < 0
                    ? -(-(ScreenSettings.screenHeight + 8) << 16)
                    : (ScreenSettings.screenHeight + 8) << 16)) {

                resetParticle(i);
            }

            int sprIdx = i & 3;
            // Positions are turned into whole pixels by shifting the magnitude, so -1.5 pixels
            // becomes -1 rather than -2.
            int dx = particlePos[i][0] < 0 ? -(-particlePos[i][0] >> 16) : particlePos[i][0] >> 16;
            int dy = particlePos[i][1] < 0 ? -(-particlePos[i][1] >> 16) : particlePos[i][1] >> 16;

            confettiImages[sprIdx].draw(g,
                    confettiTime > 250 ? 1 : 0,
                    dx, dy);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // saveState
    ///////////////////////////////////////////////////////////////////////////

    public final void saveState(DataOutputStream dos) {
        // Writes 3 ints for unlockLevels, firstStart, replaysOn, the volume int and fullScreen: 19
        // bytes. loadState must read in the same order. soundOn is not stored.
        try {
            for (int i = 0; i < unlockLevels.length; i++) {
                dos.writeInt(unlockLevels[i]);
            }
            dos.writeBoolean(firstStart);
            dos.writeBoolean(replaysOn);
            dos.writeInt(SoundPlayer.volume);
            dos.writeBoolean(fullScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // loadState
    ///////////////////////////////////////////////////////////////////////////

    public final void loadState(DataInputStream dis) throws IOException {
        // Reads in the order saveState writes. On a short or broken stream the exception is
        // printed and fields read so far keep their new values. The sound icon is refreshed from
        // the current soundOn, and the volume is applied last.
        try {
            for (int i = 0; i < unlockLevels.length; i++) {
                unlockLevels[i] = dis.readInt();
            }
            firstStart = dis.readBoolean();
            replaysOn = dis.readBoolean();
            int savedVol = dis.readInt();
            fullScreen = dis.readBoolean();
            if (soundIcon != null) {
                soundIcon.frame = (soundOn ? 0 : 1);
            }
            SoundPlayer.setVolume(0, savedVol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
