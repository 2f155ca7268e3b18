package Basketball;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
  int activePlayer2 = 0;
  int ballTimer = 0;
  int sideTypeA = 2;
  int maxRounds = 3;
  int kickoffSide = 0;
  int effectType = 0;
  int effectRadius = 0;
  int keyState = 0;
  int difficulty = 0;
  int blockTimer = 0;
  boolean buttonA;
  boolean buttonB;
  boolean actionDown;
  boolean buttonFire;
  boolean ballLoose;
  boolean isTimeOut = false;
  int savedX;
  int savedHeight;
  int savedY;
  int ballHolder;
  boolean needsRedraw = false;
  int restartTimer = 0;
  int turnoverCount = 0;
  int ballState = 0;
  int ballCarrier = 0;
  int handoffTick = 0;
  boolean inputLocked = false;
  boolean canPass = false;
  int interceptRange = 0;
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
  int maxDefenseTime = 0;
  int awayScore = 0;
  int blocked = 0;
  boolean isCameraHigh = false;
  GameCore core;
  int ballPosMode = 0;
  /**
   * Field initializers run in order, so these values are derived once: courtHalfHeight 1500, then
   * 750, 375 and 187, since the shift drops the half. Changing courtHalfWidth later does not
   * update them.
   */
  int f_ix = -35000, courtHalfWidth = 3000, courtStartZ = 10000, courtHalfHeight = (courtHalfWidth >> 1);
  int quarterCourt = (courtHalfHeight >> 1), eighthCourt = (quarterCourt >> 1), sixteenthCourt = (eighthCourt >> 1);
  int counter = 0;
  /**
   * Slot 0 is not a player. Its target, mark, lastTouch, passTo and assist fields hold player
   * indices, and it is moved relative to those players. Slots 1 to 22 are synced with the court
   * and tested for intercepts, while slots 23 to 25 are skipped by both.
   */
  Player2[] players = new Player2[25 + 1];
  Team[] teams = new Team[2];
  int trailLength = 5;
  Ball[] particles = new Ball[trailLength];
  int trailJitter = 0;
  String trailText = "";
  int trailTicks = 0;
  GameCanvas canvas;
  int activePlayer = 1;
  int cycle = 0;
  CourtModel court;

  /**
   * drawRect covers width + 1 by height + 1 pixels, hence the -1 and -3. The two nested rectangles
   * make a 2-pixel border, and animFrame 0 starts the effect at its first frame.
   */
  void startFrame(int effect) {
    Graphics g = this.canvas.bobs[500].getGraphics();
    g.drawImage(this.canvas.backBuffer, 0, 0, this.canvas.anchorTopLeft);
    g.setColor(255, 200, 0);
    g.drawRect(0, 0, this.canvas.viewWidth - 1, this.canvas.viewHeight - 1);
    g.drawRect(1, 1, this.canvas.viewWidth - 3, this.canvas.viewHeight - 3);
    this.effectType = effect;
    this.effectRadius = 0;
    Object f = null;
  }

  /**
   * Only players at depth 1 or below gain velocity, and only the sign of input matters. Both X
   * directions subtract side << 5, so with speed 300 and side 1 a right press adds 268 and a left
   * press adds -332.
   */
  void applyVelocity(int playerIdx, int name) {
    if ((this.players[playerIdx]).height <= 1) {
      if ((this.players[playerIdx]).moveX > 0) {
        (this.players[playerIdx]).velX += (this.players[playerIdx]).speed - ((this.teams[name]).direction << 5);
      } else if ((this.players[playerIdx]).moveX < 0) {
        (this.players[playerIdx]).velX += -(this.players[playerIdx]).speed - ((this.teams[name]).direction << 5);
      }
      if ((this.players[playerIdx]).moveY > 0) {
        (this.players[playerIdx]).velY += (this.players[playerIdx]).speed;
      } else if ((this.players[playerIdx]).moveY < 0) {
        (this.players[playerIdx]).velY -= (this.players[playerIdx]).speed;
      }
    }
  }

  /**
   * Every slot of particles must be non-null before this runs.
   */
  void showMessage(String message, int duration, int style) {
    this.trailJitter = style;
    this.trailTicks = duration;
    this.trailText = message;

    // A single angle is drawn once, so all trailing particles start at the same point with zero
    // velocity.
    int angle = this.canvas.randomBelow(360);

    (this.particles[0]).x = this.canvas.centerX;
    (this.particles[0]).y = this.canvas.centerY;
    int i = 1;
    // With ballCount 5, the trail greys are 255, 204, 153 and 102. Particle 0 keeps its colour.
    for (i = 1; i < this.trailLength; i++) {
      (this.particles[i]).x = this.canvas.centerX * this.canvas.sinDeg(angle) >> 7;
      (this.particles[i]).y = this.canvas.centerY * this.canvas.cosDeg(angle) >> 7;
      (this.particles[i]).velX = 0;
      (this.particles[i]).velY = 0;
      // grey level fades with the trail index
      int z = 255 * (this.trailLength - i + 1) / this.trailLength;
      (this.particles[i]).color = this.canvas.packRgb(z, z, z);
    }
  }

  /**
   * The offset is 72 along dirX (64 + 8) and 64 along dirY, less 2. For example, dirX 1 and dirY 0
   * put slot 0 at x + 72, y - 2.
   */
  void placeBehindPlayer(int playerIdx) {
    (this.players[0]).posX = (this.players[playerIdx]).posX + ((this.players[playerIdx]).dirX << 6) + ((this.players[playerIdx]).dirX << 3);
    (this.players[0]).posY = (this.players[playerIdx]).posY + ((this.players[playerIdx]).dirY << 6) - 2;
  }

  /**
   * All flags are cleared first so none survive from earlier calls. ahead and behind are
   * exclusive.
   */
  void classifyZone(int playerIdx, int name) {
    (this.players[playerIdx]).ahead = false;
    (this.players[playerIdx]).behind = false;
    (this.players[playerIdx]).contested = false;

    // The outer band is |y| < 1312 (750 + 375 + 187). A player is contested within 2062 of x =
    // 3000 * side, which with side 1 means x above 938.
    if (this.canvas.absInt((this.players[playerIdx]).posY) < this.quarterCourt + this.eighthCourt + this.sixteenthCourt) {
      if (this.canvas.absInt((this.players[playerIdx]).posX - this.courtHalfWidth * (this.teams[name]).direction) < this.quarterCourt + this.quarterCourt + this.eighthCourt + this.sixteenthCourt) {
        (this.players[playerIdx]).contested = true;
      }

      // The inner band is |y| < 750. ahead is within 1125 of -3000 * side, and behind is within
      // 1125 of +3000 * side.
      if (this.canvas.absInt((this.players[playerIdx]).posY) < this.quarterCourt) {
        if (this.canvas.absInt((this.players[playerIdx]).posX + this.courtHalfWidth * (this.teams[name]).direction) < this.quarterCourt + this.eighthCourt) {
          (this.players[playerIdx]).ahead = true;
        } else if (this.canvas.absInt((this.players[playerIdx]).posX - this.courtHalfWidth * (this.teams[name]).direction) < this.quarterCourt + this.eighthCourt) {
          (this.players[playerIdx]).behind = true;
        }
      }
    }
  }

  /**
   * Direction 1 writes players 1 to 22 into the court cells, and any other value reads them back.
   * Cells are indexed by teamIndex and slot - 1, so slot is 1-based, and two players sharing a
   * team and slot would share one cell.
   */
  void syncPlayerData(int direction) {
    if (direction == 1) {
      for (int n = 1; n <= 22; n++) {
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colA = (this.players[n]).savedFlag;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colB = (this.players[n]).savedAnim;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).fatigue = (this.players[n]).savedPose;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colD = (this.players[n]).savedAction;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colE = (this.players[n]).savedTimer;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colF = (this.players[n]).savedJump;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colG = (this.players[n]).ratingHigh;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colH = (this.players[n]).rating;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colI = (this.players[n]).ratingLow;
        (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colJ = (this.players[n]).savedStep;
      }
    } else {
      for (int n = 1; n <= 22; n++) {
        (this.players[n]).savedFlag = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colA;
        (this.players[n]).savedAnim = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colB;
        (this.players[n]).savedPose = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).fatigue;
        (this.players[n]).savedAction = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colD;
        (this.players[n]).savedTimer = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colE;
        (this.players[n]).savedJump = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colF;
        (this.players[n]).ratingHigh = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colG;
        (this.players[n]).rating = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colH;
        (this.players[n]).ratingLow = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colI;
        (this.players[n]).savedStep = (this.court.cells[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colJ;
      }
    }
  }

  void bumpCounter(int playerIdx, int teamIdx) {
    // The non-short-circuit | runs countActivePlayers even when savedFlag is 0. The first call
    // from 0 sets savedFlag to 1 without touching savedAnim. Later calls need more than 10 active
    // players, and then they also raise savedAnim.
    if (this.countActivePlayers(teamIdx) > 10 | (this.players[playerIdx]).savedFlag == 0) {
      Player2 player = this.players[playerIdx];
      player.savedFlag++;
      if ((this.players[playerIdx]).savedFlag > 1) {
        (this.players[playerIdx]).savedAnim++;
      }
    }
  }

  void attemptSteal(int playerIdx, int name) {
    int dx, dy;
    dx = (this.players[(this.players[0]).target]).posX - this.courtHalfWidth * this.canvas.signum((this.players[(this.players[0]).target]).posX);
    dy = (this.players[(this.players[0]).target]).posY;
    // distance to the nearer basket; the result is not used
    GameCanvas.integerSqrt(dy * dy + dx * dx);
    this.ballState = 1;
    (this.teams[name]).stallCount++;
    // With maxDefenseTime at its initial 0, the first call already exceeds it, which sets
    // ballState 2 and gives the other team timeouts 1.
    if ((this.teams[name]).stallCount > this.maxDefenseTime) {
      this.ballState = 2;
      (this.teams[1 - name]).timeoutCredit = 1;
    }

    // Only rolls above 95 slow the target, by 100 down to a floor of 200. Reaching the floor sets
    // savedPose to 1.
    if (this.canvas.randomBelow(100) > 95) {
      (this.players[(this.players[0]).target]).speed -= 100;
      if ((this.players[(this.players[0]).target]).speed < 200) {
        (this.players[(this.players[0]).target]).speed = 200;
        (this.players[(this.players[0]).target]).savedPose = 1;
      }

      if (this.canvas.randomBelow(100) > 25) {
        this.bumpCounter(playerIdx, name);
      }
    } else if (this.canvas.randomBelow(100) > 50) {
      this.bumpCounter(playerIdx, name);
    }
  }

  boolean winsBallContest(int a, int b) {
    int value1 = (this.players[a]).rating, value2 = (this.players[b]).rating;
    // Slot 0, or a player contesting with itself, always wins, and the ratings read above are
    // ignored.
    if (a == 0 | b == 0 | a == b) {
      return true;
    }

    // More than 750 past centre toward the team's side uses ratingHigh, and more than 750 the
    // other way uses ratingLow. With side 0 both products are 0, so rating stays.
    if (((this.players[a]).posX - this.quarterCourt) * (this.teams[(this.players[a]).teamIndex]).direction > 0) {
      value1 = (this.players[a]).ratingHigh;
    } else if (((this.players[a]).posX + this.quarterCourt) * (this.teams[(this.players[a]).teamIndex]).direction < 0) {
      value1 = (this.players[a]).ratingLow;
    }

    if (((this.players[b]).posX - this.quarterCourt) * (this.teams[(this.players[b]).teamIndex]).direction > 0) {
      value2 = (this.players[b]).ratingHigh;
    } else if (((this.players[b]).posX + this.quarterCourt) * (this.teams[(this.players[b]).teamIndex]).direction < 0) {
      value2 = (this.players[b]).ratingLow;
    }

    // a wins only when the roll beats value2 outright. With value1 80 and value2 60, only draws
    // above 60 win.
    if (this.canvas.randomBelow(value1) > value2) {
      return true;
    } else {
      return false;
    }
  }

  void updatePlayer(int playerIdx, int teamIdx) {
    int behindRange = 0;

    // Movement runs only in stateIdle, roleBackward, lineHeight and interceptRole, or for the
    // player slot 0 is being passed to.
    if (
        ((this.players[playerIdx]).state == this.roleBackward |
         (this.players[playerIdx]).state == this.stateIdle |
         (this.players[playerIdx]).state == this.lineHeight |
         (this.players[0]).ballOwner == playerIdx |
         (this.players[playerIdx]).state == this.interceptRole)) {

      // Input decays one step toward zero each call unless lockedFlag is set, so an input of 3
      // fades over three calls.
      if (!(this.players[playerIdx]).lockedFlag) {
        (this.players[playerIdx]).moveX -= this.canvas.signum((this.players[playerIdx]).moveX);
        (this.players[playerIdx]).moveY -= this.canvas.signum((this.players[playerIdx]).moveY);
      }

      // The controlled player reads input only while handoffTick and overtimeTicks are both zero.
      // Otherwise it falls through to the branches below.
      if ((playerIdx == (this.teams[teamIdx]).controlled) & this.handoffTick == 0 & this.restartTimer == 0) {
        this.updatePlayerInput(playerIdx, teamIdx);
      } else if ((this.players[playerIdx]).role == this.maxRounds) {
        this.updateReferee(playerIdx, teamIdx);
      } else if ((this.players[playerIdx]).role == this.sideTypeA) {
        this.updateReferee(playerIdx, teamIdx);
      } else {
        this.updateAI(playerIdx, teamIdx);
      }

      // While a carrier is active, the player that slot 0 targets gains no velocity from input.
      if (this.ballCarrier == 0 |
          (this.players[0]).target != playerIdx) {
        this.applyVelocity(playerIdx, teamIdx);
      }

      // Only idle and roleBackward swap on input, and other states are left alone.
      if (((this.players[playerIdx]).moveX != 0) | ((this.players[playerIdx]).moveY != 0)) {
        if ((this.players[playerIdx]).state == this.stateIdle) {
          (this.players[playerIdx]).state = this.roleBackward;
        }
      } else if ((this.players[playerIdx]).state == this.roleBackward) {
        (this.players[playerIdx]).state = this.stateIdle;
      }
    }

    if ((playerIdx != 0) & (playerIdx < 23)) {
      // The range is reset each call before the state bonuses below are applied.
      this.interceptRange = 64;
      // Cooldown drops by one per call in the else branch below, so a cooldown of 10 blocks
      // intercepts for 10 calls.
      if ((this.players[playerIdx]).cooldown < 1) {
        if (((this.players[playerIdx]).state == this.stateIdle |
             (this.players[playerIdx]).state == this.roleBackward |
             (this.players[playerIdx]).state == this.animLeap |
             (this.players[playerIdx]).state == this.stateBlock |
             (this.players[playerIdx]).state == this.stateSprint |
             (this.players[playerIdx]).state == this.lineHeight |
             (this.players[playerIdx]).state == this.stateAlleyOop | (this.players[playerIdx]).state == this.stateJumpBall |
             (this.players[playerIdx]).state == this.interceptRole)) {

          if (this.ballState == 0 && (((this.players[0]).mark == 0) | ((this.players[0]).mark == playerIdx))) {
            // Java binds & tighter than | and | tighter than &&, so the last clause reads (canPass
            // and not ballLoose) or passTo is this player. The pass receiver skips those two flags
            // but must still pass the fatigue and pickCount tests.
            if ((((this.players[(this.players[0]).target]).jumpHeight < 25) | ((this.players[0]).target == playerIdx) | ((this.players[0]).mark == playerIdx)) &&
                (((this.players[(this.players[0]).target]).pickCount == 0) | (this.canvas.randomBelow(100) > 95)) && this.canPass & !this.ballLoose | (this.players[0]).ballOwner == playerIdx) {
              if ((this.players[0]).assist == playerIdx) {
                this.interceptRange = 64;
              }

              if (((this.players[playerIdx]).state == this.stateJump |
                   (this.players[playerIdx]).state == this.lineHeight)) {
                this.interceptRange = 100;
              }

              if ((this.players[playerIdx]).state == this.stateSprint) {
                this.interceptRange = 150;
              }

              if ((this.players[playerIdx]).state == this.stateAlleyOop) {
                this.interceptRange = 128;
              }

              if ((this.players[playerIdx]).state == this.stateJumpBall) {
                this.interceptRange = 128;
              }

              // Difficulty shrinks reach by half its value. The state bonuses are 100 for
              // stateJump and lineHeight, 150 for stateSprint, and 128 for stateAlleyOop and
              // stateJumpBall.
              this.interceptRange -= this.difficulty >> 1;

              // Each distance is measured from a point 64 units along dirX/dirY, and the player
              // holding the mark passes all three tests. winsBallContest sits last, so its random
              // roll is drawn only when the player is in reach. For example, sprinting at
              // difficulty 20 gives range 140, so reach is 280 in Y, 285 in X and 740 in depth.
              if (((this.canvas.absInt((this.players[playerIdx]).posY + ((this.players[playerIdx]).dirY << 6) - (this.players[0]).posY) < 140 + this.interceptRange) | ((this.players[0]).mark == playerIdx))
                  &&
                  ((this.canvas.absInt((this.players[playerIdx]).posX + ((this.players[playerIdx]).dirX << 6) - (this.players[0]).posX) < 145 + this.interceptRange) | ((this.players[0]).mark == playerIdx))
                  &&
                  ((this.canvas.absInt((this.players[playerIdx]).height - (this.players[0]).height) < 600 + this.interceptRange) | ((this.players[0]).mark == playerIdx))
                  &&
                  this.winsBallContest(playerIdx, (this.players[0]).target)) {

                this.classifyZone(playerIdx, teamIdx);
                // This runs only when the taker's team differs from the last toucher's team.
                if ((this.players[playerIdx]).teamIndex != (this.players[(this.players[0]).lastHolder]).teamIndex) {
                  this.awayScore = 24900;
                  this.blocked = 0;

                }

                // Only a change of holder clears the taker's timers and links. The previous holder
                // gets cooldown 10, so the two cannot swap back on the next call.
                if ((this.players[0]).target != playerIdx) {
                  (this.players[playerIdx]).cooldown = 0;
                  (this.players[playerIdx]).delay = 0;
                  (this.players[playerIdx]).jumpHeight = 0;
                  (this.players[playerIdx]).target = 0;
                  (this.players[playerIdx]).mark = 0;

                  if (this.ballCarrier == 0) {
                    this.placeBehindPlayer(playerIdx);
                  }

                  if (this.ballCarrier != 0) {
                    this.blockTimer = 0;
                    this.resetPlayerPosition(playerIdx, teamIdx);
                  }

                  // Target 0 means there was no previous holder, so there are no fields to reset.
                  if ((this.players[0]).target != 0) {
                    (this.players[(this.players[0]).target]).cooldown = 10;
                    (this.players[(this.players[0]).target]).delay = 0;
                    (this.players[(this.players[0]).target]).jumpHeight = 0;
                    (this.players[(this.players[0]).target]).target = 0;
                    (this.players[(this.players[0]).target]).mark = 0;

                    // A sprinting take within 180 knocks the previous holder into stateLand and
                    // counts as a steal attempt. Its zone flags are refreshed before clearSprite.
                    if ((this.players[playerIdx]).state == this.stateSprint &&
                        this.distanceBetween(playerIdx, (this.players[0]).target) < 180) {
                      this
                          .classifyZone((this.players[0]).target, (this.players[(this.players[0]).target]).teamIndex);
                      this.clearSprite((this.players[0]).target, this.stateLand);
                      this.attemptSteal(playerIdx, teamIdx);
                    }

                  }

                }

                if ((this.players[playerIdx]).state == this.stateAlleyOop |
                    (this.players[playerIdx]).state == this.stateJumpBall) {
                  (this.players[0]).mark = playerIdx;
                  (this.players[0]).target = playerIdx;

                  // Slot 0 is placed 90 along dirX and 950 above the player, motionless, only once
                  // the player is above depth 5.
                  if ((this.players[playerIdx]).height > 5) {
                    (this.players[0]).posX = (this.players[playerIdx]).posX + 90 * (this.players[playerIdx]).dirX;
                    (this.players[0]).posY = (this.players[playerIdx]).posY;
                    (this.players[0]).height = (this.players[playerIdx]).height + 950;
                    (this.players[0]).velX = 0;
                    (this.players[0]).velHeight = 0;
                    (this.players[0]).velY = 0;
                  }

                  this.needsRedraw = true;
                } else {
                  if (this.buttonA | this.buttonB) {
                    (this.players[0]).mark = playerIdx;
                  }

                  // With no carrier, slot 0 is put 90 ahead and 950 up. With a carrier, only its
                  // height moves, to 850 above the player.
                  if ((this.players[0]).mark == playerIdx | (this.players[playerIdx]).height > 0) {
                    if (this.ballCarrier == 0) {
                      this.placeBehindPlayer(playerIdx);
                      (this.players[0]).posX = (this.players[playerIdx]).posX + 90 * (this.players[playerIdx]).dirX;
                      (this.players[0]).posY = (this.players[playerIdx]).posY;
                      (this.players[0]).height = (this.players[playerIdx]).height + 950;
                    } else {
                      (this.players[0]).height = (this.players[playerIdx]).height + 850;
                    }

                    (this.players[0]).velX = 0;
                    (this.players[0]).velHeight = 0;
                    (this.players[0]).velY = 0;
                    (this.players[0]).speedX = 0;
                    (this.players[0]).speedH = 0;
                    (this.players[0]).speedY = 0;
                  } else if (behindRange == 0 && (this.players[0]).mark != playerIdx) {
                    // On a loose touch, slot 0 takes one eighth of the player's speed, with
                    // predictX/Y holding its magnitudes, and the player loses 1/32 of its own
                    // speed.
                    if (this.ballCarrier == 0 & (this.players[playerIdx]).state != this.stateIdle) {
                      this.placeBehindPlayer(playerIdx);
                      (this.players[0]).velX = (this.players[playerIdx]).velX >> 3;
                      (this.players[0]).velY = (this.players[playerIdx]).velY >> 3;
                      (this.players[0]).speedX = this.canvas.absInt((this.players[0]).velX);
                      (this.players[0]).speedY = this.canvas.absInt((this.players[0]).velY);
                    }

                    (this.players[playerIdx]).velX -= (this.players[playerIdx]).velX >> 5;
                    (this.players[playerIdx]).velY -= (this.players[playerIdx]).velY >> 5;

                    // dashTime is set to 3000 only when slot 0 is on or below depth 0.
                    if ((this.players[0]).height <= 0) {
                      (this.players[0]).velHeight = 3000;
                    }

                  }

                  (this.players[0]).assist = 0;
                  this.needsRedraw = true;

                  if (this.ballCarrier != 0) {
                    this.blockTimer = 0;
                    this.inputLocked = true;
                    if ((this.teams[teamIdx]).controlled == -1 | this.handoffTick > 0) {
                      this.resetPlayerPosition(playerIdx, teamIdx);
                    } else {
                      this.orbitPlayer(playerIdx, teamIdx);
                    }

                  }

                }

                // This runs for every controlled value except -1.
                if ((this.teams[teamIdx]).controlled == -2 | (this.teams[teamIdx]).controlled != -1) {
                  this.carryOverPlayer(teamIdx, this.ballCarrier == 0);
                }

                (this.players[0]).lastHolder = playerIdx;
                (this.players[0]).target = playerIdx;
                this.turnoverCount = 0;
                // kickoffSide 0 means nobody has touched yet. Storing 1 + teamIdx keeps 0 free as
                // that marker, and the first toucher turns to face away from its own side.
                if (this.kickoffSide == 0) {
                  this.kickoffSide = 1 + teamIdx;
                  (this.players[playerIdx]).dirX = -(this.teams[teamIdx]).direction;
                  this.findPassTargets(playerIdx, teamIdx, false, true);
                  (this.players[playerIdx]).passTarget = this.pass(playerIdx,
                                                                           (this.players[playerIdx]).teamIndex,
                                                                           (this.teams[(this.players[playerIdx]).teamIndex]).controlled < 0,
                                                                           true);
                  // The return value of this call with the flag false is not kept.
                  this.pass(playerIdx,
                                       teamIdx,
                                       (this.teams[teamIdx]).controlled < 0,
                                       false);
                }
              }
            }
          }
        }
      } else {
        (this.players[playerIdx]).cooldown--;
      }
    }
  }

  /**
   * The aim point is 128 short of the basket line, at x = ±2872, y = 0. Speed is distance / 9
   * capped at 12, so a distance of 90 gives 10 and anything from 108 up gives 12.
   */
  void shoot(int playerIdx, int teamIdx, int extra) {
    int dx, dy, distToBasket, speed;
    (this.players[playerIdx]).dirX = (this.teams[teamIdx]).direction;
    dx = (this.courtHalfWidth - 128) * (this.players[playerIdx]).dirX - (this.players[playerIdx]).posX;
    dy = 0 - (this.players[playerIdx]).posY;
    distToBasket = GameCanvas.integerSqrt(dx * dx + dy * dy);
    speed = distToBasket / 9;
    if (speed > 12) {
      speed = 12;
    }

    moveTowardTarget(playerIdx, 0, teamIdx, extra + speed);
  }

  /**
   * With fire held, the heading swings around side * 90 as keyState advances 5 per call. Without
   * fire, input rotates the heading. Inputs are then zeroed, so applyVelocity adds nothing from
   * them.
   */
  void orbitPlayer(int playerIdx, int teamIdx) {
    if (this.buttonFire) {
      (this.players[playerIdx]).heading = (this.teams[teamIdx]).direction * 90 + (this.canvas.sinDeg(this.keyState) >> 4);
      this.keyState += 5;
    } else {
      (this.players[playerIdx]).heading -= (this.players[playerIdx]).moveY * this.canvas.cosDeg((this.players[playerIdx]).heading) >> 5;
      (this.players[playerIdx]).heading += (this.players[playerIdx]).moveX * this.canvas.sinDeg((this.players[playerIdx]).heading) >> 5;
    }

    (this.players[playerIdx]).moveX = 0;
    (this.players[playerIdx]).moveY = 0;
    (this.players[playerIdx]).targetX = (this.players[0]).posX + (this.canvas.cosDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).targetY = (this.players[0]).posY + (this.canvas.sinDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.cosDeg((this.players[playerIdx]).heading) >> 1);
    (this.players[playerIdx]).posY = (this.players[0]).posY - (this.canvas.sinDeg((this.players[playerIdx]).heading) >> 1);
  }

  int facingAngle(int playerIdx) {
    int offY = (this.players[playerIdx]).targetY - (this.players[0]).posY;
    int offX = (this.players[playerIdx]).targetX - (this.players[0]).posX;
    int dist = GameCanvas.integerSqrt(offY * offY + offX * offX);
    // This avoids dividing by zero when the target coincides with slot 0. The offset is scaled to
    // length 128 before matching, Y before X.
    if (dist != 0) {
      return this.canvas.findAngleMatch((int) (offY << 7) / dist, (int) (offX << 7) / dist);
    } else {
      return 0;
    }
  }

  void resetPlayerPosition(int playerIdx, int teamIdx) {
    // With none of actionDown, buttonFire or buttonA held, the player keeps its position.
    if (this.actionDown) {
      (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.signum((this.teams[teamIdx]).direction) << 6);
      (this.players[playerIdx]).posY = (this.players[0]).posY;
      (this.players[playerIdx]).targetX = this.courtHalfWidth * this.canvas.signum((this.teams[teamIdx]).direction);
      (this.players[playerIdx]).targetY = (this.players[0]).posY;
    } else if (this.buttonFire) {
      (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.signum((this.teams[teamIdx]).direction) << 6);
      (this.players[playerIdx]).posY = (this.players[0]).posY;
      (this.players[playerIdx]).targetX = this.courtHalfWidth * this.canvas.signum((this.players[0]).posY);
      (this.players[playerIdx]).targetY = (this.players[0]).posY + (this.canvas.randomBelow(11) - 5 << 7);
    } else if (this.buttonA) {
      (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.signum((this.teams[teamIdx]).direction) << 6);
      (this.players[playerIdx]).posY = (this.players[0]).posY + (this.canvas.signum((this.players[0]).posY) << 6);
      (this.players[playerIdx]).targetX = this.courtHalfWidth * this.canvas.signum((this.teams[teamIdx]).direction);
      (this.players[playerIdx]).targetY = 0;
    }

    (this.players[playerIdx]).dirX = this.canvas.signum((this.players[0]).posX - (this.players[playerIdx]).posX);
    (this.players[playerIdx]).dirY = this.canvas.signum((this.players[0]).posY - (this.players[playerIdx]).posY);
    (this.players[playerIdx]).jumpHeight = 0;
    (this.players[playerIdx]).delay = 0;
    (this.players[playerIdx]).lockedFlag = false;
    // Setting keyState to 0 restarts the fire swing in orbitPlayer.
    this.keyState = 0;
    this.findPassTargets(playerIdx, teamIdx, true, true);
    (this.players[playerIdx]).passTarget = this.pass(playerIdx,
                                                             (this.players[playerIdx]).teamIndex,
                                                             (this.teams[(this.players[playerIdx]).teamIndex]).controlled < 0,
                                                             true);

    if (this.buttonFire) {
      (this.players[playerIdx]).targetX = this.courtHalfWidth * this.canvas.signum((this.players[0]).posX);
      (this.players[playerIdx]).targetY = 0;
    } else if ((this.players[playerIdx]).passTarget == 0) {
      (this.players[playerIdx]).targetX = (this.courtHalfWidth - (this.sixteenthCourt << 1)) * this.canvas.signum(this.ballCarrier);
      (this.players[playerIdx]).targetY = 0;
    } else {
      (this.players[playerIdx]).targetX = (this.players[(this.players[playerIdx]).passTarget]).posX;
      (this.players[playerIdx]).targetY = (this.players[(this.players[playerIdx]).passTarget]).posY;
    }

    (this.players[playerIdx]).heading = this.facingAngle(playerIdx);
    (this.players[playerIdx]).targetX = (this.players[0]).posX + (this.canvas.cosDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).targetY = (this.players[0]).posY + (this.canvas.sinDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.cosDeg((this.players[playerIdx]).heading) >> 1);
    (this.players[playerIdx]).posY = (this.players[0]).posY - (this.canvas.sinDeg((this.players[playerIdx]).heading) >> 1);

    // The marking player goes to lineHeight, and all others go to stateIdle.
    if ((this.players[0]).mark == (int) playerIdx) {
      this.clearSprite(playerIdx, this.lineHeight);
    } else {
      this.clearSprite(playerIdx, this.stateIdle);
    }

    (this.players[playerIdx]).velX = 0;
    (this.players[playerIdx]).velY = 0;
    (this.players[playerIdx]).dirX = this.canvas.signum((this.players[0]).posX - (this.players[playerIdx]).posX);
    (this.players[playerIdx]).dirY = this.canvas.signum((this.players[0]).posY - (this.players[playerIdx]).posY);
    (this.players[playerIdx]).moveX = 0;
    (this.players[playerIdx]).moveY = 0;
  }

  /**
   * It draws 15 dots, each 1/16 of the span apart, so the last dot lands 15/16 of the way and the
   * endpoint is never drawn. Y is shifted by courtDepth + courtHalfHeight = 11500 before
   * projection.
   */
  void drawTrajectory(int x0, int y0, int x1, int y1) {
    int stepX = (int) (x1 - x0 >> 4);
    int stepR0 = (int) (0 - (this.players[0]).height >> 4);
    int stepY = (int) (y1 - y0 >> 4);
    int px = x0;
    int py = y0 + this.courtStartZ + this.courtHalfHeight;
    int depth = (this.players[0]).height;
    this.canvas.graphics.setColor(255, 200, 0);
    for (int step = 1; step <= 15; step++) {
      px += stepX;
      depth += stepR0;
      py += stepY;
      this.canvas.projectPoint(px, this.f_ix, py);
      this.canvas.drawPrimitive(2, this.canvas.projectedX, this.canvas.projectedY, 2, 2);
    }

  }

  void refreshTarget(int teamIdx) {
    // && checks controlled > -1 before controlled is used as an index.
    if ((this.teams[teamIdx]).controlled > -1 && ((!(this.players[(this.teams[teamIdx]).controlled]).sidelined | (this.teams[teamIdx]).controlled != (this.teams[teamIdx]).pinned[1]))) {
      this.carryOverPlayer(teamIdx, !this.buttonFire);
    }
  }

  void saveBallPosition(int playerIdx) {
    this.savedX = (this.players[playerIdx]).posX;
    this.savedHeight = (this.players[playerIdx]).height;
    this.savedY = (this.players[playerIdx]).posY;
  }

  void stepGame(int playerIdx, int teamIdx) {
    // Only turnoverCount 4 to 9 applies a push of 256, signed by input. It goes along X when
    // predictY exceeds predictX, else along Y.
    if ((this.turnoverCount > 3) && (this.turnoverCount < 10)) {
      if ((this.players[playerIdx]).speedY > (this.players[playerIdx]).speedX) {
        (this.players[playerIdx]).velX += this.canvas.signum((this.players[playerIdx]).moveX) << 8;
      } else {
        (this.players[playerIdx]).velY += this.canvas.signum((this.players[playerIdx]).moveY) << 8;
      }
    }

    this.refreshTarget(0);
    this.refreshTarget(1);

    this.saveBallPosition(playerIdx);

    // hysteresis between the high and the low camera
    if ((this.players[0]).height > 2000) {
      // Between 1850 and 2000 neither branch fires, so a height near one threshold keeps the
      // previous camera.
      this.isCameraHigh = true;
    } else if ((this.players[0]).height < 1850) {
      this.isCameraHigh = false;
    }

    this.updatePlayer2(playerIdx, teamIdx);
  }

}
