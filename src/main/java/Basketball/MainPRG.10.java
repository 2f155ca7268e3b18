package Basketball;
import javax.microedition.midlet.MIDlet;

// Runs the basketball match: per-frame update and drawing of each player, covering movement
// physics, court bounds, animation state selection, on-screen labels, passing and shot markers.
public class MainPRG extends MIDlet implements Runnable {
    int[][] pairIndexes = new int[2][3];
    int sideTypeA = 2;
    int maxRounds = 3;
    int blockTimer = 0;
    int leftBlockerIndex = 0;
    boolean buttonFire;
    boolean ballLoose;
    boolean buttonStart;
    int savedX;
    int savedHeight;
    int savedY;
    int ballHolder;
    int lastBallHolder;
    int courtTop;
    boolean busy = false;
    int jumpHeight = 0;
    int ballState = 0;
    boolean canPass = false;
    /**
     * States are matched by number against these fields, so the values must stay distinct: 0, 1,
     * 2, 4, 5, 6, 7, 8, 9, 10, 11 and 20.
     */
    int stateIdle = 0;
    int roleBackward = 1;
    int stateJump = 2;
    int animLeap = 4;
    int stateLand = 5;
    int stateBlock = 6;
    int stateSprint = 7;
    int lineHeight = 8;
    int stateAlleyOop = 9;
    int stateJumpBall = 10;
    int interceptRole = 11;
    int maxStamina = 20;
    boolean boundsEnabled = true;
    Animation animSpin;
    Animation animRunFastRight;
    Animation animRunFastLeft;
    Animation animTurnRight;
    Animation animRunRight;
    Animation animRunLeft;
    Animation animTurnLeft;
    Animation animStepOutRight;
    Animation animStepIdle;
    Animation animStepLeft;
    Animation animStepRight;
    Animation animHoldIdle;
    Animation animHoldRight;
    Animation animDefendRight;
    Animation animDefendLeft;
    Animation animFallRight;
    Animation animFallLeft;
    Animation animPassRight;
    Animation animPassLeft;
    Animation animDribbleRight;
    Animation animDribbleLeft;
    Animation animRebound;
    Animation animJumpRight;
    Animation animJumpLeft;
    Animation animJumpForward;
    Animation animJumpBack;
    Animation animShootRight;
    Animation animShootLeft;
    Animation animRunCarryRight;
    Animation animRunCarryLeft;
    Animation animDribbleCarryRight;
    Animation animDribbleCarryLeft;
    Animation animStanceRight;
    Animation animStanceLeft;
    Animation animStanceNeutral;
    Animation animCarryRight;
    Animation animCarryLeft;
    int f_ix = -35000;
    int courtHalfWidth = 3000;
    /**
     * Each of these halves the one above: 1500, 750, 375, 187. Java initializes fields in textual
     * order, so they must stay below courtHalfWidth and in this order.
     */
    int courtHalfHeight = courtHalfWidth >> 1;
    int quarterCourt = courtHalfHeight >> 1;
    int eighthCourt = quarterCourt >> 1;
    int sixteenthCourt = eighthCourt >> 1;
    int cameraOffsetY = courtStartZ + courtHalfHeight;
    int cameraX = 0;
    int cameraPitch = 0;
    Player2[] players = new Player2[26];
    Team[] teams = new Team[2];
    BasketballCanvas canvas;
    boolean[] checked = new boolean[3];
    GameData courtModel;
    int stepBudget = 0;

