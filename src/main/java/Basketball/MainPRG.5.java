package Basketball;
import javax.microedition.midlet.MIDlet;

// Game MIDlet: key handling, menu navigation, cup and save-slot flow, and
// confirmation dialog handling.
public class MainPRG extends MIDlet implements Runnable {
  int animTick;
  int maxRounds = 3;
  int totalAttack = 0;
  int idleTicks = 0;
  int totalDefense = 0;
  int selectedFlag = 0;
  String hintText = "";
  int keyState = 0;
  int ballHolderIndex = 0;
  int lastBallHolder;
  int courtTop;
  boolean allowSwap = false;
  boolean finished = true;
  boolean busy = false;
  int overtimeTicks = 0;
  int playerIndex = 0;
  int keyCode1;
  int keyCode2;
  int keyCode3;
  int downKey;
  int actionKey;
  int backKeyCode;
  int lastSelect = 0;
  int turnoverCount = 0;
  boolean confirmed = false;
  Animation animRunRight;
  Animation animStepOutRight;
  Animation ballSprite;
  int cameraY = 0;
  int counter = 0;
  Team[] teams = new Team[2];
  BasketballCanvas canvas;
  boolean exitRequested = false;
  private int panelX = 12;
  /**
   * screenName is compared with == throughout, which tests identity; this holds only while every
   * value assigned to it is a string literal, because identical literals share one interned
   * instance.
   */
  String screenName = "mainmenu";
  int menuChoice = 1;
  int cupStage = 3;
  int currentQuarter = 1;
  boolean formationEditing = false;
  boolean autoPlay = false;
  int[] formationSlots = new int[2];
  int formationSlot = 0;
  int benchOffset = 0;
  int benchIndex = 0;
  int menuItemCount = 7;
  int cupFlagIndex = 1;
  boolean cupMatchPending = false;
  boolean confirmPending = false;
  boolean cupFirstRound = true;
  boolean cupSelecting = false;
  boolean dialogOpen = false;
  boolean matchFinished = false;
  boolean highlightKeys = false;
  boolean[] checked = new boolean[3];
  boolean loadSaveMode = false;
  boolean cupMode = true;
  int cursorPos2 = 0;
  int menuSelection = 0;
  int activePlayer = 1;
  int editTeam = 0;
  int editRow = 0;
  int editCol = 0;
  int pendingCount = 0;
  int scrollStep = 4;
  GameData courtModel;

  /**
   * Returns true only when all 16 cells of the 4x4 lineup hold a nonzero team number. A 0 in any
   * cell means it is still empty.
   */
  boolean isLineupFull() {
    for (int col = 0; col < 4; col++) {
      for (int row = 0; row < 4; row++) {
        if (this.courtModel.lineup[row][col] == 0) return false;
      }
    }

    return true;
  }

  void openPlayerEdit() {
    this.courtModel.selectTeam(0);
    // cycle takes the 1-based team number of the chosen cell before the model is reset. Leaving
    // playeredit passes cycle - 1 to markTeamDone.
    this.editTeam = this.courtModel.lineup[this.editRow][this.editCol];
    this.courtModel.reset();
    this.formationSlots[0] = 0;
    this.benchIndex = 0;
    this.courtModel.showHome = true;
    this.formationEditing = true;
    this.courtModel.setTeam(this.editTeam, true);
    this.screenName = "playeredit";
  }

  /**
   * Only slots 0 to 2 can open the confirmation dialog. Outside loadSaveMode, savegame accepts any
   * slot, but loadgame only accepts a slot whose checked flag is false. Inside loadSaveMode, both
   * screens require checked to be false. A cursor on 3 toggles loadSaveMode instead.
   */
  void updateSaveSlotState() {
    if (this.cursorPos2 < 3 && !this.loadSaveMode) {
      if (this.screenName == "loadgame" && !this.checked[this.cursorPos2]) {
        this.dialogOpen = true;
      } else if (this.screenName == "savegame") {
        this.dialogOpen = true;
      }
    } else if (this.cursorPos2 < 3 && this.loadSaveMode && !this.checked[this.cursorPos2]) {
      this.dialogOpen = true;
    }

    if (this.cursorPos2 == 3) {
      if (this.loadSaveMode) {
        this.loadSaveMode = false;
      } else {
        this.loadSaveMode = true;
      }
    }

  }

