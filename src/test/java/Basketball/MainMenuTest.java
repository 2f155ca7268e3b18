/*
 * Walks the main menu from one shared Phone started once. NAME_ASCENDING runs the tests in a_ to
 * d_ order, and each relies on the menu position the one before left behind: c_ expects choice 1,
 * and d_ starts from choice 5 where c_ stops. d_ ends the MIDlet, so it must stay last.
 */
package Basketball;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu();
    }

    @Test
    public void a_startReachesTheMainMenu() {
        assertEquals("mainmenu", phone.game.screenName);
        assertEquals(1, phone.game.menuChoice);
        assertEquals("Single match", phone.game.canvas.labels[17]);
    }

    @Test
    public void b_upAndDownMoveAndSelectOpensTheItem() throws Exception {
        // UP from choice 1 wraps to 7, and three DOWNs from 7 go 1, 2, 3, so the menu wraps at
        // both ends.
        phone.press(Phone.UP);
        assertEquals(7, phone.game.menuChoice);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(3, phone.game.menuChoice);
        phone.press(Phone.SELECT);
        phone.waitForScreen("teamedit");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen("mainmenu");
    }

    @Test
    public void c_helpOpensAndCloses() throws Exception {
        assertEquals(1, phone.game.menuChoice);
        for (int i = 0; i < 4; i++) {
            phone.press(Phone.DOWN);
        }
        assertEquals(5, phone.game.menuChoice);
        phone.press(Phone.SELECT);
        // The help screen blocks inside showTextFile; leaving that method marks it closed.
        phone.waitForMethod("showTextFile", true);
        phone.press(Phone.SELECT);
        phone.waitForMethod("showTextFile", false);
        assertEquals("mainmenu", phone.game.screenName);
    }

    @Test
    public void d_quitAsksThenEndsTheMidlet() throws Exception {
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(7, phone.game.menuChoice);
        // SELECT on choice 7 only opens a dialog. RIGHT_SOFT closes it without exiting, then one
        // SELECT reopens it and the next confirms.
        phone.press(Phone.SELECT);
        assertTrue(phone.game.dialogOpen);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(phone.game.dialogOpen);
        assertFalse(phone.game.exitRequested);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        assertTrue(phone.game.exitRequested);
        phone.waitForMethod("runGame", false);
        // Once runGame has returned, the host no longer reports this game as its current MIDlet.
        assertNotSame(phone.game, MIDletBridge.getCurrentMIDlet());
    }
}
