package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================
// GameState: screens, the way back, the caption dialog, soft keys and menu transitions
// =============================
public abstract class GameState extends ScreenSettings {

    // The dialog of showCaption
    public static TextBox caption = new TextBox();

    public static Widget currentScreen;
    public static Widget nextScreen;

    public static Font gameFont;
    public static Font smallFont;

    // Soft key button, and its icons: frame 0 tick/on, 1 cross/off, 2 back, 3 more
    public static Sprite softKeyButton;
    public static Sprite softKeyIcons;

    // The open caption's cancel command, -1 for none
    public static int cancelCommand = -1;

    // 1 = idle; anything else while a transition runs
    public static int screenMode = 1;

    public static boolean gameCompleted = false;

    public int buttonHeight;
    // 1 BACK, 2 SELECT/OK, 4 any key goes back
    public int softKeys;
    public int bgColor;
    public Image background;

    // The way back: the screens under currentScreen and the soft keys each had
    private static Vector backScreens = new Vector();
    private static Vector backKeys = new Vector();

    // The open caption's OK command
    private static int okCommand;

    // startTimer: screenMode becomes timerMode once timerLeft ms have passed (-1 = no timer)
    private static int timerMode;
    private static int timerLeft = -1;

    // What the running transition leads to
    private static Widget pendingScreen;
    private static boolean pendingBack;

    public abstract void onWidgetShown(Widget widget);

    public abstract void onMenuAction(Widget widget, MenuItem item);

    ///////////////////////////////////////////////////////////////////////////
    // Screens
    ///////////////////////////////////////////////////////////////////////////

    private void show(Widget widget) {
        currentScreen = widget;
        // The key that opened a screen is not also a key for it
        ScreenSettings.keysPressed = 0;
        if (widget.bounds.width == 0) {
            widget.bounds.width = (short) ScreenSettings.screenWidth;
        }
        if (widget.bounds.height == 0) {
            widget.bounds.height = (short) (ScreenSettings.screenHeight - buttonHeight);
        }
        onWidgetShown(widget);
        widget.layout();
        onMenuOpen(0);
    }

    // Takes the screen under the current one off the way back, with its soft keys
    private Widget pop() {
        int last = backScreens.size() - 1;
        Widget widget = (Widget) backScreens.elementAt(last);
        softKeys = ((Integer) backKeys.elementAt(last)).intValue();
        backScreens.removeElementAt(last);
        backKeys.removeElementAt(last);
        return widget;
    }

    /**
     * Opens a screen over the current one, which goBack returns to.
     */
    public void openScreen(Widget widget) {
        if (currentScreen != null) {
            backScreens.addElement(currentScreen);
            backKeys.addElement(new Integer(softKeys));
        }
        show(widget);
    }

    /**
     * Replaces the current screen.
     */
    public void switchScreen(Widget widget) {
        show(widget);
    }

    /**
     * Makes widget the only screen.
     */
    public void setScreen(Widget widget) {
        backScreens.removeAllElements();
        backKeys.removeAllElements();
        show(widget);
    }

    public void applyNextScreen() {
        Widget widget = nextScreen;
        nextScreen = null;
        openScreen(widget);
    }

    public void goBack() {
        if (!backScreens.isEmpty()) {
            show(pop());
        }
    }

    /**
     * Closes the current screen without showing the one under it again: the caller opens the next.
     */
    public void closeMenu() {
        if (!backScreens.isEmpty()) {
            currentScreen = pop();
        }
    }

