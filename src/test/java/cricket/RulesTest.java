/*
 * Checks two score rules through their public calls: where a survival score ranks in the ten-row
 * table and how the rows shift, and when a per-opponent margin counts as a new personal best.
 */
package cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HiscoreEntry;
import unnamed.HiscoreStore;
import unnamed.HiscoreTable;

/** The hiscore rules that the survival rank notice and the personal best notices rest on. */
public class RulesTest {

    /**
     * Only the score and name are set, which is all the ranking and the name and score listings
     * read.
     */
    private static HiscoreEntry entry(int score, String name) {
        HiscoreEntry entry = new HiscoreEntry(score);
        entry.name = name;
        return entry;
    }

    @Test
    public void survivalTableRanksBelowEqualScoresAndDropsTheLastRow() {
        HiscoreTable table = new HiscoreTable();
        // Rank 0 means no place; a score of 0 gets none even in an empty table.
        assertEquals("no score, no place", 0, table.rank(entry(0, "A")));
        // Fills all ten rows, 100 down to 10, so the table is full.
        for (int i = 10; i >= 1; i--) {
            table.insert(entry(i * 10, "R" + i));
        }
        // Ranks count from 1: 70 ties the fourth row and goes below it, giving rank 5.
        assertEquals("a tie goes below", 5, table.rank(entry(70, "B")));
        // 10 ties the tenth row, so below it there is no place left.
        assertEquals("below the tenth", 0, table.rank(entry(10, "C")));
        // 75 lands fourth, between 80 and 70, and pushes R1 with 10 out of the ten rows.
        table.insert(entry(75, "NEW"));
        assertEquals("R10\nR9\nR8\nNEW\nR7\nR6\nR5\nR4\nR3\nR2", table.getNames());
        assertEquals("100\n90\n80\n75\n70\n60\n50\n40\n30\n20", table.getScores());
        table.insert(entry(5, "LOW"));
        assertFalse(table.getNames().contains("LOW"));
    }

    @Test
    public void personalBestMustBeatTheNeededMarginThenTheStoredOne() {
        HiscoreStore store = new HiscoreStore();
        // With nothing stored for opponent 4, the best returned is the margin a result must beat.
        int needed = store.getBest(4);
        assertEquals("none stored", 1, store.getState(4));
        assertFalse(store.isNewBest(4, needed));
        assertTrue(store.isNewBest(4, needed + 1));
        // Stores a best beyond the needed margin, which clears state 1 for opponent 4 only.
        store.setBest(4, needed + 5, 1);
        assertEquals(0, store.getState(4));
        assertEquals(needed + 5, store.getBest(4));
        assertFalse("the same margin does not count twice", store.isNewBest(4, needed + 5));
        assertEquals("other opponents keep theirs", 1, store.getState(5));
    }
}