  void openNewOrLoad() {
    if (this.cupMode) {
      this.screenName = "cup_selectflag";
      this.manageResources();
    } else if (!this.cupMode) {
      this.screenName = "loadgame";
      this.loadSaveSlots();
    }

  }

  void advanceCupRound() {
    this.courtModel.advanceRound();
    // userLost is checked before userWon, so a loss wins if both are set. Otherwise the next round
    // restarts at cupStage 3 with roundType 2.
    if (this.courtModel.userLost) {
      this.screenName = "losercup";
    } else if (this.courtModel.userWon) {
      this.screenName = "winnercup";
    } else {
      this.cupStage = 3;
      this.courtModel.kitStyle = 2;
      this.screenName = "matchoption";
    }

  }

  // Sums the rating columns of the team's players and stores their average.
  void loadTeam2(int teamNumber) {
    if (teamNumber != 0) {
      String record = "";
      this.totalAttack = 0;
      this.idleTicks = 0;
      this.totalDefense = 0;
      // Team numbers are 1-based, but store names are 0-based, so team 1 opens "TEAM0". Team
      // number 0 loads nothing and leaves the previous totals as they were.
      this.canvas.openRecordStore("TEAM" + (teamNumber - 1));

      int i;
      for(i = 0; i < this.courtModel.teamCount; ++i) {
        // Record ids start at 1. Fields 5, 6 and 7 of each comma-separated record must parse as
        // integers, or parseInt throws NumberFormatException.
        record = this.canvas.readRecord(i + 1);
        this.totalAttack += Integer.parseInt(this.canvas.getField(record, 5, ','));
        this.totalDefense += Integer.parseInt(this.canvas.getField(record, 6, ','));
        this.idleTicks += Integer.parseInt(this.canvas.getField(record, 7, ','));
      }

      // The loop counter is reused here to hold the combined total.
      i = this.totalAttack + this.totalDefense + this.idleTicks;
      // The three column totals are added together, divided by the player count (integer division)
      // and offset by 12. For example, with 5 players and totals of 200, 150 and 100, the result
      // is 450 / 5 - 12 = 78. A teamCount of 0 would throw ArithmeticException.
      this.selectedFlag = i / this.courtModel.teamCount - 12;
      this.canvas.closeRecordStore();
    }

  }

