/*
 * Drives the game through the headless Phone to check how START, CONTINUE and RESTART lead into a
 * match, how a left match is kept or ended, how the quick-match opponent screen cycles and locks,
 * and how a loss or a win ends a match. Each test builds its own Phone on an empty in-memory store
 * through toMainMenu and then acts only by key presses and Phone's bounded waits. Match state is
 * read by reflection through match, which rereads GameApp.gameScreen on every call.
 */
package cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MatchTest {
    private Phone phone;

    /**
     * Runs after every test, passed or failed; Phone.stop destroys the MIDlet only while it is
     * still the current one.
     */
    @After
    public void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void startRunsTutorialThenGameSelectAndAsksBeforeEndingALeftMatch() throws Exception {
        toMainMenu();
        phone.choose("START");
        inMatch();
        // A fresh store's first START is the tutorial, which bowls three balls.
        assertEquals(3, match("balls"));
        // A swing long before the ball reaches the bat is out, and the tutorial ends in the menu
        phone.waitFor("a ball", () -> match("ballClock") >= 0);
        // ballClock has only just turned non-negative, far short of the 97% of ballTime that
        // Phone.bat waits for.
        phone.press(Phone.FIRE);
        phone.waitFor("mainMenu");
        assertEquals(0, match("runs"));
        assertEquals(1, match("ball"));
        // With the tutorial done, START now opens game select, and the right soft key backs out of
        // it.
        phone.choose("START");
        phone.waitFor("matchMenu");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("mainMenu");
        phone.choose("HELP");
        phone.waitFor("helpMenu");
        phone.choose("TUTORIAL");
        inMatch();
        phone.bat(true);
        int runs = match("runs");
        // One scored ball, then leave, so the match stays unfinished and the first main-menu item
        // reads RESTART.
        leave();
        phone.choose("RESTART");
        // answer(false) presses the right soft key (NO) and returns the caption it answered.
        assertEquals("STARTING A NEW GAME WILL END PREVIOUS GAME, ARE YOU SURE?", phone.answer(false));
        inMatch(); // the match that was left
        assertEquals(runs, match("runs"));
        assertEquals(1, match("ball"));
        leave();
        phone.choose("RESTART");
        // The left sole soft key (YES) ends the left match and opens game select.
        phone.answer(true);
        phone.waitFor("matchMenu");
    }

    @Test
    public void quickMatchOpponentsThenLossOffersRematchAndWinGoesToMenu() throws Exception {
        toMainMenu();
        phone.choose("START"); // the first START is the tutorial
        // Out on the first ball ends the tutorial.
        phone.play(false);
        phone.waitFor("mainMenu");
        phone.choose("START");
        // The opponent screen shows opponent 1 first.
        toOpponentScreen();
        phone.press(Phone.RIGHT_SOFT); // MORE
        phone.waitFor("opponent 2", () -> opponent() == 2);
        phone.press(Phone.FIRE); // DONE
        assertEquals("OPPONENT 2 IS LOCKED.\n\nYOU MUST BEAT\n\nOPPONENT 1\n\nIN CHALLENGE MODE TO UNLOCK HIM.",
                phone.answer(true));
        phone.waitFor("opponentScreen");
        // Eight more MOREs: i = 3..9 give opponents 3..9, and i = 10 gives (10 - 1) % 9 + 1 = 1,
        // so nine opponents cycle back to the first.
        for (int i = 3; i <= 10; i++) {
            int next = (i - 1) % 9 + 1;
            phone.press(Phone.RIGHT_SOFT);
            phone.waitFor("opponent " + next, () -> opponent() == next);
        }
        phone.press(Phone.FIRE);
        phone.waitFor("loadingScreen");
        assertEquals("OPPONENT 1", phone.get("unnamed.Match", "bowler"));
        // FIRE leaves the loading screen and starts the match.
        phone.press(Phone.FIRE);
        phone.play(false);
        rematch();
        phone.answer(true);
        // YES to REMATCH? starts a new match, seen as state 2 with the ball count back at 0.
        phone.waitFor("the rematch", () -> phone.state() == 2 && match("ball") == 0);
        phone.bat(false);
        rematch();
        phone.answer(false);
        phone.waitFor("matchMenu");
        // After a loss, a new quick match still shows the opponent first
        toOpponentScreen();
        phone.press(Phone.FIRE);
        phone.waitFor("loadingScreen");
        phone.press(Phone.FIRE);
        phone.play(true); // won
        // A win returns straight to the main menu with no rematch prompt.
        phone.waitFor("mainMenu");
    }

    @Test
    public void continueResumesTheMatchLeftThroughTheInGameMenuUntilItEnds() throws Exception {
        toMainMenu();
        // (The flame skipping the disabled CONTINUE is MenuTest's)
        assertTrue(continueDisabled());
        assertEquals("START", phone.label(phone.widget("startItem")));
        phone.choose("START");
        inMatch();
        phone.bat(true);
        int runs = match("runs");
        leave();
        // A left match enables CONTINUE and relabels START as RESTART.
        assertFalse(continueDisabled());
        assertEquals("RESTART", phone.label(phone.widget("startItem")));
        phone.choose("CONTINUE");
        inMatch();
        assertEquals(runs, match("runs"));
        assertEquals(1, match("ball"));
        // Out on the second ball ends the match.
        phone.bat(false);
        phone.waitFor("mainMenu");
        // The match has ended: nothing is left to continue
        assertTrue(continueDisabled());
        assertEquals("START", phone.label(phone.widget("startItem")));
    }

    @Test
    public void swingAtTheBatScoresResumeGoesOnAndNoSwingIsOut() throws Exception {
        toMainMenu();
        phone.choose("START");
        inMatch();
        // A swing at the 97% point scores.
        phone.bat(true);
        int runs = match("runs");
        assertTrue("runs " + runs, runs > 0);
        // The scoreboard's first score matches the match's runs.
        assertEquals(runs, ((int[]) phone.get(phone.get("unnamed.GameData", "scoreboard"), "scores"))[0]);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the in-game menu", () -> (Boolean) phone.get(phone.match(), "menuOpen"));
        phone.press(Phone.FIRE); // RESUME
        phone.waitFor("the menu to close", () -> !(Boolean) phone.get(phone.match(), "menuOpen"));
        // Resuming keeps the match running in state 2.
        assertEquals(2, phone.state());
        phone.bat(false);
        phone.waitFor("mainMenu");
        assertEquals(2, match("ball"));
        assertEquals(runs, match("runs"));
        assertEquals("OUT!", phone.get(phone.match(), "lastBall"));
    }

    /**
     * FIRE past the title and NO to the sound prompt, on a fresh Phone.
     */
    private void toMainMenu() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
    }

    /**
     * State 2 is what Phone.play and Phone.bat treat as a match in progress.
     */
    private void inMatch() {
        phone.waitFor("the match", () -> phone.state() == 2);
    }

    /**
     * Rereads GameApp.gameScreen each time, so after a rematch the values come from the new match
     * object.
     */
    private int match(String field) throws Exception {
        return (Integer) phone.get(phone.match(), field);
    }

    private int opponent() throws Exception {
        return (Integer) phone.get("unnamed.OpponentScreen", "opponentIndex");
    }

    private boolean continueDisabled() throws Exception {
        return (Boolean) phone.get(phone.widget("continueItem"), "disabled");
    }

    // GAME SELECT, QUICK MATCH, the mode panel's OK: the opponent screen
    private void toOpponentScreen() throws Exception {
        // Needs game select open; FIRE takes the mode panel's OK.
        phone.waitFor("matchMenu");
        phone.choose("QUICK MATCH");
        phone.waitFor("modePanel");
        phone.press(Phone.FIRE);
        phone.waitFor("opponentScreen");
    }

    // Right soft key, MAIN MENU in the in-game menu
    private void leave() throws Exception {
        // The in-game menu object is taken first so the wait below can watch its selectedIndex.
        Object inGame = phone.get(phone.match(), "menu");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the in-game menu", () -> (Boolean) phone.get(phone.match(), "menuOpen"));
        // From RESUME at index 0 down to MAIN MENU at index 1.
        phone.press(Phone.DOWN);
        phone.waitFor("MAIN MENU", () -> (Integer) phone.get(inGame, "selectedIndex") == 1);
        phone.press(Phone.FIRE);
        phone.waitFor("mainMenu");
    }

    private void rematch() {
        // Only waits for the prompt; the caller answers it.
        phone.waitFor("REMATCH?", () -> phone.onCaption() && phone.captionText().endsWith("REMATCH?"));
    }
}
