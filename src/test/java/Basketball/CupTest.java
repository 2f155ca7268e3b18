package Basketball;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The restart waits until no game runs, so it comes before the tests that leave theirs running.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CupTest {
    @Test
    public void a_aCupSavedInSlot2IsListedAndLoadedAfterARestartAtTheSameRound() throws Exception {
        Phone.useEmptyHome("target/home-cup");
        Phone phone = Phone.toMainMenu("--rms", "file");
        newCup(phone, 1, 1);
        phone.press(Phone.SELECT);
        playMatch(phone, true, null, null);
        GameData cup = phone.game.data;
        int[] bracket = cup.cupTeams.clone();
        save(phone, 2);
        quitCup(phone);

        phone = phone.restart("--rms", "file");
        load(phone, 2);
        cup = phone.game.data;
        assertEquals(6, phone.game.savedTeams[2]);
        assertEquals(6, cup.userTeam);
        assertEquals(2, cup.round);
        assertTrue(Arrays.equals(bracket, cup.cupTeams));
        // and the cup goes on with the user's next match
        phone.press(Phone.SELECT);
        phone.waitForScreen("matchoption");
        assertEquals(bracket[18], cup.teamIndexes[0]);
        assertEquals(bracket[19], cup.teamIndexes[1]);
    }

    @Test
    public void b_aRoundPlaysTheUsersMatchSimulatesTheOthersAndTheWinnersGoThrough() throws Exception {
        Phone phone = Phone.toMainMenu();
        GameData cup = phone.game.data;
        newCup(phone, 1, 0);
        assertEquals(2, cup.userTeam);

        // the match setup shows the user's pairing of the round (team 1 at home, the user away)
        phone.press(Phone.SELECT);
        phone.waitForScreen("matchoption");
        assertEquals(1, cup.teamIndexes[0]);
        assertEquals(2, cup.teamIndexes[1]);
        assertFalse(cup.userIsHome);

        int[][] pairings = new int[2][];
        int[][] results = new int[2][];
        playMatch(phone, false, pairings, results);
        assertEquals(2, cup.round);
        for (int i = 0; i < 8; i++) {
            assertTrue(results[0][i] != results[1][i]);
            assertEquals(results[0][i] > results[1][i] ? pairings[0][i] : pairings[1][i], cup.cupTeams[16 + i]);
        }
        // the abandoned match is the user's loss: team 1 goes through and the user is out
        assertEquals(1, cup.cupTeams[16]);
        assertTrue(results[0][0] > results[1][0]);
        assertFalse(cup.hasQualified(2));
    }

    @Test
    public void c_winningTheFinalShowsWinnercupAndLosingItShowsLosercup() throws Exception {
        Phone phone = Phone.toMainMenu();
        MainPRG game = phone.game;
        newCup(phone, 0, 0);
        for (int round = 1; round < 4; round++) {
            phone.press(Phone.SELECT);
            playMatch(phone, true, null, null);
            assertEquals(round + 1, game.data.round);
        }
        save(phone, 0);
        phone.press(Phone.SELECT);
        playMatch(phone, true, null, null);
        phone.press(Phone.SELECT);
        phone.waitForScreen("winnercup");
        assertEquals(1, game.data.cupTeams[30]);
        phone.press(Phone.SELECT);
        phone.waitForScreen("mainmenu");

        load(phone, 0);
        assertEquals(4, game.data.round);
        phone.press(Phone.SELECT);
        playMatch(phone, false, null, null);
        phone.press(Phone.SELECT);
        phone.waitForScreen("losercup");
    }

    @Test
    public void d_savingOverAUsedSlotAsksFirst() throws Exception {
        Phone phone = Phone.toMainMenu();
        MainPRG game = phone.game;
        newCup(phone, 0, 0);
        save(phone, 0);
        quitCup(phone);
        newCup(phone, 2, 0);

        phone.press(Phone.DOWN);
        phone.waitForScreen("savegame");
        assertEquals(1, game.savedTeams[0]);
        assertFalse(game.slotEmpty[0]);
        // a used slot: the dialog opens with the overwrite question and nothing is written yet
        phone.press(Phone.SELECT);
        assertTrue(game.dialogOpen);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(game.dialogOpen);
        phone.press(Phone.LEFT);
        assertEquals("savegame", game.screenName);
        assertEquals(1, game.savedTeams[0]);

        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.waitForScreen("eurocup");
        assertEquals(3, game.savedTeams[0]);
    }

    /** From the main menu through a new cup drawn in order to the table, as team 4 * down + right + 1. */
    static void newCup(Phone phone, int right, int down) throws Exception {
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        phone.waitForScreen("newloadcup");
        phone.press(Phone.SELECT);
        phone.waitForScreen("cup_selectflag");
        phone.press(Phone.SELECT);
        for (int i = 0; i < right; i++) {
            phone.press(Phone.RIGHT);
        }
        for (int i = 0; i < down; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.waitForScreen("eurocup");
    }

    /**
     * From the match setup through the match menu into the user's match, which is paused and then
     * won or quit; returns on the table once the round's results are shown and left. A whole match
     * lasts minutes of play that no test can steer, so a win is the game's own scoring (addPoints)
     * for the user's side and the end of the match (ended, which the clock sets) set while paused.
     */
    static void playMatch(Phone phone, boolean win, int[][] pairings, int[][] results) throws Exception {
        MainPRG game = phone.game;
        phone.waitForScreen("matchoption");
        phone.press(Phone.SELECT);
        phone.waitForScreen("matchmenu");
        phone.press(Phone.SELECT);
        phone.waitForMethod("startMatch", true);
        game.canvas.hideNotify();
        phone.waitForMethod("showMatchMenu", true);
        // the menu clears the keys once its opening transition is over, so a key may need a repeat
        if (win) {
            game.addPoints(game.teams[game.teamPos].direction, game.teams[1 - game.teamPos].score + 2);
            game.ended = true;
            for (int i = 0; i < 5 && phone.running("showMatchMenu"); i++) {
                phone.press(Phone.SELECT);
            }
        } else {
            for (int i = 0; i < 5 && !game.dialogOpen; i++) {
                phone.press(Phone.RIGHT_SOFT);
            }
            phone.press(Phone.SELECT);
        }
        phone.waitForMethod("showTeamResults", true);
        if (pairings != null) {
            for (int side = 0; side < 2; side++) {
                pairings[side] = game.data.pairings[side].clone();
                results[side] = game.data.results[side].clone();
            }
        }
        phone.press(Phone.SELECT);
        phone.waitForMethod("simulateRound", false);
        phone.waitForScreen("eurocup");
    }

    /** From the table, saves the cup in slot s (confirmed) and returns to the table. */
    static void save(Phone phone, int s) throws Exception {
        phone.press(Phone.DOWN);
        phone.waitForScreen("savegame");
        for (int i = 0; i < s; i++) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.waitForScreen("eurocup");
    }

    /** From the main menu, loads the cup of slot s onto the table. */
    static void load(Phone phone, int s) throws Exception {
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        phone.waitForScreen("newloadcup");
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        phone.waitForScreen("loadgame");
        for (int i = 0; i < s; i++) {
            phone.press(Phone.RIGHT);
        }
        assertFalse(phone.game.slotEmpty[s]);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.waitForScreen("eurocup");
    }

    /** From the table, quits the cup to the main menu. */
    static void quitCup(Phone phone) throws Exception {
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.SELECT);
        phone.waitForScreen("mainmenu");
    }
}
