package Basketball;

import java.io.File;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in the headless host and presses its keys as a player does. */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MainPRG game;

    Phone(String... hostArgs) throws Exception {
        String[] args = new String[hostArgs.length + 3];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        args[hostArgs.length] = "--appclassloader";
        args[hostArgs.length + 1] = "system";
        args[hostArgs.length + 2] = "Basketball.MainPRG";
        Headless.main(args);
        game = (MainPRG) MIDletBridge.getCurrentMIDlet();
        waitUntil("the language chooser", new Check() { public boolean ok() { return game.canvas != null && game.canvas.languageCount > 0; } });
    }

    /** Starts the game and picks the first language; returns once the main menu runs. */
    static Phone toMainMenu(String... hostArgs) throws Exception {
        final Phone phone = new Phone(hostArgs);
        phone.press(SELECT);
        phone.waitUntil("the main menu", new Check() { public boolean ok() { return phone.game.history[23][phone.game.historySize - 1] != null; } });
        phone.sleep(300);
        return phone;
    }

    /** Points the host's file record stores at a new, empty folder. */
    static void useEmptyHome(String dir) {
        File home = new File(dir).getAbsoluteFile();
        delete(home);
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** From the main menu through home or away, both teams and the match options to the match menu. */
    void toMatchMenu() throws Exception {
        press(SELECT);
        waitForScreen("homeaway");
        press(SELECT);
        waitForScreen("selectflag");
        press(SELECT);
        press(RIGHT);
        press(SELECT);
        waitForScreen("matchoption");
        press(LEFT_SOFT);
        waitForScreen("matchmenu");
    }

    /** Quits through the main menu's exit dialog and starts the game again on the same record stores. */
    Phone restart(String... hostArgs) throws Exception {
        for (int i = 0; i < 5 && !"mainmenu".equals(game.screenName); i++) {
            press(RIGHT_SOFT);
        }
        for (int i = 0; i < 7 && game.menuChoice != 7; i++) {
            press(DOWN);
        }
        press(SELECT);
        press(SELECT);
        waitForMethod("runGame", false);
        return toMainMenu(hostArgs);
    }

    /** Presses a key, waits until the game has taken it (or two seconds), then releases it. */
    void press(int key) throws Exception {
        game.canvas.keyPressed(key);
        for (int i = 0; i < 40 && game.canvas.isKeyPressed(key); i++) {
            sleep(50);
        }
        game.canvas.keyReleased(key);
        sleep(250);
    }

    void waitForScreen(final String screen) throws Exception {
        waitUntil("screen " + screen, new Check() { public boolean ok() { return screen.equals(game.screenName); } });
    }

    /** True while the game thread is inside the given method of the game (a blocking screen). */
    boolean running(String method) {
        java.util.Iterator it = Thread.getAllStackTraces().values().iterator();
        while (it.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[]) it.next();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().startsWith("Basketball.") && stack[i].getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    void waitForMethod(final String method, final boolean inside) throws Exception {
        waitUntil((inside ? "entering " : "leaving ") + method, new Check() { public boolean ok() { return running(method) == inside; } });
    }

    interface Check {
        boolean ok();
    }

    void waitUntil(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + (game == null ? null : game.screenName) + ")");
            }
            sleep(50);
        }
    }

    void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
