package Basketball;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable{
	int teamIndex=0;
	Thread gameThread=new Thread(this);
	int fps=60;
	boolean allowSwap=false;
	int keyCode1;
	int keyCode2;
	int keyCode3;
	int downKey;
	int actionKey;
	int backKeyCode;
	int possessionTeam=0;
	int ballState=0;
	boolean canPass=false;
	int lineHeight=8;
	boolean dirty=false;
	Animation animPassRight;
	Animation animDribbleLeft;
	Animation animPassLeft;
	int cameraX=0;
	int cameraY=0;
	int cameraDeltaX=0;
	int cameraDeltaY=0;
	Player2 [] players=new Player2[26];
	BasketballCanvas canvas;
	boolean redrawNeeded=false;
	private int panelX=12;
	String screenName="mainmenu";
	int cupStage=3;
	int currentQuarter=1;
	boolean formationEditing=false;
	boolean autoPlay=false;
	int formationSlots[]=new int[2];
	int formationSlot=0,benchOffset=0,benchIndex=0;
	int cellHeight=16;
	boolean dialogOpen=false,highlightKeys=false,checked[]=new boolean[3];
	boolean cupMode=true;
	int saveScores[]=new int[3];
	int cursorPos2=0;
	int menuSelection=0,activePlayer=1;
	int editRow=0;
	GameData courtModel;
	int cursorY = cellHeight * (menuChoice - 1);

	void showNewLoadCup() {
		drawBackdrop(1);
		drawBorder();
		drawCenteredText(canvas.labels[18]);
		canvas.graphics.setColor(255, 0, 0);
		if (cupMode) {
			// The red bar frames the upper option when cupMode is set, and the lower one
			// otherwise.
			canvas.drawRoundRectShape(4, 10, canvas.centerY - (canvas.getFontHeight() + canvas.fontHH) - 8,
										canvas.viewWidth - 20, canvas.getFontHeight() + 3, 10, 10);
		}
		else if (!cupMode) {
			canvas.drawRoundRectShape(4, 10, canvas.centerY + (canvas.getFontHeight() - canvas.fontHH) + 1,
										canvas.viewWidth - 20, canvas.getFontHeight() + 3, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 0);
		canvas.setFont(0, 1, 16);
		canvas.drawText(1, canvas.centerX, canvas.centerY - canvas.getFontHeight(), canvas.labels[79], 0);
		canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.getFontHeight(), canvas.labels[76], 0);
		drawSoftkeys(canvas.labels[21], canvas.labels[22]);
	}
	/** Draws a toggle button style ON/OFF switch. */
	void drawToggleButton(int centerX, int centerY, boolean onState) {
		if (onState) {
			canvas.graphics.setColor(20, 200, 20);
		}
		else {
			canvas.graphics.setColor(200, 20, 20);
		}
		// The coloured shape is drawn first, one pixel right and down, so the white outline drawn
		// next sits on top of it.
		canvas.drawPrimitive(2, centerX - 7 + 1, centerY - 5 + 1, 15, 10);
		canvas.graphics.setColor(255, 255, 255);
		canvas.drawPrimitive(1, centerX - 7, centerY - 5, 15, 10);
	}

	void drawBlinkingSlot(int centerX, int centerY, boolean fillGreen, boolean blink) {
		if (fillGreen) {
			canvas.graphics.setColor(20, 200, 20);
		}
		else {
			canvas.graphics.setColor(200, 20, 20);
		}
		canvas.drawRoundRectShape(4, centerX - 15, centerY - 10, 30, 20, 20, 20);
		// Bit 3 of the clock flips every 8 ms. Only the slot with blink set alternates its outline
		// between black and white; the others stay white.
		if ( (int) (System.currentTimeMillis() >> 3) % 2 == 0 & blink) {
			canvas.graphics.setColor(0);
		}
		else {
			canvas.graphics.setColor(255, 255, 255);
		}
		canvas.drawRoundRectShape(3, centerX - 15, centerY - 10, 30, 20, 20, 20);
	}

	void showSaveLoad(boolean showHeader) {
		int sH = canvas.viewHeight / 10;
		drawBackdrop(1);
		drawBorder();
		if (showHeader) {
			drawCenteredText(canvas.labels[76]);
		}
		else {
			drawCenteredText(canvas.labels[77]);
		}
		for (int i = 0; i < 3; i++) {
			// The slots sit at 2/8, 4/8 and 6/8 of the width, e.g. x = 60, 120 and 180 on a 240px
			// view.
			drawBlinkingSlot( (canvas.viewWidth >> 3) * (2 + (i << 1)), sH * 3,
								checked[i], (i == cursorPos2));
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		// saveScores and checked hold three entries, so the slot details are drawn only for cursor
		// positions 0 to 2.
		if (cursorPos2 < 3) {
			drawIfVisible(saveScores[cursorPos2], (canvas.viewWidth >> 2), sH * 7 - 10, 0, false);
			// A positive score doubles as a label index; zero or below shows labels[81] instead.
			if (saveScores[cursorPos2] > 0) {
				canvas.drawText(1, (canvas.viewWidth >> 2) + 30, sH * 7 + 1, canvas.labels[saveScores[cursorPos2]], 1);
			}
			else {
				canvas.drawText(1, (canvas.viewWidth >> 2) + 30, sH * 7 + 1, canvas.labels[81], 1);
			}
		}
		if (dialogOpen & ! checked[cursorPos2] & !showHeader) {
			canvas.graphics.setColor(255, 50, 50);
			canvas.setFont(0, 1, 8);
			canvas.drawText(1, canvas.centerX, sH * 8 + (sH >> 1), canvas.labels[78], 0);
		}
		drawSoftkeys(canvas.labels[21], canvas.labels[22]);
	}

	void drawAwayTitleScreen() {
		drawBackdrop(1);
		drawBorder();
		drawCenteredText(canvas.labels[77]);
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 1, 16);
		drawSoftkeys(canvas.labels[21], canvas.labels[21]);
	}

	void showOptions() {
		drawBackdrop(1);
		drawBorder();
		drawCenteredText(canvas.labels[65]);
		drawControls();
		canvas.graphics.setColor(255, 255, 255);
		if (menuSelection > 0) {
			drawSoftkeys(canvas.labels[21], canvas.labels[22]);
		}
		else {
			drawSoftkeys("", canvas.labels[22]);
		}
	}

	void showMatchOptions() {
		if (!courtModel.singleMatch) {
			// On the away side benchSize is forced to benchLimit with a minimum of 2. This runs
			// before drawScoreboard, which draws one dot per bench slot.
			courtModel.matchLength = courtModel.benchLimit;
			if (courtModel.matchLength < 2) {
				courtModel.matchLength = 2;
			}
		}
		drawBackdrop(1);
		drawBorder();
		drawCenteredText(canvas.labels[32]);
		drawScoreboard();
		canvas.drawBob(32, canvas.centerX, (canvas.viewHeight >> 2) - 14 + 18,
						canvas.anchorCenter);
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 1, 16);
		canvas.drawText(1, 37, (canvas.viewHeight >> 2) - 4,
						canvas.labels[courtModel.labelIds[0]], 1);
		canvas.drawText(1, canvas.viewWidth - 16 - 20,
						(canvas.viewHeight >> 2) + 18 - 4,
						canvas.labels[courtModel.labelIds[1]], -1);
		drawIfVisible(courtModel.labelIds[0], 17, (canvas.viewHeight >> 2) - 18, 0, true);
		drawIfVisible(courtModel.labelIds[1], canvas.viewWidth - 16,
						(canvas.viewHeight >> 2) - 18 + 18, 0, true);
		drawSoftkeys(canvas.labels[37], canvas.labels[22]);
	}

	void drawSetup() {
		drawBackdrop(1);
		drawBorder();
		canvas.drawBob(32, canvas.centerX, 1, canvas.anchorTopCenter);
		drawOptions(canvas.centerX, canvas.centerY);
		drawSelectedPlayers(true, true);
		drawSoftkeys(canvas.labels[21], canvas.labels[20]);
	}

	void showFormation() {
		canvas.graphics.setColor(0x686144);
		canvas.drawPrimitive(2, 0, 0, canvas.viewWidth, canvas.viewHeight);
		canvas.drawBob(1, canvas.centerX, canvas.centerY, canvas.anchorCenter);

		// A black strip one cellHeight tall is kept along the bottom for the soft-key footer.
		canvas.graphics.setColor(0);canvas.drawPrimitive(2, 0, canvas.viewHeight -
							   cellHeight, canvas.viewWidth, cellHeight);
		drawBottomBorder();


		canvas.graphics.setColor(0);
		canvas.setFont(0, 1, 16);
		canvas.drawBob(29, canvas.centerX - 4, 4, canvas.anchorTopCenter);
		canvas.drawText(0, (canvas.viewWidth / 3), 4 +
						(canvas.getBobHeight(29) >> 1),
						canvas.labels[courtModel.userTeam], 1);
		if (courtModel.showHome) {
			drawIfVisible(courtModel.labelIds[0], canvas.viewWidth - 16, 2 +
							(canvas.getBobHeight(29) >> 2), 0, true);
		}
		else {
			drawIfVisible(courtModel.labelIds[1], canvas.viewWidth - 16, 2 +
							(canvas.getBobHeight(29) >> 2), 0, true);
		}

		drawWireframe( (canvas.viewWidth >> 5), -(canvas.centerY >> 1) - 4);
		if (formationEditing) {
			if (formationSlot < 1) {
				drawSoftkeys(canvas.labels[38], canvas.labels[22]);
			}
			else {
				drawSoftkeys(canvas.labels[37], canvas.labels[22]);
			}
		}
		else {
			drawSoftkeys(canvas.labels[21], canvas.labels[22]);
		}
		drawPlayerList();
	}
	void drawSoftkeys(String softKey1, String softKey2) {
		// Nothing is drawn while canDraw is false. With dialogOpen both soft keys are replaced by
		// labels[50] and labels[22].
		if (!canvas.canPaint) {
			return;
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		if (!dialogOpen) {
			// An empty string hides that soft key, e.g. the status screen passes "" while
			// menuSelection is 0.
			if (softKey1.compareTo("") != 0) {
				canvas.drawText(1, 2, canvas.viewHeight - canvas.fontHH, softKey1,
								1);
			}
			if (softKey2.compareTo("") != 0) {
				canvas.drawText(1, canvas.viewWidth - 2, canvas.viewHeight -
								canvas.fontHH, softKey2, -1);
			}
		}
		else {
			canvas.drawText(1, 2, canvas.viewHeight - canvas.fontHH, canvas.labels[50],
							1);
			canvas.drawText(1, canvas.viewWidth - 2, canvas.viewHeight -
							canvas.fontHH, canvas.labels[22], -1);
		}
	}
	void updateTeamIndex() {
		// teamIndex selects the roster row: 0 when showHome is set, 1 otherwise.
		if (courtModel.showHome) {
			teamIndex = 0;
		}
		else {
			teamIndex = 1;
		}
	}
	void drawPlayerList() {
		if (!canvas.canPaint) {
			return;
		}
		// This local 12px row height shadows the 16px cellHeight field for the whole list.
		int cellHeight = 12;
		int firstRow = 1;
		if (!this.courtModel.showHome) {
			int lastRow = 3;
		}
		// The angle advances one degree every 8 ms, so the pulsing colour repeats about every 2.9
		// s.
		canvas.graphics.setColor(255, 230 - canvas.absInt(canvas.sinDeg( (int) ( (System.currentTimeMillis() >> 3) % 360))), 0);
		canvas.setFont(0x40, 0, 8);
		if (this.benchIndex > 0) {
			drawChevronDown(canvas.centerX, canvas.centerY - cellHeight);
		}

		// The lower chevron shows only while rows past the visible window remain, up to
		// GameData.benchCapacity.
		if (this.benchIndex + benchOffset < GameData.benchCapacity) {
			drawChevronUp((canvas.centerX), (canvas.centerY + cellHeight * (benchOffset) - 3));
		}
		updateTeamIndex();
		// Only the window of benchOffset rows starting at benchIndex is drawn. Each row sits 12px
		// below the last from centerY, e.g. benchIndex 2 and benchOffset 4 draw rows 2 to 5.
		for (int row = this.benchIndex; row < benchOffset + this.benchIndex; row++) {
			drawPlayerBadge(row, cellHeight, this.courtModel.showHome);
			if (this.courtModel.rosters[teamIndex][row].position.compareTo("P") == 0) {
				canvas.graphics.setColor(this.courtModel.colorP);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  cellHeight * (row - this.benchIndex) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   cellHeight * (row - this.benchIndex)), canvas.labels[40], 0);
			}
			if (this.courtModel.rosters[teamIndex][row].position.compareTo("D") == 0) {
				canvas.graphics.setColor(this.courtModel.colorD);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  cellHeight * (row - this.benchIndex) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   cellHeight * (row - this.benchIndex)), canvas.labels[41], 0);
			}
			if (this.courtModel.rosters[teamIndex][row].position.compareTo("C") == 0) {
				canvas.graphics.setColor(this.courtModel.colorC);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  cellHeight * (row - this.benchIndex) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   cellHeight * (row - this.benchIndex)), canvas.labels[42], 0);
			}
			if (this.courtModel.rosters[teamIndex][row].position.compareTo("A") == 0) {
				canvas.graphics.setColor(this.courtModel.colorA);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  cellHeight * (row - this.benchIndex) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   cellHeight * (row - this.benchIndex)), canvas.labels[43], 0);
			}

			if (this.courtModel.rosters[teamIndex][row].fatigue > 0) {
				canvas.drawBob(35, (canvas.viewWidth) - 45,
							   canvas.centerY + cellHeight * (row - this.benchIndex) - 6,
							   canvas.anchorTopCenter);
			}
			canvas.graphics.setColor(255, 255, 255);
			canvas.drawText(1, 4, 1 + (canvas.centerY + cellHeight * (row - this.benchIndex)),
							Integer.toString(this.courtModel.rosters[teamIndex][row].jerseyNumber), 1);

			// Each later setColor overrides the earlier one, so the name colour priority is
			// selected, then injured, then red card, then yellow card, then the white set above.
			if (this.courtModel.rosters[teamIndex][row].colA > 0) {
				canvas.graphics.setColor(0xFFFF00);
			}
			if (this.courtModel.rosters[teamIndex][row].colB > 0) {
				canvas.graphics.setColor(0xFF0000);
			}
			if (this.courtModel.rosters[teamIndex][row].injured) {
				canvas.graphics.setColor(100, 100, 100);
			}
			if (this.courtModel.rosters[teamIndex][row].suspended) {
				canvas.graphics.setColor(9, 200, 255);
			}
			// The clip stops long names before the position badge drawn from viewWidth - 21; the
			// full view is restored after the name.
			canvas.graphics.setClip(0, 0, canvas.viewWidth - 26, canvas.viewHeight);
			canvas.drawText(1, canvas.textWidth(Integer.toString(this.courtModel.rosters[teamIndex][row].jerseyNumber)) + 8,
							1 + (canvas.centerY + cellHeight * (row - this.benchIndex)), this.courtModel.rosters[teamIndex][row].displayName, 1);
			canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		}
	}
	/**
	 * The highlight is drawn only while formationEditing. In slot 0 the first pick pulses red. In
	 * slot 1 the first pick stays solid red and the second pulses green.
	 */
	void drawPlayerBadge(int lineIndex, int lineHeight, boolean flip) {
		if (formationEditing) {
			if (formationSlot == 0) {
				if (formationSlots[formationSlot] == lineIndex) {
					// Divided by 10, the pulse advances one degree per 10 ms, a 3.6 s cycle.
					canvas.graphics.setColor(230 - canvas.absInt(canvas.sinDeg( (int) (System.currentTimeMillis() / 10 % 360))), 0, 0);
					if (flip) {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  lineHeight * (lineIndex - benchIndex) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					else {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  lineHeight * (lineIndex - benchIndex) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					if (autoPlay & screenName == "playeredit") {
						canvas.graphics.setColor(0, 230 - canvas.absInt(canvas.sinDeg( (int) (System.currentTimeMillis() / 10 % 360))), 0);
						if (flip) {
							canvas.drawRoundRectShape(4, 1, canvas.centerY +
													  lineHeight * (lineIndex - benchIndex) - 6,
													  canvas.viewWidth - 24, 12, 10, 10);
						}
						else {
							canvas.drawRoundRectShape(4, 1, canvas.centerY +
													  lineHeight * (lineIndex - benchIndex) - 6,
													  canvas.viewWidth - 24, 12, 10, 10);
						}
					}
				}
			}
			else if (formationSlot == 1) {
				if (formationSlots[0] == lineIndex) {
					canvas.graphics.setColor(255, 0, 0);
					if (flip) {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  lineHeight * (lineIndex - benchIndex) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					else {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  lineHeight * (lineIndex - benchIndex) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
				}
				if (formationSlots[formationSlot] == lineIndex) {
					canvas.graphics.setColor(0, 230 - canvas.absInt(canvas.sinDeg( (int) (System.currentTimeMillis() / 10 % 360))), 0);
					if (flip) {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  lineHeight * (lineIndex - benchIndex) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					else {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  lineHeight * (lineIndex - benchIndex) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
				}
			}
		}
	}

	void buildTeamLogo(int shirtType, int sX1, int sY1, int sX2, int sY2) {
		// The palette flag is set before the player data loads and cleared only after the shirt
		// bob has been loaded.
		canvas.paletteImages = true;
		canvas.loadDataFile("/dat/player");
		setTeamColours(sX1, sY1, sX2, sY2);
		canvas.loadBob(shirtType, "shirt");canvas.paletteImages = false;
	}

	void drawCenteredText(String title) {
		if (!canvas.canPaint) {
			return;
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 1, 0);
		canvas.drawText(1, canvas.centerX, (cellHeight / 2), title, 0);
	}
	/** Draws one frame of sprite strip 0, clipped to a 30px (mode 0) or 20px cell. */
	void drawClippedLabel(int iconId, int lineY, int cursorRow, int iconWidth) {
		int itemSize = 30;
		int iX;int iY;
		if (iconWidth == 0) {
			// With iconWidth 0 the strip is cut into 30px frames and shifted left so frame iconId
			// lands at iX. For example, iconId 3 draws the bob at iX - 60, so the third frame
			// shows through the clip. lineY is used as the x centre.
			iX = (lineY - 16);
			iY = (cursorRow - 0);
			canvas.graphics.setClip(iX, iY, itemSize, itemSize);canvas.drawBob(0, iX -
							(iconId - 1) * itemSize, iY, Graphics.TOP | Graphics.LEFT);
			// The clip is reset to the full view, otherwise later drawing would be cut to this
			// icon's cell.
			canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		}
		else {
			// The 20px frames sit 30px down in the strip, so the bob is drawn 30px higher to bring
			// that row into the clip.
			iX = (lineY - 10);
			iY = (cursorRow - 0);
			canvas.graphics.setClip(iX, iY, 20, 20);canvas.drawBob(0, iX -
							(iconId - 1) * 20, iY - 30, Graphics.TOP | Graphics.LEFT);
			canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		}
	}
	/** Draws the frame only when its x lies within 16px of the screen; returns the frame index. */
	int drawIfVisible(int labelIndex, int lineY, int cursorRow, int lineHeight, boolean trurender) {
		if (! canvas.canPaint) {
			return 0;
		}
		// Frames whose x lies more than 16px off either side are skipped. The index is still
		// returned, and 0 is returned when canDraw is false.
		if ( (lineY > -16) & (lineY < canvas.viewWidth + 16)) {
			drawClippedLabel(labelIndex, lineY, cursorRow, lineHeight);
		}
		return labelIndex;
	}
	void drawSelectedPlayers(boolean fhome, boolean faway) {
		if (fhome) {drawIfVisible(courtModel.labelIds[0], 17, 2, 0, true);}
		if (faway) {drawIfVisible(courtModel.labelIds[1], canvas.viewWidth - 16, 2, 0, true);}
	}
	void drawOptions(int cX, int cY) {
		if (! canvas.canPaint) {
			return;
		}
		canvas.setFont(0, 1, 8);
		// Centres a block of four cellHeight rows on cY; with cellHeight 16 the first row starts
		// at cY - 32 + fontHH.
		int initialY = (cY - ( (4 * cellHeight) >> 1) + canvas.fontHH);
		// The two cursors sit 45px left and right of centre and move toward the row picked by
		// currentQuarter (1 to 3).
		cursorY = animateCursor(canvas.centerX - 45, cursorY, true,
								initialY + 6 + cellHeight * (currentQuarter - 1));
		cursorY = animateCursor(canvas.centerX + 45, cursorY, false,
								initialY + 6 + cellHeight * (currentQuarter - 1));
		setHighlight(1, currentQuarter);
		canvas.drawText(1, cX, initialY + canvas.fontHH, canvas.labels[39], 0);
		setHighlight(2, currentQuarter);
		canvas.drawText(1, cX, initialY + cellHeight * 1 + canvas.fontHH, canvas.labels[35],
						0);
		setHighlight(3, currentQuarter);
		// Java binds & before |, so this reads homeSide || (!homeSide && !allowSwap): labels[44]
		// shows unless the away side has allowSwap set, which gets labels[54].
		if (courtModel.singleMatch | !courtModel.singleMatch & !allowSwap) {
			canvas.drawText(1, cX, initialY + (cellHeight << 1) + canvas.fontHH,
							canvas.labels[44], 0);
		}
		else {
			canvas.drawText(1, cX, initialY + (cellHeight << 1) + canvas.fontHH,
							canvas.labels[54], 0);
		}
	}
	void setKeyColor(int rowNum) {
		// Without highlightKeys the colour is left as it was, so every key line keeps the white
		// set before the first call.
		if (highlightKeys) {
			if (menuSelection == rowNum) {
				canvas.graphics.setColor(255, 0, 0);
			}
			else {
				canvas.graphics.setColor(255, 255, 255);
			}
		}
	}
	void drawControls() {
		int fontSize = (canvas.viewHeight / 10);
		canvas.graphics.setColor(255, 150, 0);
		// Row 0 is the volume line and gets arrows. Rows 1 to 6 are the key bindings, whose text
		// sits at fontSize * (row + 3), matching the bar drawn here.
		if (menuSelection == 0) {
			drawArrows(fontSize * (menuSelection + 2) - 2);
		}
		else {
			canvas.drawRoundRectShape(4, 10, fontSize * (menuSelection + 3) -
										(canvas.fontHH + 1), canvas.viewWidth - 20, canvas.getFontHeight() + 3, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		canvas.drawText(1, (canvas.viewWidth >> 3) * 5,
						fontSize << 1, canvas.labels[75], -1);
		// One dot per 16 volume steps, e.g. volume 64 gives 4 dots, each 40 less green than the
		// last.
		for (int iconWidth = 1; iconWidth <= (canvas.soundVolume >> 4); iconWidth++) {
			canvas.graphics.setColor(255, 255 - iconWidth * 40, 0);
			canvas.drawRoundRectShape(4, (canvas.viewWidth >> 3) * 5 +
										(iconWidth * 6), (fontSize << 1) - 2, 5, 5, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 0);
		canvas.setFont(0, 1, 0);
		canvas.drawText(1, canvas.centerX, fontSize * 3, canvas.labels[68], 0);
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		setKeyColor(1);
		canvas.drawText(1, canvas.centerX, fontSize * 4, canvas.labels[69] + " - " +
						( (Canvas) canvas).getKeyName(keyCode1), 0);
		setKeyColor(2);
		canvas.drawText(1, canvas.centerX, fontSize * 5, canvas.labels[70] + " - " +
						( (Canvas) canvas).getKeyName(keyCode2), 0);
		setKeyColor(3);
		canvas.drawText(1, canvas.centerX, fontSize * 6, canvas.labels[71] + " - " +
						( (Canvas) canvas).getKeyName(keyCode3), 0);
		setKeyColor(4);
		canvas.drawText(1, canvas.centerX, fontSize * 7, canvas.labels[72] + " - " +
						( (Canvas) canvas).getKeyName(this.downKey), 0);
		setKeyColor(5);
		canvas.drawText(1, canvas.centerX, fontSize * 8, canvas.labels[73] + " - " +
						( (Canvas) canvas).getKeyName(this.actionKey), 0);
		setKeyColor(6);
		canvas.drawText(1, canvas.centerX, fontSize * 9, canvas.labels[74] + " - " +
						( (Canvas) canvas).getKeyName(this.backKeyCode), 0);
	}

	void drawScoreboard() {
		if (!canvas.canPaint) {
			return;
		}
		int sbW = canvas.viewWidth >> 3;int sbH = canvas.viewHeight >> 3;
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		canvas.drawText(1, sbW * 5, -4 + (sbH * 4), canvas.labels[27] + ":", -1);
		canvas.drawText(1, sbW * 5, -4 + (sbH * 5), canvas.labels[28] + ":", -1);
		canvas.drawText(1, canvas.centerX, 2 + (sbH * 6), canvas.labels[31], 0);
		canvas.graphics.setColor(255, 255, 0);
		canvas.drawText(1, sbW * 6, -4 + (sbH * 4),
						Integer.toString(courtModel.values[courtModel.difficulty]) +
						" " + canvas.labels[101], 0);
		// Home bench dots fade from yellow toward red; away dots are plain grey.
		for (int bI = 1; bI <= courtModel.matchLength; bI++) {
			if (courtModel.singleMatch) {
				canvas.graphics.setColor(255, 255 - bI * 40, 0);
			}
			else {
				canvas.graphics.setColor(220, 220, 220);
			}
			canvas.drawRoundRectShape(4, sbW * 6 - 15 + (bI * 6) - 3,
									  -6 + (sbH * 5), 5, 5, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 0);
		if (courtModel.toggled[0]) {
			canvas.drawBob(60, (canvas.viewWidth / 6) + 4, sbH * 6 + 28,
						   canvas.anchorBottomCenter);
		}
		else {
			canvas.drawBob(61, (canvas.viewWidth / 6) + 4, sbH * 6 + 28,
						   canvas.anchorBottomCenter);
		}
		if (courtModel.toggled[1]) {
			canvas.drawBob(62, (canvas.viewWidth / 6) * 5 - 4, sbH * 6 + 28,
						   canvas.anchorBottomCenter);
		}
		else {
			canvas.drawBob(63, (canvas.viewWidth / 6) * 5 - 4, sbH * 6 + 28,
						   canvas.anchorBottomCenter);
		}
		canvas.graphics.setColor(100, 255, 100);
		// Stages below 5 put the arrows beside rows 4 and up, offset by -4 like their text. Stage
		// 5 uses +2 to match labels[31] on row 6. Other stages draw no arrows.
		if (cupStage < 5) {
			drawArrows( ( -4 + (sbH * (cupStage + 1))));
		}
		else if (cupStage == 5) {
			drawArrows( (2 + (sbH * (cupStage + 1))));
		}
	}

	/** Mode 1 fills the screen with a black shape growing from the centre, repainting each step. */
	void playCloseTransition(int mode) {
		// Blocks the caller until the shape's radius passes viewHeight, refreshing once per step.
		// Radius grows by 2 and size is twice the radius, so a 320px-high view takes 160
		// refreshes. Other modes return at once.
		int done = 0;
		int radius = 1;
		int size = 1;
		if (mode == 1) {
			while (done == 0) {
				// Drawing is skipped when canDraw is false, but radius still grows and the screen
				// is still refreshed, so the loop always ends.
				if (canvas.canPaint) {
					canvas.graphics.setColor(0);
					canvas.drawRoundRectShape(4, canvas.centerX - radius, canvas.centerY - radius, size, size, size, size);
				}
				radius += 2;
				size = radius << 1;
				if (radius > canvas.viewHeight) {
					done = 1;
				}
				canvas.refreshScreen();
			}
			return;
		}
	}

	void updatePanelX() {
		if (courtModel.showHome) {
			// The panel sits at 1/8 or 7/8 of the width, e.g. 30 or 210 on a 240px view.
			panelX = canvas.viewWidth >> 3;
		}
		else {
			panelX = (canvas.viewWidth >> 3) * 7;
		}
	}
}
