package Basketball;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Single matches played in the headless host. A period lasts at least two minutes of 100 ms
 * ticks, more than a test should wait, so each test shortens the period clock once the match runs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static Phone phone;
    static MainPRG game;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu();
        game = phone.game;
    }

    /** Main menu, single match, the first two teams, the shortest periods, then play. */
    static void startMatch(int periodMs) throws Exception {
        phone.press(Phone.SELECT);
        phone.waitForScreen("homeaway");
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.waitForScreen("matchoption");
        // The shortest periods; the option wraps round and keeps its value from the last match.
        while (game.data.periodLengthIndex != 0) {
            phone.press(Phone.LEFT);
        }
        phone.press(Phone.SELECT);
        phone.waitForScreen("matchmenu");
        phone.press(Phone.SELECT);
        phone.waitUntil("the match", new Phone.Check() { public boolean ok() { return game.periodLengthMs == 120000; } });
        game.periodLengthMs = periodMs;
    }

    static void waitForPlay() throws Exception {
        phone.waitUntil("live play", new Phone.Check() { public boolean ok() { return game.periodElapsedMs > 0 && game.ballCarrier == 0 && game.canPass && !game.freeThrow; } });
    }

    @Test
    public void a_withNoKeysTheMatchRunsToItsResult() throws Exception {
        // Single matches always allow overtime; without it a tie ends the match too.
        game.data.overtimeEnabled = false;
        startMatch(1000);
        long start = System.currentTimeMillis();
        while (!phone.running("showMatchResult")) {
            assertTrue("the match ends within 90 s", System.currentTimeMillis() - start < 90000);
            // Every clip a frame pushes is popped, players drawn off the view's edge included:
            // the court and a player's cell are the most open at once.
            assertTrue(game.canvas.clipStackTop <= 2);
            phone.sleep(200);
        }
        assertTrue(game.ended);
        assertEquals(4, game.periodIndex);
        assertEquals(game.teams[0].score, game.data.scores[0]);
        assertEquals(game.teams[1].score, game.data.scores[1]);
        phone.press(Phone.SELECT);
        phone.waitForScreen("mainmenu");
        assertFalse(phone.running("startMatch"));
    }

    /**
     * Pauses live play; player 12 of team 1 then holds the ball at x (toward the end line his side
     * attacks) and y, and shoots. The match stays paused.
     */
    static void shootFrom(int x, int y) throws Exception {
        waitForPlay();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMethod("showMatchMenu", true);
        PlayerState shooter = game.players[12];
        shooter.posX = x * game.teams[1].direction;
        shooter.posY = y;
        shooter.cooldown = 0;
        game.players[0].posX = shooter.posX;
        game.players[0].posY = y;
        game.players[0].target = 12;
        game.players[0].lastHolder = 12;
        game.players[0].mark = 0;
        game.players[0].taker = 0;
        // The CPU aims off the basket's centre at random unless its level for this frame is 0.
        game.difficulty = 0;
        game.shoot(12, 1, 20);
    }

    @Test
    public void b_aShotScoresForTheShootersTeam() throws Exception {
        startMatch(60000);
        // 1100 in front of the basket.
        shootFrom(1900, 0);
        phone.press(Phone.SELECT);
        phone.waitUntil("the basket", new Phone.Check() { public boolean ok() { return game.teams[0].score + game.teams[1].score > 0; } });
        assertEquals(0, game.teams[0].score);
        assertEquals(2, game.teams[1].score);
    }

    @Test
    public void c_theKeysDunkForTheUsersTeam() throws Exception {
        if (!phone.running("startMatch")) {
            startMatch(60000);
        }
        waitForPlay();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMethod("showMatchMenu", true);
        // The user's player 3 holds the ball within 750 of the basket his side attacks, with the
        // camera on him and the other side far back.
        int team = game.teamPos;
        int side = game.teams[team].direction;
        final int dunker = team * 11 + 3;
        for (int i = 1; i <= 11; i++) {
            game.players[(1 - team) * 11 + i].posX = -2500 * side;
        }
        PlayerState player = game.players[dunker];
        player.posX = 2200 * side;
        player.posY = 0;
        player.cooldown = 0;
        player.target = 0;
        game.players[0].posX = player.posX;
        game.players[0].posY = 0;
        game.players[0].target = dunker;
        game.players[0].lastHolder = dunker;
        game.players[0].mark = 0;
        game.players[0].taker = 0;
        game.teams[team].controlled = dunker;
        game.cameraX = player.posX;
        final int score = game.teams[team].score;
        phone.press(Phone.SELECT);
        phone.waitForMethod("showMatchMenu", false);
        // Running at the basket with the action key held fills the shoot bar; past 15 he leaps.
        int run = side > 0 ? Phone.RIGHT : Phone.LEFT;
        game.canvas.keyPressed(run);
        game.canvas.keyPressed(53);
        phone.waitUntil("the leap", new Phone.Check() { public boolean ok() { return game.players[dunker].height > 0; } });
        game.canvas.keyReleased(53);
        game.canvas.keyReleased(run);
        phone.waitUntil("the dunk", new Phone.Check() { public boolean ok() { return game.teams[game.teamPos].score > score; } });
        assertEquals(score + 2, game.teams[team].score);
    }

    @Test
    public void d_pauseResumesTheMatchAndQuitLeavesIt() throws Exception {
        if (!phone.running("startMatch")) {
            startMatch(60000);
        }
        waitForPlay();
        int away = game.teams[1].score;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMethod("showMatchMenu", true);
        Team home = game.teams[0];
        int clock = game.periodElapsedMs;
        phone.press(Phone.SELECT);
        phone.waitForMethod("showMatchMenu", false);
        phone.waitUntil("the clock", new Phone.Check() { public boolean ok() { return game.periodElapsedMs != 0; } });
        assertTrue(phone.running("startMatch"));
        assertSame(home, game.teams[0]);
        assertEquals(away, game.teams[1].score);
        assertTrue(game.periodElapsedMs >= clock);

        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMethod("showMatchMenu", true);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(game.dialogOpen);
        phone.press(Phone.SELECT);
        phone.waitForMethod("startMatch", false);
        assertTrue(game.data.matchAbandoned);
        phone.press(Phone.SELECT);
        phone.waitForScreen("mainmenu");
    }

    @Test
    public void e_aFoulGivesTheOtherSideAFreeThrow() throws Exception {
        if (!phone.running("startMatch")) {
            startMatch(60000);
        }
        waitForPlay();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMethod("showMatchMenu", true);
        // The user's side fouls, its first team foul, so the CPU side shoots from the line.
        final int shooters = 1 - game.teamPos;
        game.players[0].lastHolder = game.teamPos * 11 + 1;
        game.commitFoul(game.teamPos * 11 + 1, game.teamPos);
        phone.press(Phone.SELECT);
        phone.waitUntil("the free throw", new Phone.Check() { public boolean ok() { return game.freeThrow && game.players[0].taker != 0; } });
        assertEquals(shooters, game.players[game.players[0].taker].teamIndex);
        // The taker takes the ball and shoots it at the basket his side attacks.
        phone.waitUntil("the shot", new Phone.Check() { public boolean ok() { return game.players[0].taker == 0; } });
        assertTrue(game.players[0].velX * game.teams[shooters].direction > 0);
        // A shot's arc; a pass rises at 1500.
        assertTrue(game.players[0].velHeight > 3000);
    }

    @Test
    public void f_aThrowInFromTheEndLineASideAttacksIsTaken() throws Exception {
        if (!phone.running("startMatch")) {
            startMatch(60000);
        }
        // The other side last touched the ball, out over the end line each side in turn attacks:
        // that side throws in from there, with no mate ahead of its taker, and no key pressed.
        for (int team = 0; team < 2; team++) {
            waitForPlay();
            phone.press(Phone.RIGHT_SOFT);
            phone.waitForMethod("showMatchMenu", true);
            final PlayerState ball = game.players[0];
            ball.posX = 3100 * game.teams[team].direction;
            ball.posY = 500;
            ball.height = 0;
            ball.velX = 0;
            ball.velY = 0;
            ball.velHeight = 0;
            ball.target = 0;
            ball.mark = 0;
            ball.taker = 0;
            ball.lastHolder = (1 - team) * 11 + 2;
            phone.press(Phone.SELECT);
            phone.waitUntil("the throw-in", new Phone.Check() { public boolean ok() { return ball.taker != 0; } });
            assertEquals(team, game.players[ball.taker].teamIndex);
            phone.waitUntil("the throw", new Phone.Check() { public boolean ok() { return ball.taker == 0; } });
        }
    }

    @Test
    public void g_aShotFromTheWingBeyondTheArcScoresThree() throws Exception {
        if (!phone.running("startMatch")) {
            startMatch(60000);
        }
        // 600 out from the end line and 1200 to the side, beyond the arc the ring shows (the side
        // distance counts one and a half times).
        shootFrom(2400, 1200);
        assertTrue(game.isBeyondThreePointLine(12));
        final int home = game.teams[0].score, away = game.teams[1].score;
        phone.press(Phone.SELECT);
        phone.waitUntil("the basket", new Phone.Check() { public boolean ok() { return game.teams[0].score + game.teams[1].score > home + away; } });
        assertEquals(home, game.teams[0].score);
        assertEquals(away + 3, game.teams[1].score);
    }

    @Test
    public void h_aBallContestNearTheCentreLineTakesThePlainRating() throws Exception {
        if (!phone.running("startMatch")) {
            startMatch(60000);
        }
        waitForPlay();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMethod("showMatchMenu", true);
        // Each side in turn: its player 1 has a speed rating of 1 and skill and stamina ratings of
        // 1000, the other side's player 1 has 500 throughout. At the centre line the speed rating
        // of 1 never wins; 1000 past the centre toward his side's end the skill rating wins some.
        for (int team = 0; team < 2; team++) {
            PlayerState a = game.players[team * 11 + 1], b = game.players[(1 - team) * 11 + 1];
            int[] kept = { a.posX, a.speedRating, a.skillRating, a.staminaRating, b.posX, b.speedRating, b.skillRating, b.staminaRating };
            a.speedRating = 1;
            a.skillRating = 1000;
            a.staminaRating = 1000;
            b.speedRating = b.skillRating = b.staminaRating = 500;
            a.posX = 0;
            b.posX = 0;
            boolean won = false;
            for (int i = 0; i < 50; i++) {
                won |= game.winsBallContest(team * 11 + 1, (1 - team) * 11 + 1);
            }
            assertFalse(won);
            a.posX = 1000 * game.teams[team].direction;
            for (int i = 0; i < 50; i++) {
                won |= game.winsBallContest(team * 11 + 1, (1 - team) * 11 + 1);
            }
            assertTrue(won);
            a.posX = kept[0];
            a.speedRating = kept[1];
            a.skillRating = kept[2];
            a.staminaRating = kept[3];
            b.posX = kept[4];
            b.speedRating = kept[5];
            b.skillRating = kept[6];
            b.staminaRating = kept[7];
        }
        phone.press(Phone.SELECT);
        phone.waitForMethod("showMatchMenu", false);
    }

    @Test
    public void i_aKitRecoloursASheetWithMoreThan42Colours() throws Exception {
        // Body sheets take the kit through their palette chunk; this one's chunk is 192 bytes
        // long (64 colours). Its first pixel is colour 1, which the kit sets to red.
        byte[] palette = game.canvas.palette;
        byte[] kept = { palette[3], palette[4], palette[5] };
        palette[3] = (byte) 200;
        palette[4] = 0;
        palette[5] = 0;
        game.canvas.paletteImages = true;
        game.canvas.loadBob(511, "colours64");
        game.canvas.paletteImages = false;
        System.arraycopy(kept, 0, palette, 3, 3);
        int[] rgb = new int[1];
        game.canvas.bobs[511].getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0xC80000, rgb[0] & 0xFFFFFF);
    }
}
