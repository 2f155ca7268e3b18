package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    int[][] pairIndexes = new int[2][3];
    int activePlayer2 = 0;
    int subPlayer = 0;
    int pivotIndex = 10;
    int phase = 0;
    int delayTicks = 0;
    int effectCount = 0;
    int eventTimer = 0;
    int laneIndex = 1;
    int difficulty = 0;
    int shotPower = 0;
    int blockTimer = 0;
    int leftBlockerIndex = 0;
    int scorer = 0;
    int tickCount = 0;
    boolean fastBreak;
    boolean buttonFire;
    boolean ballLoose;
    boolean buttonStart;
    int timeLeft;
    int lastBallX;
    int lastBallY;
    int holdLimit = 60;
    boolean paused = false;
    int restartTimer = 0;
    int turnoverCount = 0;
    int subDelayUntil = 0;
    int ballCarrier = 0;
    int handoffTick = 0;
    boolean inputLocked = false;
    int stateIdle = 0;
    int roleBackward = 1;
    int animLeap = 4;
    int interceptRole = 11;
    GameView view;
    int messageTimer = 0;
    int courtLength = 3000;
    /**
     * With courtLength 3000 these are 1500, 750, 375 and 187. The shifts round down, so 187 is not
     * exactly half of 375.
     */
    int halfCourt = courtLength >> 1;
    int quarterCourt = halfCourt >> 1;
    int eighthCourt = quarterCourt >> 1;
    int sixteenthCourt = eighthCourt >> 1;
    int jumpCircleX = 0;
    int matchMode = 0;
    // index 0 is the ball, the others are the people on and around the court
    Actor[] bodies = new Actor[26];
    Team[] teams = new Team[2];
    int trailLength = 5;
    TrailPoint[] trail = new TrailPoint[trailLength];
    int trailJitter = 0;
    String trailText = "";
    int trailTicks = 0;
    GameEngine engine;
    private int rosterSize = 12;
    int[] formationSlots = new int[2];
    RosterData roster;

    void jumpForBall(int player, int team) {
        int side = -100;
        int ballVelY = bodies[0].velY;
        int ballVelX = bodies[0].velX;
        int lineOffset = -ballVelX * bodies[0].posY - ballVelY * bodies[0].posX;
        int playerX = bodies[player].posX;
        int playerY = bodies[player].posY;
        int ballX = bodies[0].posX;
        int ballY = bodies[0].posY;
        // The ball's position satisfies velY*X + velX*Y + lineOffset = 0, so cross is the absolute
        // value of that expression at the player. Dividing by the velocity length below turns it
        // into a distance.
        int cross = this.engine.abs(ballVelY * ballX + ballVelX * ballY - ballVelY * playerX - ballVelX * playerY);
        GameEngine engine = this.engine;
        // distance of the player from the ball's line of flight
        int lineDist = cross / GameEngine.sqrt((long) (ballVelY * ballVelY + ballVelX * ballVelX));
        int lineSide = -this.engine.sign(ballVelY * bodies[player].posX + ballVelX * bodies[player].posY + lineOffset);
        // side keeps the -100 marker unless a shootout prediction ran. After that it holds the
        // sign of headingY.
        if (buttonFire && teams[team].controlled != -1) {
            updatePlayerInput(player, team);
            side = this.engine.sign(bodies[player].moveY);
        }
        // & binds tighter than |, so this is true for a player within 150 of the line when no
        // prediction ran, or for a predicted heading of 0. In those cases the player leaps only
        // for a ball higher than 700.
        if (((lineDist < 150 ? 1 : 0) & (side == -100 ? 1 : 0) | (side == 0 ? 1 : 0)) != 0) {
            if (bodies[0].height > 700) {
                clearSprite(player, animLeap);
                bodies[player].velHeight = 2000;
                bodies[player].height = 10;
                bodies[player].dirY = 0;
                bodies[player].dirX = teams[team].direction;
                if (side == -100) {
                    if (buttonFire) {
                        bodies[player].velX = 100 * teams[team].direction;
                    } else {
                        // The player aims at the ball's x plus an eighth of its x velocity, and
                        // its y plus a quarter of its y velocity.
                        bodies[player].velX = bodies[0].posX + (bodies[0].velX >> 3) - bodies[player].posX;
                    }
                    bodies[player].velY = bodies[0].posY + (bodies[0].velY >> 2) - bodies[player].posY;
                }
            }
        } else {
            clearSprite(player, animLeap);
            bodies[player].velHeight = 3000;
            bodies[player].height = 10;
            if (side == -100) {
                int direction = 1;
                // Higher aggression makes a reversed leap more likely.
                if (buttonFire && this.engine.random(100) > 60 - shotPower) {
                    direction = -direction;
                }
                if (buttonFire | this.engine.abs(bodies[player].posX) > courtLength - eighthCourt) {
                    bodies[player].velX = 100 * teams[team].direction;
                } else {
                    bodies[player].velX = (bodies[0].posX + (bodies[0].velX >> 2) - bodies[player].posX) * direction;
                }
                // Multiplication binds tighter than <<, so the possibly reversed y gap is doubled.
                bodies[player].velY = (bodies[0].posY + (bodies[0].velY >> 2) - bodies[player].posY) * direction << 1;
            } else {
                bodies[player].velX = 100 * teams[team].direction;
                bodies[player].velY = 1200 * side;
            }
        }
        // Speeds and directions are recomputed from the final velocities so they match whichever
        // branch set them.
        bodies[player].speedX = this.engine.abs(bodies[player].velX);
        bodies[player].speedH = this.engine.abs(bodies[player].velHeight);
        bodies[player].speedY = this.engine.abs(bodies[player].velY);
        bodies[player].dirX = this.engine.sign(bodies[player].velX);
        bodies[player].dirY = this.engine.sign(bodies[player].velY);
    }

    void leapTowardBall(int player, int team) {
        teams[team].cooldown = 10;
        startJump(player, team);
        // The shift binds looser than + and -, so the whole gap is halved. Ball x 1000 with velX
        // 400 and player x 200 gives (1000 + 200 - 200) >> 1 = 500.
        bodies[player].velX = bodies[0].posX + (bodies[0].velX >> 1) - bodies[player].posX >> 1;
        bodies[player].velY = bodies[0].posY + (bodies[0].velY >> 1) - bodies[player].posY >> 1;
        bodies[player].dirX = engine.sign(bodies[player].velX);
        bodies[player].dirY = engine.sign(bodies[player].velY);
        bodies[player].speedX = engine.abs(bodies[player].velX);
        bodies[player].speedH = engine.abs(bodies[player].velHeight);
        bodies[player].speedY = engine.abs(bodies[player].velY);
    }

    void startJump(int player, int team) {
        // z is set to 10 below, so a second call while airborne fails this test and cannot restart
        // the jump.
        if (bodies[player].height < 10) {
            if (bodies[player].jumpType == 1) {
                // With courtLength 3000, dirX 1 and x 2000, the aim point is 2872, aimX is 872 and
                // velX becomes 1308.
                int aimX = (courtLength - 128) * bodies[player].dirX - bodies[player].posX;
                int aimY = 0 - bodies[player].posY;
                bodies[player].velHeight = 5500;
                bodies[player].velX = aimX * 3 / 2;
                bodies[player].velY = aimY * 3 / 2;
            } else {
                bodies[player].velHeight = 4500;
            }
            lastBallX = bodies[player].posX;
            // The shot origin keeps x and two thirds of y.
            lastBallY = (bodies[player].posY << 1) / 3;
            bodies[player].height = 10;
        }
    }

    void updateReferee(int actor, int team) {
        if (leftBlockerIndex > 0) {
            // The referee stands 256 off the player on each axis. The +1 makes a coordinate of 0
            // count as positive, so the offset is never zero.
            bodies[actor].targetX = bodies[leftBlockerIndex].posX - (engine.sign(bodies[leftBlockerIndex].posX + 1) << 8);
            bodies[actor].targetY = bodies[leftBlockerIndex].posY - (engine.sign(bodies[leftBlockerIndex].posY + 1) << 8);
        } else if (blockTimer > 0) {
            bodies[actor].targetX = bodies[blockTimer].posX + (engine.sign(bodies[blockTimer].posX + 1) << 8);
            bodies[actor].targetY = bodies[blockTimer].posY - (engine.sign(bodies[blockTimer].posY + 1) << 8);
        } else if (buttonStart) {
            if (bodies[0].heldBy == actor) {
                if (!bodies[actor].positioned) {
                    // A holder not yet positioned is placed 1500 from jumpCircleX, on the side it
                    // already stands.
                    bodies[actor].posX = jumpCircleX + 1500 * engine.sign(bodies[actor].posX - jumpCircleX);
                }
                bodies[actor].targetX = bodies[0].posX;
                bodies[actor].targetY = bodies[0].posY + (sixteenthCourt >> 1);
                // toss the ball up once it has been held long enough
                if (bodies[actor].target >= holdLimit >> 1) {
                    bodies[0].velHeight = 6000;
                    bodies[0].heldBy = 0;
                    handoffTick = 0;
                    buttonStart = false;
                    ballCarrier = 0;
                    // Every team whose mode is not -1 is reset. attackSide was set to 0 just
                    // above, so true is passed.
                    if (((teams[0].controlled == -2 ? 1 : 0) | (teams[0].controlled != -1 ? 1 : 0)) != 0) {
                        carryOverPlayer(0, ballCarrier == 0);
                    }
                    if (((teams[1].controlled == -2 ? 1 : 0) | (teams[1].controlled != -1 ? 1 : 0)) != 0) {
                        carryOverPlayer(1, ballCarrier == 0);
                    }
                    bodies[actor].target = 0;
                } else {
                    bodies[actor].target++;
                    // While the referee holds the ball, it is pinned at height 800 with no
                    // vertical speed.
                    bodies[0].height = 800;
                    bodies[0].velHeight = 0;
                }
            }
        } else {
            bodies[actor].targetX = bodies[0].posX - (engine.sign(bodies[0].posX + 1) << 9);
            bodies[actor].targetY = bodies[0].posY - (engine.sign(bodies[0].posY + 1) << 9);
        }
        steerToTarget(actor, team);
    }

    boolean leaveCourt(int player, int team) {
        // Only the player being subbed out, or one with a running leaveTimer, walks off. Everyone
        // else gets false and keeps playing.
        if (subPlayer != player && bodies[player].leaveTimer < 1) {
            return false;
        }
        // The exit path goes first toward x 0 until within 256, then straight down toward y -2250.
        // The last branch runs once y is at or below -1875.
        if (engine.abs(bodies[player].posX) > 256) {
            bodies[player].targetX = 0;
            bodies[player].targetY = -halfCourt;
        } else if (bodies[player].posY > -halfCourt - eighthCourt) {
            bodies[player].targetX = 0;
            bodies[player].targetY = -halfCourt - quarterCourt;
        } else {
            // A positive leaveTimer only takes the player off; otherwise the substitution is
            // carried out. subPicks holds 1-based slots, hence the -1, so both picks must be set
            // before this point.
            if (bodies[player].leaveTimer > 0) {
                bodies[player].active = false;
            } else {
                syncPlayerData(1);
                roster.slots[team][pairIndexes[team][0] - 1].injured = false;
                roster.slots[team][pairIndexes[team][1] - 1].suspended = false;
                swapPlayers(team, pairIndexes[team][0] - 1, pairIndexes[team][1] - 1);
                syncPlayerData(-1);
                // A role 1 player comes back with 200 energy, any other role with 450.
                if (bodies[player].role == 1) {
                    bodies[player].speed = 200;
                } else {
                    bodies[player].speed = 450;
                }
            }
            clearSubPicks(team);
            // This records the tick 25 ahead, and both substitution markers are cleared together.
            subDelayUntil = tickCount + 25;
            leftBlockerIndex = 0;
            blockTimer = 0;
        }
        return true;
    }

    void updateAI(int player, int team) {
        preparePlayer(player, team);
        // Since | binds tighter than &&, this reads as not leaving the court and any one of the
        // listed cases. leaveCourt runs first on every call. bodies[0].hold is the index of the
        // holder, so bodies[bodies[0].hold].hold is how long that holder has had the ball.
        if (!leaveCourt(player, team) && bodies[bodies[0].target].target > holdLimit | bodies[0].target == 0 | bodies[0].target == player | bodies[0].heldBy == player | buttonStart | buttonFire) {
            if (scorer != 0) {
                if (bodies[scorer].teamIndex == team) {
                    if (scorer == player) {
                        bodies[player].targetX = -courtLength * teams[team].direction;
                        bodies[player].targetY = 0;
                        if (engine.random(100) > 90) {
                            startJump(player, team);
                            clearSprite(player, interceptRole);
                        }
                    } else if (bodies[player].slot > 4) {
                        bodies[player].targetX = bodies[scorer].posX;
                        bodies[player].targetY = bodies[scorer].posY;
                        if (halfDistance(player, scorer) < 256 && engine.random(100) > 95) {
                            startJump(player, team);
                            clearSprite(player, interceptRole);
                        }
                    }
                }
            } else if (inputLocked & handoffTick == 0 & restartTimer == 0 | bodies[0].heldBy == player) {
                if (bodies[0].heldBy == player) {
                    if (!bodies[player].positioned) {
                        bodies[player].posX = jumpCircleX + 1500 * engine.sign(bodies[player].posX - jumpCircleX);
                    }
                    bodies[player].targetX = bodies[0].posX - (engine.sign(teams[bodies[player].teamIndex].direction) << 6);
                    bodies[player].targetY = bodies[0].posY + (engine.sign(bodies[0].posY) << 6);
                    // The holder acts after holdLimit >> 1 ticks, which is 30 with holdLimit 60.
                    if (bodies[player].target >= holdLimit >> 1) {
                        if (buttonFire) {
                            shoot(player, team, 20);
                        } else {
                            pass(player, team, true, false);
                        }
                    }
                } else if (bodies[0].target == player) {
                    bodies[player].targetX = (courtLength - sixteenthCourt) * teams[team].direction;
                    // A player deeper than 2250 behind the centre on its own side keeps its laneY;
                    // otherwise it heads for y 0.
                    if (bodies[player].posX * teams[team].direction + (halfCourt + quarterCourt) > 0) {
                        bodies[player].targetY = 0;
                    } else {
                        bodies[player].targetY = bodies[player].laneY;
                    }
                    // dribble around a defender standing close to the ball
                    if (((halfDistance(teams[1 - team].members[1], 0) < 350 ? 1 : 0) & (engine.abs(bodies[0].posX) < courtLength - eighthCourt ? 1 : 0)) != 0) {
                        // A player wider than 750 cuts inside the defender, otherwise it goes
                        // outside, aiming 500 beyond the defender's y.
                        if (engine.abs(bodies[player].posY) > quarterCourt) {
                            bodies[player].targetY = bodies[teams[1 - team].members[1]].posY - 500 * engine.sign(bodies[player].posY);
                        } else {
                            bodies[player].targetY = bodies[teams[1 - team].members[1]].posY + 500 * engine.sign(bodies[player].posY);
                        }
                    }
                    if (((bodies[player].state == stateIdle ? 1 : 0) | (bodies[player].state == roleBackward ? 1 : 0)) != 0) {
                        // & binds before |, so this means a close defender plus a winning roll, or
                        // holding the ball.
                        int passNow = (halfDistance(teams[1 - team].members[1], 0) < 256 - (difficulty << 1) ? 1 : 0) & (engine.random(100) > 55 + difficulty ? 1 : 0)
                                | (bodies[0].heldBy == player ? 1 : 0);
                        int shootNow = 0;
                        if ((bodies[player].posX - halfCourt) * teams[team].direction > 0) {
                            if (((bodies[player].rightMate == 0 ? 1 : 0) & (bodies[player].leftMate == 0 ? 1 : 0)
                                    & (engine.random(100) > 90 + (difficulty >> 2) ? 1 : 0)
                                    | (engine.random(100) > 100 - engine.abs(bodies[player].posX >> 8) ? 1 : 0)) != 0) {
                                shootNow = 1;
                                passNow = 0;
                            } else if (engine.random(100) > 50 + (difficulty >> 1)
                                    && ((bodies[player].rightMate != 0 ? 1 : 0) | (bodies[player].leftMate != 0 ? 1 : 0)) != 0) {
                                shootNow = 0;
                                passNow = 1;
                            }
                        }
                        // With no teammate found there is no one to pass to, so a pass chosen
                        // above is cancelled.
                        if (((bodies[player].rightMate == 0 ? 1 : 0) & (bodies[player].leftMate == 0 ? 1 : 0)) != 0) {
                            passNow = 0;
                        }
                        if (passNow != 0) {
                            pass(player, team, true, false);
                        }
                        // A shot still needs the player to be in the half the team attacks.
                        if ((shootNow & (bodies[player].posX * teams[team].direction > 0 ? 1 : 0)) != 0) {
                            shoot(player, team, 20);
                            clearSprite(player, interceptRole);
                            startJump(player, team);
                        }
                    }
                } else if (((bodies[0].ballOwner == player ? 1 : 0)
                        | (bodies[bodies[0].target].teamIndex != bodies[player].teamIndex ? 1 : 0) & (teams[team].members[1] == player ? 1 : 0)) != 0) {
                    if (teams[team].members[1] == player) {
                        evaluateOpenPlayer(player, team);
                        // > binds tighter than &, so this is the roll against difficulty / 2,
                        // combined with canRebound.
                        if (engine.random(100) > difficulty >> 1 & bodies[player].canSteal) {
                            if (((bodies[0].height < 3000 ? 1 : 0) & (bodies[0].velHeight < 0 ? 1 : 0)) != 0) {
                                rebound(player, team);
                            }
                        } else if (engine.random(100) > 80 & bodies[player].passOpen) {
                            if (!bodies[bodies[0].target].shielding) {
                                startChase(player, 5);
                            }
                        } else if (engine.random(100) > difficulty + 10 && bodies[player].velHeight == 0 && bodies[player].speedX + bodies[player].speedY >> 1 < 450) {
                            // This loop runs exactly once.
                            for (int step = 1; step < 2; step++) {
                                applyVelocity(player, team);
                            }
                        }
                    }
                    // The player chases a point a quarter of the ball's velocity ahead when the
                    // ball has been loose too long or an opponent has held it too long.
                    if (((bodies[0].target == 0 ? 1 : 0) & (turnoverCount > difficulty >> 4 ? 1 : 0)
                            | (bodies[bodies[0].target].target > difficulty >> 4 ? 1 : 0) & (bodies[bodies[0].target].teamIndex != team ? 1 : 0)) != 0) {
                        bodies[player].targetX = bodies[0].posX + (bodies[0].velX >> 2);
                        bodies[player].targetY = bodies[0].posY + (bodies[0].velY >> 2);
                    } else if (((bodies[bodies[0].target].teamIndex != bodies[player].teamIndex ? 1 : 0) & (teams[team].members[1] == player ? 1 : 0)) != 0) {
                        if (((bodies[bodies[0].target].target > difficulty >> 6 ? 1 : 0) | (teams[team].controlled != -1 ? 1 : 0)) != 0) {
                            if (team == 0) {
                                // The marked opponent is the body 11 indices away, on the other
                                // team.
                                markPlayer(player, player + 11);
                            } else {
                                markPlayer(player, player - 11);
                            }
                        }
                    } else {
                        // The target is 1024 ahead of the holder in the team's direction, on the
                        // holder's mirrored lane.
                        bodies[player].targetX = bodies[bodies[0].target].posX + (teams[team].direction << 10);
                        bodies[player].targetY = -bodies[bodies[0].target].laneY;
                    }
                } else if (((bodies[bodies[0].target].teamIndex != bodies[player].teamIndex ? 1 : 0) & (bodies[0].target != 0 ? 1 : 0)) != 0) {
                    if (team == 0) {
                        markPlayer(player, player + 11);
                    } else {
                        markPlayer(player, player - 11);
                    }
                }
            } else if (!buttonStart) {
                if (bodies[0].heldBy != player) {
                    // Players are spread round the ball by slot, at 8 times the engine's cos and
                    // sin.
                    bodies[player].targetX = bodies[0].posX + (engine.cos(bodies[player].slot << 7) << 3);
                    bodies[player].targetY = bodies[0].posY + (engine.sin(bodies[player].slot << 7) << 3);
                    if (ballLoose | buttonFire) {
                        bodies[player].targetX = 0;
                        // When the other team holds the ball, bodies 2-5 and 13-16 line up at plus
                        // or minus 375 in y and at 2809 or 2061 in x on the ball's side. When
                        // their own team holds it, 4, 5, 15 and 16 stand at 2435.
                        if (bodies[bodies[0].heldBy].teamIndex != team) {
                            if (player == 2) {
                                bodies[player].targetY = eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 7);
                            }
                            if (player == 3) {
                                bodies[player].targetY = -eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 7);
                            }
                            if (player == 4) {
                                bodies[player].targetY = eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 3);
                            }
                            if (player == 5) {
                                bodies[player].targetY = -eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 3);
                            }
                            if (player == 13) {
                                bodies[player].targetY = eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 7);
                            }
                            if (player == 14) {
                                bodies[player].targetY = -eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 7);
                            }
                            if (player == 15) {
                                bodies[player].targetY = eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 3);
                            }
                            if (player == 16) {
                                bodies[player].targetY = -eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 3);
                            }
                        } else {
                            if (player == 4) {
                                bodies[player].targetY = eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 5);
                            }
                            if (player == 5) {
                                bodies[player].targetY = -eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 5);
                            }
                            if (player == 15) {
                                bodies[player].targetY = eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 5);
                            }
                            if (player == 16) {
                                bodies[player].targetY = -eighthCourt;
                                bodies[player].targetX = engine.sign(bodies[0].posX) * (halfCourt + sixteenthCourt * 5);
                            }
                        }
                    } else if (fastBreak) {
                        // laneIndex is a field used as this loop's counter; it is reset to 1 on
                        // each call and covers members 1 to 3.
                        laneIndex = 1;
                        while (laneIndex <= 3) {
                            if (teams[team].members[laneIndex] == player) {
                                if (teams[team].direction == -engine.sign(ballCarrier)) {
                                    if (engine.abs(courtLength * engine.sign(ballCarrier) - bodies[0].posX) < halfCourt + eighthCourt) {
                                        bodies[player].targetX = bodies[0].posX + engine.sign(courtLength * ballCarrier) * 800;
                                        // This is three quarters of the ball's y plus 256 per lane
                                        // after the first, so lane 3 sits 512 further along y.
                                        bodies[player].targetY = (bodies[0].posY >> 1) + (bodies[0].posY >> 2) + (laneIndex - 1 << 8);
                                    }
                                } else if (bodies[player].targetX * engine.sign(ballCarrier) - bodies[bodies[0].heldBy].posX + 256 > 0) {
                                    bodies[player].targetX = bodies[bodies[0].heldBy].posX - (engine.sign(ballCarrier) << 8);
                                }
                            }
                            laneIndex++;
                        }
                    }
                }
            } else {
                bodies[player].targetX = teams[team].formation.xs[bodies[player].slot] - (teams[team].direction << 7);
                bodies[player].targetY = teams[team].formation.ys[bodies[player].slot] - (teams[team].direction << 6);
                if (player == pivotIndex + team * 11) {
                    // The pivot stands about 187 behind the centre line, against the team's
                    // direction.
                    bodies[player].targetX = -(eighthCourt * teams[team].direction >> 1);
                    bodies[player].targetY = 0;
                } else if (player == 4 + team * 11) {
                    bodies[player].targetX = -(quarterCourt * teams[team].direction);
                    bodies[player].targetY = -sixteenthCourt;
                } else if (player == 3 + team * 11) {
                    bodies[player].targetX = -(quarterCourt * teams[team].direction);
                    bodies[player].targetY = sixteenthCourt;
                }
                // Any target that lands in the half the team attacks is mirrored back into its own
                // half.
                if (bodies[player].targetX * teams[team].direction > 0) {
                    bodies[player].targetX = -bodies[player].targetX;
                }
            }
        }
        steerToTarget(player, team);
    }

    void markPlayer(int player, int opponent) {
        // y >> 9 is 0 only for 0 <= y < 512, so those opponents give no sideways offset while any
        // negative y does. The marker also stands 256 toward the marked team's direction and leads
        // by a quarter of its velocity.
        bodies[player].targetX = bodies[opponent].posX + (bodies[opponent].velX >> 2) + (teams[bodies[opponent].teamIndex].direction << 8);
        bodies[player].targetY = bodies[opponent].posY + (bodies[opponent].velY >> 2) - (engine.sign(bodies[opponent].posY >> 9) << 8);
    }

    /**
     * This clears the picks of one team but the marks and current substitution of both.
     */
    void clearSubPicks(int team) {
        pairIndexes[team][0] = 0;
        pairIndexes[team][1] = 0;
        formationSlots[0] = 0;
        formationSlots[1] = 0;
        subPlayer = 0;
        activePlayer2 = 0;
    }

    /**
     * Beyond 100 on an axis, only the heading is set. Inside that band an idle or running body
     * takes the remaining gap as its velocity, and the heading keeps its old value.
     */
    void steerToTarget(int player, int team) {
        bodies[player].deltaX = bodies[player].targetX - bodies[player].posX;
        bodies[player].deltaY = bodies[player].targetY - bodies[player].posY;
        if (bodies[player].deltaX > 100) {
            bodies[player].moveX = 1;
        } else if (bodies[player].deltaX < -100) {
            bodies[player].moveX = -1;
        } else if (((bodies[player].state == stateIdle ? 1 : 0) | (bodies[player].state == roleBackward ? 1 : 0)) != 0) {
            bodies[player].velX = bodies[player].deltaX;
        }
        if (bodies[player].deltaY > 100) {
            bodies[player].moveY = 1;
        } else if (bodies[player].deltaY < -100) {
            bodies[player].moveY = -1;
        } else if (((bodies[player].state == stateIdle ? 1 : 0) | (bodies[player].state == roleBackward ? 1 : 0)) != 0) {
            bodies[player].velY = bodies[player].deltaY;
        }
    }

    // stores the nearest and second nearest active teammates, optionally only those ahead
    void findPassTargets(int player, int team, boolean forwardOnly, boolean inRange) {
        // Team 0 scans bodies 1 to 6 and team 1 scans bodies 12 to 16, both ends included.
        int first = 1;
        int last = 6;
        if (team == 1) {
            first = 12;
            last = 16;
        }
        bodies[player].leftMate = 0;
        bodies[player].rightMate = 0;
        int aheadX = 0;
        int aheadY = 0;
        // With forwardOnly, a teammate must be ahead in x along the attack direction and on the
        // dirY side in y. A zero sign lets every value on that axis pass.
        if (forwardOnly) {
            aheadX = engine.sign(teams[bodies[player].teamIndex].direction);
            aheadY = engine.sign(bodies[player].dirY);
        }
        int bestDist = this.courtLength;
        int secondDist = this.courtLength;
        int spareX = 0;
        int spareY = 0;
        int spareDx = 0;
        int spareDy = 0;
        for (int other = first; other <= last; other++) {
            if (other != player && bodies[other].active && (bodies[other].posX - bodies[player].posX) * aheadX >= 0 && (bodies[other].posY - bodies[player].posY) * aheadY >= 0) {
                // This is half the Manhattan distance: a gap of 600 in x and 200 in y gives 400.
                int dist = engine.abs(bodies[other].posX - bodies[player].posX) + engine.abs(bodies[other].posY - bodies[player].posY) >> 1;
                if (((!inRange ? 1 : 0) | (dist < this.courtLength ? 1 : 0)) != 0) {
                    // The first candidate is always taken, and the old nearest moves down to
                    // second.
                    if (((dist < bestDist ? 1 : 0) | (bodies[player].leftMate == 0 ? 1 : 0)) != 0) {
                        bodies[player].rightMate = bodies[player].leftMate;
                        bodies[player].leftMate = other;
                        bestDist = dist;
                    } else if (((dist < secondDist ? 1 : 0) | (bodies[player].rightMate == 0 ? 1 : 0)) != 0) {
                        bodies[player].rightMate = other;
                        secondDist = dist;
                    }
                }
            }
        }
    }

    void updateTrail() {
        if (trailTicks > 0) {
            // Each point after the first moves half way to its predecessor plus a random jitter.
            // Point 0 is not moved here.
            for (int k = 1; k < trailLength; k++) {
                trail[k].velX = (trail[k - 1].x - trail[k].x >> 1) + engine.random(trailJitter);
                trail[k].velY = (trail[k - 1].y - trail[k].y >> 1) + engine.random(trailJitter);
                trail[k].x += trail[k].velX;
                trail[k].y += trail[k].velY;
            }
            trailTicks--;
            return;
        }
    }

    void drawTrail() {
        if (trailTicks > 0) {
            int drawn = 0;
            // Points are drawn from the tail forward, so point 1 ends on top and point 0 is never
            // drawn.
            for (int k = trailLength - 1; k > 0; k--) {
                engine.graphics.setColor(trail[k].color);
                engine.drawText(0, trail[k].x, trail[k].y, trailText, 0);
            }
            return;
        }
    }

    void drawEffects() {
        // This draws effectCount / 2 copies of image 23 at random spots; an effectCount below 2
        // draws nothing.
        for (int k = 1; k <= effectCount >> 1; k++) {
            engine.drawImage(23, engine.random(engine.screenWidth), engine.random(engine.screenHeight), engine.anchor);
        }
    }
}
