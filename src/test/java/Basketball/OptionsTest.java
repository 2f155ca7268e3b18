/*
 * Changes the volume and the up key on the options screen, quits and restarts on a file record
 * store in an emptied home folder. It then checks that both settings and the chosen language
 * survive and that the new key moves the menu.
 */
package Basketball;

import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    static final int KEY_2 = 50;

    @Test
    public void keysAndVolumeAreKeptAcrossARestart() throws Exception {
        Phone.useEmptyHome("target/home-options");
        Phone phone = Phone.toMainMenu("--rms", "file");
        for (int i = 0; i < 3; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.SELECT);
        phone.waitForScreen("options");
        int volume = phone.game.canvas.soundVolume;
        phone.press(Phone.LEFT);
        // One LEFT lowers the volume by 16.
        assertEquals(volume - 16, phone.game.canvas.soundVolume);

        // row 1 is the up key: a key already bound is refused, a free one is taken
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertTrue(phone.game.awaitingKey);
        // DOWN is already bound, so it ends the wait and leaves upKey as UP; KEY_2 (code 50) is
        // then accepted.
        phone.press(Phone.DOWN);
        assertFalse(phone.game.awaitingKey);
        assertEquals(Phone.UP, phone.game.upKey);
        phone.press(Phone.SELECT);
        phone.press(KEY_2);
        assertEquals(KEY_2, phone.game.upKey);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen("mainmenu");

        phone = phone.restart("--rms", "file");
        assertEquals(KEY_2, phone.game.upKey);
        assertEquals(volume - 16, phone.game.canvas.soundVolume);
        assertEquals(1, phone.game.canvas.currentLanguage);
        // KEY_2 now moves up, so choice 1 wraps to 7; UP no longer moves it.
        phone.press(KEY_2);
        assertEquals(7, phone.game.menuChoice);
        phone.press(Phone.UP);
        assertEquals(7, phone.game.menuChoice);
    }
}
