package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

    int courtHalfWidth = 3000; // Duzina terena (u korak pola terena)

    int halfTimeFlag = 0;
    boolean buttonStart;
    boolean allowMultiplayer = true;

    Player2[] players = new Player2[26]; // Igraci na terenu
    Team[] teams = new Team[2];          // Timovi
    int[][] pairIndexes = new int[2][3];
    boolean ballLoose;               // Zastavica da li je lopta u slobodnom bacanju
    int savedBallY = 0;             // Cuvanje pozicije lopte
    int savedBallHeight = 0;

    int activePlayer2 = 0;
    int subPlayer = 0;
    int classification = 0;
    boolean confirmed;

    int restartBallX = 0;                // Cuvanje pozicije lopte

    /**
     * Derived sizes from courtHalfWidth 3000: half height 1500, quarter 750, eighth 375, sixteenth
     * 187. The three-point radius used below is courtHalfHeight + sixteenthCourt = 1687.
     */
    int courtHalfHeight = courtHalfWidth >> 1; // Visina terena (u korak pola terena)
    int quarterCourt = courtHalfHeight >> 1; // Cetvrtina duzine terena
    int eighthCourt = quarterCourt >> 1;      // Osmina duzine terena
    int sixteenthCourt = eighthCourt >> 1;        // Sestnaestina duzine terena
    boolean ownsBall = false;
    int kickoffSide = 0; // Strana koja izbacuje loptu
    int difficulty = 0; // Tezina
    int lastBallX, lastBallY; // Pozicija sa koje je lopta bacena

    int activePlayer = 1;

    int jumpHeight = 0;
    int savedX2;
    int animTick;
    int blocked = 0;
    int shotResetDelay = 0;
    int obstacleCount = 0;
    int periodClockMs = 0;                // Vremenski okvir meca
    int playerIndex = 0;
    boolean dirty = false;
    int awayScore = 0;
    int ballHolder;
    int maxDefenseTime;
    int handoffTick = 0;
    int stateJump = 2;
    int stateAlleyOop = 9;
    int stateJumpBall = 10;
    int blockTimer = 0;
    int leftBlockerIndex = 0;
    int scorer = 0;
    int restartDelay = 0;
    int flashTimer = 0;
    boolean ended = false;
    int pendingInput = 0;
    int nextStateTick = 0;
    int ballState = 0;
    int ballCarrier = 0;
    boolean inputLocked = false;
    int courtRow = 0;
    int cursorPos = 0;
    int foulsCommitted = 0;
    boolean isSubstitution = false;
    boolean isCameraHigh = false;
    Graphic firstGraphic;
    Graphic secondGraphic;
    Graphic thirdGraphic;
    int stepCount = 0;
    GameCanvas canvas;
    int[] sideCounters = new int[2];
    boolean optionFlag = false;
    Settings courtModel;

    // Da li je igrac dalje od kosa nego linija za tri poena
    boolean isOutOfRange(int animTick)
    {
        int d = players[animTick].posX;
        int m = (players[animTick].posY >> 1) * 3;
        // Distance is measured to the basket on the ball's half, not the player's half.
        d -= courtHalfWidth * canvas.signum(players[0].posX);
        return canvas.integerSqrt(m * m + d * d) > courtHalfHeight + sixteenthCourt;
    }

    void preparePlayer(int animTick, int backboardSide)
    {
        players[animTick].nearHome = false;
        players[animTick].veryNearHome = false;
        players[animTick].ballNear = false;
        int shift = 0;
        // Non-short-circuit & and | evaluate both sides. With passer 0 the lookup reads entry 0,
        // the ball.
        if ((players[0].lastHolder == 0) | ((players[0].heldBy != 0) & (backboardSide == players[players[0].heldBy].teamIndex))) {
            players[animTick].offsetX = canvas.signum(players[0].posX - teams[backboardSide].formation.xs[players[animTick].slot]) << 10;
        } else {
            // When the other team has the ball, formation X is squeezed to a quarter and pushed
            // 2048 toward that team's direction.
            shift = 2;
            players[animTick].offsetX = teams[players[players[0].lastHolder].teamIndex].direction << 11;
        }
        players[animTick].offsetY = canvas.signum(players[0].posY - teams[backboardSide].formation.ys[players[animTick].slot]) << 8;
        players[animTick].homeX = teams[backboardSide].formation.xs[players[animTick].slot] >> shift;
        players[animTick].homeY = teams[backboardSide].formation.ys[players[animTick].slot];

        // The ball-near test uses the home spot before the offset is added, so this must run
        // before the additions below.
        if ((canvas.absInt(players[0].posX - players[animTick].homeX) < 2000) & (canvas.absInt(players[0].posY - players[animTick].homeY) < 800)) {
            players[animTick].ballNear = true;
        }
        players[animTick].homeX += players[animTick].offsetX;
        players[animTick].homeY += players[animTick].offsetY;
        players[animTick].targetX = players[animTick].homeX;
        players[animTick].targetY = players[animTick].homeY;
        if ((canvas.absInt(players[animTick].posX - players[animTick].homeX) < 3000) & (canvas.absInt(players[animTick].posY - players[animTick].homeY) < 900)) {
            players[animTick].nearHome = true;
            // This is nested inside the nearHome test, so veryNearHome always implies nearHome.
            if ((canvas.absInt(players[animTick].posX - players[animTick].homeX) < 2600) & (canvas.absInt(players[animTick].posY - players[animTick].homeY) < 700)) {
                players[animTick].veryNearHome = true;
            }
        }
    }

    void updateTargetPosition(int animTick, int backboardSide)
    {
        // True when the ball is more than 2062 toward the -direction end and within 750 of the
        // centre line. The defender then tracks the ball, led by velocity/16.
        if ((players[0].posX * teams[backboardSide].direction + (courtHalfHeight + eighthCourt + sixteenthCourt) < 0)
                & (canvas.absInt(players[0].posY) < quarterCourt)) {
            players[animTick].targetX = players[0].posX + (players[0].velX >> 4);
            players[animTick].targetY = players[0].posY + (players[0].velY >> 4);
        } else {
            // Shift binds looser than minus, so this is (ballX - courtHalfWidth*direction) / 2,
            // the point halfway between the ball and the end at -direction. For example, ball at
            // 1000 with direction 1 gives -1000.
            players[animTick].targetX = players[0].posX - courtHalfWidth * teams[backboardSide].direction >> 1;
            players[animTick].targetY = players[0].posY >> 1;
        }
    }

    void updateHomePosition(int animTick, int i) {
        players[animTick].targetX = players[0].posX - courtHalfWidth * teams[i].direction >> 1;
        players[animTick].targetY = players[0].posY >> 3;
    }

    // Dodavanje igracu (c > 0), sut na kos (c == 0) ili bacanje lopte u smeru (c < 0)
    void moveTowardTarget(int a, int c, int animTick, int sid)
    {

        int d = 0;
        int m = 0;
        if (handoffTick > 0) {
            return;
        }
        if ((players[0].target == a) & (players[a].cooldown == 0)) {
            if (c > 0) {
                // The receiver is led by a quarter of its velocity.
                d = players[c].posX - players[a].posX + (players[c].velX >> 2);
                m = players[c].posY - players[a].posY + (players[c].velY >> 2);
                players[c].cooldown = 0;
                players[c].delay = 0;
                players[c].jumpHeight = 0;
                clearSprite(a, stateJump);
                if (teams[animTick].controlled != -1) {
                    teams[animTick].controlled = c;
                }
            } else if (c == 0) {
                if (teams[animTick].controlled == -1) {
                    d = (courtHalfWidth - 150) * players[a].dirX - players[a].posX;
                    // For computer teams, the chance of an off-center aim grows with difficulty.
                    // The Y target then moves by multiples of 50.
                    if (canvas.randomBelow(100) > 100 - (difficulty << 1)) {
                        m = (canvas.randomBelow(10) - 5) * 50 - players[a].posY;
                    } else {
                        m = 0 - players[a].posY;
                    }
                } else {
                    // A human shot aims at 2750 when charge is 23, and each extra charge unit
                    // moves the aim 8 further. For example, charge 33 aims at 2830.
                    d = (courtHalfWidth - 250 + ((players[a].jumpHeight - 23) << 3)) * players[a].dirX - players[a].posX;
                    m = 0 - players[a].posY;
                }
                if ((players[a].state != stateAlleyOop) & (players[a].state != stateJumpBall)) {
                    clearSprite(a, stateJump);
                }
            } else if (c == -1) {
                d = (players[a].velX >> 3) + (players[a].dirX << 6);
                m = (players[a].velY >> 3) + (players[a].dirY << 6);
                clearSprite(a, stateJump);
            } else if (c == -2) {
                d = players[a].targetX - players[a].posX;
                m = players[a].targetY - players[a].posY;
            }
            players[0].ballOwner = c;

            if ((sid > 15) | (c == 0)) {
                // Clamps the reach to courtHalfWidth and scales Y to keep the direction. For
                // example, d=6000, m=1000 becomes d=3000, m=500.
                if (canvas.absInt(d) > courtHalfWidth) {
                    m = (m * courtHalfWidth) / canvas.absInt(d);
                    d = courtHalfWidth * canvas.signum(d);

                }
                int n = canvas.integerSqrt(d * d + m * m);
                // Within quarterCourt (750) the throw becomes a two-call dunk. The first call arms
                // jumpPhase 1 and links the ball to the shooter. The second launches it downward
                // at -3000 with 5/4 of the offset.
                if (n < quarterCourt) {
                    if (players[a].jumpPhase == 0) {
                        players[a].jumpPhase = 1;
                        players[0].mark = a;
                    } else if (players[a].jumpPhase == 1) {

                        players[a].jumpPhase = 2;
                        players[0].velHeight = -3000;
                        players[0].velX = (d * 5) / 4;
                        players[0].velY = (m * 5) / 4;
                        players[0].height = players[a].height + 950;
                    }
                } else {
                    players[0].velX = (sid * d) / 30;
                    players[0].velY = (sid * m) / 30;
                    int speed = canvas.integerSqrt(players[0].velX * players[0].velX + players[0].velY * players[0].velY);
                    // A longer distance at a lower horizontal speed gives a higher arc. For
                    // example, n=1500 at speed 1000 gives 550 + 9000 = 9550.
                    players[0].velHeight = 550 + ((n * 6000) / speed);
                    players[0].height = players[a].height + 950;

                }

            } else {
                // This is a flat throw with a minimum push of 256 per axis plus d*sid/8. It always
                // rises at 1500 from 500 above the thrower.
                players[0].velX = ((canvas.signum(d) << 8) + ((d * sid) >> 3));
                players[0].velY = ((canvas.signum(m) << 8) + ((m * sid) >> 3));
                players[0].velHeight = 1500;
                players[0].height = players[a].height + 500;
            }

            // On the first close-range call jumpPhase stays 1, so the ball is not released. Only
            // the second call, or any long throw, lets go of it.
            if (players[a].jumpPhase != 1) {
                players[0].speedX = canvas.absInt(players[0].velX);
                players[0].speedH = canvas.absInt(players[0].velHeight);
                players[0].speedY = canvas.absInt(players[0].velY);
                players[0].target = 0;
                players[0].mark = 0;
                players[0].heldBy = 0;
                ballCarrier = 0;
                if (confirmed) {
                    shotResetDelay = 20;
                }
                if (teams[animTick].controlled != -1) {
                    // Human-controlled teams fall back to player index team*11+2 after the
                    // release. A value of -1 marks computer control and is left unchanged.
                    teams[animTick].controlled = (animTick * 11) + 2;
                }
                if (teams[1 - animTick].controlled != -1) {
                    teams[1 - animTick].controlled = ((1 - animTick) * 11) + 2;
                }
                players[a].dirX = canvas.signum(players[0].velX >> 2);
                players[a].dirY = canvas.signum(players[0].velY >> 2);
                players[a].cooldown = 10;
                players[a].delay = 0;
                players[a].jumpHeight = 0;
                players[a].mark = 0;
                players[a].target = 0;
                lastBallX = players[a].posX;
                // Y is stored at two thirds of posY, and the scoring check uses it as-is to choose
                // between 2 and 3 points.
                lastBallY = (players[a].posY << 1) / 3;

            }
        }
    }

    // Metoda za dobijanje poena lopte koja ide kroz obruc
    void addPoints(int sid, int points) {
        if (teams[0].direction == sid) {
            teams[0].score += points;
        } else {
            teams[1].score += points;
        }
        // pendingInput holds the scoring direction, so it is nonzero after any score.
        pendingInput = sid;
        flashTimer = 30;
    }

    // Cuvanje pozicije lopte
    void saveBallPosition() {
        restartBallX = players[0].posX;
        savedBallHeight = 0;
        savedBallY = players[0].posY;
    }

    void selectActivePlayer() {
        // A pair counts only when its second entry is above 5. The second team's side is offset by
        // 11.
        if (pairIndexes[0][1] > 5) {
            subPlayer = pairIndexes[0][0];
            activePlayer2 = pairIndexes[0][1];
        } else if (pairIndexes[1][1] > 5) {
            subPlayer = pairIndexes[1][0] + 11;
            activePlayer2 = pairIndexes[1][1];
        }
    }

    void updateGame() {
        if (confirmed) {
            if (shotResetDelay > 0) {
                shotResetDelay--;
            } else if (shotResetDelay == 0) {
                ballCarrier = 0;

                shotResetDelay = -1;
                pendingInput = 0;
                // True when foulsCommitted is even. That parity decides which team shoots this
                // round.
                ownsBall = (foulsCommitted >> 1) << 1 == foulsCommitted;

                if (foulsCommitted > 0) {
                    if (ownsBall) {
                        teams[0].attempts++;
                    } else {
                        teams[1].attempts++;
                    }
                }
                if (foulsCommitted < 10) {
                    // During the first ten rounds the match ends once the lead can no longer be
                    // caught. For example, at round 4 a lead above 3 ends it. From round 10 on,
                    // any lead after an even round ends it.
                    if ((canvas.absInt(teams[0].score - teams[1].score)) > (11 - foulsCommitted) >> 1) {
                        ended = true;
                    }
                } else {
                    if (ownsBall & (canvas.absInt(teams[0].score - teams[1].score)) != 0) {
                        ended = true;
                    }
                }

                if (!ended) {
                    // Every tenth round, round 0 included, clears the five scored marks and the
                    // counters.
                    if (foulsCommitted % 10 == 0) {
                        for (int i = 0; i < 5; i++) {
                            teams[0].scored[i] = false;
                            teams[1].scored[i] = false;
                        }
                        teams[0].attempts = 0;
                        teams[1].attempts = 0;
                        teams[0].tally = 0;
                        teams[0].streak = 0;
                        teams[1].tally = 0;
                        teams[1].streak = 0;
                    }
                    foulsCommitted++;
                    if (ownsBall) {
                        players[0].lastHolder = 1;
                    } else {
                        players[0].lastHolder = 12;
                    }
                    saveBallPosition();

                    jumpHeight = -5 * teams[players[players[0].lastHolder].teamIndex].direction;
                    handoffTick = 15;
                    startPlay();
                }
            }
        }
        // jumpHeight 0 means live play. Nonzero values mark a pending restart signed by team
        // direction: 1 sideline, 2 end line, 4 and 5 the ballState cases, 20 a period start.
        if (jumpHeight == 0) {
            restartDelay = 25;
            if (ballState == 1) {
                saveBallPosition();
                jumpHeight = -4 * teams[players[players[0].lastHolder].teamIndex].direction;
                showMessage(canvas.labels[91], 40, 0);
                if (blockTimer > 0 | leftBlockerIndex > 0) {
                    if (teams[0].controlled > -1) {
                        teams[0].controlled = -2;
                    }
                    if (teams[1].controlled > -1) {
                        teams[1].controlled = -2;
                    }
                    restartDelay = 25;
                }
                handoffTick = 15;
            }
            if (ballState == 2) {
                saveBallPosition();
                jumpHeight = -5 * teams[players[players[0].lastHolder].teamIndex].direction;
                showMessage(canvas.labels[92], 40, 0);
                handoffTick = 15;
            }
            // Lopta van terena po sirini
            if ((players[0].posY < -courtHalfHeight) | (players[0].posY > courtHalfHeight)) {
                saveBallPosition();
                jumpHeight = -teams[players[players[0].lastHolder].teamIndex].direction;
                handoffTick = 15;
            }
            // Once the possessing team's ball passes sixteenthCourt into its attacking half,
            // blocked remembers that side. Crossing back then forces a restart.
            if ((players[0].lastHolder != 0) & (kickoffSide != 0)) {
                if (((canvas.signum(players[0].posX) == teams[players[players[0].lastHolder].teamIndex].direction) & (canvas.absInt(players[0].posX) > sixteenthCourt))) {
                    blocked = teams[players[players[0].lastHolder].teamIndex].direction;

                }
                if (blocked != 0 & canvas.signum(players[0].posX) != blocked) {
                    saveBallPosition();
                    jumpHeight = -teams[players[players[0].lastHolder].teamIndex].direction;
                    handoffTick = 15;
                }
            }
            // Da li je lopta usla u samu ranfu, dodaj poene
            if (((canvas.absInt(players[0].posY) < 90) & (canvas.absInt(players[0].posX) < courtHalfWidth - 20) & (canvas.absInt(players[0].posX) > courtHalfWidth - 180))
                    && players[0].height < 2100 & pendingInput == 0 & players[0].velHeight < 0 & isCameraHigh) {
                pendingInput = canvas.signum(players[0].posX);
                players[0].velX = 0;
                players[0].velY = 0;
                players[0].posY = 0;
                players[0].posX = (courtHalfWidth - 100) * canvas.signum(players[0].posX);
                if (confirmed) {
                    if (ownsBall) {
                        teams[1].scored[teams[1].attempts] = true;
                    } else {
                        teams[0].scored[teams[0].attempts] = true;
                    }
                } else {
                    halfTimeFlag = 50;
                }
                int dx = lastBallX - courtHalfWidth * canvas.signum(players[0].posX);
                int z = canvas.integerSqrt(dx * dx + lastBallY * lastBallY);
                // Loose-ball scores count 1. Shots from beyond 1687 count 3, everything else 2.
                if (ballLoose) {
                    addPoints(pendingInput, 1);
                } else if (z > courtHalfHeight + sixteenthCourt) {
                    addPoints(pendingInput, 3);
                } else {
                    addPoints(pendingInput, 2);
                }
                handoffTick = 15;
            }
            // Lopta udara u obruc, odbij je
            if (pendingInput == 0 && (canvas.absInt(players[0].posY) < 120 & players[0].height > 1750
                    & players[0].height < 2100 & canvas.absInt(players[0].posX) < courtHalfWidth + 100
                    & canvas.absInt(players[0].posX) > courtHalfWidth - 220)
                    && players[0].velHeight < 100) {
                // Rim contact restarts the 24900 countdown.
                awayScore = 24900;
                flashTimer = 15;
                if (players[0].velHeight > -2000) {
                    players[0].velHeight = -512;
                    players[0].velX -= ((players[0].posX - (courtHalfWidth - 110) * canvas.signum(players[0].posX)) >> 1);
                    players[0].velY -= (players[0].posY >> 1);
                } else {
                    players[0].height = 2100;
                    players[0].velHeight = -(players[0].velHeight >> 1);
                    players[0].velX -= ((players[0].posX - (courtHalfWidth - 110) * canvas.signum(players[0].posX)) >> 1);
                    players[0].velY -= (players[0].posY >> 1);
                }
            }
            // Lopta iza linije kosa
            if (players[0].posX > courtHalfWidth | players[0].posX < -courtHalfWidth) {
                // A ball behind the end line at backboard height bounces back at half speed. Below
                // or beside it, the ball is out of play.
                if (((canvas.absInt(players[0].posY) < eighthCourt) & (players[0].height > 1650) & (players[0].height < 3400))) {
                    players[0].posX = courtHalfWidth * canvas.signum(players[0].posX);
                    players[0].velX = -(players[0].velX >> 1);
                } else if (teams[players[players[0].lastHolder].teamIndex].direction == canvas.signum(players[0].posX)) {
                    jumpHeight = -2 * teams[players[players[0].lastHolder].teamIndex].direction;
                    if (pendingInput == 0) {
                        saveBallPosition();
                        handoffTick = 15;
                    }
                } else {
                    jumpHeight = 2 * teams[players[players[0].lastHolder].teamIndex].direction;
                    if (pendingInput == 0) {
                        saveBallPosition();
                        handoffTick = 15;
                    }
                }
            }
            if (jumpHeight != 0) {
                // In the shootout every restart except the ±5 case rearms a short 5-tick reset.
                if (confirmed & (canvas.absInt(jumpHeight) != 5)) {
                    shotResetDelay = 5;
                }
                selectActivePlayer();
            }
        } else if (pendingInput == 0) {
            // The restart timer only advances while activePlayer2 is 0.
            if (activePlayer2 == 0) {
                nextStateTick++;
            }
            // The ball position is snapshotted at restartDelay. After 15 more ticks the restart
            // runs, and startFrame is picked only if the ball has moved since then.
            if (nextStateTick == restartDelay) {
                savedX2 = players[0].posX;
                animTick = players[0].posY;
            }
            if (nextStateTick > (restartDelay + 15)) {
                blockTimer = 0;
                if (leftBlockerIndex == 0) {
                    nextStateTick = 0;
                    if (canvas.absInt(jumpHeight) == 20) {
                        if (!dirty) {
                            players[0].posX = ballCarrier;
                            jumpHeight = 2 * canvas.signum(ballCarrier);
                            startPlay();
                        } else {
                            resetPlay(1);
                        }
                    } else {
                        startPlay();
                    }
                    if ((savedX2 != players[0].posX) | (animTick != players[0].posY)) {
                        startFrame(canvas.randomBelow(7) + 1);
                    }
                }
            }
        }
        // After a score the ball is kept in the net area. It stays below 1024 beyond the line,
        // within 311 in Y and within 3315 in X, reflecting at half speed.
        if (pendingInput != 0) {
            if (players[0].height > 1024 && (canvas.absInt(players[0].posY) < eighthCourt - 64)
                    && canvas.absInt(players[0].posX) > courtHalfWidth) {
                players[0].height = 1023;
                players[0].velHeight = -(players[0].velHeight >> 1);
            }
            if (canvas.absInt(players[0].posY) > eighthCourt - 64) {
                players[0].posY = canvas.signum(players[0].posY) * (eighthCourt - 64);
                players[0].velY = -(players[0].velY >> 1);
            }
            if (players[0].posX * canvas.signum(players[0].posX) > courtHalfWidth + sixteenthCourt + 128) {
                players[0].posX = (courtHalfWidth + sixteenthCourt + 128 - 2)
                        * canvas.signum(players[0].posX);
                players[0].velX = -(players[0].velX >> 1);
            }
            if (!confirmed) {
                halfTimeFlag++;
            }
            // Keys are cleared once at tick 10. Past 80 the next play starts. A field basket
            // starts the count at 50 and an expired countdown at 5, so their waits differ.
            if (halfTimeFlag == 10) {
                canvas.clearAllKeys();
            }
            if (halfTimeFlag > 80) {
                scorer = 0;
                int savedJump = jumpHeight;
                resetPlay(2);

                if (dirty & (courtRow != 0)) {
                    players[0].posX = ballCarrier;
                    jumpHeight = 2 * canvas.signum(ballCarrier);
                    startPlay();
                }
                if ((canvas.absInt(ballCarrier) == 10) & !dirty) {
                    players[0].posX = ballCarrier;
                    jumpHeight = 2 * canvas.signum(ballCarrier);
                    startPlay();
                }

                halfTimeFlag = 0;
            }
        }

        // The ball is held to 3750 in X and 1687 in Y, bouncing back with a quarter of its speed.
        if (players[0].posX > courtHalfWidth + quarterCourt) {
            players[0].posX = courtHalfWidth + quarterCourt;
            players[0].velX = -(players[0].velX >> 2);
        } else if (-players[0].posX > courtHalfWidth + quarterCourt) {
            players[0].posX = -(courtHalfWidth + quarterCourt);
            players[0].velX = -(players[0].velX >> 2);
        }
        if (players[0].posY > courtHalfHeight + sixteenthCourt) {
            players[0].posY = courtHalfHeight + sixteenthCourt;
            players[0].velY = -(players[0].velY >> 2);
        } else if (-players[0].posY > courtHalfHeight + sixteenthCourt) {
            players[0].posY = -(courtHalfHeight + sixteenthCourt);
            players[0].velY = -(players[0].velY >> 2);
        }
        if ((!buttonStart) & (jumpHeight != 20)) {
            //vreme se broji
            if (ballCarrier == 0 && !confirmed) {
                courtRow += 100;
                // Counts down 100 per tick from 24900. At zero, with the ball rising and a last
                // holder set, the ball is placed under the basket and a score-like restart
                // follows.
                if (awayScore > 0) {
                    awayScore -= 100;
                } else {
                    awayScore = 0;
                    if ((players[0].velHeight > 0) & (players[0].lastHolder != 0)) {
                        awayScore = 24900;
                        pendingInput = canvas.signum(teams[players[players[0].lastHolder].teamIndex].direction);
                        players[0].velX = 0;
                        players[0].velY = 0;
                        players[0].posY = 0;
                        players[0].posX = (courtHalfWidth - 100)
                                * canvas.signum(players[0].posX);
                        halfTimeFlag = 5;
                        handoffTick = 15;
                    }
                }
            }

            // Kraj cetvrtine
            if (courtRow > periodClockMs) {
                courtRow = 0;
                cursorPos = 0;
                teams[0].stallCount = 0;
                teams[1].stallCount = 0;
                isSubstitution = false;
                playerIndex++;
                if (playerIndex == 2) {
                    teams[0].direction = -teams[0].direction;
                    teams[1].direction = -teams[1].direction;
                }
                if (playerIndex == 3) {
                    // kickoffSide is used as a team index minus one, so it must be 1 or 2 here.
                    // The third period gives the ball to the other side.
                    pendingInput = -teams[kickoffSide - 1].direction;
                    players[0].lastHolder = 1 + (1 - (kickoffSide - 1)) * 11;
                } else {
                    pendingInput = -teams[(1 - (kickoffSide - 1))].direction;
                    players[0].lastHolder = (1 + (kickoffSide - 1) * 11);
                }
                jumpHeight = 20;
                showMessage(canvas.labels[97], 40, 0);
                if (playerIndex < 4) {
                    canvas.playSound(2, 1, canvas.soundVolume, 2);
                }
                // After the fourth period, or any overtime period, a tie starts overtime and
                // resets the period count. Any other result ends the match.
                if ((playerIndex > 3) | dirty) {
                    canvas.playSound(2, 1, canvas.soundVolume, 3);
                    showMessage(canvas.labels[98], 40, 0);

                    if (allowMultiplayer & (teams[0].score == teams[1].score)) {
                        showMessage(canvas.labels[100], 40, 0);
                        if (courtModel.values[courtModel.difficulty] == 12) {
                            periodClockMs = 300000;
                        } else if (playerIndex == 4) {
                            periodClockMs /= 2;
                        }
                        playerIndex = 0;
                        dirty = true;
                        maxDefenseTime = 3;

                    } else {
                        ended = true;
                    }
                }
            }
        }
        if (handoffTick > 0) {
            if (handoffTick == 14) {
                canvas.playSound(2, 1, canvas.soundVolume, 1);
            }
            if (!buttonStart) {
                // The selected settings value divides 120 here, so it must not be 0.
                cursorPos += 120 / (courtModel.values[courtModel.difficulty]);
            }
            // handoffTick only counts down while inputLocked is set.
            if (inputLocked) {
                handoffTick--;
            }
        }
    }

}
