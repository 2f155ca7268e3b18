package Basketball;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    int[][] pairIndexes = new int[2][3];
    int activePlayer2 = 0;
    int teamIndex = 0;
    int keyState = 0;
    int lastBallHolder;
    boolean allowSwap = false;
    boolean resumeRequested = false;
    boolean ended = false;
    int playerIndex = 0;
    // Codici dei tasti usati nel gioco
    int keyCode1;
    int keyCode2;
    int keyCode3;
    int downKey;
    int actionKey;
    int backKeyCode;
    int ballState = 0;
    int cursorPos = 0;
    int cameraDeltaX = 0;
    int counter = 0;
    // Array giocatori
    Player2[] players = new Player2[26];
    GameCanvas canvas;
    private int panelX = 12;
    String screenName = "mainmenu";
    int menuChoice = 1;
    int cupStage = 3;
    boolean formationEditing = false;
    // Array scelta prima giocatore sostituibile e secondo giocatore da sostituire
    int[] formationSlots = new int[2];
    // Flag controllo il primo input di sostituzione del giocatore, se è avvenuto o meno
    int formationSlot = 0;
    int benchOffset = 0;
    int benchIndex = 0;
    int cellHeight = 16;
    // Modalità di avvio della coppa (1, 2 o 3)
    int cupFlagIndex = 1;
    boolean cupMatchPending = false;
    boolean confirmPending = false;
    boolean cupFirstRound = true;
    boolean cupSelecting = false;
    boolean[] checked = new boolean[3];
    int[] saveScores = new int[3];
    int activePlayer = 1;
    int editRow = 0;
    int editCol = 0;
    int[] lineSpacings = new int[4];
    CourtModel courtModel;
    /**
     * This depends on cellHeight and menuChoice being declared above it. With menuChoice 1, the
     * cursor starts at 0.
     */
    int cursorY = cellHeight * (menuChoice - 1);

    /**
     * Five 30-degree arcs trail behind a head that turns once every 1440 ms, and their colour
     * fades with i. Each arc is drawn twice, one pixel larger, to make it thicker. Only x is
     * centred; y is the top edge.
     */
    void drawSpinner(int x, int y, int size, boolean reverse) {
        int half = size >> 1;
        int angle = (int)((System.currentTimeMillis() >> 2) % 360L);

        if(reverse) {
            // Reverse mode shifts the head by half a turn and uses red instead of green.
            angle -= 180;
        }

        for(int i = 0; i < 5; i++) {
            if(!reverse) {
                canvas.graphics.setColor(i * 50, 255, i * 50);
            } else {
                canvas.graphics.setColor(255, i * 50, i * 50);
            }

            canvas.graphics.drawArc(x - half, y, size, size, angle - 30 * i, 30);
            canvas.graphics.drawArc(x - half - 1, y - 1, size + 2, size + 2, angle - 30 * i, 30);
        }
    }

    void drawSelectionInfo() {
        canvas.setFont(0, 0, 8);
        canvas.graphics.setColor(255, 255, 0);
        updateTeamIndex();
        // teamIndex is expected to be 0 or 1, so labels 25 and 26 swap sides between the two
        // teams.
        canvas.drawLabel(1, 2,  cellHeight + 2 + canvas.fontHalfHeight, canvas.labels[25 + teamIndex], 1);
        canvas.drawLabel(1, canvas.viewWidth - 2,  cellHeight + 2 + canvas.fontHalfHeight, canvas.labels[26 - teamIndex], -1);

        canvas.graphics.setColor(255, 255, 255);
        canvas.drawLabel(1, 2,  cellHeight + 4 + (canvas.getFontHeight() + canvas.fontHalfHeight), canvas.labels[courtModel.labelIndexes[0]], 1);

        if(courtModel.teamSlot <= 0) {
            return;
        }

        canvas.drawLabel(1, canvas.viewWidth - 2,  cellHeight + 4 + (canvas.getFontHeight() + canvas.fontHalfHeight), canvas.labels[courtModel.labelIndexes[1]], -1);
    }

    void drawBanner() {
        canvas.drawBob(1, (canvas.viewWidth >> 2) - 10, canvas.viewHeight >> 2, canvas.anchorCenter);
        canvas.setFont(0, 1, 0);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawLabel(1, canvas.centerX + 20, canvas.viewHeight >> 2, canvas.labels[courtModel.labelIndexes[0]], 0);
    }

    void drawBorder() {
        if(!canvas.canPaint) {
            return;
        }

        canvas.graphics.setColor(255, 255, 255);
        canvas.drawPrimitive(0, 0, cellHeight, canvas.viewWidth, cellHeight);
        canvas.drawPrimitive(0, 0, canvas.viewHeight - cellHeight, canvas.viewWidth, canvas.viewHeight - cellHeight);
    }

    void drawBottomBorder() {
        if(!canvas.canPaint) {
            return;
        }

        canvas.graphics.setColor(255, 255, 255);
        canvas.drawPrimitive(0, 0, canvas.viewHeight - cellHeight, canvas.viewWidth, canvas.viewHeight - cellHeight);
    }

    void drawBackdrop(int x) {
        if(!canvas.canPaint) {
            return;
        }

        canvas.pushClip();
        // The clip leaves out the top and bottom bars of cellHeight, which are the bands
        // drawBorder outlines.
        canvas.graphics.setClip(0, cellHeight, canvas.viewWidth, canvas.viewHeight - (cellHeight << 1));
        // Colore pannello
        canvas.graphics.setColor(6840644);
        canvas.drawPrimitive(2, 0, 0, canvas.viewWidth, canvas.viewHeight);
        canvas.drawBob(x, canvas.centerX, canvas.centerY, canvas.anchorCenter);
        // Ripristino
        canvas.popClip();
    }

    /**
     * Eases y toward target and returns the new y, which the caller must keep. The x position
     * swings horizontally with a sine wave.
     */
    int animateCursor(int x, int y, boolean left, int target) {
        if(left) {
            x -= canvas.sine(canvas.angleIndex((int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        } else if(!left) {
            x += canvas.sine(canvas.angleIndex((int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        }

        if(y > target) {
            // The step is a 1/8 share of the gap, plus 1, so the cursor always moves and never
            // overshoots. For example, y 100 with target 20 gives a step of 11 and a new y of 89;
            // a gap of 1 gives a step of 1.
            y -= (y - target >> 3) + 1;
        } else if(y < target) {
            y += (target - y >> 3) + 1;
        }

        canvas.graphics.setClip(x - 8, y - 8, 16, 16);
        // The sprite is a strip of 8 frames, each 16 pixels wide, and the frame changes every 128
        // ms. The 16x16 clip shows only the current frame.
        int px = x - ((int)((System.currentTimeMillis() >> 7) % 8L) << 4);
        canvas.drawBob(5, px - 8, y - 8, Graphics.LEFT | Graphics.TOP);
        // Ripristino
        canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
        return y;
    }

    void drawMenu(int x, int y, int count) {
        if(!canvas.canPaint){
            return;}

        int px;
        canvas.setFont(0, 1, 8);
        // The top of a block of count rows is centred on y. Only the centring uses count; the
        // seven entries are fixed and menuChoice counts from 1.
        px = y - (count * cellHeight >> 1) + canvas.fontHalfHeight;
        // Both calls feed the same cursorY, so the cursor eases twice per frame.
        cursorY = animateCursor(canvas.centerX - 45, cursorY, true, px + 6 + cellHeight * (menuChoice - 1));
        cursorY = animateCursor(canvas.centerX + 45, cursorY, false, px + 6 + cellHeight * (menuChoice - 1));
        canvas.graphics.setColor(255, 255, 255);
        setHighlight(1, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + canvas.fontHalfHeight, canvas.labels[17], 0);
        setHighlight(2, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + cellHeight * 1 + canvas.fontHalfHeight, canvas.labels[18], 0);
        setHighlight(3, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + cellHeight * 2 + canvas.fontHalfHeight, canvas.labels[19], 0);
        setHighlight(4, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + cellHeight * 3 + canvas.fontHalfHeight, canvas.labels[65], 0);
        setHighlight(5, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + cellHeight * 4 + canvas.fontHalfHeight, canvas.labels[66], 0);
        setHighlight(6, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + cellHeight * 5 + canvas.fontHalfHeight, canvas.labels[67], 0);
        setHighlight(7, menuChoice);
        canvas.drawLabel(1, canvas.centerX, px + cellHeight * 6 + canvas.fontHalfHeight, canvas.labels[20], 0);
    }

    void setHighlight(int item, int current) {
        if(item == current) {
            canvas.graphics.setColor(255, 200, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }
    }

    void drawPointer(int x, int y) {
        if(!canvas.canPaint) {
            return;
        }

        canvas.graphics.setClip(x - 8, y - 8, 16, 16);
        int px = x - ((int)((System.currentTimeMillis() >> 7) % 8L) << 4);
        canvas.drawBob(5, px - 8, y - 8, canvas.defaultAnchor);
        canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
    }

    void drawPlayerCard(int x, int y) {
        canvas.setFont(64, 0, 0);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawLabel(1, x, y, courtModel.teamName, 0);
        canvas.graphics.setColor(255, 230 - canvas.sine(canvas.angleIndex((int)((System.currentTimeMillis() >> 3) % 360L))), 0);
        drawChevronRight(x - (canvas.stringWidth(courtModel.teamName) - 10), y);
        drawChevronLeft(x + (canvas.stringWidth(courtModel.teamName) - 10), y);
    }

    void drawStatBars(int x, int y, int count) {
        // The bars are 9*(count-1) wide, and each stat is scaled by the same factor, so a stat of
        // 9 fills the bar.
        count--;
        canvas.graphics.setColor(70, 70, 70);
        canvas.drawRoundRectShape(4, x, y, 9 * count, 3, 0, 0);
        canvas.drawRoundRectShape(4, x, y + 6, 9 * count, 3, 0, 0);
        canvas.drawRoundRectShape(4, x, y + 12, 9 * count, 3, 0, 0);
        updateTeamIndex();

        // Players whose position is "P" get a separate colour for the speed bar.
        if(courtModel.rosters[teamIndex][formationSlots[formationSlot]].position.compareTo("P") == 0) {
            canvas.graphics.setColor(courtModel.highlightColor);
        } else {
            canvas.graphics.setColor(courtModel.normalColor);
        }

        canvas.drawRoundRectShape(4, x, y, courtModel.rosters[teamIndex][formationSlots[formationSlot]].speed * count, 3, 0, 0);
        canvas.graphics.setColor(courtModel.barColor);
        canvas.drawRoundRectShape(4, x, y + 6, courtModel.rosters[teamIndex][formationSlots[formationSlot]].stamina * count, 3, 0, 0);
        canvas.graphics.setColor(courtModel.accentColor);
        canvas.drawRoundRectShape(4, x, y + 12, courtModel.rosters[teamIndex][formationSlots[formationSlot]].skill * count, 3, 0, 0);
    }

    void drawProgressBar(int x, int y, int count, int width) {
        count--;
        updateTeamIndex();
        canvas.graphics.setColor(190, 190, 200);
        canvas.drawRoundRectShape(3, x, y + 13, 9 * count, canvas.barHeight - 2, 8, 8);
        canvas.graphics.setColor(courtModel.barColor);
        canvas.pushClip();
        canvas.graphics.setClip(x + 1, y + 15, width * count, 8);
        canvas.drawBob(6, x + 1, y + 15, canvas.defaultAnchor);
        canvas.popClip();
    }

    /**
     * The resource holds the team name on the first line, followed by 11 comma-separated lines
     * that fill entries 40 to 50. A non-numeric field throws NumberFormatException.
     */
    void buildFormation(int team) {
        String arrayn ="";
        canvas.openResource("/dat/t" + team);
        courtModel.teamName = canvas.readLine();

        for(int i = 0; i < 11; i++) {
            arrayn = canvas.readLine();
            wireframe.setEntry(40 + i, Integer.parseInt(canvas.getField(arrayn, 1, ',')), 0, Integer.parseInt(canvas.getField(arrayn, 2, ',')));
        }

        canvas.closeResource();
    }

    /**
     * Keeps index inside the visible window, from benchIndex up to but not including benchIndex +
     * benchOffset. The window start never goes beyond teamCount - benchOffset.
     */
    void scrollList(int index, boolean up) {
        if(index >= benchOffset + benchIndex || index < benchIndex) {
            if(!up) {
                if(index >= benchOffset + benchIndex) {
                    if(benchIndex < courtModel.teamCount - benchOffset) {
                        benchIndex++;
                    }
                } else {
                    // Moving down with index above the window means the selection wrapped to the
                    // top, so the window jumps back to 0.
                    benchIndex = 0;
                }
            } else if(up) {
                if(index < benchIndex) {
                    if(benchIndex > 0){
                        benchIndex--;
                    }
                    else {
                        benchIndex = courtModel.teamCount - benchOffset;
                    }
                } else {
                    // Moving up with index below the window means the selection wrapped to the
                    // bottom, so the window jumps to its last position.
                    benchIndex = courtModel.teamCount - benchOffset;
                }
            }
        }
    }

    void swapPlayers(int team, int a, int b) {
        PlayerStats temp = new PlayerStats();
        temp = courtModel.rosters[team][a];
        courtModel.rosters[team][a] = courtModel.rosters[team][b];
        courtModel.rosters[team][b] = temp;
        temp = null;
    }

    /**
     * This is a three-call state machine. The first call enters editing, the second confirms the
     * first slot, and the third validates the second slot and applies the change. A slot is
     * rejected if its player has fatigue above 0 or is injured or suspended.
     */
    void updateSubstitution() {
        boolean ok = true;
        int limit = 4;
        updateTeamIndex();

        if(!formationEditing) {
            formationSlot = 0;
            benchIndex = 0;
            formationEditing = true;
        } else if(formationSlot < 1) {
            ok &= courtModel.rosters[teamIndex][formationSlots[0]].fatigue > 0 | courtModel.rosters[teamIndex][formationSlots[0]].injured | courtModel.rosters[teamIndex][formationSlots[0]].suspended ? false : true;

            if(ok) {
                formationSlot++;
                // The second choice starts from the first slot, so the cursor begins where the
                // player already is.
                formationSlots[1] = formationSlots[0];
            }
        } else {
            // Slots above the limit are also rejected while this team's counter in
            // pairIndexes[teamIndex][2] is above 300000, or while a pending pair is recorded in
            // pairIndexes[teamIndex][1].
            ok &= courtModel.rosters[teamIndex][formationSlots[1]].fatigue > 0 | (courtModel.rosters[teamIndex][formationSlots[1]].injured) | (courtModel.rosters[teamIndex][formationSlots[1]].suspended) | ((pairIndexes[teamIndex][2] > 300000 ? true : false) & (formationSlots[1] > limit ? true : false)) | ((pairIndexes[teamIndex][1] > 0 ? true : false) & (formationSlots[1] > limit ? true : false)) ? false : true;

            if(ok) {
                System.gc();
                formationEditing = false;

                // When allowSwap is set and exactly one slot is above the limit, the change is
                // deferred rather than swapped. The slot at or below the limit is flagged injured,
                // the other is flagged suspended, and both are stored 1-based. When both slots are
                // above the limit, nothing is changed.
                if((formationSlots[1] > limit | formationSlots[0] > limit) & allowSwap) {
                    resumeRequested = true;

                    if(formationSlots[1] > limit) {
                        if(formationSlots[0] <= limit) {
                            courtModel.rosters[teamIndex][formationSlots[0]].injured = true;
                            courtModel.rosters[teamIndex][formationSlots[1]].suspended = true;
                            pairIndexes[teamIndex][0] = formationSlots[0] + 1;
                            pairIndexes[teamIndex][1] = formationSlots[1] + 1;
                            pairIndexes[teamIndex][2]++;
                        }
                    } else if(formationSlots[0] > limit) {
                            courtModel.rosters[teamIndex][formationSlots[1]].injured = true;
                            courtModel.rosters[teamIndex][formationSlots[0]].suspended = true;
                            pairIndexes[teamIndex][1] = formationSlots[0]  + 1;
                            pairIndexes[teamIndex][0] = formationSlots[1] + 1;
                            pairIndexes[teamIndex][2]++;
                    }
                } else {
                    swapPlayers(teamIndex, formationSlots[0], formationSlots[1]);
                }
            }
        }
    }

    void loadSoundSetting() {
        canvas.openRecordStore("Sound");

        if(canvas.readRecord(1) == "null") { 
            return;
        }

        canvas.soundVolume = Integer.parseInt(canvas.readRecord(1));
        canvas.closeRecordStore();
    }

    /**
     * Deleting the store first leaves the volume as record 1, which is the record loadSoundSetting
     * reads.
     */
    void saveSoundSetting() {
        canvas.deleteRecordStore("Sound");
        canvas.openRecordStore("Sound");
        canvas.writeRecordString(Integer.toString(canvas.soundVolume));
        canvas.closeRecordStore();
    }

    void loadLanguage() {
        canvas.openRecordStore("Lang");

        if(canvas.readRecord(1) == "null") { 
            return;
        }

        canvas.currentLevel = Integer.parseInt(canvas.readRecord(1));
        canvas.closeRecordStore();
    }

    /**
     * Same layout as the sound store: the single record 1 holds the value.
     */
    void saveLanguage() {
        canvas.deleteRecordStore("Lang");
        canvas.openRecordStore("Lang");
        canvas.writeRecordString(Integer.toString(canvas.currentLevel));
        canvas.closeRecordStore();
    }

    void loadKeys() {
        keyCode1 = canvas.keyUp;
        keyCode2 = canvas.keyDown;
        keyCode3 = canvas.keyLeft;
        downKey = canvas.keyRight;
        // Tasti numerici 5 e 0
        actionKey = 53;
        backKeyCode = 48;
        canvas.openRecordStore("Keys");

        if(canvas.readRecord(1) == "null") {
            return;
        }

        int value = 0;

        try {
            // Removes the 256 offset added by saveKeys. A stored value must be above 1 to replace
            // the default.
            value = Integer.parseInt(canvas.readRecord(1)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            keyCode1 = value;
        }

        try {
            value = Integer.parseInt(canvas.readRecord(2)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            keyCode2 = value;
        }

        try {
            value = Integer.parseInt(canvas.readRecord(3)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            keyCode3 = value;
        }

        try {
            value = Integer.parseInt(canvas.readRecord(4)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            downKey = value;
        }

        try {
            value = Integer.parseInt(canvas.readRecord(5)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            actionKey = value;
        }

        try {
            value = Integer.parseInt(canvas.readRecord(6)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            backKeyCode = value;
        }

        canvas.closeRecordStore();
    }

    /**
     * Keys are stored with 256 added, so the record text is never negative. Record order 1 to 6
     * must match the read order in loadKeys. Deleting the store first makes the written records
     * start again at ID 1.
     */
    void saveKeys() {
        canvas.deleteRecordStore("Keys");
        canvas.openRecordStore("Keys");
        canvas.writeRecordString(Integer.toString(keyCode1 + 256));
        canvas.writeRecordString(Integer.toString(keyCode2 + 256));
        canvas.writeRecordString(Integer.toString(keyCode3 + 256));
        canvas.writeRecordString(Integer.toString(downKey + 256));
        canvas.writeRecordString(Integer.toString(actionKey + 256));
        canvas.writeRecordString(Integer.toString(backKeyCode + 256));
        canvas.closeRecordStore();
    }

    /**
     * Mode 1 picks team 0. Mode 2 resets the schedule and lets numbers be placed by hand. Mode 3
     * picks canvas.randomBelow(9) + 1.
     */
    void startMode() {
        if(cupFlagIndex == 1) {
            courtModel.chooseTeam(0);
            cupFirstRound = false;
            cupMatchPending = false;
            cupSelecting = true;
            editRow = 0;
            editCol = 0;
        } else if(cupFlagIndex == 2) {
            courtModel.resetSchedule();
            cupFirstRound = false;
            cupMatchPending = true;
            cupSelecting = false;
            confirmPending = false;
            editRow = 0;
            editCol = 0;
        } else if(cupFlagIndex == 3) {
            courtModel.chooseTeam(canvas.randomBelow(9) + 1);
            cupFirstRound = false;
            cupMatchPending = false;
            cupSelecting = true;
            editRow = 0;
            editCol = 0;
        }
    }

    /**
     * Each call advances one step: start the mode, then either place numbers or select, and
     * finally open the cup. Placing a number takes two presses; the first one only sets
     * confirmPending.
     */
    void handleInput2() {
        if(cupFirstRound) {
            startMode();
            loadTeam2(courtModel.slotNumbers[0][0]);
        } else if(cupSelecting) {
            cupFirstRound = false;
            cupSelecting = false;
            cupMatchPending = false;
        } else if(cupMatchPending) {
            if(!confirmPending) {
                confirmPending = true;
            } else {
                courtModel.slotNumbers[editRow][editCol] = activePlayer;
                // After a placement, the cursor number moves to the next value not yet in the
                // grid.
                activePlayer = nextFreeNumber(true);
                confirmPending = false;

                if(isLineupFull()) {
                    cupFirstRound = false;
                    cupMatchPending = false;
                    cupSelecting = true;
                    confirmPending = false;
                    editRow = 0;
                    editCol = 0;
                    loadTeam2(courtModel.slotNumbers[editRow][editCol]);
                }
            }
        } else if(!cupFirstRound && !cupSelecting && !cupMatchPending) {
            courtModel.userTeam = courtModel.slotNumbers[editRow][editCol];
            // selectedCol is stored 1-based.
            courtModel.selectedCol = editCol + 1;
            startEurocup();
        }
    }

    void startEurocup() {
        courtModel.round = 1;
        courtModel.setLevel(courtModel.round);
        screenName = "eurocup";
    }

    /**
     * Bracket slots: 0 to 7 and 8 to 15 are the left and right first round, 16 to 19 and 20 to 23
     * the second round, 24 to 25 and 26 to 27 the third, 28 and 29 the finalists, and 30 the
     * winner. The offset value scrolls the whole bracket sideways.
     */
    void drawBracket(int offset) {
        int unused = 0;
        // A roundCount of 3 or 5 to 7 draws no heading.
        if(courtModel.roundCount > 8) {
            drawCenteredText(canvas.labels[51]);
        } else if(courtModel.roundCount == 8) {
            drawCenteredText(new StringBuffer().append(canvas.labels[85]).append(" ").append(canvas.labels[62]).toString());
        } else if(courtModel.roundCount == 4) {
            drawCenteredText(new StringBuffer().append(canvas.labels[85]).append(" ").append(canvas.labels[63]).toString());
        } else if(courtModel.roundCount <= 2) {
            drawCenteredText(canvas.labels[63]);
        }

        canvas.graphics.setColor(255, 255, 255);

        for(int slot = 0; slot < 31; slot++) {
            if(slot >= 0 && slot < 8) {
                canvas.drawPrimitive(5, 22 + offset, lineSpacings[0] * (slot + 2) + 5, 14, 0);

                // A connector is drawn only at even slots, so each pair shares one vertical link.
                if(slot % 2 == 0) {
                    canvas.drawPrimitive(5, 37 + offset, lineSpacings[0] * (slot + 2) + 5, 0, lineSpacings[0]);
                }

                drawIfVisible(courtModel.cupTeams[slot], 12 + offset, lineSpacings[0] * (slot + 2) - 4, 1, false);
            }

            if(slot >= 8 && slot < 16) {
                canvas.drawPrimitive(5, 287 + offset, lineSpacings[0] * (slot - 8 + 2) + 5, 13, 0);

                if(slot % 2 == 0) {
                    canvas.drawPrimitive(5, 287 + offset, lineSpacings[0] * (slot - 8 + 2) + 5, 0, lineSpacings[0]);
                }

                drawIfVisible(courtModel.cupTeams[slot], 312 + offset, lineSpacings[0] * (slot - 8 + 2) - 4, 1, false);
            }

            if(slot >= 16 && slot < 20) {
                int half = slot - 16;
                canvas.drawPrimitive(5, 50 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 72 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 87 + offset, (lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5), 0, lineSpacings[0] << 1);
                }

                drawIfVisible(courtModel.cupTeams[slot], 64 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot >= 20 && slot < 24) {
                int half = slot - 20;
                canvas.drawPrimitive(5, 250 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 272 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 237 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, 0, lineSpacings[0] << 1);
                }

                drawIfVisible(courtModel.cupTeams[slot], 264 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot >= 24 && slot < 26) {
                int half = slot - 24;
                canvas.drawPrimitive(5, 100 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 122 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 137 + offset, (lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5), 0, lineSpacings[0] << 2);
                }

                drawIfVisible(courtModel.cupTeams[slot], 114 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot >= 26 && slot < 28) {
                int half = slot - 26;
                canvas.drawPrimitive(5, 200 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 222 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 187 + offset, (lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5), 0, lineSpacings[0] << 2);
                }

                drawIfVisible(courtModel.cupTeams[slot], 214 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot == 28) {
                canvas.drawPrimitive(5, 151 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) + 5, -6, 0);
                drawIfVisible(courtModel.cupTeams[slot], 136 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) - 4, 1, false);
            }

            if(slot == 29) {
                canvas.drawPrimitive(5, 178 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) + 5, -6, 0);
                drawIfVisible(courtModel.cupTeams[slot], 188 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) - 4, 1, false);
            }

            if(slot == 30) {
                drawIfVisible(courtModel.cupTeams[slot], 166 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) - 8, 0, false);
            }
        }
    }

    /**
     * A lost final is checked before a won one. cupStage returns to 3 only while neither is set.
     */
    void updateCupStage() {
        courtModel.updateFinals();

        if(!courtModel.userLost) {
            if(!courtModel.userWon) {
                cupStage = 3;
            } else {
                screenName = "winnercup";
            }
        } else {
            screenName = "losercup";
        }
    }

    void loadSaveSlots() {
        for(int slot = 0; slot < 3; slot++) {
            canvas.openRecordStore("SaveGame" + slot);

            // checked marks an empty save slot, and its score reads as 0.
            if(canvas.readRecord(1) == "null") {
                saveScores[slot] = 0;
                checked[slot] = true;
            } else if(canvas.readRecord(1) != "null") {
                saveScores[slot] = Integer.parseInt(canvas.readRecord(1));
                checked[slot] = false;
            }

            canvas.closeRecordStore();
        }
    }

    /**
     * Returns the next number from 1 to courtModel.cupSize, moving up or down from activePlayer,
     * that is not in the 4x4 slotNumbers grid. The range wraps at both ends: going up from cupSize
     * gives 1, and going down from 1 gives cupSize. If the search comes all the way back to
     * activePlayer, it returns activePlayer without checking whether that number is taken.
     */
    int nextFreeNumber(boolean forward) {
        int unused = 0;
        int delta = 0;

        int taken;
        do {
            if(forward) {
                delta++;
            } else {
                delta--;
            }

            // Wraps below 1 to the top. For example, with activePlayer 1 going down, delta becomes
            // cupSize - 1, so the candidate is cupSize.
            if(activePlayer + delta < 1) {
                delta = courtModel.cupSize - activePlayer;
            }

            // Wraps above cupSize to 1. With activePlayer equal to cupSize going up, delta becomes
            // -(cupSize - 1).
            if(activePlayer + delta > courtModel.cupSize) {
                delta = -(activePlayer - 1);
            }

            taken = 0;

            for(int col = 0; col < 4 && taken == 0; col++) {
                for(int row = 0; row < 4 && taken == 0; row++) {
                    if(courtModel.slotNumbers[row][col] == activePlayer + delta) {
                        taken = 1;
                    }
                }
            }

            if(delta == 0) {
                return activePlayer;
            }
        } while(taken != 0);

        return activePlayer + delta;
    }
}
