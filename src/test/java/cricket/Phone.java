package cricket;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The MIDlet jar started in MicroEmulator with no display, as Headless starts it, but with a
 * record store that outlives the MIDlet. Each start loads the jar's classes anew, so the game's
 * state is read by reflection through the MIDlet's class loader.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final String JAR = "target/cricket.jar";
    static final long TIMEOUT = 60000;

    // The context Headless makes: no display
    static final class NoDisplay implements EmulatorContext {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return display; }
        public InputMethod getDeviceInputMethod() { return input; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fonts; }
        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }
        public boolean platformRequest(String url) { return false; }
    }

    private static NoDisplay context;

    final RecordStoreManager store;
    final MIDlet midlet;

    private Phone(RecordStoreManager store) {
        org.microemu.log.StdOutAppender.enabled = false;
        this.store = store;
        synchronized (Phone.class) {
            if (context == null) {
                context = new NoDisplay();
            }
            Common common = new Common(context);
            common.setRecordStoreManager(store);
            List<String> args = new ArrayList<String>();
            args.add(JAR);
            common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                    J2SEDevice.class);
            common.initMIDlet(true);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game with a new record store and waits for the title. */
    static Phone start() {
        return start(new MemoryRecordStoreManager());
    }

    static Phone start(RecordStoreManager store) {
        Phone phone = new Phone(store);
        phone.waitFor("the title", () -> phone.is("unnamed.CricketScreen", "instance")
                && (Boolean) phone.get(phone.get("unnamed.CricketScreen", "instance"), "resourcesLoaded"));
        return phone;
    }

    /** Ends the MIDlet as the system would. */
    void stop() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        if (access != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            sync();
            access.destroyApp(true);
        }
    }

    // ---- state, by reflection ----

    Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of a game class. */
    Object get(String className, String name) throws Exception {
        return field(type(className), name).get(null);
    }

    /** A field of a game object. */
    Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    void set(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    boolean is(String className, String name) throws Exception {
        return get(className, name) != null;
    }

    int state() throws Exception {
        return (Integer) get("com.slg.j2me.game.GameApp", "state");
    }

    Object screen() throws Exception {
        return get("unnamed.GameState", "currentScreen");
    }

    /** A widget named by a CricketScreen field. */
    Object widget(String name) throws Exception {
        return get("unnamed.CricketScreen", name);
    }

    boolean on(String widgetName) throws Exception {
        return state() == 1 && screen() == widget(widgetName) && idle();
    }

    boolean idle() throws Exception {
        return (Integer) get("unnamed.GameState", "screenMode") == 1;
    }

    boolean onCaption() throws Exception {
        return screen() == get("unnamed.GameState", "caption");
    }

    /** The plain text of a TextBox. */
    String text(Object textBox) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object item : (Vector<?>) get(textBox, "items")) {
            if (item instanceof String) {
                text.append(item);
            }
        }
        return text.toString();
    }

    String captionText() throws Exception {
        return text(get("unnamed.GameState", "caption"));
    }

    String label(Object menuItem) throws Exception {
        Object content = get(menuItem, "content");
        return content.getClass().getSimpleName().equals("Label") ? (String) get(content, "text") : "";
    }

    // ---- keys ----

    void sync() throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    void hold(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        sync();
    }

    void release(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        sync();
    }

    void press(int key) throws InterruptedException {
        hold(key);
        release(key);
    }

    /** Waits, within a bounded time, until the condition holds. */
    void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /**
     * Waits for an idle menu screen, and for it to stay so over two frames: a key can close a
     * screen and show it anew in one frame, and the screen is briefly there in between.
     */
    void waitFor(String widgetName) throws Exception {
        while (true) {
            waitFor(widgetName, () -> on(widgetName));
            settle();
            if (on(widgetName)) {
                return;
            }
        }
    }

    /** Waits for two frames of the menus: what a key began in the frame before has been done. */
    void settle() throws Exception {
        for (int frames = 0; frames < 2; frames++) {
            int clock = (Integer) get("unnamed.MenuItem", "clock");
            waitFor("a frame", () -> (Integer) get("unnamed.MenuItem", "clock") != clock);
        }
    }

    /** Waits for the caption and answers it with the left (true) or right soft key. */
    String answer(boolean yes) throws Exception {
        waitFor("a caption", this::onCaption);
        settle();
        String text = captionText();
        Object caption = screen();
        press(yes ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("the caption to close", () -> screen() != caption || !captionText().equals(text));
        return text;
    }

    /**
     * Moves the flame to the item with this label, in the menu that has it once it stays idle
     * over two frames (as waitFor a widget), and chooses it.
     */
    void choose(String label) throws Exception {
        Callable<Boolean> ready = () -> idle() && index(screen(), label) >= 0;
        do {
            waitFor("an idle menu with " + label, ready);
            settle();
        } while (!ready.call());
        Object menu = screen();
        int target = index(menu, label);
        while ((Integer) get(menu, "selectedIndex") != target) {
            int before = (Integer) get(menu, "selectedIndex");
            press(target > before ? DOWN : UP);
            waitFor("the flame to move", () -> (Integer) get(menu, "selectedIndex") != before);
        }
        press(FIRE);
    }

    private int index(Object menu, String label) throws Exception {
        if (!menu.getClass().getSimpleName().equals("Menu")) {
            return -1;
        }
        Vector<?> items = (Vector<?>) get(menu, "items");
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(label(items.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** From the title: any key, then the sound prompt answered NO: the main menu. */
    void toMainMenu() throws Exception {
        press(FIRE);
        answer(false);
        waitFor("mainMenu");
    }

    // ---- the match stand-in ----

    Object match() throws Exception {
        return get("com.slg.j2me.game.GameApp", "gameScreen");
    }

    /** Bats one ball: a swing as the ball reaches the bat, or none (out). */
    void bat(boolean swing) throws Exception {
        Object match = match();
        waitFor("a ball", () -> state() != 2 || (Integer) get(match, "ballClock") >= 0);
        if (state() != 2) {
            return;
        }
        if (!swing) {
            waitFor("the ball to pass", () -> state() != 2 || (Integer) get(match, "ballClock") < 0);
            return;
        }
        waitFor("the ball at the bat",
                () -> (Integer) get(match, "ballClock") * 100 >= (Integer) get(match, "ballTime") * 97);
        press(FIRE);
        waitFor("the swing", () -> state() != 2 || (Integer) get(match, "ballClock") < 0);
    }

    /** Plays a match: every ball hit (won), or the first missed (lost). */
    void play(boolean win) throws Exception {
        waitFor("the match", () -> state() == 2);
        while (state() == 2) {
            bat(win);
        }
    }

    Object invoke(Object target, String name) throws Exception {
        Method m = target.getClass().getMethod(name);
        return m.invoke(target);
    }
}