	// Advances position, applies gravity, ground bounce and friction.
	void updatePlayer2(int playerId, int teamId) { 
		if (players[playerId].nearCamera) {
			// Near the camera velocity is applied at 1/16, otherwise at 1/4. Example: velX 1600
			// moves 100 when near and 400 when far.
			players[playerId].posX += players[playerId].velX >> 4;
			players[playerId].height += players[playerId].velHeight >> 4;
			players[playerId].posY += players[playerId].velY >> 4;
		} else {
			players[playerId].posX += players[playerId].velX >> 2;
			players[playerId].height += players[playerId].velHeight >> 2;
			players[playerId].posY += players[playerId].velY >> 2;
		}
		// Clamps only the entry that players[0].selectedIndex names, never entry 0 or the current
		// shotTarget. With the values above the box is x within ±2813 and y within ±1313.
		if ((boundsEnabled) && (playerId != 0) && (playerId == players[0].target) && (playerId != players[0].heldBy)) {
			if (players[playerId].posX > courtHalfWidth - sixteenthCourt)
				players[playerId].posX = courtHalfWidth - sixteenthCourt;
			if (players[playerId].posX < (-courtHalfWidth + sixteenthCourt))
				players[playerId].posX = -courtHalfWidth + sixteenthCourt;
			if (players[playerId].posY > courtHalfHeight - sixteenthCourt)
				players[playerId].posY = courtHalfHeight - sixteenthCourt;
			if (players[playerId].posY < (-courtHalfHeight + sixteenthCourt))
				players[playerId].posY = -courtHalfHeight + sixteenthCourt;
		}
		if (players[playerId].slideTimer > 0)
			players[playerId].slideTimer--;
		if (players[playerId].height <= 0) {
			players[playerId].actionFlag = 0;
			if (playerId == 0) {
				players[playerId].moveX = 0;
				players[playerId].moveY = 0;
			}
			players[playerId].height = 0;
			if (players[playerId].slideTimer < 1) {
				if (playerId == teams[teamId].controlled) {
					// The selected player loses half its speed per grounded frame, and the others
					// lose one more unit toward zero. Example: velX 1000 becomes 500 for the
					// selected player and 499 for the others. A velX of 1 would otherwise stay 1,
					// since 1 >> 1 is 0.
					players[playerId].velX -= players[playerId].velX >> 1;
					players[playerId].velY -= players[playerId].velY >> 1;
				} else {
					players[playerId].velX -= (players[playerId].velX >> 1) + canvas.signum(players[playerId].velX);
					players[playerId].velY -= (players[playerId].velY >> 1) + canvas.signum(players[playerId].velY);
				}
			}
			if (playerId == 0) {
				// Entry 0 bounces with half its speed reversed, so -2000 comes back as 1000. Other
				// entries stop vertically on contact.
				players[playerId].velHeight = -(players[playerId].velHeight >> 1);
				// Passes only on a grounded frame whose halved bounce is under 10 in magnitude. A
				// bounce from 10 to 511 is zeroed below, so the next grounded frame sees 0 and
				// passes. ballLoose is cleared even when neither team has timeouts left.
				if ((ballLoose & (players[0].heldBy == 0)) && (canvas.absInt(players[playerId].velHeight) < 10)) {
					if ((teams[0].timeoutCredit > 0) | (teams[1].timeoutCredit > 0)) {
						ballState = 2;
						// A pose above 11 charges team 1 and sets pose 1. Any other pose charges
						// team 0 and sets pose 12.
						if (players[0].lastHolder > 11) {
							players[0].lastHolder = 1;
							teams[1].timeoutCredit--;
							teams[1].timeoutPending -= 1;
						} else {
							players[0].lastHolder = 12;
							teams[0].timeoutCredit--;
							teams[0].timeoutPending -= 1;
						}
					}
					ballLoose = false;
				}
			} else {
				players[playerId].velHeight = 0;
			}
			players[playerId].speedX = canvas.absInt(players[playerId].velX);
			players[playerId].speedH = canvas.absInt(players[playerId].velHeight);
			players[playerId].speedY = canvas.absInt(players[playerId].velY);
			// Grounded speeds below these cutoffs snap to zero: 64 on each horizontal axis, 512 on
			// height.
			if (players[playerId].speedX < 64) {
				players[playerId].velX = 0;
				players[playerId].speedX = 0;
			}
			if (players[playerId].speedY < 64) {
				players[playerId].velY = 0;
				players[playerId].speedY = 0;
			}
			if (players[playerId].speedH < 512) {
				players[playerId].velHeight = 0;
				players[playerId].speedH = 0;
			}
		} else {
			// Airborne entries lose 712 of vertical speed per call.
			players[playerId].velHeight -= 712;
			players[playerId].speedH = canvas.absInt(players[playerId].velHeight);
		}
		// Computed after the move and used by the next call's scaling. The window is within 1550
		// of cameraX and 2650 of cameraPitch.
		players[playerId].nearCamera = ((canvas.absInt(players[playerId].posX - cameraX) < 1550) & (canvas.absInt(players[playerId].posY - cameraPitch) < 2650));
	} 

