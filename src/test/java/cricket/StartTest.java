/*
 * Starts the game on the test phone and walks from the blinking title screen, through the sound
 * prompt, to the main menu.
 */
package cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Phone phone;

    /**
     * Runs after each test, even a failing one, so no game is left running.
     */
    @After
    public void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void titleBlinksThenAnyKeyAsksForSound() throws Exception {
        phone = Phone.start();
        assertEquals(0, phone.state());
        Object screen = phone.get("unnamed.CricketScreen", "instance");
        assertNotNull("title background", phone.get(screen, "background"));
        // animTime going above 500 and then back to 500 or less is the blink cycle that shows and
        // hides the prompt.
        phone.waitFor("PRESS ANY KEY shown", () -> (Integer) phone.get("unnamed.CricketScreen", "animTime") > 500);
        phone.waitFor("PRESS ANY KEY hidden", () -> (Integer) phone.get("unnamed.CricketScreen", "animTime") <= 500);

        // FIRE stands in for any key on the title screen.
        phone.press(Phone.FIRE);
        phone.waitFor("the sound prompt", phone::onCaption);
        assertEquals("ENABLE MUSIC AND SOUNDS?", phone.captionText());
        // Answering yes must turn sound on and start track 0 before the menu is checked.
        phone.answer(true);
        phone.waitFor("mainMenu");
        assertTrue((Boolean) phone.get("unnamed.CricketScreen", "soundOn"));
        assertEquals(0, phone.get("unnamed.SoundPlayer", "currentTrack"));
    }
}
