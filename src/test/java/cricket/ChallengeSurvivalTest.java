/*
 * Starts the game through Phone, plays the tutorial, then walks the challenge and survival menus,
 * matches and notices by pressing keys, choosing items and answering captions. Each helper waits
 * for a named widget or caption before the next step, because screens become current before their
 * text is built. Checks read game state by class and field name: Match.round,
 * OpponentScreen.opponentIndex, CricketScreen.unlockLevels, GameData.scoreboard and the hiscore
 * text widgets. The Phone is stopped after each test.
 */
package cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ChallengeSurvivalTest {
    private static final String OPP = "unnamed.OpponentScreen";
    /**
     * The caption shown when MEDIUM is chosen before EASY is completed, both in the hiscores menu
     * and the challenge menu.
     */
    private static final String LOCKED = "MEDIUM IS LOCKED.\n\nYOU MUST COMPLETE EASY TO UNLOCK IT.";
    /**
     * Every tip caption starts with this, which tells a tip apart from other captions.
     */
    private static final String TIP = "\n\nTOP TIP:\n\n\n";
    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    // From the title: START plays the tutorial (lost), then START opens GAME SELECT
    private void toGameSelect() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("START");
        phone.play(false);
        open("START", "matchMenu");
    }

    private void open(String item, String widget) throws Exception {
        phone.choose(item);
        phone.waitFor(widget);
    }

    private void key(int key, String widget) throws Exception {
        phone.press(key);
        phone.waitFor(widget);
    }

    private String text(String widget) throws Exception {
        Object w = phone.widget(widget);
        // An InfoPanel's text is read from its inner TextBox; any other widget is read directly.
        return phone.text(w.getClass().getSimpleName().equals("InfoPanel") ? phone.get(w, "text") : w);
    }

    // Waits for the screen showing this text (a screen is current before it is filled)
    private void shows(String widget, String part) {
        phone.waitFor(widget + " " + part, () -> phone.on(widget) && text(widget).contains(part));
    }

    private int num(String cls, String field) throws Exception {
        return (Integer) phone.get(cls, field);
    }

    private int runs() throws Exception {
        // Index 0 of Scoreboard.scores holds the player's runs.
        return ((int[]) phone.get(phone.get("unnamed.GameData", "scoreboard"), "scores"))[0];
    }

    // Answers the caption once its text ends so (fully built); its whole text
    private String answer(String end, boolean yes) throws Exception {
        phone.waitFor(end, () -> phone.onCaption() && phone.captionText().endsWith(end));
        return phone.answer(yes);
    }

    // OK on the won match's NEW PERSONAL BEST: its margin as the EASY table shows it
    private String best() throws Exception {
        phone.waitFor("a new best", () -> phone.onCaption()
                && phone.captionText().matches("(?s).*NEW PERSONAL BEST!.*\\n\\+\\d+ RUNS"));
        String text = phone.answer(true);
        // Example: a caption ending "+15 RUNS" gives "+15\n", one row in the form the EASY totals
        // text is compared against.
        return text.substring(text.lastIndexOf('+')).replace(" RUNS", "\n");
    }

    // From the opponent screen: DONE, DONE, the personal best notice; then the tip is up
    private void toTip(int opponent) throws Exception {
        phone.waitFor("opponentScreen");
        assertEquals(opponent, num(OPP, "opponentIndex"));
        key(Phone.LEFT_SOFT, "loadingScreen");
        phone.press(Phone.FIRE);
        // A notice for the opponent with the +10 margin needed for a hiscore; accepting it leads
        // on to the tip.
        String notice = answer("OPPONENT " + opponent + "\n\nWINNING MARGIN FOR HISCORE: +10 RUNS", true);
        assertTrue(notice.contains("NO HISCORE SET"));
        phone.waitFor("the tip", () -> phone.onCaption() && phone.captionText().startsWith(TIP));
    }

    private String winRound(int opponent) throws Exception {
        toTip(opponent);
        // Accepting the tip starts the match, which is then won.
        phone.answer(true);
        phone.play(true);
        return best();
    }

    private void unlocked(String what) throws Exception {
        shows("unlockText", what);
        phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void easyChallengeWonUnlocksMediumAndItsBestsFillTheTable() throws Exception {
        toGameSelect();
        key(Phone.RIGHT_SOFT, "mainMenu");
        open("HISCORES", "hiscoresMenu");
        open("EASY", "hiscoreScroll");
        // An empty EASY table shows "??" for each of its three rounds.
        assertEquals("??\n??\n??\n", text("hiscoreTotalText"));
        key(Phone.RIGHT_SOFT, "hiscoresMenu");
        phone.choose("MEDIUM");
        assertEquals(LOCKED, answer(LOCKED, true));
        key(Phone.RIGHT_SOFT, "mainMenu");

        open("START", "matchMenu");
        open("CHALLENGE MODE", "challengeMenu");
        phone.choose("MEDIUM");
        assertEquals(LOCKED, answer(LOCKED, true));
        phone.choose("EASY");
        shows("modePanel", "EASY\n\nPIT YOUR WITS");
        phone.press(Phone.LEFT_SOFT);
        // The tutorial was lost, yet a new challenge starts at its first opponent
        toTip(1);
        String tip = phone.captionText();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("MORE: another tip", () -> !phone.captionText().equals(tip) && phone.captionText().startsWith(TIP));
        phone.answer(true);
        phone.play(false);
        // YES to the rematch keeps the round at 0 instead of moving on.
        answer("\n\nREMATCH?", true); // YES: the same round again
        assertEquals(0, num("unnamed.Match", "round"));
        phone.play(true);
        String bests = best();
        unlocked("OPPONENT 2");
        // Each won round moves Match.round on by one.
        assertEquals(1, num("unnamed.Match", "round"));
        // Margins build up one line per round, in the order the EASY table lists them.
        bests += winRound(2);
        unlocked("OPPONENT 3");
        bests += winRound(3);

        shows("winPanel", "WELL DONE YOU COMPLETED EASY MODE");
        phone.press(Phone.LEFT_SOFT);
        unlocked("OPPONENT\n\n\nOPPONENT 4");
        unlocked("CHALLENGE\n\n\nMEDIUM");
        phone.waitFor("mainMenu");
        // Completing EASY sets the third entry of unlockLevels to 1.
        assertEquals(1, ((int[]) phone.get("unnamed.CricketScreen", "unlockLevels"))[2]);
        open("HISCORES", "hiscoresMenu");
        open("EASY", "hiscoreScroll");
        assertEquals(bests, text("hiscoreTotalText"));
        key(Phone.RIGHT_SOFT, "hiscoresMenu");
        key(Phone.RIGHT_SOFT, "mainMenu");
        open("START", "matchMenu");
        open("CHALLENGE MODE", "challengeMenu");
        phone.choose("MEDIUM");
        shows("modePanel", "MEDIUM\n\nSTEP UP A GEAR");
    }

    @Test
    public void hardChallengeWonRollsTheCreditsWithNiceWorkIntoTheMenu() throws Exception {
        toGameSelect();
        // Set-up that long play reaches: every opponent and HARD unlocked
        phone.set("unnamed.CricketScreen", "unlockLevels", new int[] { 9, 0, 2 });
        open("CHALLENGE MODE", "challengeMenu");
        phone.choose("HARD");
        shows("modePanel", "HARD\n\nTHIS IS IT");
        phone.press(Phone.LEFT_SOFT);
        // HARD's rounds are opponents 7, 8 and 9, as in Match.opponentsByLevel.
        for (int opponent = 7; opponent <= 9; opponent++) {
            winRound(opponent);
        }
        shows("winPanel", "YOU DID IT!");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("creditsText", () -> phone.screen() == phone.widget("creditsText"));
        assertTrue(text("creditsText").contains("NICE WORK: YOU HAVE COMPLETED"));
        phone.waitFor("mainMenu");
        // Rolling the credits leaves gameCompleted false.
        assertEquals(false, phone.get("unnamed.GameState", "gameCompleted"));
    }

    @Test
    public void survivalRanksEachRunAndRetriesFromTheFirstOpponent() throws Exception {
        toGameSelect();
        phone.choose("SURVIVAL MODE");
        shows("modePanel", "SURVIVAL MODE\n\nBAT AGAINST ALL 9 OPPONENTS");
        key(Phone.LEFT_SOFT, "loadingScreen");
        assertEquals(1, num(OPP, "opponentIndex"));
        phone.press(Phone.FIRE);
        phone.play(true);
        // The first win adds a survival bonus of 5 to the match runs.
        int total = runs() + 5;
        shows("survivalPanel",
                "OPPONENT 1\nYOU CRUSHED OPPONENT 1!\n\nSCORE: " + runs() + "\nSURVIVAL BONUS: +5\n\nTOTAL SCORE: " + total);
        key(Phone.LEFT_SOFT, "loadingScreen");
        // Beating opponent 1 goes straight to the match-up with opponent 2.
        assertEquals(2, num(OPP, "opponentIndex"));
        phone.press(Phone.FIRE);
        phone.play(false);
        // The lost match ends the run with the total unchanged.
        shows("survivalPanel", "TOTAL SCORE: " + total + "\n\nGAMEOVER");
        phone.press(Phone.LEFT_SOFT);
        // Empty hiscore rows score 0, so any positive total ranks first.
        answer("YOU ARE #1\n\nPLAY AGAIN?", true);

        // The retry: opponent 1 again, from 0 points
        phone.waitFor("the retry", () -> phone.state() == 2);
        assertEquals(1, num(OPP, "opponentIndex"));
        // The retry clears the run's total before the first match.
        assertEquals(0, phone.get(phone.get("unnamed.CricketScreen", "instance"), "totalScore"));
        phone.bat(true);
        phone.bat(false);
        shows("survivalPanel", "GAMEOVER");
        int second = runs();
        phone.press(Phone.LEFT_SOFT);
        // HiscoreTable.rank places a score below rows with the same or a higher score, so #2 means
        // the second run did not beat the first total.
        answer("YOU GOT HISCORE #2!\nTHINK YOU CAN IMPROVE ON " + second + " POINTS?\nHAVE ANOTHER GO?", true);
        phone.play(false);
        shows("survivalPanel", "GAMEOVER");
        phone.press(Phone.LEFT_SOFT);
        // No hiscore means rank found no row it beats, as with a score of 0 against the 0-score
        // empty rows.
        answer("NO HISCORE THIS TIME.\n\nRETRY?", false);
        phone.waitFor("matchMenu");

        key(Phone.RIGHT_SOFT, "mainMenu");
        open("HISCORES", "hiscoresMenu");
        open("SURVIVAL MODE", "hiscoreScroll");
        // Rows are joined by newlines, best first; unused rows show "---" for the name and 0 for
        // the score.
        assertEquals("YOU\nYOU\n---\n---\n---\n---\n---\n---\n---\n---", text("hiscoreTotalText"));
        assertEquals(total + "\n" + second + "\n0\n0\n0\n0\n0\n0\n0\n0", text("hiscoreScoreText"));
        // Taller than its box: it scrolls down to its last row by itself, then back up
        Object names = phone.widget("hiscoreNameText");
        // Box height minus content height is the lowest scrollY that TextBox.scroll allows,
        // negative when the content is taller.
        int bottom = (Short) phone.get(phone.get(names, "bounds"), "height")
                - (Short) phone.get(phone.get(names, "contentBounds"), "height");
        // More than 2 px of overflow, so the move down can be told apart from the top.
        assertTrue(bottom < -2);
        int[] down = {0};
        phone.waitFor("the table to scroll down and back", () -> {
            int y = (Integer) phone.get(names, "scrollY");
            // The array lets the lambda remember reaching within 1 px of the bottom; the wait ends
            // once scrollY is back within 1 px of the top.
            down[0] |= y <= bottom + 1 ? 1 : 0;
            return down[0] == 1 && y >= -1;
        });
    }
}