	// Picks the animation for the current state, projects to screen and draws the sprite with its markers.
	void updatePlayer2Anim(int playerId, int teamId) { 
		// Each state adds its frame speed here, and the sum is added to frameAccum at the end.
		stepBudget = 0;
		if (players[playerId].state == stateJump) {
			if (players[playerId].speedX >= players[playerId].speedY) {
				if (players[playerId].dirX >= 0) {
					players[playerId].anim = animJumpForward;
				} else if (players[playerId].dirX < 0) {
					players[playerId].anim = animJumpBack;
				}
			} else {
				if (players[playerId].dirY >= 0) {
					players[playerId].anim = animShootRight;
				} else if (players[playerId].dirY < 0) {
					players[playerId].anim = animShootLeft;
				}
			}
			stepBudget += 150;
		} else if (players[playerId].state == lineHeight) {
			// The stance always restarts at frame 0 and faces the signs of targetDx and targetDy.
			players[playerId].frame = 0;
			players[playerId].frameAccum = 0;
			players[playerId].dirX = canvas.signum(players[playerId].dxToBall);
			players[playerId].dirY = canvas.signum(players[playerId].dyToBall);
			if (players[playerId].dirY < 0) {
				if (players[playerId].dirX > 0) {
					players[playerId].anim = animStanceRight;
				} else {
					players[playerId].anim = animStanceLeft;
				}
			} else {
				players[playerId].anim = animStanceNeutral;
			}
		} else if (players[playerId].state == stateLand) {
			players[playerId].lift = 0;
			players[playerId].velHeight = 0;
			if (players[playerId].velX >= 0)
				players[playerId].anim = animFallRight;
			if (players[playerId].velX < 0)
				players[playerId].anim = animFallLeft;
			stepBudget += 200;
		} else if (players[playerId].state == stateAlleyOop) {
			players[playerId].anim = animRebound;
			players[playerId].lift = 0;
			if (teams[teamId].direction > 0) {
				// The frame follows rising versus falling, with the mapping swapped by team side.
				if (players[playerId].velHeight > 0) {
					players[playerId].frame = 0;
				} else {
					players[playerId].frame = 1;
				}
			} else {
				if (players[playerId].velHeight > 0) {
					players[playerId].frame = 1;
				} else {
					players[playerId].frame = 0;
				}
			}
			// Below height 5 the rebound ends: motion is zeroed and clearSprite is called with
			// stateIdle.
			if (players[playerId].height < 5) {
				players[playerId].height = 0;
				players[playerId].velX = 0;
				players[playerId].velHeight = 0;
				players[playerId].velY = 0;
				clearSprite(playerId, stateIdle);
			}
			stepBudget = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == stateJumpBall) {
			int spinDir = 0;
			players[playerId].lift = 0;
			// Direction comes from velX first, then facingX, then the team side.
			if (players[playerId].velX > 0) {
				players[playerId].anim = animJumpRight;
				spinDir = 1;
			} else if (players[playerId].velX < 0) {
				players[playerId].anim = animJumpLeft;
				spinDir = -1;
			} else if (players[playerId].dirX > 0) {
				players[playerId].anim = animJumpRight;
				spinDir = 1;
			} else if (players[playerId].dirX < 0) {
				players[playerId].anim = animJumpLeft;
				spinDir = -1;
			} else if (teams[teamId].direction > 0) {
				players[playerId].anim = animJumpRight;
				spinDir = 1;
			} else if (teams[teamId].direction < 0) {
				players[playerId].anim = animJumpLeft;
				spinDir = -1;
			}
			if (players[playerId].height < 5) {
				players[playerId].height = 0;
				players[playerId].velX = 0;
				players[playerId].velY = 0;
				clearSprite(playerId, stateIdle);
			}
			stepBudget = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == interceptRole) {
			players[playerId].lift = 0;
			if (players[playerId].dirX > 0) {
				players[playerId].anim = animDefendRight;
			} else if (players[playerId].dirX < 0) {
				players[playerId].anim = animDefendLeft;
			} else if (teams[teamId].direction > 0) {
				players[playerId].anim = animDefendRight;
			} else if (teams[teamId].direction < 0) {
				players[playerId].anim = animDefendLeft;
			}
			// actionFlag is cleared on landing, so the carry pose below is skipped in that same
			// call.
			if (players[playerId].height < 2) {
				players[playerId].height = 0;
				players[playerId].velX = 0;
				players[playerId].velY = 0;
				clearSprite(playerId, stateIdle);
				players[playerId].actionFlag = 0;
			}
			if (players[playerId].actionFlag == 1) {
				if (players[playerId].dirX > 0)
					players[playerId].anim = animCarryRight;
				else if (players[playerId].dirX < 0)
					players[playerId].anim = animCarryLeft;
				else if (teams[teamId].direction > 0)
					players[playerId].anim = animCarryRight;
				else if (teams[teamId].direction < 0)
					players[playerId].anim = animCarryLeft;
				// Shift binds after the addition, so the test means velHeight + 2000 lies in
				// 0..4095, and with velHeight negative that is -2000..-1. Example: -1500 gives
				// frame 1, -2500 gives frame 2, and any rise gives frame 0.
				if (((players[playerId].velHeight + 2000 >> 12 == 0) & (players[playerId].velHeight < 0)))
					players[playerId].frame = 1;
				else {
					if (players[playerId].velHeight > 0)
						players[playerId].frame = 0;
					else if (players[playerId].velHeight < 0)
						players[playerId].frame = 2;
				}
				// Descending with |posX| above 2872 ends the carry. Only the current ballOwner is
				// passed to moveTowardBasket.
				if ((players[playerId].velHeight < 0)
						& (canvas.absInt(players[playerId].posX) > courtHalfWidth - 128)) {
					if (players[0].ballOwner == playerId) {
						shoot(playerId, teamId, 20);
					}
					players[playerId].actionFlag = 0;
				}

			}
			stepBudget = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == animLeap) {
			// Keeps posX within ±2968.
			if (canvas.absInt(players[playerId].posX) > courtHalfWidth - 32) {
				players[playerId].posX = (courtHalfWidth - 32) * canvas.signum(players[playerId].posX);
			}
			players[playerId].lift = 5;
			// velY >> 8 is positive only from 256 upward but negative for any value below 0,
			// because the shift rounds toward minus infinity.
			if (players[playerId].velY >> 8 > 0) {
				if (players[playerId].velX > 0)
					players[playerId].anim = animRunFastRight;
				else
					players[playerId].anim = animRunRight;
			} else if (players[playerId].velY >> 8 < 0) {
				if (players[playerId].velX > 0)
					players[playerId].anim = animRunFastLeft;
				else
					players[playerId].anim = animRunLeft;
			} else {
				players[playerId].lift = 0;
				if (teams[players[playerId].teamIndex].direction < 0)
					players[playerId].anim = animTurnLeft;
				else if (teams[players[playerId].teamIndex].direction > 0)
					players[playerId].anim = animTurnRight;
			}
			if (players[playerId].height < 5) {
				players[playerId].height = 0;
				players[playerId].velX = 0;
				players[playerId].velHeight = 0;
				players[playerId].velY = 0;
				clearSprite(playerId, stateIdle);
			}
			stepBudget = 0;
			players[playerId].frame = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == stateSprint) {
			if ((((players[playerId].speedX != 0)) | ((players[playerId].speedY != 0)))) {
				players[playerId].dirX = 0;
				players[playerId].dirY = 0;
				// Ties between the two speeds take the second branch.
				if (players[playerId].speedX > players[playerId].speedY) {
					players[playerId].dirX = canvas.signum(players[playerId].moveX);
					if (players[playerId].moveX > 0)
						players[playerId].anim = animRunCarryRight;
					else
						players[playerId].anim = animRunCarryLeft;
					// Animation speed follows movement speed. Example: speedX 800 gives 240 per
					// call, which advances a frame on nearly every call.
					stepBudget = (players[playerId].speedX >> 2) + 40;
				} else {
					players[playerId].dirY = canvas.signum(players[playerId].moveY);
					if (players[playerId].moveY > 0)
						players[playerId].anim = animDribbleCarryRight;
					else
						players[playerId].anim = animDribbleCarryLeft;
					stepBudget = (players[playerId].speedY >> 2) + 40;
					// This writes frameCount on the Animation object held in the shared field, not
					// on a per-player copy, so every player using that animation sees the change.
					if (players[playerId].savedPose == 1)
						players[playerId].anim.frameCount = 3;
				}
			}
			// Sprinting falls back to roleBackward once speedX + speedY drops below 200.
			if (((players[playerId].speedX + players[playerId].speedY) < 200))
				clearSprite(playerId, roleBackward);
		} else if (players[playerId].state == roleBackward) {
			if ((((players[playerId].speedX != 0)) | ((players[playerId].speedY != 0)))) {
				players[playerId].dirX = 0;
				players[playerId].dirY = 0;
				// Moving in this state clears ballOwner when this is the selected entry.
				if (players[0].target == playerId)
					players[0].ballOwner = 0;
				if (players[playerId].speedX > players[playerId].speedY) {
					players[playerId].dirX = canvas.signum(players[playerId].moveX);
					if (players[playerId].moveX > 0)
						players[playerId].anim = animPassRight;
					else
						players[playerId].anim = animPassLeft;
					stepBudget = (players[playerId].speedX >> 2) + 40;
				} else {
					players[playerId].dirY = canvas.signum(players[playerId].moveY);
					if (players[playerId].moveY > 0)
						players[playerId].anim = animDribbleRight;
					else
						players[playerId].anim = animDribbleLeft;
					stepBudget = (players[playerId].speedY >> 2) + 40;
					if (players[playerId].savedPose == 1)
						players[playerId].anim.frameCount = 3;
				}
			} else {
				clearSprite(playerId, stateIdle);
			}
		} else if (players[playerId].state == stateIdle) {
			players[playerId].dirX = 0;
			players[playerId].dirY = 0;
			// Ties between |targetDx| and |targetDy| face horizontally.
			if (canvas.absInt(players[playerId].dxToBall) >= canvas.absInt(players[playerId].dyToBall)) {
				players[playerId].dirX = canvas.signum(players[playerId].dxToBall);
				if (players[playerId].dirX > 0)
					players[playerId].anim = animStepOutRight;
				else
					players[playerId].anim = animStepIdle;
			} else {
				players[playerId].dirY = canvas.signum(players[playerId].dyToBall);
				if (players[playerId].dirY > 0)
					players[playerId].anim = animStepRight;
				else
					players[playerId].anim = animStepLeft;
			}
			// For the selected entry, entry 0's height is capped at 500 and sent downward at
			// -1000. Frame 1 shows while it is above 300 and still falling.
			if (players[0].target == playerId) {
				if (players[0].height > 500) {
					players[playerId].frame = 0;
					players[0].velHeight = -1000;
					players[0].height = 500;
				}
				if (((players[0].height > 300) & (players[0].velHeight < 0))) {
					players[playerId].frame = 1;
				} else {
					players[playerId].frame = 0;
				}
				players[playerId].frameAccum = 0;
			}
		} else if (players[playerId].state == stateBlock) {
			players[playerId].velX = 0;
			players[playerId].velY = 0;
			players[playerId].dirX = teams[teamId].direction;
			players[playerId].dirY = 0;
			if (players[playerId].dirX > 0) {
				players[playerId].anim = animHoldRight;
			} else
				players[playerId].anim = animHoldIdle;
			stepBudget = 128;
		} else if (players[playerId].state == maxStamina) {
			players[playerId].anim = animSpin;
			// Only a combined speed of at least 8 sets a budget; below that the spin holds its
			// frame.
			if (((((players[playerId].speedX + players[playerId].speedY) >> 3) != 0))) {
				if (players[playerId].speedX > players[playerId].speedY) {
					stepBudget = (players[playerId].speedX >> 3) + 100;
				} else {
					stepBudget = (players[playerId].speedY >> 3) + 100;
				}
			}
		}
		// The state code above may have switched to an animation with fewer frames, so the index
		// is clamped before frames[] is read.
		if (players[playerId].frame > (players[playerId].anim.frameCount - 1))
			players[playerId].frame = 0;
		canvas.projectPoint(players[playerId].posX, f_ix, (players[playerId].posY + cameraOffsetY));
		players[playerId].screenX = canvas.projectedX;
		players[playerId].screenY = canvas.projectedY;
		players[playerId].visible = false;
		players[playerId].fullyVisible = false;
		// The visible window extends past the view by 15 at each side, 5 above and 25 below.
		// fullyVisible needs 5 clear at each side, the top edge at 0 and 10 clear at the bottom.
		if (((players[playerId].screenX > (-15)) & (players[playerId].screenX < (canvas.viewWidth + 15)))
				& (((players[playerId].screenY > (-5))
						& (players[playerId].screenY < ((canvas.viewHeight + 25)))))) {
			players[playerId].visible = true;
			if (((players[playerId].screenX > (-5))
					& (players[playerId].screenX < ((canvas.viewWidth - 5))))
					& (((players[playerId].screenY > 0)
							& (players[playerId].screenY < ((canvas.viewHeight - 10)))))) {
				players[playerId].fullyVisible = true;
			}
		}
		if (players[playerId].visible) {
			if (playerId != 0) {
				canvas.drawBob(14, players[playerId].screenX,
						players[playerId].screenY, canvas.anchorCenter);
				if (players[playerId].savedPose == 1) {
					canvas.drawBob(35, players[playerId].screenX,
							players[playerId].screenY - 35, canvas.anchorCenter);
					// Runs while the team's selected is -1 and pairIndexes[teamId][1] is still 0,
					// and stops once the counter reaches 300000. Slot 1 becomes 11, or the
					// matching grid index plus 1 when another ready grid entry in 11..22 has the
					// same name.
					if ((teams[teamId].controlled == -1)
							& (pairIndexes[teamId][2] < 300000)
							& (pairIndexes[teamId][1] == 0)) {
						pairIndexes[teamId][0] = players[playerId].slot;
						pairIndexes[teamId][1] = 11;
						pairIndexes[teamId][2]++;
						for (int jumpDir = 11; jumpDir <= 22; jumpDir++) {
							if (jumpDir != playerId) {
								if (((courtModel.grid[teamId][jumpDir].fatigue <= 0)
										& (courtModel.grid[teamId][jumpDir].injured == false) & (courtModel.grid[teamId][jumpDir].suspended == false))) {
									if ((courtModel.grid[teamId][jumpDir].displayName
											.compareTo(players[playerId].name)) == 0) {
										pairIndexes[teamId][1] = jumpDir + 1;
										// Setting jumpDir to 22 ends the loop after the first
										// match.
										jumpDir = 22;
									}
								}
							}
						}
					}
				}
				if ((playerId == blockTimer) | (playerId == leftBlockerIndex)) {
					canvas.graphics.setColor(255, 255, 255);
					canvas.drawText(0, players[playerId].screenX,
							players[playerId].screenY - 35, "" + players[playerId].number, 0);
				}
				// These wider bounds are applied after drawing, so they show on the next frame: x
				// within ±3750, y from -1875 to 1687.
				if (players[playerId].posX > courtHalfWidth + quarterCourt)
					players[playerId].posX = courtHalfWidth + quarterCourt;
				if (players[playerId].posX < -courtHalfWidth - quarterCourt)
					players[playerId].posX = -courtHalfWidth - quarterCourt;
				if (players[playerId].posY > courtHalfHeight + sixteenthCourt)
					players[playerId].posY = courtHalfHeight + sixteenthCourt;
				if (players[playerId].posY < (-courtHalfHeight) - eighthCourt)
					players[playerId].posY = (-courtHalfHeight) - eighthCourt;
				boolean filter = false;
				if (teams[teamId].controlled != -1) {
					// The ring also shows when fire is held and entry 0 is on the opposite side of
					// centre from the team's side. At posX 0 this matches only side 0.
					if (buttonFire & (canvas.signum(players[0].posX) == (-teams[teamId].direction))) {
						filter = true;
					}
				}
				if ((playerId == teams[teamId].controlled) | (filter)) {
					evaluateOpenPlayer(playerId, teamId);
					if (players[0].target == playerId) {
						if (isOutOfRange(playerId)) {
							canvas.graphics.setColor(0, 200, 0);
						} else {
							canvas.graphics.setColor(0, 0, 0);
						}
					} else if (players[playerId].isHome) {
						canvas.graphics.setColor(0, 0, 255);
					} else if (players[playerId].isAway) {
						canvas.graphics.setColor(200, 0, 0);
					} else {
						canvas.graphics.setColor(200, 170, 0);
					}
					canvas.drawRoundRectShape(3, canvas.projectedX - 10, canvas.projectedY - 4,
							20, 8, 8, 8);

					if ((players[0].target == playerId)
							& (players[playerId].passTarget != 0)) {
						canvas.projectPoint(players[players[playerId].passTarget].posX, f_ix,
								(players[players[playerId].passTarget].posY + cameraOffsetY));
						players[players[playerId].passTarget].screenX = canvas.projectedX;
						players[players[playerId].passTarget].screenY = canvas.projectedY;
						// pass target marker, clamped to the screen edges
						int markerX = canvas.projectedX;
						int markerY = canvas.projectedY;
						// An off-screen pass target is pinned to the nearest edge. Its number
						// appears only when the target's own visible flag is set.
						if (markerX > canvas.viewWidth)
							markerX = canvas.viewWidth;
						else if (markerX < 0)
							markerX = 0;
						if (markerY > canvas.viewHeight)
							markerY = canvas.viewHeight;
						else if (markerY < 0)
							markerY = 0;
						canvas.graphics.setColor(255, 255, 255);
						if (players[players[playerId].passTarget].visible)
							canvas
									.drawText(
											1,
											markerX,
											markerY - 35,
											"" + players[players[playerId].passTarget].number,
											0);
						canvas.drawBob(15, markerX, markerY, canvas.anchorCenter);
					}
					if ((players[0].heldBy == playerId) && !buttonStart) {
						drawTrajectory((players[0].posX), players[0].posY,
								(players[playerId].targetX), players[playerId].targetY);
					}
				}
			}
			if (playerId == 0) {
				canvas.drawBob(24, players[playerId].screenX,
						players[playerId].screenY, canvas.anchorCenter);
				// trailing afterimages when moving fast
				if (((players[playerId].speedX + players[playerId].speedY) > 1200)) {
					// Each fast frame pulls two trail points toward the current position, the
					// first halfway and the second three quarters. Example: savedX 0 and posX 800
					// give 400 and 600.
					ballHolder = (((savedX + players[playerId].posX)) >> 1);
					lastBallHolder = (((savedHeight + players[playerId].height)) >> 1);
					courtTop = (((savedY + players[playerId].posY)) >> 1);
					savedX = (((ballHolder + players[playerId].posX)) >> 1);
					savedHeight = (((lastBallHolder + players[playerId].height)) >> 1);
					savedY = (((courtTop + players[playerId].posY)) >> 1);
					// Above 2500 both trail points are drawn, otherwise only one.
					if (((players[playerId].speedX + players[playerId].speedY) > 2500)) {
						canvas.projectPoint(ballHolder, f_ix, (courtTop + cameraOffsetY));
						canvas.drawBob(49, canvas.projectedX, canvas.projectedY
								+ players[playerId].lift
								- (((lastBallHolder >> 6) + (lastBallHolder >> 7))),
								canvas.anchorBottomCenter);
						canvas.projectPoint(savedX, f_ix, (savedY + cameraOffsetY));
						canvas.drawBob(50, canvas.projectedX, canvas.projectedY
								+ players[playerId].lift
								- (((savedHeight >> 6) + (savedHeight >> 7))),
								canvas.anchorBottomCenter);
					} else {
						canvas.projectPoint(savedX, f_ix, (savedY + cameraOffsetY));
						canvas.drawBob(49, canvas.projectedX, canvas.projectedY
								+ players[playerId].lift
								- (((lastBallHolder >> 6) + (lastBallHolder >> 7))),
								canvas.anchorBottomCenter);
					}
				}
			}
			if (playerId != 0) {
				// Height raises the sprite by (h>>6)+(h>>7), about 3/128 of it, so height 1280
				// lifts it 30 units.
				canvas.drawDayCell(
						+(players[playerId].frameBase) + players[playerId].frameOffset,
						players[playerId].anim.frames[players[playerId].frame],
						players[playerId].screenX,
						players[playerId].screenY
								+ players[playerId].lift
								- (((players[playerId].height >> 6) + (players[playerId].height >> 7))),
						false, 1);
			} else {
				canvas.drawBob(
						+(players[playerId].frameBase)
								+ players[playerId].anim.frames[players[playerId].frame],
						players[playerId].screenX,
						players[playerId].screenY
								+ players[playerId].lift
								- (((players[playerId].height >> 6) + (players[playerId].height >> 7))),
						canvas.anchorBottomCenter);
			}
			if ((players[playerId].role == sideTypeA)) {
				// leftBlockerIndex takes precedence over blockTimer for the marker.
				if (leftBlockerIndex > 0) {
					drawMarker(1, playerId, 0, -2);
				} else if (blockTimer > 0) {
					drawMarker(0, playerId, 0, -2);
				}
			} else if ((players[playerId].role == maxRounds)) {
				// The marker leans 3 toward the sign of jumpHeight.
				if (jumpHeight > 0) {
					drawMarker(2, playerId, 3, -5);
				} else if (jumpHeight < 0) {
					drawMarker(2, playerId, -3, -5);
				} else {
					drawMarker(2, playerId, 0, -2);
				}
			}
			// Frames advance only while the sprite is visible, and only once the accumulator is
			// strictly above 256. Example: stepBudget 128 gives 128, 256, 384, so one frame every
			// third call, with 128 carried over.
			players[playerId].frameAccum += stepBudget;
			if (players[playerId].frameAccum > 256) {
				players[playerId].frameAccum -= 256;
				players[playerId].frame++;
				// At the end of the animation every state except maxStamina returns to stateIdle.
				// roleBackward keeps its leftover accumulator, and the others restart from 0.
				if (players[playerId].frame > (players[playerId].anim.frameCount - 1)) {
					players[playerId].frame = 0;
					if (players[playerId].state != maxStamina) {
						players[playerId].lift = 0;
						players[playerId].frame = 0;
						if (players[playerId].state != roleBackward)
							players[playerId].frameAccum = 0;
						players[playerId].state = stateIdle;
					}
				}
			}
		}
	}

