/*
 * Checks the menus through the headless Phone: the sound prompt, the flame passing a disabled
 * item, the items' slide animations, the options toggles and volume bounds, the help panels'
 * scrolling, the tutorial, the about text, and quit saving settings that the next start reads
 * back. Each test starts its own Phone and reaches the main menu by answering NO to the sound
 * prompt. The helpers read game state by reflection through Phone, either from a widget held in a
 * CricketScreen field or from static fields of the game's classes. After each test, stop ends the
 * MIDlet.
 */
package cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    /**
     * The flame's position in a menu widget named by a CricketScreen field.
     */
    private int selected(String menu) throws Exception {
        return (Integer) phone.get(phone.widget(menu), "selectedIndex");
    }

    /**
     * animKind of the item at this position in the menu's items Vector; the tests compare it with
     * the game's own numbers without interpreting them.
     */
    private int animKind(String menu, int item) throws Exception {
        return (Integer) phone.get(((Vector<?>) phone.get(phone.widget(menu), "items")).get(item), "animKind");
    }

    /**
     * Sprite frame of a static CricketScreen icon; the tests expect 0 when its setting is on and 1
     * when it is off.
     */
    private int iconFrame(String icon) throws Exception {
        return (Integer) phone.get(phone.get("unnamed.CricketScreen", icon), "frame");
    }

    @Test
    public void soundPromptNoLeavesSoundOff() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        // NO at the sound prompt leaves the sound flag off, and currentTrack is -1, so no track
        // plays.
        assertFalse((Boolean) phone.get("unnamed.CricketScreen", "soundOn"));
        assertEquals(-1, phone.get("unnamed.SoundPlayer", "currentTrack"));
    }

    @Test
    public void flameSkipsDisabledContinueAndItemsSlideInAndOut() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        // Index 0 is the disabled CONTINUE, so the flame starts on START at index 1.
        assertEquals("START is the first item that can be chosen", 1, selected("mainMenu"));
        assertTrue((Boolean) phone.get(phone.widget("continueItem"), "disabled"));
        // UP from START has only the disabled CONTINUE above it, so the flame stays; DOWN then
        // reaches HISCORES at index 2.
        phone.press(Phone.UP);
        phone.press(Phone.DOWN);
        phone.waitFor("the flame on HISCORES after UP stayed on START", () -> selected("mainMenu") == 2);

        phone.choose("OPTIONS");
        // While OPTIONS, at index 3, is chosen, the other items take animKind 33 and OPTIONS
        // itself keeps 0.
        phone.waitFor("the others leave around OPTIONS", () -> animKind("mainMenu", 0) == 33);
        assertEquals("the chosen item stays", 0, animKind("mainMenu", 3));
        phone.waitFor("optionsMenu");
        // On entry the options items have animKind 16; on leaving, 32; the main menu returns with
        // 17.
        assertEquals(16, animKind("optionsMenu", 1));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the options leave", () -> animKind("optionsMenu", 1) == 32);
        phone.waitFor("mainMenu");
        assertEquals(17, animKind("mainMenu", 1));
    }

    @Test
    public void optionsToggleIconsAndStepVolumeWithinBounds() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("OPTIONS");
        phone.waitFor("optionsMenu");
        // label returns "" for an item whose content is not a Label, so choose("") picks the first
        // such item, here the replays toggle.
        phone.choose("");
        phone.waitFor("replays off", () -> iconFrame("replaysIcon") == 1);
        assertFalse((Boolean) phone.get("unnamed.CricketScreen", "replaysOn"));

        // The replays toggle is at index 1, so one DOWN selects SOUND at 2.
        phone.press(Phone.DOWN);
        phone.waitFor("SOUND selected", () -> selected("optionsMenu") == 2);
        phone.press(Phone.RIGHT);
        phone.waitFor("sound on", () -> iconFrame("soundIcon") == 0);
        // Turning sound on starts the menu tune as track 0.
        assertEquals("the menu tune", 0, phone.get("unnamed.SoundPlayer", "currentTrack"));
        phone.press(Phone.LEFT);
        phone.waitFor("sound off", () -> iconFrame("soundIcon") == 1);
        assertEquals(-1, phone.get("unnamed.SoundPlayer", "currentTrack"));

        phone.press(Phone.DOWN);
        phone.waitFor("VOLUME selected", () -> selected("optionsMenu") == 3);
        // Volume starts at 100, so RIGHT stays at the top bound and LEFT gives 90.
        phone.press(Phone.RIGHT);
        phone.press(Phone.LEFT);
        phone.waitFor("volume 90", () -> (Integer) phone.get("unnamed.SoundPlayer", "volume") == 90);
        // Nine steps of 10 from 90 would reach 0, but the volume stops at 10, so the RIGHT after
        // them gives 20.
        for (int i = 0; i < 9; i++) {
            phone.press(Phone.LEFT);
        }
        phone.press(Phone.RIGHT);
        phone.waitFor("volume stops at 10, then 20", () -> (Integer) phone.get("unnamed.SoundPlayer", "volume") == 20);
    }

    @Test
    public void helpPanelsScrollAndCreditsRollBack() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("HELP");
        // choose waits for an idle menu holding this label, so no waitFor on the help menu is
        // needed.
        phone.choose("CONTROLS");
        phone.waitFor("controlsPanel");
        Object controls = phone.get(phone.widget("controlsPanel"), "text");
        assertTrue(phone.text(controls).contains("HIT BALL:\nFIRE OR 5"));
        phone.press(Phone.RIGHT_SOFT);

        phone.choose("HOW TO PLAY");
        phone.waitFor("howToPanel");
        Object text = phone.get(phone.widget("howToPanel"), "text");
        // Panel height minus content height, negative when the text is taller: for example 100 -
        // 250 = -150, the lowest scrollY that holding DOWN can reach.
        int end = (Short) phone.get(phone.get(text, "bounds"), "height")
                - (Short) phone.get(phone.get(text, "contentBounds"), "height");
        assertTrue("taller than its panel", end < 0);
        // hold keeps the key down across frames, so the text keeps scrolling until release.
        phone.hold(Phone.DOWN);
        phone.waitFor("the end of HOW TO PLAY", () -> (Integer) phone.get(text, "scrollY") == end);
        phone.release(Phone.DOWN);
        phone.hold(Phone.UP);
        phone.waitFor("the top again", () -> (Integer) phone.get(text, "scrollY") == 0);
        phone.release(Phone.UP);
        phone.press(Phone.RIGHT_SOFT);

        phone.choose("CREDITS");
        phone.waitFor("creditsText");
        Object credits = phone.widget("creditsText");
        // The credits scroll with no key pressed, and afterwards the help menu returns without a
        // key.
        phone.waitFor("the credits rolling", () -> (Integer) phone.get(credits, "scrollY") < 0);
        assertFalse(phone.text(credits).contains("NICE WORK"));
        phone.waitFor("helpMenu");
    }

    @Test
    public void helpTutorialPlaysTheTutorialMatch() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("HELP");
        phone.choose("TUTORIAL");
        phone.play(false);
        phone.waitFor("mainMenu");
        // Playing the tutorial from HELP clears firstStart as the first START would.
        assertFalse((Boolean) phone.get("unnamed.CricketScreen", "firstStart"));
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("ABOUT");
        phone.waitFor("aboutPanel");
        // Read from the jar's MIDlet-Version attribute through the MIDlet.
        String version = phone.midlet.getAppProperty("MIDlet-Version");
        assertEquals("1.0.0", version);
        // The about text shows the version on a line of its own, prefixed with V.
        assertTrue(phone.text(phone.get(phone.widget("aboutPanel"), "text")).contains("\nV" + version + "\n"));
    }

    @Test
    public void quitAsksThenSavesSettingsThatTheNextStartReads() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("QUIT");
        // NO keeps the game running and returns to the main menu.
        assertEquals("ARE YOU SURE YOU WANT TO QUIT?", phone.answer(false));
        phone.waitFor("mainMenu");

        phone.choose("OPTIONS");
        // Replays off, then two DOWNs from index 1 to VOLUME at 3, where LEFT takes the volume
        // from 100 to 90.
        phone.choose("");
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        phone.waitFor("volume 90", () -> (Integer) phone.get("unnamed.SoundPlayer", "volume") == 90);
        // Unlocks and full screen: set-up that long play (or nothing in the menus) would reach
        ((int[]) phone.get("unnamed.CricketScreen", "unlockLevels"))[0] = 4;
        phone.set("unnamed.CricketScreen", "fullScreen", false);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose("QUIT");
        // YES quits, and the settings are saved on the way out.
        phone.answer(true);
        // The loop's thread ends the MIDlet through notifyDestroyed, which starts the emulator's
        // launcher: the next start waits until that thread is done
        phone.waitFor("the MIDlet to end", () -> !(Boolean) phone.get("com.slg.j2me.lib.sys.Application", "active")
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(
                        f -> f.getClassName().equals("com.slg.j2me.lib.sys.Application") && f.getMethodName().equals("run")));

        // The same store is reused, so the new MIDlet reads the records the last one saved.
        phone = Phone.start(phone.store);
        assertEquals(90, phone.get("unnamed.SoundPlayer", "volume"));
        assertFalse((Boolean) phone.get("unnamed.CricketScreen", "replaysOn"));
        assertFalse((Boolean) phone.get("unnamed.CricketScreen", "fullScreen"));
        // firstStart stays true because no tutorial was played in the run that quit.
        assertTrue((Boolean) phone.get("unnamed.CricketScreen", "firstStart"));
        assertEquals(4, ((int[]) phone.get("unnamed.CricketScreen", "unlockLevels"))[0]);
        phone.toMainMenu();
        // After loading, the replays icon shows the saved off state as frame 1.
        assertEquals("the replays icon follows the setting", 1, iconFrame("replaysIcon"));
    }
}
