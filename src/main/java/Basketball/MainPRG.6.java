package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

    int pairIndexes[][] = new int[2][3];
    int activePlayer2 = 0;
    int subPlayer = 0;
    int ballTimer = 0;
    String hintText = "";
    int activeTeam = 0;
    int difficulty = 0;
    int shotPower = 0;
    int blockTimer = 0;
    int leftBlockerIndex = 0;
    boolean buttonA;
    boolean buttonB;
    boolean buttonFire;
    boolean buttonStart;
    boolean isTimeOut = false;
    int courtTop;
    int holdLimit = 60;
    boolean allowSwap = false;
    boolean busy = false;
    boolean firstHalf = true;
    int playerIndex = 0;
    int periodClockMs = 0;
    int keyCode1;
    int keyCode2;
    int keyCode3;
    int downKey;
    int actionKey;
    int backKeyCode;
    int possessionTeam = 0;
    int lastSelect = 0;
    int turnoverCount = 0;
    int pendingInput = 0;
    int handoffTick = 0;
    int focusPlayer = 0;

    int stateIdle = 0;
    int roleBackward = 1;
    int stateSprint = 7;
    int lineHeight = 8;
    int stateAlleyOop = 9;
    int stateJumpBall = 10;
    int interceptRole = 11;
    int courtRow = 0;
    int awayScore = 0;
    boolean isSubstitution = false;
    boolean dirty = false;
    boolean confirmed = false;
    Animation leadAnim;
    Animation trailAnim;

    int cameraHeight = 0;
    int f_ix = -35000;
    int courtHalfWidth = 3000;
    int quarterCourt = courtHalfHeight >> 1;
    int eighthCourt = quarterCourt >> 1;
    int sixteenthCourt = eighthCourt >> 1;

    int cameraX = 0;
    int cameraPitch = 0;
    int cameraDeltaX = 0;
    int cameraDeltaY = 0;
    int historySize = 100;
    int recordIndex = 0;
    int playbackIndex = 0;
    int playbackMode = 0;
    Player2[] players = new Player2[26];
    Team[] teams = new Team[2];
    BasketballCanvas canvas;
    int animFrame2 = 0;
    boolean autoPlay = false;
    boolean cupFirstRound = true;
    int activePlayer = 1;
    CourtModel courtModel;

    void drawScoreboard2() {
        canvas.drawBob(34, 0, 0, canvas.anchorTopLeft);
        canvas.drawBob(22, 0, canvas.viewHeight - canvas.getBobHeight(22), canvas.anchorTopLeft);
        canvas.graphics.setColor(255, 255, 255);
        canvas.setFont(64, 1, 8);
        // When teams[0].targetPlayer is negative, team 1 is listed and scored first, so both the
        // labels and the score text swap order.
        if (teams[0].direction < 0) {
            drawClippedLabel(teams[1].labelX, 17, 1, 0);
            drawClippedLabel(teams[0].labelX, 88, 1, 0);
            canvas.drawText(1, 52, 17, new StringBuffer().append(teams[1].score).append(" - ").append(teams[0].score).toString(), 0);
        } else {
            drawClippedLabel(teams[0].labelX, 17, 2, 0);
            drawClippedLabel(teams[1].labelX, 88, 2, 0);
            canvas.drawText(1, 52, 17, new StringBuffer().append(teams[0].score).append(" - ").append(teams[1].score).toString(), 0);
        }
        int textX = 0;
        int textY = canvas.viewHeight - 12;
        if (confirmed || dirty || isSubstitution) {
        }
        canvas.graphics.setColor(0, 0, 0);
        canvas.drawText(0, textX, textY, new StringBuffer().append(playerIndex + 1).append(" ").append(formatTime(periodClockMs - courtRow, 1, 2)).toString(), 1);
        canvas.graphics.setColor(0);
        canvas.drawText(0, 21, textY - 21, new StringBuffer().append("").append(formatTime(awayScore, 2, 2)).toString(), 0);
        canvas.graphics.setColor(255, 255, 255);
        drawTrail();
        int badgeIndex = 0;
        if (playbackMode > 1) {
            if (animFrame2 > 5) {
                canvas.setFont(64, 1, 16);
                canvas.drawText(1, canvas.viewWidth - 5, canvas.viewHeight - canvas.fontHalfHeight - 5, "R", -1);
                canvas.setFont(64, 1, 8);
            }
            if (playbackMode == 3) {
                canvas.graphics.setColor(0, 0, 0);
                canvas.drawPrimitive(2, 5, canvas.viewHeight - canvas.fontHeight - 15, canvas.viewWidth - 10, 5);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawPrimitive(1, 5, canvas.viewHeight - canvas.fontHeight - 15, canvas.viewWidth - 10, 5);
                if (animFrame2 > 5) {
                    int slotOffset = 0;
                    int sliderPos;
                    // A playbackIndex in 1..counter is taken as wrapped in a ring of frameSlots,
                    // and adding frameSlots keeps the offset positive. Example: frameSlots 100,
                    // counter 40, playbackIndex 30 put the marker at 90% of the bar.
                    if (((playbackIndex > 0 ? 1 : 0) & (playbackIndex <= recordIndex ? 1 : 0)) != 0) {
                        sliderPos = ((canvas.viewWidth - 10) * ((playbackIndex - recordIndex) + historySize)) / historySize;
                    } else {
                        sliderPos = ((canvas.viewWidth - 10) * (playbackIndex - recordIndex)) / historySize;
                    }
                    canvas.graphics.setColor(255, 0, 0);
                    canvas.drawPrimitive(2, 5 + sliderPos, (canvas.viewHeight - canvas.fontHeight) - 15, 5, 5);
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.drawPrimitive(1, 5 + sliderPos, (canvas.viewHeight - canvas.fontHeight) - 15, 5, 5);
                }
            }
        } else {
            if (((pairIndexes[0][1] > 0 ? 1 : 0) | (pairIndexes[1][1] > 0 ? 1 : 0)) != 0) {
                canvas.graphics.setColor(255, 255, 255);
                String label = "";
                if (pairIndexes[0][1] > 0) {
                    // pairIndexes entries are 1-based roster positions, and 0 means unset, hence
                    // the -1 when indexing rosters.
                    label = new StringBuffer().append("S:").append(courtModel.rosters[0][pairIndexes[0][0] - 1].jerseyNumber).append("/").append(courtModel.rosters[0][pairIndexes[0][1] - 1].jerseyNumber).toString();
                } else if (pairIndexes[1][1] > 0) {
                    label = new StringBuffer().append("S:").append(courtModel.rosters[1][pairIndexes[1][0] - 1].jerseyNumber).append("/").append(courtModel.rosters[1][pairIndexes[1][1] - 1].jerseyNumber).toString();
                }
                canvas.drawText(1, canvas.viewWidth - 5, (canvas.viewHeight - canvas.getBobHeight(22)) - 5, label, -1);
            }
            if (activePlayer2 > 0) {
                badgeIndex = subPlayer;
            } else if (leftBlockerIndex > 0) {
                hintText = new StringBuffer().append(" ").append(canvas.labels[88]).toString();
                canvas.graphics.setColor(255, 0, 0);
                canvas.drawPrimitive(2, canvas.viewWidth - 15, canvas.viewHeight - 20, 10, 15);
                badgeIndex = leftBlockerIndex;
            } else if (blockTimer > 0) {
                hintText = new StringBuffer().append(" ").append(canvas.labels[89]).toString();
                canvas.graphics.setColor(255, 200, 0);
                canvas.drawPrimitive(2, canvas.viewWidth - 15, canvas.viewHeight - 20, 10, 15);
                badgeIndex = blockTimer;
            }
        }
        if (badgeIndex == 0) {
            hintText = "";
            if (((handoffTick > 0 ? 1 : 0) & (handoffTick < 15 ? 1 : 0)) != 0) {
                canvas.drawBob(9, canvas.viewWidth - 5, 5, canvas.anchorTopRight);
            }
            badgeIndex = players[0].ballOwner;
        }
        if (badgeIndex == 0) {
        } else if (activePlayer2 != 0) {
            hintText = "";
            int rowY = 52;
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, 15, rowY, new StringBuffer().append(courtModel.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][1] - 1].jerseyNumber).append(" ").append(courtModel.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][1] - 1].displayName).append(hintText).toString(), 1);
            canvas.graphics.setColor(0, 255, 0);
            drawArrow(1, 13, rowY);
            int rowY2 = rowY - canvas.fontHeight;
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, 15, rowY2, new StringBuffer().append(courtModel.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][0] - 1].jerseyNumber).append(" ").append(courtModel.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][0] - 1].displayName).append(hintText).toString(), 1);
            canvas.graphics.setColor(255, 0, 0);
            drawArrow(-1, 0, rowY2);
        } else {
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, canvas.viewWidth - 4, (canvas.viewHeight - canvas.getBobHeight(22)) + 9, new StringBuffer().append(players[badgeIndex].name).append(" ").append(players[badgeIndex].number).append(hintText).toString(), -1);
        }
        if (confirmed) {
            canvas.graphics.translate(canvas.viewWidth - 45, 0);
            for (int team = 0; team < 2; team++) {
                for (int slot = 0; slot < 5; slot++) {
                    // Draws at most five foul markers per team, green where shotMade is set and
                    // red otherwise. The outline is drawn for all five slots.
                    if (slot < teams[team].attempts) {
                        if (teams[team].shotMade[slot]) {
                            canvas.graphics.setColor(0, 255, 0);
                        } else {
                            canvas.graphics.setColor(255, 0, 0);
                        }
                        canvas.drawPrimitive(2, slot << 3, (canvas.fontHeight << 1) + (team << 3), 6, 4);
                    }
                    canvas.graphics.setColor(0);
                    canvas.drawPrimitive(1, slot << 3, (canvas.fontHeight << 1) + (team << 3), 6, 4);
                }
            }
            canvas.graphics.translate(-(canvas.viewWidth - 45), 0);
        }

    }

    void drawStaminaBar(int player) {
        // Each slot shifts the bar 16 pixels left.
        int barX = players[player].screenX - 2 - (players[player].dirX << 4);
        if (players[player].jumpHeight > 0) {
            if (players[player].jumpHeight < 15) {
                canvas.graphics.setColor(0, 255, 0);
                canvas.drawPrimitive(2, barX, players[player].screenY - 35, 4, 35);
            } else {
                canvas.graphics.setColor(255, 0, 0);
                // From 15 up, the red fill grows 2 pixels per unit. Example: jumpHeight 25 draws
                // 20 of the 35-pixel frame.
                canvas.drawPrimitive(2, barX, players[player].screenY - ((players[player].jumpHeight - 15) << 1), 4, (players[player].jumpHeight - 15) << 1);
            }
            canvas.graphics.setColor(0, 0, 0);
            canvas.drawPrimitive(1, barX, players[player].screenY - 35, 4, 35);
        }
    }

    void selectTarget(int teamIndex, int from, int to) {
        int i;
        if (teams[teamIndex].controlled == -1) {
            difficulty = shotPower;
        } else {
            difficulty = 50;
        }
        // Index 23 takes only the ball offsets, led by a quarter of ball velocity, with no
        // ranking; other ranges go through rankNearestPlayers.
        if (from == 23) {
            for (int i2 = from; i2 <= to; i2++) {
                players[i2].dxToBall = (players[0].posX + (players[0].velX >> 2)) - players[i2].posX;
                players[i2].dyToBall = (players[0].posY + (players[0].velY >> 2)) - players[i2].posY;
            }
        } else {
            rankNearestPlayers(teamIndex, from, to);
        }
        for (i = from; i <= to; i++) {
            // `|` binds tighter than `&&`, so this reads (forcedUpdate or the active team) and
            // active. An inactive player is skipped even when forced.
            if (players[i].forcedUpdate | activeTeam == teamIndex && players[i].active) {
                updatePlayer(i, teamIndex);
                updatePlayer2(i, teamIndex);
            }
        }

    }

    void updateCamera(int focus) {
        focusPlayer = focus;
        if (buttonFire) {
            // With buttonFire the target is halfway between the player and the edge on their side.
            // Example: x=1000 and courtHalfWidth=3000 give (1000+3000)>>1 = 2000.
            cameraDeltaX = ((players[focus].posX + (canvas.signum(players[focus].posX) * courtHalfWidth)) >> 1) - cameraX;
            cameraDeltaX >>= 2;
            cameraDeltaY = players[focus].posY - cameraPitch;
            cameraDeltaY >>= 2;
        } else {
            cameraDeltaX = players[focus].posX - cameraX;
            cameraDeltaX >>= 2;
            cameraDeltaY = players[focus].posY - cameraPitch;
            cameraDeltaY >>= 2;
        }
        if (players[0].height < 1000) {
            cameraHeight = 1000;
        } else {
            cameraHeight = players[0].height;
        }
        // Eases depth a quarter of the way to -24000 each call. From -35000 the first step gives
        // -35000 + (11000>>2) = -32250.
        f_ix += (-24000 - f_ix) >> 2;
        // Each step moves a quarter of the remaining gap, capped at 300 units per axis, so large
        // jumps pan over several frames.
        if (cameraDeltaX > 300) {
            cameraDeltaX = 300;
        }

        if (cameraDeltaX < -300) {
            cameraDeltaX = -300;
        }
        if (cameraDeltaY > 300) {
            cameraDeltaY = 300;
        }
        if (cameraDeltaY < -300) {
            cameraDeltaY = -300;
        }
        // The bounds are applied before this call's step is added, so the stored offset may sit up
        // to 300 past them until the next call.
        if (cameraX < (-courtHalfWidth) + quarterCourt) {
            cameraX = (-courtHalfWidth) + quarterCourt;
        }
        if (cameraX > courtHalfWidth - quarterCourt) {
            cameraX = courtHalfWidth - quarterCourt;
        }
        if (cameraPitch < ((-eighthCourt) + sixteenthCourt)) {
            cameraPitch = (-eighthCourt) + sixteenthCourt;
        }
        if (cameraPitch > ((quarterCourt - eighthCourt) + 150)) {
            cameraPitch = (quarterCourt - eighthCourt) + 150;
        }
        cameraX += cameraDeltaX;
        cameraPitch += cameraDeltaY;

    }

    void carryOverPlayer(int team, boolean keep) {
        int previousPlayer = teams[team].controlled;
        if (buttonFire) {
            int unused = 0;
        }
        // Switches control to the nearest free ranked player, slot 1 before slot 2. If neither is
        // free, currentPlayer stays as it was.
        if (teams[team].topPlayers[1] != 0 & players[teams[team].topPlayers[1]].free) {
            teams[team].controlled = teams[team].topPlayers[1];
        } else if (teams[team].topPlayers[2] != 0 & players[teams[team].topPlayers[2]].free) {
            teams[team].controlled = teams[team].topPlayers[2];
        }
        // Copies the move direction so a switch keeps the stick direction instead of stopping the
        // new player.
        if (((previousPlayer != teams[team].controlled ? 1 : 0) & (previousPlayer > 0 ? 1 : 0) & (teams[team].controlled > 0 ? 1 : 0)) != 0) {
            players[teams[team].controlled].moveX = players[previousPlayer].moveX;
            players[teams[team].controlled].moveY = players[previousPlayer].moveY;
        }

    }

    void evaluateOpenPlayer(int player, int team) {
        // Both flags are cleared first so a stale true from an earlier frame never survives a
        // failed check.
        players[player].passOpen = false;
        players[player].canSteal = false;
        if (players[player].cooldown < 1 && ((teams[team].controlled == -1 ? 1 : 0) | (teams[team].controlled == player ? 1 : 0)) != 0 && ((players[player].state == roleBackward ? 1 : 0) | (players[player].state == stateIdle ? 1 : 0)) != 0) {
            // With a nonzero teamFlag the player may be open for a pass within 640. Otherwise a
            // steal needs ball energy over 1000, no team cooldown, and a distance under 250.
            if (players[0].target != 0) {
                if (players[player].slideTimer < 1 && distanceBetween(player, 0) < 640) {
                    players[player].passOpen = true;
                }
            } else if (players[0].height > 1000 && teams[team].cooldown <= 0 && distanceBetween(player, 0) < 250) {
                players[player].canSteal = true;
            }
        }

    }

    void syncVelocity(int axis, int player) {
        if (axis == 0) {
            players[player].signX = canvas.signum(players[player].moveX);
        } else {
            players[player].signY = canvas.signum(players[player].moveY);
        }
        if (players[0].ballOwner == player && turnoverCount < 5 && players[player].moveX == 0 && players[player].moveY == 0) {
            if (axis == 0) {
                players[player].moveX = canvas.signum(players[player].moveX);
            } else {
                players[player].moveY = canvas.signum(players[player].moveY);
            }
        }
        // >>7 ignores small offsets: positive values under 128 count as zero, while negative ones
        // give -1 because the shift rounds down.
        if (((firstHalf && players[0].target != player) ? 1 : 0) != 0 && canvas.signum(players[player].dyToBall >> 7) == canvas.signum(players[player].signY) && canvas.signum(players[player].dxToBall >> 7) == canvas.signum(players[player].signX)) {
            if (axis == 0) {
                players[player].moveY = canvas.signum(players[player].dyToBall >> 7);
            } else {
                players[player].moveX = canvas.signum(players[player].dxToBall >> 7);
            }
        }

    }

    void updatePlayerInput(int player, int team) {
        // Each direction key moves the axis by 2 toward that way, and a value still on the
        // opposite side afterwards is snapped to 2 or -2.
        if (canvas.isKeyPressed(downKey)) {
            if (players[player].moveX < 2) {
                players[player].moveX += 2;
                if (players[player].moveX < 0) {
                    players[player].moveX = 2;
                }
            }
            syncVelocity(0, player);
        }
        if (canvas.isKeyPressed(keyCode3)) {
            if (players[player].moveX > -2) {
                players[player].moveX -= 2;
                if (players[player].moveX > 0) {
                    players[player].moveX = -2;
                }
            }
            syncVelocity(0, player);

        }
        if (canvas.isKeyPressed(keyCode1)) {
            if (players[player].moveY < 2) {
                players[player].moveY += 2;
                if (players[player].moveY < 0) {
                    players[player].moveY = 2;
                }
            }
            syncVelocity(1, player);
        }
        if (canvas.isKeyPressed(keyCode2)) {
            if (players[player].moveY > -2) {
                players[player].moveY -= 2;
                if (players[player].moveY > 0) {
                    players[player].moveY = -2;
                }
            }
            syncVelocity(1, player);

        }
        players[player].jumping = false;
        // `&` binds tighter than `|` below, so a jump starts on the action key, or on its own once
        // jumpTimer passes fps while grounded with jumpHeight under 25.
        boolean timeUp = players[player].target > holdLimit & players[player].jumpHeight < 25;
        boolean grounded = players[player].jumpState == 0;
        if ((canvas.isKeyPressed(actionKey) | timeUp & grounded) & players[player].jumpHeight < 30 & players[player].lockTimer == 0) {
            players[player].jumpState = 1;
            players[player].jumping = true;
            if (((!buttonStart ? 1 : 0) & (!buttonA ? 1 : 0) & (!buttonB ? 1 : 0)) != 0) {
                // Charge gains shrink as height grows: 0, 4, 8, 11, 14, 17. The fifth press
                // crosses 15.
                players[player].jumpHeight += 4 - (players[player].jumpHeight >> 3);
            } else {
                // Any of buttonStart, buttonA or buttonB sets the charge straight to 10.
                players[player].jumpHeight = 10;
            }
            if (players[player].jumpHeight > 15) {
                // The basket point lies at (courtHalfWidth-128) on the side given by slot. Inside
                // quarterCourt of it the player heads for the basket and the charge resets.
                if (distanceToPoint(player, (courtHalfWidth - 128) * players[player].dirX, 0) < quarterCourt) {
                    shoot(player, team, 20);
                    clearSprite(player, interceptRole);
                    startJump(player, team);
                    players[player].jumpState = 0;
                    players[player].jumpHeight = 0;
                } else {
                    players[player].dirX = teams[team].direction;
                    clearSprite(player, interceptRole);
                    startJump(player, team);
                    players[0].mark = player;
                }
            }
        }
        if (players[player].jumpState == 1 && ((players[player].state == stateIdle ? 1 : 0) | (players[player].state == roleBackward ? 1 : 0) | (players[player].state == lineHeight ? 1 : 0) | (players[player].state == interceptRole ? 1 : 0)) != 0) {
            if (((players[0].target == player ? 1 : 0) | (players[0].mark == player ? 1 : 0)) != 0) {
                // jumping stays false here only on a frame without a new charge, so this branch
                // acts on release.
                if (!players[player].jumping) {
                    if (players[0].heldBy == player) {
                        clearSprite(player, stateIdle);
                    }
                    // A charge under 15 hands off to a mate; a higher one moves toward a target,
                    // scaled down unless buttonFire is set.
                    if (players[player].jumpHeight < 15) {
                        pass(player, team, false, false);
                    } else if (players[0].heldBy == player) {
                        if (buttonFire) {
                            moveTowardTarget(player, 0, team, players[player].jumpHeight);
                        } else {
                            moveTowardTarget(player, -2, team, (players[player].jumpHeight >> 1) - 3);
                        }
                    } else {
                        shoot(player, team, 20);
                    }
                    players[player].jumpState = 0;
                    players[player].jumpHeight = 0;
                }
            } else {
                evaluateOpenPlayer(player, team);
                if (players[player].canSteal) {
                    rebound(player, team);
                } else if (players[player].passOpen) {
                    startChase(player, 5);
                } else if (players[player].velHeight == 0 && players[player].speedX + players[player].speedY >> 1 < 450) {
                    for (int i = 1; i <= 2; i++) {
                        applyVelocity(player, team);
                    }
                }
                players[player].jumpState = 0;
                players[player].jumpHeight = 0;
            }
        }
        if (players[0].heldBy == player) {
            orbitPlayer(player, team);
            if (players[0].mark == player) {
                clearSprite(player, lineHeight);
            } else {
                clearSprite(player, stateIdle);
            }
        }

    }

    void handleInput() {
        if (this.canvas.isKeyPressed(backKeyCode)) {
            // The key is cleared so a held press acts once.
            this.canvas.clearKey(backKeyCode);
            // Opens playback only from menuState 0 with no pending input and buttonFire off,
            // starting one frame past counter.
            if (playbackMode == 0 && ((pendingInput == 0 ? 1 : 0) & (!buttonFire ? 1 : 0)) != 0) {
                playbackMode = 2;
                playbackIndex = recordIndex + 1;
            }
        }
        BasketballCanvas canvasRef = this.canvas;
        BasketballCanvas canvasRef2 = this.canvas;
        if (canvasRef.isKeyPressed(54)) {
            BasketballCanvas canvasRef3 = this.canvas;
            BasketballCanvas canvasRef4 = this.canvas;
            canvasRef3.clearKey(54);
            attemptSteal(players[0].ballOwner, players[players[0].ballOwner].teamIndex);
        }

    }

    /**
     * Keeps the three nearest active players of the team in topPlayers/topDistances slots 1..3,
     * sorted ascending, with slot 0 as scratch for the candidate. Distance is (|dx|+|dy|)>>1 to
     * the ball led by an eighth of its velocity. The 100000 sentinels let any real distance fill
     * an empty slot.
     */
    void rankNearestPlayers(int team, int from, int to) {
        teams[team].topPlayers[3] = 0;
        teams[team].topDistances[3] = 100000;
        teams[team].topPlayers[2] = 0;
        teams[team].topDistances[2] = 100000;
        teams[team].topPlayers[1] = 0;
        teams[team].topDistances[1] = 100000;
        teams[team].topPlayers[0] = 0;
        teams[team].topDistances[0] = 100000;
        for (int i = from; i <= to; i++) {
            if (players[i].active) {
                players[i].dxToBall = (players[0].posX + (players[0].velX >> 3)) - players[i].posX;
                players[i].dyToBall = (players[0].posY + (players[0].velY >> 3)) - players[i].posY;
                teams[team].topPlayers[0] = i;
                teams[team].topDistances[0] = canvas.absInt(players[i].dxToBall) + canvas.absInt(players[i].dyToBall) >> 1;
                for (int j = 1; j <= 3; j++) {
                    if (teams[team].topDistances[0] < teams[team].topDistances[j]) {
                        // Shifts slots j..2 down by one to open slot j; the old slot 3 falls off
                        // the list. Example: slots 100,200,300 and a candidate at 150 give
                        // 100,150,200.
                        for (int k = 3; k >= j; k--) {
                            teams[team].topPlayers[k] = teams[team].topPlayers[k - 1];
                            teams[team].topDistances[k] = teams[team].topDistances[k - 1];
                        }
                        teams[team].topPlayers[j] = teams[team].topPlayers[0];
                        teams[team].topDistances[j] = teams[team].topDistances[0];
                        // Ends the scan after the first insert; the loop's j++ makes j 4. The test
                        // is strict, so on a tie the player scanned first keeps the better rank.
                        j = 3;
                    }
                }
                // lastSelect is only ever lowered here, so possessionTeam follows the nearest
                // player seen across every call since lastSelect was last set elsewhere.
                if (teams[team].topDistances[1] < lastSelect) {
                    lastSelect = teams[team].topDistances[1];
                    possessionTeam = teams[team].topPlayers[1];
                }
            }
        }

    }

    int distanceBetween(int a, int b) {
        int dx = players[a].posX - players[b].posX;
        int dy = players[a].posY - players[b].posY;
        // The squared sum fits an int only while each offset stays below 32768.
        BasketballCanvas canvas = this.canvas;
        return BasketballCanvas.integerSqrt(dx * dx + dy * dy);
    }

    int distanceToPoint (int player, int x, int y) {
        int dx = players[player].posX - x;
        int dy = players[player].posY - y;
        BasketballCanvas canvas = this.canvas;
        return BasketballCanvas.integerSqrt(dx * dx + dy * dy);
    }

    int halfDistance(int a, int b) {
        // Addition binds before >>, so this is half the Manhattan distance. Example: offsets 300
        // and 100 give 200.
        return canvas.absInt(players[a].posX - players[b].posX) + canvas.absInt(players[a].posY - players[b].posY) >> 1;
    }

    /**
     * preferA tries leftMate before rightMate; otherwise rightMate comes first. With onlyCheck the
     * chosen mate is returned without moving, and 0 means none. Only the non-preferA path falls
     * back to moveTowardBasket.
     */
    int pass(int player, int team, boolean preferA, boolean onlyCheck) {
        if (preferA) {
            if (players[player].leftMate != 0) {
                if (onlyCheck) {
                    return players[player].leftMate;
                }
                moveTowardTarget(player, players[player].leftMate, team, 13);
            } else if (players[player].rightMate != 0) {
                if (onlyCheck) {
                    return players[player].rightMate;
                }
                moveTowardTarget(player, players[player].rightMate, team, 13);
            } else if (onlyCheck) {
                return 0;
            }
        } else if (players[player].rightMate != 0) {
            if (onlyCheck) {
                return players[player].rightMate;
            }
            moveTowardTarget(player, players[player].rightMate, team, 13);
        } else if (players[player].leftMate != 0) {
            if (onlyCheck) {
                return players[player].leftMate;
            }
            moveTowardTarget(player, players[player].leftMate, team, 13);
        } else {
            if (onlyCheck) {
                return 0;
            }
            shoot(player, team, 20);
        }
        return 0;
    }

    void startShot(int player, int team) {
        leapTowardBall(player, team);
        clearSprite(player, stateAlleyOop);
    }

    void rebound(int player, int team) {
        leapTowardBall(player, team);
        clearSprite(player, stateJumpBall);
    }

    void startChase(int player, int frames) {
        clearSprite(player, stateSprint);
        players[player].slideTimer = frames;
        // Aims at the ball led by a sixteenth of its velocity.
        int dx = (players[0].posX + (players[0].velX >> 4)) - players[player].posX;
        int dy = (players[0].posY + (players[0].velY >> 4)) - players[player].posY;
        BasketballCanvas canvas = this.canvas;
        int distance = BasketballCanvas.integerSqrt(dx * dx + dy * dy);
        // Scales the direction to length 1024. Example: dx 300 and dy 400 give a distance of 500,
        // so velX 614 and velY 819.
        players[player].velX = (dx << 10) / distance;
        players[player].velY = (dy << 10) / distance;
    }

}
