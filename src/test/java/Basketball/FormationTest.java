/*
 * Drives the formation screen with key presses and checks two things. RIGHT must raise
 * formationIndex by one and move the x/z of wireframe vertices 40 to 44. Two SELECTs, six DOWNs
 * and a SELECT must swap the display names in roster slots 0 and 6 of the user's side. The match
 * then starts, and the player list and team must carry both changes. Each step waits on a screen
 * or method name, because the game reacts on its own thread.
 */
package Basketball;

import static org.junit.Assert.*;

import org.junit.Test;

public class FormationTest {
    @Test
    public void aNewFormationMovesTheMarkersAndASwapChangesWhoStarts() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.toMatchMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        phone.waitForScreen("formation");
        MainPRG game = phone.game;

        int formation = game.data.formationIndex;
        // Taken before RIGHT so the later Arrays.equals, which compares contents, shows whether
        // any marker moved.
        int[] markers = markers(game.wireframe);
        phone.press(Phone.RIGHT);
        assertEquals(formation + 1, game.data.formationIndex);
        assertFalse(java.util.Arrays.equals(markers, markers(game.wireframe)));

        int side = game.teamIndex;
        String starter = game.data.rosters[side][0].displayName;
        String bench = game.data.rosters[side][6].displayName;
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        for (int i = 0; i < 6; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.SELECT);
        assertEquals(bench, game.data.rosters[side][0].displayName);
        assertEquals(starter, game.data.rosters[side][6].displayName);

        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen("matchmenu");
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        phone.waitForMethod("startMatch", true);
        // Roster slot 0 of a side becomes match player 1 + 11 * side, e.g. index 12 for side 1.
        assertEquals(bench, game.players[1 + 11 * side].name);
        assertEquals(formation + 1, game.teams[side].formationId);
    }

    static int[] markers(Wireframe wireframe) {
        // Ten ints: the x of vertex 40 + i at 2i and its z at 2i + 1.
        int[] xz = new int[10];
        for (int i = 0; i < 5; i++) {
            xz[2 * i] = wireframe.vertexX[40 + i];
            xz[2 * i + 1] = wireframe.vertexZ[40 + i];
        }
        return xz;
    }
}
