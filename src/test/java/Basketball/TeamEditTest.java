/*
 * Edits the skill of team one's second player, restarts the game on a file record store in an
 * emptied home folder, and checks that the edited value is read back.
 */
package Basketball;

import static org.junit.Assert.*;

import org.junit.Test;

public class TeamEditTest {
    @Test
    public void anEditedRatingIsStoredAndReadBackAfterARestart() throws Exception {
        Phone.useEmptyHome("target/home-teamedit");
        Phone phone = Phone.toMainMenu("--rms", "file");
        openSecondPlayerOfTeamOne(phone);
        PlayerStats player = phone.game.data.rosters[0][1];
        int skill = player.skill;
        // Steps one while staying in range: 9 or more goes down, e.g. 9 becomes 8, and lower goes
        // up, so the key pressed must match.
        int edited = skill < 9 ? skill + 1 : skill - 1;

        phone.press(Phone.SELECT);
        assertTrue(phone.game.editingSkill);
        phone.press(skill < 9 ? Phone.RIGHT : Phone.LEFT);
        assertEquals(edited, player.skill);
        phone.press(Phone.SELECT);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen("teamedit");

        phone = phone.restart("--rms", "file");
        openSecondPlayerOfTeamOne(phone);
        assertEquals(edited, phone.game.data.rosters[0][1].skill);
    }

    /**
     * Opens team edit from the main menu, then player edit with editTeam 1. DOWN then selects
     * formation slot 0, which must hold roster index 1.
     */
    static void openSecondPlayerOfTeamOne(Phone phone) throws Exception {
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        phone.waitForScreen("teamedit");
        phone.press(Phone.SELECT);
        phone.waitForScreen("playeredit");
        assertEquals(1, phone.game.editTeam);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.game.formationSlots[0]);
    }
}