    /**
     * Opens the caption dialog. Its left soft key (or FIRE) gives handleCommand(okCommand), its
     * right soft key handleCommand(cancelCommand) unless that is -1. The last argument is not
     * read: its callers don't tell what it selects.
     */
    public void showCaption(String text, int okCommand, int cancelCommand, boolean unused) {
        GameState.okCommand = okCommand;
        GameState.cancelCommand = cancelCommand;
        caption.alignment = 3;
        caption.bounds.width = (short) ScreenSettings.screenWidth;
        caption.bounds.height = (short) (ScreenSettings.screenHeight - buttonHeight);
        caption.clear();
        caption.append(gameFont, text);
        openScreen(caption);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Transitions
    ///////////////////////////////////////////////////////////////////////////

    public static void animateItem(MenuItem item, int kind, int delay, int duration) {
        item.animKind = kind;
        item.animStart = MenuItem.clock + delay;
        item.animDuration = duration;
    }

    public static void startTimer(int mode, int ms) {
        timerMode = mode;
        timerLeft = ms;
    }

    public void onMenuOpen(int transition) {
        screenMode = 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Frame, keys and commands
    ///////////////////////////////////////////////////////////////////////////

    public void updateFrame() {
        MenuItem.clock += Application.frameMillis;
        if (timerLeft >= 0) {
            timerLeft -= Application.frameMillis;
            if (timerLeft < 0) {
                screenMode = timerMode;
                if (pendingBack) {
                    pendingBack = false;
                    goBack();
                } else if (pendingScreen != null) {
                    Widget widget = pendingScreen;
                    pendingScreen = null;
                    openScreen(widget);
                }
            }
        }
    }

    public void onKey(int keyCode) {
        Widget widget = currentScreen;
        boolean confirm = (ScreenSettings.keysPressed & 0x210) != 0;
        if (widget == caption) {
            if (confirm) {
                handleCommand(okCommand);
            } else if (keyCode == -7 && cancelCommand != -1) {
                handleCommand(cancelCommand);
            }
            return;
        }
        if (widget == null || screenMode != 1) {
            return;
        }
        if (widget instanceof Menu) {
            Menu menu = (Menu) widget;
            if ((ScreenSettings.keysPressed & 0x09) != 0) {
                menu.moveSelection((ScreenSettings.keysPressed & 0x01) != 0 ? -1 : 1);
            } else if (confirm && menu.getSelected() != null) {
                MenuItem item = menu.getSelected();
                onMenuAction(menu, item);
                if (item.target != null && currentScreen == menu) {
                    pendingScreen = item.target;
                    onMenuOpen(2);
                }
            }
        }
        if (keyCode == -7 && (softKeys & 1) != 0 && currentScreen == widget) {
            pendingBack = true;
            onMenuOpen(3);
        }
        widget.onKey(keyCode);
    }

    public void handleCommand(int cmd) {
        // A command of the open caption closes it; the screen under it is back as it was
        if (currentScreen == caption && (cmd == okCommand || cmd == cancelCommand)) {
            currentScreen = pop();
            ScreenSettings.keysPressed = 0;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Drawing
    ///////////////////////////////////////////////////////////////////////////

    public void paintScreen(Graphics g) {
        if (Sprite.clipDirty) {
            g.setClip(0, 0, ScreenSettings.screenWidth, ScreenSettings.screenHeight);
            Sprite.clipDirty = false;
        }
        if (currentScreen != null) {
            currentScreen.draw(g);
        } else if (background != null) {
            g.drawImage(background, 0, 0, ScreenSettings.defaultAnchor);
        } else {
            g.setColor(bgColor);
            g.fillRect(0, 0, ScreenSettings.screenWidth, ScreenSettings.screenHeight);
        }
    }

    /**
     * Draws a soft key: the button (frame 0 left, 1 right), the icon frame of softKeyIcons and
     * the text. The fifth argument is not read: every caller passes 0.
     */
    public void drawSoftKey(Graphics g, int side, String text, int y, int unused, int icon) {
        int w = softKeyButton.getWidth(side);
        int h = softKeyButton.getHeight(side);
        int x = side == 0 ? 0 : ScreenSettings.screenWidth - w;
        softKeyButton.draw(g, side, x, y);
        int iconW = softKeyIcons.getWidth(icon);
        int iconX = side == 0 ? x + 2 : x + w - 2 - iconW;
        softKeyIcons.draw(g, icon, iconX, y + (h - softKeyIcons.getHeight(icon)) / 2);
        int textW = smallFont.stringWidth(text);
        smallFont.drawString(g, text, side == 0 ? iconX + iconW + 2 : iconX - 2 - textW,
                y + (h - smallFont.getHeight()) / 2, ScreenSettings.defaultAnchor);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Resources and sizes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Loads background from a resource; null on failure.
     */
    public Image loadBackground(String resource) {
        try {
            background = Image.createImage(resource);
        } catch (Exception e) {
            background = null;
        }
        return background;
    }

    /**
     * Design x (on the 176 wide design screen) to screen x.
     */
    public int scaleX(int x) {
        return x * ScreenSettings.screenWidth / 176;
    }
}