	/**
	 * Draws a marker above the entry's sprite. Type 2 uses red and yellow, type 0 yellow, and any
	 * other type red. x shifts with facingX and frame, so facingX 1 at frame 0 gives screenX + 6.
	 * y rises by height/32, faster than the sprite's 3/128: 40 against 30 at height 1280.
	 */
	void drawMarker(int type, int playerId, int ox, int oy) {
		if (players[playerId].dirY > 0)
			ox += 5;
		int x = players[playerId].screenX
				+ (players[playerId].dirX * (players[playerId].frame - 2)) + (players[playerId].dirX << 3) + ox;
		int y = players[playerId].screenY
				+ (players[playerId].lift - (players[playerId].height >> 5)) - 15 + oy;
		if (type == 2) {
			canvas.graphics.setColor(250, 0, 0);
			canvas.drawPrimitive(2, x, y, 4, 4);
			canvas.graphics.setColor(250, 200, 0);
			canvas.drawPrimitive(2, x + 2, y, 2, 2);
			canvas.drawPrimitive(2, x, y + 2, 2, 2);
		} else {
			if (type == 0)
				canvas.graphics.setColor(250, 200, 0);
			else
				canvas.graphics.setColor(250, 0, 0);
			canvas.drawPrimitive(2, x, y, 3, 3);
		}
	}

}