  /**
   * Moves the current slot's team back by four within 1..16. Since 16 is a multiple of 4, the
   * index keeps its remainder mod 4; for example, 3 becomes -1 and wraps to 15.
   */
  void stepDownTeam() {
    --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] < 1) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] += 16;
    }

    // The second team may not be the same as the first one.
    if (this.courtModel.teamSlot == 1 && this.courtModel.teamIndexes[this.courtModel.teamSlot] == this.courtModel.teamIndexes[this.courtModel.teamSlot - 1]) {
      // A second step of four skips past the first slot's team. The wrap is checked again below
      // because this step can also go under 1; for example, slot 0 on 14 and slot 1 moving from 2
      // gives 14, then 10.
      --this.courtModel.teamIndexes[this.courtModel.teamSlot];
      --this.courtModel.teamIndexes[this.courtModel.teamSlot];
      --this.courtModel.teamIndexes[this.courtModel.teamSlot];
      --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    }

    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] < 1) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] += 16;
    }

    this.loadTeam2(this.courtModel.teamIndexes[this.courtModel.teamSlot]);
  }

  /**
   * Mirror of stepDownTeam, moving forward by four: 14 becomes 18, which wraps to 2.
   */
  void stepUpTeam() {
    ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] > 16) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] -= 16;
    }

    if (this.courtModel.teamSlot == 1 && this.courtModel.teamIndexes[this.courtModel.teamSlot] == this.courtModel.teamIndexes[this.courtModel.teamSlot - 1]) {
      ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
      ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
      ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
      ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    }

    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] > 16) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] -= 16;
    }

    this.loadTeam2(this.courtModel.teamIndexes[this.courtModel.teamSlot]);
  }

  /**
   * Single-step version of the team change. Here the wrap sets the index to the far end instead of
   * adding 16. For example, with slot 0 on 16, slot 1 moving down from 1 goes to 0, wraps to 16,
   * collides with slot 0, and ends on 15.
   */
  void decTeamIndex() {
    --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] < 1) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] = 16;
    }

    // Only slot 1 is kept apart from slot 0. Slot 0 may move onto any team.
    if (this.courtModel.teamSlot == 1 && this.courtModel.teamIndexes[this.courtModel.teamSlot] == this.courtModel.teamIndexes[this.courtModel.teamSlot - 1]) {
      --this.courtModel.teamIndexes[this.courtModel.teamSlot];
    }

    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] < 1) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] = 16;
    }

    this.loadTeam2(this.courtModel.teamIndexes[this.courtModel.teamSlot]);
  }

  void incTeamIndex() {
    ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] > 16) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] = 1;
    }

    if (this.courtModel.teamSlot == 1 && this.courtModel.teamIndexes[this.courtModel.teamSlot] == this.courtModel.teamIndexes[this.courtModel.teamSlot - 1]) {
      ++this.courtModel.teamIndexes[this.courtModel.teamSlot];
    }

    if (this.courtModel.teamIndexes[this.courtModel.teamSlot] > 16) {
      this.courtModel.teamIndexes[this.courtModel.teamSlot] = 1;
    }

    this.loadTeam2(this.courtModel.teamIndexes[this.courtModel.teamSlot]);
  }

  void handleKeys() {
    // Key remapping is checked before anything else, so the press that is captured is not also
    // treated as navigation. A key already bound to any of the six actions is ignored, but the
    // wait still ends, leaving the bindings unchanged.
    if (highlightKeys && canvas.firstPressedKey() != 0) {
      // Assign the pressed key to the selected option unless it is already in use.
      int pressedKey = canvas.firstPressedKey();
      if (pressedKey != keyCode1 && pressedKey != keyCode2 && pressedKey != keyCode3 && pressedKey != downKey && pressedKey != actionKey && pressedKey != backKeyCode) {
        // Options rows 1 to 6 map, in order, to keyCode1, keyCode2, keyCode3, downKey, actionKey
        // and backKeyCode. Row 0 cannot be remapped, because the action press only sets
        // highlightKeys when menuSelection > 0.
        if (this.menuSelection == 1) {
          keyCode1 = canvas.firstPressedKey();
        }

        if (this.menuSelection == 2) {
          keyCode2 = canvas.firstPressedKey();
        }

        if (this.menuSelection == 3) {
          keyCode3 = canvas.firstPressedKey();
        }

        if (this.menuSelection == 4) {
          downKey = canvas.firstPressedKey();
        }

        if (this.menuSelection == 5) {
          actionKey = canvas.firstPressedKey();
        }

        if (this.menuSelection == 6) {
          backKeyCode = canvas.firstPressedKey();
        }
      }

      // Clearing all keys stops the captured press from being seen again on the next call.
      canvas.clearAllKeys();
      highlightKeys = false;
    } else if (dialogOpen) {
      handleDialog();
    } else {
      if (canvas.isKeyUpPressed()) {
        if (this.screenName == "mainmenu") {
          canvas.consumeUp();
          --menuChoice;
          if (menuChoice < 1) {
            // menuChoice cycles through 1..fontSize, which is 1..7 with the initial value.
            menuChoice = menuItemCount;
          }
        } else if (screenName == "selectflag") {
          canvas.consumeUp();
          stepDownTeam();
        } else if (screenName == "matchoption") {
          canvas.consumeUp();
          // cupStage only takes the values 3 and 4, in both directions.
          --this.cupStage;
          if (cupStage < 3) {
            this.cupStage = 4;
          }
        } else if (screenName == "options") {
          canvas.consumeUp();
          if (!highlightKeys && this.menuSelection > 0) {
            --this.menuSelection;
          }
        } else if (screenName == "matchmenu") {
          canvas.consumeUp();
          --this.currentQuarter;
          if (currentQuarter < 1) {
            this.currentQuarter = 3;
          }
        } else if (this.screenName == "formation") {
          canvas.consumeUp();
          if (this.formationEditing) {
            // Cursor into the team list wraps within 0..teamCount-1.
            --this.formationSlots[this.formationSlot];
            if (formationSlots[formationSlot] < 0) {
              this.formationSlots[this.formationSlot] = this.courtModel.teamCount - 1;
            }

            this.scrollList(this.formationSlots[this.formationSlot], true);
          } else if (this.benchIndex > 0) {
            --this.benchIndex;
          }
        } else if (this.screenName == "teamedit") {
          canvas.consumeUp();
          --this.editCol;
          if (this.editCol < 0) {
            this.editCol = 3;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeUp();
          // The lineup grid is browsed only while selecting or awaiting confirmation. Each move
          // reloads the ratings of the cell's team, and an empty cell (0) leaves them unchanged.
          if (this.cupSelecting || this.cupMatchPending && this.confirmPending) {
            --this.editCol;
            if (this.editCol < 0) {
              this.editCol = 3;
            }

            this.loadTeam2(this.courtModel.lineup[this.editRow][this.editCol]);
          }
        } else if (this.screenName == "playeredit") {
          canvas.consumeUp();
          if (!this.autoPlay) {
            --this.formationSlots[this.formationSlot];
            if (formationSlots[formationSlot] < 0) {
              this.formationSlots[this.formationSlot] = this.courtModel.teamCount - 1;
            }

            this.scrollList(this.formationSlots[this.formationSlot], true);
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeUp();
          this.loadSaveSlots();
        } else if (this.screenName == "newloadcup") {
          canvas.consumeUp();
          this.cupMode = true;
        }
      }

      if (this.canvas.isDownPressed()) {
        if (this.screenName == "mainmenu") {
          canvas.consumeDown();
          ++menuChoice;
          if (menuChoice > menuItemCount) {
            menuChoice = 1;
          }
        } else if (screenName == "selectflag") {
          canvas.consumeDown();
          stepUpTeam();
        } else if (screenName == "matchoption") {
          canvas.consumeDown();
          ++this.cupStage;
          if (cupStage > 4) {
            this.cupStage = 3;
          }
        } else if (this.screenName == "options") {
          canvas.consumeDown();
          if (!highlightKeys && this.menuSelection < 6) {
            ++this.menuSelection;
          }
        } else if (this.screenName == "matchmenu") {
          canvas.consumeDown();
          ++this.currentQuarter;
          if (this.currentQuarter > 3) {
            this.currentQuarter = 1;
          }
        } else if (this.screenName == "formation") {
          canvas.consumeDown();
          if (this.formationEditing) {
            ++this.formationSlots[this.formationSlot];
            if (formationSlots[formationSlot] >= this.courtModel.teamCount) {
              this.formationSlots[this.formationSlot] = 0;
            }

            this.scrollList(this.formationSlots[this.formationSlot], false);
          } else if (this.benchIndex + this.benchOffset < this.courtModel.teamCount) {
            ++this.benchIndex;
          }
        } else if (this.screenName == "teamedit") {
          canvas.consumeDown();
          ++this.editCol;
          if (this.editCol > 3) {
            this.editCol = 0;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeDown();
          if (this.cupSelecting || this.cupMatchPending && this.confirmPending) {
            ++this.editCol;
            if (this.editCol > 3) {
              this.editCol = 0;
            }

            this.loadTeam2(this.courtModel.lineup[this.editRow][this.editCol]);
          }
        } else if (this.screenName == "playeredit") {
          canvas.consumeDown();
          if (!this.autoPlay) {
            ++this.formationSlots[0];
            if (formationSlots[0] >= this.courtModel.teamCount) {
              this.formationSlots[0] = 0;
            }

            this.scrollList(this.formationSlots[0], false);
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeDown();
          this.loadSaveSlots();
        } else if (this.screenName == "newloadcup") {
          canvas.consumeDown();
          this.cupMode = false;
        } else if (this.screenName == "eurocup") {
          canvas.consumeDown();
          this.screenName = "savegame";
          this.loadSaveSlots();
        }
      }

      if (this.canvas.isLeftPressed() && this.screenName != "mainmenu") {
        if (this.screenName == "homeaway") {
          canvas.consumeLeft();
          this.courtModel.showHome = true;
        } else if (this.screenName == "selectflag") {
          canvas.consumeLeft();
          decTeamIndex();
        } else if (this.screenName == "matchoption") {
          canvas.consumeLeft();
          this.changeMatchOption("left");
        } else if (this.screenName == "options") {
          canvas.consumeLeft();
          if (this.canvas.soundVolume > 0) {
            // Volume moves in steps of 16. From 100 it goes 84, 68, 52, 36, 20, 4, and then -12 is
            // clamped to 0. The preview sound is replayed only while the volume stays above 0.
            this.canvas.soundVolume -= 16;
            this.canvas.stopSound(1);
            if (this.canvas.soundVolume > 0) {
              this.canvas.playSound(1, 1, this.canvas.soundVolume, 100);
            } else {
              this.canvas.soundVolume = 0;
            }
          }
        } else if (this.screenName == "formation") {
          canvas.consumeLeft();
          // formationIndex is 1-based and wraps within 1..formationCount.
          if (this.courtModel.formationIndex <= 1) {
            this.courtModel.formationIndex = this.courtModel.formationCount;
          } else {
            --this.courtModel.formationIndex;
          }

          this.buildFormation(this.courtModel.formationIndex);
        } else if (this.screenName == "teamedit") {
          canvas.consumeLeft();
          // editRow and editCol stay within 0..3 to match the 4x4 lineup.
          --this.editRow;
          if (this.editRow < 0) {
            this.editRow = 3;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeLeft();
          // In the first round, the left and right keys cycle cupFlagIndex through 1..3. When a
          // match is pending but not yet confirmed, they choose a number through nextFreeNumber
          // instead.
          if (this.cupFirstRound) {
            if (this.cupFlagIndex > 1) {
              --this.cupFlagIndex;
            } else {
              this.cupFlagIndex = 3;
            }
          } else if (!this.cupSelecting && (!this.cupMatchPending || !this.confirmPending)) {
            if (this.cupMatchPending && !this.confirmPending) {
              this.activePlayer = this.nextFreeNumber(false);
            }
          } else {
            --this.editRow;
            if (this.editRow < 0) {
              this.editRow = 3;
            }

            this.loadTeam2(this.courtModel.lineup[this.editRow][this.editCol]);
          }
        } else if (this.screenName == "eurocup") {
          // The eurocup view scrolls horizontally with pendingCount ranging from 0 down to about
          // -(324 - viewWidth). Moving left requires at least one full step of room, so the value
          // never goes above 0.
          if (this.pendingCount <= -this.scrollStep) {
            this.pendingCount += this.scrollStep;
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeLeft();
          if (this.cursorPos2 > 0) {
            --this.cursorPos2;
          }

          this.loadSaveSlots();
        }
      }

      if (this.canvas.isRightPressed() && this.screenName != "mainmenu") {
        if (this.screenName == "homeaway") {
          canvas.consumeRight();
          this.courtModel.showHome = false;
        } else if (this.screenName == "selectflag") {
          canvas.consumeRight();
          incTeamIndex();
        } else if (this.screenName == "matchoption") {
          canvas.consumeRight();
          this.changeMatchOption("right");
        } else if (this.screenName == "options") {
          canvas.consumeRight();
          if (this.canvas.soundVolume < 100) {
            // Going up from 0 gives 16, 32, ..., 96, then 112, which is clamped to 100.
            this.canvas.soundVolume += 16;
            if (this.canvas.soundVolume > 100) {
              this.canvas.soundVolume = 100;
            }

            this.canvas.stopSound(1);
            this.canvas.playSound(1, 1, this.canvas.soundVolume, 100);
          }
        } else if (this.screenName == "formation") {
          canvas.consumeRight();
          if (this.courtModel.formationIndex >= this.courtModel.formationCount) {
            this.courtModel.formationIndex = 1;
          } else {
            ++this.courtModel.formationIndex;
          }

          this.buildFormation(this.courtModel.formationIndex);
        } else if (this.screenName == "teamedit") {
          canvas.consumeRight();
          ++this.editRow;
          if (this.editRow > 3) {
            this.editRow = 0;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeRight();
          if (this.cupFirstRound) {
            if (this.cupFlagIndex < 3) {
              ++this.cupFlagIndex;
            } else {
              this.cupFlagIndex = 1;
            }
          } else if (!this.cupSelecting && (!this.cupMatchPending || !this.confirmPending)) {
            if (this.cupMatchPending && !this.confirmPending) {
              this.activePlayer = this.nextFreeNumber(true);
            }
          } else {
            ++this.editRow;
            if (this.editRow > 3) {
              this.editRow = 0;
            }

            this.loadTeam2(this.courtModel.lineup[this.editRow][this.editCol]);
          }
        } else if (this.screenName == "eurocup") {
          // Scrolling stops once the offset reaches -(324 - viewWidth). With viewWidth 176 the
          // limit is -148, which is exactly 37 steps of 4.
          if (this.pendingCount > -(324 - this.canvas.viewWidth)) {
            this.pendingCount -= this.scrollStep;
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeRight();
          // Left and right keep the slot cursor within 0..2.
          if (this.cursorPos2 < 2) {
            ++this.cursorPos2;
          }

          this.loadSaveSlots();
        }
      }

      // The up, down, left, right, action and soft-key blocks run one after another in the same
      // call. A screen change made by an earlier block is seen by the later ones, so pressing down
      // and action together on eurocup switches to savegame and then handles the action there.
      if (canvas.isActionPressed() | canvas.isKeyPressed(this.backKeyCode) | canvas.isKeyPressed(this.actionKey)) {
        if (this.screenName == "mainmenu") {
          canvas.clearAllKeys();
          this.selectMainMenuItem();
        } else if (this.screenName == "homeaway") {
          canvas.clearAllKeys();
          this.screenName = "selectflag";
          this.loadTeam2(1);
        } else if (this.screenName == "selectflag") {
          canvas.clearAllKeys();
          this.advanceSelection();
        } else if (this.screenName == "matchoption") {
          canvas.clearAllKeys();
          this.screenName = "matchmenu";
          this.currentQuarter = 1;
          this.manageResources();
          this.courtModel.setTeam(this.courtModel.teamIndexes[0], true);
          this.courtModel.setTeam(this.courtModel.teamIndexes[1], false);
        } else if (this.screenName == "options") {
          canvas.clearAllKeys();
          if (!highlightKeys && this.menuSelection > 0) {
            highlightKeys = true;
          }
        } else if (this.screenName == "matchmenu") {
          canvas.clearAllKeys();
          this.selectMatchMenuItem();
        } else if (this.screenName == "formation") {
          canvas.clearAllKeys();
          this.updateSubstitution();
        } else if (this.screenName == "cup_selectflag") {
          canvas.clearAllKeys();
          this.handleInput2();
        } else if (this.screenName == "eurocup") {
          canvas.clearAllKeys();
          this.advanceCupRound();
        } else if (this.screenName == "losercup") {
          canvas.clearAllKeys();
          this.resetMatch();
          this.screenName = "mainmenu";
          this.finished = true;
        } else if (this.screenName == "winnercup") {
          canvas.clearAllKeys();
          this.resetMatch();
          this.screenName = "mainmenu";
          this.finished = true;
        } else if (this.screenName == "teamedit") {
          canvas.clearAllKeys();
          this.openPlayerEdit();
        } else if (this.screenName == "playeredit") {
          canvas.clearAllKeys();
          if (!this.autoPlay) {
            this.autoPlay = true;
          } else {
            this.autoPlay = false;
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.clearAllKeys();
          this.updateSaveSlotState();
        } else if (this.screenName == "newloadcup") {
          canvas.clearAllKeys();
          this.openNewOrLoad();
        }
      }

      if (this.canvas.isRightSoftPressed()) {
        if (this.screenName == "homeaway") {
          canvas.consumeRightSoft();
          this.courtModel.showHome = true;
          this.screenName = "mainmenu";
          this.finished = true;
        } else if (this.screenName == "selectflag") {
          canvas.consumeRightSoft();
          // Backing out of team selection resets the slot's team to 1. From slot 1 it returns to
          // slot 0; from slot 0 it returns to homeaway.
          if (this.courtModel.teamSlot > 0) {
            this.courtModel.teamIndexes[this.courtModel.teamSlot] = 1;
            --this.courtModel.teamSlot;
          } else {
            this.courtModel.teamIndexes[this.courtModel.teamSlot] = 1;
            this.updatePanelX();
            this.screenName = "homeaway";
          }
        } else if (this.screenName == "matchoption") {
          canvas.consumeRightSoft();
          if (this.courtModel.singleMatch) {
            this.screenName = "selectflag";
          } else {
            this.screenName = "eurocup";
          }
        } else if (this.screenName == "options") {
          canvas.consumeRightSoft();
          // Key bindings and volume are saved only when leaving options through this soft key.
          this.saveKeys();
          this.saveSoundSetting();
          this.screenName = "mainmenu";
          this.finished = true;
        } else if (this.screenName == "matchmenu") {
          canvas.consumeRightSoft();
          this.matchFinished = true;
          this.dialogOpen = true;
        } else if (this.screenName == "formation") {
          canvas.consumeRightSoft();
          // The first soft press leaves editing and clears both slot cursors. A second press
          // returns to matchmenu.
          if (this.formationEditing) {
            this.formationEditing = false;
            this.formationSlots[0] = 0;
            this.formationSlots[1] = 0;
          } else {
            this.formationSlot = 0;
            this.benchIndex = 0;
            this.formationEditing = false;
            this.screenName = "matchmenu";
          }
        } else if (this.screenName == "teamedit") {
          canvas.consumeRightSoft();
          this.resetMatch();
          this.screenName = "mainmenu";
          this.finished = true;
        } else if (this.screenName == "playeredit") {
          canvas.consumeRightSoft();
          this.courtModel.markTeamDone(this.editTeam - 1);
          this.screenName = "teamedit";
          this.autoPlay = false;
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeRightSoft();
          if (this.cupFirstRound) {
            this.screenName = "newloadcup";
          } else if (this.cupMatchPending) {
            if (this.confirmPending) {
              this.confirmPending = false;
            } else {
              this.courtModel.reset();
              this.cupFirstRound = true;
              this.cupMatchPending = false;
              this.cupSelecting = false;
            }
          } else if (this.cupSelecting) {
            this.courtModel.reset();
            this.cupFirstRound = true;
            this.cupMatchPending = false;
            this.cupSelecting = false;
          } else if (!this.cupFirstRound && !this.cupSelecting && !this.cupMatchPending) {
            this.cupFirstRound = false;
            this.cupMatchPending = false;
            this.cupSelecting = true;
          }
        } else if (this.screenName == "eurocup") {
          canvas.consumeRightSoft();
          this.dialogOpen = true;
        } else if (this.screenName == "loadgame") {
          canvas.consumeRightSoft();
          this.loadSaveMode = false;
          this.cursorPos2 = 0;
          this.screenName = "newloadcup";
        } else if (this.screenName == "savegame") {
          canvas.consumeRightSoft();
          this.loadSaveMode = false;
          this.cursorPos2 = 0;
          this.screenName = "eurocup";
          this.updateCupStage();
        } else if (this.screenName == "newloadcup") {
          canvas.consumeRightSoft();
          this.screenName = "mainmenu";
          this.finished = true;
        }
      }

    }
  }

  /**
   * Confirmation and cancel are tested separately, so a right soft press in the same call clears
   * matchFinished after a confirmation has already run.
   */
  void handleDialog() {
    if (canvas.isActionPressed() | canvas.isKeyPressed(this.backKeyCode) | canvas.isKeyPressed(this.actionKey)) {
      canvas.clearAllKeys();
      this.dialogOpen = false;
      if (this.screenName == "mainmenu") {
        this.exitRequested = true;
      }

      if (this.screenName == "eurocup") {
        this.screenName = "mainmenu";
        this.finished = true;
        this.resetMatch();
      } else if (this.screenName == "matchmenu") {
        // matchFinished is true only when the dialog was opened from the matchmenu soft key. A cup
        // exit in the other case keeps the match state when allowSwap is set.
        if (!this.matchFinished) {
          if (this.courtModel.singleMatch) {
            this.screenName = "mainmenu";
            if (!this.allowSwap) {
              this.resetMatch();
            }

            this.courtModel.matchAbandoned = true;
          } else {
            this.screenName = "eurocup";
          }

          this.finished = true;
        } else {
          if (this.courtModel.singleMatch) {
            this.screenName = "mainmenu";
          } else {
            this.screenName = "eurocup";
          }

          this.courtModel.matchAbandoned = true;
          this.finished = true;
          this.matchFinished = false;
        }
      } else if (this.screenName == "loadgame") {
        // Outside loadSaveMode, confirming on loadgame calls saveGame for the slot and switches to
        // eurocup with inCup cleared. In loadSaveMode, both screens load the slot and stay where
        // they are.
        if (!this.loadSaveMode) {
          this.courtModel.saveGame(this.cursorPos2);
          this.screenName = "eurocup";
          this.courtModel.singleMatch = false;
          this.updateCupStage();
        } else if (this.loadSaveMode) {
          this.courtModel.loadGame(this.cursorPos2);
          this.loadSaveSlots();
          this.loadSaveMode = false;
        }
      } else if (this.screenName == "savegame") {
        if (!this.loadSaveMode) {
          this.courtModel.saveSlot(this.cursorPos2);
          this.loadSaveSlots();
          this.screenName = "eurocup";
          this.updateCupStage();
        } else if (this.loadSaveMode) {
          this.courtModel.loadGame(this.cursorPos2);
          this.loadSaveSlots();
          this.loadSaveMode = false;
        }
      }
    }

    // The right soft key closes the dialog without acting and also clears matchFinished.
    if (canvas.isKeyPressed(this.canvas.keyRightSoft)) {
      this.canvas.clearKey(this.canvas.keyRightSoft);
      this.dialogOpen = false;
      this.matchFinished = false;
    }

  }

  /**
   * The MIDlet ends whenever the platform pauses it, so it is never resumed.
   */
  public void pauseApp() {
    this.notifyDestroyed();
  }

  public void destroyApp(boolean unconditional) {
    this.notifyDestroyed();
  }

  public static void doNothing() {
  }

  public void quit() {
    this.notifyDestroyed();
  }

  void paintLabels() {
    this.canvas.graphics.setColor(255, 255, 255);
    this.canvas.setFont(64, 1, 8);
    this.canvas.drawPrimitive(1, 2, 10, this.teams[0].score, 1);
    this.canvas.drawPrimitive(1, this.canvas.viewWidth - 2, 10, this.teams[1].score, -1);
  }
}
