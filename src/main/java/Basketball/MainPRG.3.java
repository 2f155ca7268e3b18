package Basketball;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable
{
	int selectedFlag = 0;
	boolean menuActive;
	int timer;
	int fps = 60;
	boolean allowSwap = false;
	boolean finished = true;
	boolean resumeRequested = false;
	int menuScroll = 0;
	int actionKey;
	int backKeyCode;
	int phase = 0;
	int cachedKeyState = 0;
	boolean keyHeld = false;
	boolean confirmed = false;
	Sprite leftSprite;
	Sprite rightSprite;

	// 3D camera & pitch dimensions
	int cameraY = 0;
	int cameraZ = -35000;
	int courtHalfWidth = 3000;
	int courtHalfHeight = courtHalfWidth >> 1;
	int quarterCourt = courtHalfHeight >> 1;

	Player2[] players = new Player2[26];

	// Game canvas
	poCanvas canvas;

	boolean loading = false;
	private int panelX = 12;
	private int panelY = 12;
	private int sine;

	String screenName = "mainmenu";

	int menuChoice = 1;
	int cupStage = 3;
	int currentQuarter = 1;
	boolean formationEditing = false;
	boolean autoPlay = false;
	int[] formationSlots = new int[2];
	int formationSlot = 0;
	int formationRow = 0;
	int benchIndex = 0;
	int visibleRows = 7;
	int cellHeight = 16;
	int cupFlagIndex = 1;
	boolean cupMatchPending = false;
	boolean confirmPending = false;
	boolean cupFirstRound = true;
	boolean cupSelecting = false;
	boolean dialogOpen = false;
	boolean matchFinished = false;
	boolean cupMode = true;
	int scrollOffset = 0;
	int frameCount = 0;
	int activePlayer = 1;
	int editRow = 0;
	int editCol = 0;
	int pendingCount = 0;
	int[] lineSpacings = new int[4];
	Tournament tournament;
	Pitch pitch;
	
	void drawArrow(int dir, int x, int y) 
	{
		// A dir of 1 draws the arrow left of x. Any other value draws it to the right.
		if (dir == 1) {
			canvas.graphics.drawLine(x - 10, y - 1, x - 4, y - 1);
			canvas.graphics.drawLine(x - 10, y    , x - 3, y);
			canvas.graphics.drawLine(x - 10, y + 1, x - 4, y + 1);

			canvas.graphics.drawLine(x - 5, y - 2, x - 5, y + 2);
			canvas.graphics.drawLine(x - 6, y - 3, x - 6, y + 3);
		} else {
			canvas.graphics.drawLine(x + 3, y - 1, x + 9, y - 1);
			canvas.graphics.drawLine(x + 2, y    , x + 9, y);
			canvas.graphics.drawLine(x + 3, y + 1, x + 9, y + 1);

			canvas.graphics.drawLine(x + 4, y - 2, x + 4, y + 2);
			canvas.graphics.drawLine(x + 5, y - 3, x + 5, y + 3);
		}
	}
	
	void drawArrows(int y) 
	{
		sine = sineScaled(5, true);
		if (canvas.canPaint) {
			// The right arrow is drawn at viewWidth - sine and the left at sine, so both pulse in
			// mirror image.
			drawArrow(1, canvas.viewWidth - sine, y);
			drawArrow(-1, sine, y);
		}
	}
	
	void drawChevronDown(int ax, int ay) 
	{
		// Rows of width 9, 7, 5, 3 and 1 px form a 5-row triangle centred on (ax, ay).
		canvas.graphics.drawLine(ax - 4, ay + 2, ax + 4, ay + 2);
		canvas.graphics.drawLine(ax - 3, ay + 1, ax + 3, ay + 1);
		canvas.graphics.drawLine(ax - 2, ay, ax + 2, ay);
		canvas.graphics.drawLine(ax - 1, ay - 1, ax + 1, ay - 1);
		canvas.graphics.drawLine(ax, ay - 2, ax, ay - 2);
	}
	
	void drawChevronUp(int ax, int ay) 
	{
		canvas.graphics.drawLine(ax - 4, ay - 2, ax + 4, ay - 2);
		canvas.graphics.drawLine(ax - 3, ay - 1, ax + 3, ay - 1);
		canvas.graphics.drawLine(ax - 2, ay, ax + 2, ay);
		canvas.graphics.drawLine(ax - 1, ay + 1, ax + 1, ay + 1);
		canvas.graphics.drawLine(ax, ay + 2, ax, ay + 2);
	}
	
	void drawChevronRight(int ax, int ay) 
	{
		canvas.graphics.drawLine(ax + 2, ay - 4, ax + 2, ay + 4);
		canvas.graphics.drawLine(ax + 1, ay - 3, ax + 1, ay + 3);
		canvas.graphics.drawLine(ax, ay - 2, ax, ay + 2);
		canvas.graphics.drawLine(ax - 1, ay - 1, ax - 1, ay + 1);
		canvas.graphics.drawLine(ax - 2, ay, ax - 2, ay);
	}
	
	void drawChevronLeft(int ax, int ay) 
	{
		canvas.graphics.drawLine(ax - 2, ay - 4, ax - 2, ay + 4);
		canvas.graphics.drawLine(ax - 1, ay - 3, ax - 1, ay + 3);
		canvas.graphics.drawLine(ax, ay - 2, ax, ay + 2);
		canvas.graphics.drawLine(ax + 1, ay - 1, ax + 1, ay + 1);
		canvas.graphics.drawLine(ax + 2, ay, ax + 2, ay);
	}
	
	// Time-based wave in the range 0..div, used for pulsing arrows
	int sineScaled(int div, boolean abs) 
	{
		int sine = 0, tmp2;
		if (abs) {
			// One full cycle every 1800 ms (millis/5 over 360 degrees). The abs form repeats every
			// 900 ms.
			tmp2 = 128 - canvas.absInt(canvas.sinDeg((int)((System.currentTimeMillis() / 5L) % 360L)));
		} else {
			tmp2 = 128 - canvas.sinDeg((int)((System.currentTimeMillis() / 5L) % 360L));
		}
		// Integer division truncates, so small div values give coarse steps.
		sine = (tmp2 * div) / 128;
		return sine;
	}
	
	void drawWireframe(int x, int y) 
	{
		if (!canvas.canPaint) return;
		
		canvas.horizonX = (canvas.centerX - 1);
		canvas.horizonY = (canvas.centerY - 5);
		canvas.focalX = 1000;
		canvas.focalY = 1000;

		canvas.depthScale = 100;
		canvas.depthOffset = 15000;
		canvas.cameraX = 0;
		// With viewWidth 3000 this puts the camera at y 2250 (1500 + 750) and z -4500.
		canvas.cameraY = (courtHalfHeight + quarterCourt);
		canvas.cameraZ = -(courtHalfWidth + courtHalfHeight);
		pitch.project();
		// The pitch turns 2 degrees per drawn frame. The wrap keeps the angle at most 360.
		pitch.angle += 2;
		if (pitch.angle > 360) {
			pitch.angle -= 360;
		}

		canvas.graphics.setColor(0, 150, 0);
		// The first four lineFrom points are the pitch corners filled as the green base.
		canvas.fillQuad(16, 
		x+pitch.screenX[pitch.lineFrom[0]], y+pitch.screenY[pitch.lineFrom[0]], 
		x+pitch.screenX[pitch.lineFrom[1]], y+pitch.screenY[pitch.lineFrom[1]], 
		x+pitch.screenX[pitch.lineFrom[2]], y+pitch.screenY[pitch.lineFrom[2]], 
		x+pitch.screenX[pitch.lineFrom[3]], y+pitch.screenY[pitch.lineFrom[3]], 0, 0);
			
		canvas.graphics.setColor(200, 200, 200);
		// lines from index 40 on are the formation markers
		for (int i = 0; i < Pitch.lineCount; i++) {
			// Lines 0 to 39 are always drawn, and formation markers 40 and up only on the
			// "formation" screen. This relies on reference equality with the interned literal.
			if (i < 40 || i > 39 && screenName == "formation") canvas.graphics.drawLine(
			x+pitch.screenX[pitch.lineFrom[i]], y+pitch.screenY[pitch.lineFrom[i]],
			x+pitch.screenX[pitch.lineTo[i]], y+pitch.screenY[pitch.lineTo[i]]);
		}
		
		if (screenName == "formation") {
			canvas.graphics.setColor(0);
			// Only slots below 5 have markers, at projected points 40 to 44.
			if (formationEditing & formationSlots[formationSlot] < 5) {
				canvas.graphics.setColor(255, canvas.absInt(canvas.sinDeg((int)((System.currentTimeMillis() / 10L) % 360L))), 0);
				canvas.drawRoundRectShape(4, x-1+pitch.screenX[40 + formationSlots[formationSlot]]
				, y-1+pitch.screenY[40 + formationSlots[formationSlot]], 3, 3, 30, 30);
			}
		}
	}

	// SWAP ANIMATION (after hand off)
	void drawHomeAway() 
	{
		// One sweep every 2880 ms (millis/8 over 360 steps). The result is then scaled by
		// viewHeight/512.
		panelY = 128 - canvas.absInt(canvas.sinDeg((int)((System.currentTimeMillis() >> 3) % 360L)));
		panelY = (panelY * canvas.viewHeight) >> 9;
		canvas.drawBob(24, panelX, (canvas.centerY >> 1) + canvas.centerY + 2, canvas.anchorCenter);
		drawPointer(panelX, panelY + canvas.centerY);

		// slide the panel towards the controlled side
		if (tournament.showHome && panelX > (canvas.viewWidth >> 3)) 
		{
			// Each frame the panel moves 1/8 of the remaining distance plus one pixel. It always
			// makes progress and never overshoots, e.g. from 100 toward 30 it steps by 9 to 91.
			panelX += -(((panelX - (canvas.viewWidth >> 3)) >> 3) + 1);
		} else if (!tournament.showHome && panelX < ((canvas.viewWidth >> 3) * 7)) 
		{
			panelX += (((((canvas.viewWidth >> 3) * 7) - panelX) >> 3) + 1);
		}
	}
	
	// SELECTION ANIMATION (selecting teams)
	void advanceSelection() 
	{
		if (tournament.teamSlot < 1) {
			tournament.teamSlot++;
			// The second team starts at 1, or at 2 if the first team is 1, so the two sides never
			// start identical.
			if (tournament.teams[tournament.teamSlot - 1] != 1) {
				tournament.teams[tournament.teamSlot] = 1;
			} else {
				tournament.teams[tournament.teamSlot] = 2;
			}
			loadTeam2(tournament.teams[tournament.teamSlot]);
		} else {
			// Option 3 is difficulty, the first option highlighted on the match options screen.
			cupStage = 3;
			tournament.kitStyle = 2;
			refreshTeamLogos();
			if (tournament.showHome) {
				tournament.userTeam = tournament.teams[0];
			} else {
				tournament.userTeam = tournament.teams[1];
			}
			screenName = "matchoption";
			manageResources();
		}
	}
	
	// CUP ROUND
	void simulateRound() 
	{
		int homeScore = 0;
		int awayScore = 0;
		boolean addTime;

		matchFinished = true;
		addTime = true;
		// Extra time is allowed only in rounds of 16 teams or fewer.
		if (tournament.roundCount > 16) {
			addTime = false;
		}
		// the user's own match is played (or forfeited)
		for (int i = 0; i < (tournament.roundCount / 2); i++) {
			if (tournament.pairings[0][i] == tournament.userTeam || tournament.pairings[1][i] == tournament.userTeam) {
				tournament.setupTeam(tournament.pairings[0][i], true);
				tournament.setupTeam(tournament.pairings[1][i], false);
				if (!tournament.matchAbandoned) startMatch(tournament.pairings[0][i], tournament.pairings[1][i], addTime);
				if (tournament.matchAbandoned) {
					tournament.matchAbandoned = false;
					if (tournament.pairings[0][i] == tournament.userTeam) {
						// An abandoned user match is recorded as a loss. The user's side gets
						// 21*(difficulty+1) and the opponent randomBelow(3)+1 more, e.g.
						// difficulty 2 gives 63 against 64 to 66.
						tournament.scores[0] = 21 * (tournament.difficulty + 1);
						tournament.scores[1] = tournament.scores[0] + (canvas.randomBelow(3) + 1);
					} else {
						tournament.scores[1] = 21 * (tournament.difficulty + 1);
						tournament.scores[0] = tournament.scores[1] + (canvas.randomBelow(3) + 1);
					}
				}
				homeScore = tournament.scores[0];
				awayScore = tournament.scores[1];
				tournament.results[0][i] = tournament.scores[0];
				tournament.results[1][i] = tournament.scores[1];
			}
		}

		// the other matches are simulated while a progress bar is shown
		canvas.progressMax = (tournament.roundCount >> 1);
		canvas.progressValue = 0;
		// setupTeam runs for every pairing, including the user's, so that progressValue advances
		// once per pairing and the bar reaches progressMax. Only non-user pairings are simulated.
		for (int i = 0; i < (tournament.roundCount >> 1); i++) {
			showProgress(canvas.labels[56], tournament.teams[0], tournament.teams[1], homeScore, awayScore);
			tournament.setupTeam(tournament.pairings[0][i], true);
			tournament.setupTeam(tournament.pairings[1][i], false);
			if (tournament.pairings[0][i] != tournament.userTeam && tournament.pairings[1][i] != tournament.userTeam) {
				tournament.simulateMatch(tournament.pairings[0][i], tournament.pairings[1][i], tournament.scores, addTime);
				tournament.results[0][i] = tournament.scores[0];
				tournament.results[1][i] = tournament.scores[1];
			}
		}

		showTeamResults();

		// The round is incremented only after showTeamResults, which must still see the round just
		// played.
		tournament.round++;
		tournament.advanceRound(tournament.round);

		matchFinished = false;
	}
	
	void showProgress(String statustext, int home, int away, int homeScore, int awayScore) 
	{
		canvas.canPaint = true;
		canvas.clearScreen();
		drawMatchHeader(home, away, homeScore, awayScore);

		canvas.progressValue++;
		// Clamp so the bar never draws wider than its frame if this is called more than
		// progressMax times.
		if (canvas.progressValue > canvas.progressMax) canvas.progressValue = canvas.progressMax;

		canvas.pushClip();
		// progressMax must be non-zero here, so teamCount must be at least 2. The clip cuts the
		// fill to the completed fraction, e.g. viewWidth 240 with 4 of 8 done gives 110 px.
		canvas.graphics.setClip(10 + canvas.clipMinX, canvas.clipMaxY - 35, (canvas.viewWidth - 20) * canvas.progressValue / canvas.progressMax, 15);
		canvas.graphics.setColor(150, 10, 10);
		canvas.drawRoundRectShape(4, 10 + canvas.clipMinX, canvas.clipMaxY - 35, (canvas.viewWidth - 20) * canvas.progressValue / canvas.progressMax, 15, 13, 13);
		canvas.popClip();

		canvas.graphics.setColor(255, 255, 255);
		canvas.drawRoundRectShape(3, 10 + canvas.clipMinX, canvas.clipMaxY - 35, canvas.viewWidth - 20, 15, 8, 8);
		canvas.drawString(1, canvas.centerX, canvas.clipMaxY - 27, statustext, 0);

		canvas.repaintAndWait();
	}
	
	// MATCH RESULT (blocking until a key is pressed)
	void runIntroLoop() 
	{
		canvas.resetFrameTimer();

		// Non-short-circuit & evaluates all three key checks every frame.
		while (!canvas.isActionPressed() & !canvas.isKeyPressed(backKeyCode) & !canvas.isKeyPressed(actionKey)) {
			canvas.clearScreen();
			drawMatchHeader(tournament.teams[0], tournament.teams[1], tournament.scores[0], tournament.scores[1]);
			drawSoftkeys(canvas.labels[37], "");
			canvas.repaintAndWait();
			canvas.limitFrameRate(100);
		}
		
		if (tournament.matchAbandoned) resetMatch();
		// Clear the key that ended the loop so the next screen does not act on the same press.
		canvas.clearAllKeys();
	}
	
	void drawMatchHeader(int home, int away, int homeScore, int awayScore) 
	{
			drawBackdrop(1);
			drawBorder();
			drawIfVisible(home, (canvas.viewWidth >> 2), canvas.centerY - 5, 0, true);
			drawIfVisible(away, (canvas.viewWidth >> 2) * 3, canvas.centerY - 5, 0, true);
			canvas.graphics.setColor(255, 255, 255);
			canvas.setFont(0, 0, 8);
			// Team ids double as label indices and as image indices for drawIfVisible.
			canvas.drawString(1, (canvas.viewWidth >> 2), canvas.centerY - 20, canvas.labels[home], 0);
			canvas.drawString(1, (canvas.viewWidth >> 2) * 3, canvas.centerY - 20, canvas.labels[away], 0);
			canvas.graphics.setColor(255, 255, 0);
			canvas.setFont(0, 1, 16);
			canvas.drawString(1, (canvas.viewWidth >> 2), canvas.centerY + 40, Integer.toString(homeScore), 0);
			canvas.drawString(1, (canvas.viewWidth >> 2) * 3, canvas.centerY + 40, Integer.toString(awayScore), 0);
			canvas.setFont(0, 0, 8);
	}
	
	// DISPLAY TEAM MATCH RESULTS (blocking until a key is pressed)
	void showTeamResults() 
	{
		int tmpChr, offset = 2;

		// lineSpacings has 4 entries, so round-1 must stay within 0 to 3. Rounds 0 and 1 both use
		// spacing 0 with a two-line offset, and later rounds start one line higher.
		tmpChr = 0;
		if (tournament.round > 0) {
			tmpChr = tournament.round - 1;
			if (tournament.round > 1) {
				offset = 1;
			}
		}

		while (!canvas.isActionPressed() & !canvas.isKeyPressed(backKeyCode) & !canvas.isKeyPressed(actionKey)) {
			canvas.clearScreen();
			drawBackdrop(1);
			drawBorder();
			drawCenteredText(canvas.labels[55]);
			drawSoftkeys(canvas.labels[37], "");
			canvas.setFont(64, 0, 8);
			for (int i = 0; i < (tournament.roundCount >> 1); i++) {
				canvas.graphics.setColor(255, 255, 0);
				// The clip keeps long team names from running into the score column, which is
				// reserved at the width of " 0 - 0 ".
				canvas.graphics.setClip(0, cellHeight, canvas.viewWidth - canvas.textWidth(" 0 - 0 "), canvas.viewHeight - cellHeight);
				canvas.drawString(1, 2, (lineSpacings[tmpChr] * (i + offset) + 4), (canvas.labels[tournament.pairings[0][i]] + " - " + canvas.labels[tournament.pairings[1][i]]), 1);
				canvas.graphics.setColor(255, 255, 255);
				// Restore the full clip so the right-aligned score is not cut off.
				canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
				canvas.drawString(1, canvas.viewWidth - 2, (lineSpacings[tmpChr] * (i + offset) + 4), (tournament.results[0][i] + " - " + tournament.results[1][i]), -1);
			}
			drawOverlay();
			canvas.limitFrameRate(canvas.maxSpeed);
		}
		
		canvas.clearAllKeys();
	}

	void selectMainMenuItem() 
	{
		if (menuChoice == 1) {
			tournament.matchAbandoned = false;
			tournament.singleMatch = true;
			tournament.teamSlot = 0;
			tournament.teams[0] = 1;
			tournament.teams[1] = 1;
			tournament.matchLength = 3;
			updatePanelX();
			screenName = "homeaway";
			manageResources();
		} else if (menuChoice == 2) {
			tournament.matchAbandoned = false;
			tournament.singleMatch = false;
			cupMode = true;
			screenName = "newloadcup";
		} else if (menuChoice == 3) {
			screenName = "teamedit";
		} else if (menuChoice == 4) {
			screenName = "options";
		} else if (menuChoice == 5) {
			canvas.showTextFile("/dat/h" + canvas.currentLevel, 1);
		} else if (menuChoice == 6) {
			canvas.showTextFile("/dat/a" + canvas.currentLevel, 0);
		} else if (menuChoice == 7) {
			dialogOpen = true;
		}
	}

	void selectMatchMenuItem() 
	{
		if (currentQuarter == 1) {
			if (!allowSwap) {
				if (tournament.singleMatch) {
					startMatch(tournament.teams[0], tournament.teams[1], tournament.overtimeEnabled);
					runIntroLoop();
					resetMatch();
					screenName = "mainmenu";
					finished = true;
				} else {
					simulateRound();
					screenName = "eurocup";
				}
			} else {
				// Option 1 resumes a match already in progress instead of starting a new one.
				resumeRequested = true;
			}
		} else if (currentQuarter == 2) {
			screenName = "formation";
		} else if (currentQuarter == 3) {
			dialogOpen = true;
		}
	}

	// Changes the highlighted match option; direction is "left" or anything else for right
	void changeMatchOption(String direction) 
	{
		if (cupStage == 3) {
			// Compared by reference, so callers must pass the literal "left". Any other string,
			// including an equal but built one, counts as right.
			if (direction == "left") {
				tournament.difficulty--;
				// Difficulty wraps within 0 to 5 in both directions.
				if (tournament.difficulty < 0) {
					tournament.difficulty = 5;
				}
			} else {
				tournament.difficulty++;
				if (tournament.difficulty > 5) {
					tournament.difficulty = 0;
				}
			}
		} else if (cupStage == 4 & tournament.singleMatch) {
			if (direction == "left") {
				tournament.matchLength--;
				if (tournament.matchLength < 1) {
					tournament.matchLength = 6;
				}
			} else {
				tournament.matchLength++;
				if (tournament.matchLength > 6) {
					tournament.matchLength = 1;
				}
			}
		} else if (cupStage == 1) {
			// In cup mode fouls are forced off rather than toggled. Overtime below follows the
			// same rule.
			if (!tournament.singleMatch) {
				tournament.foulsEnabled = false;
			} else if (tournament.foulsEnabled) {
				tournament.foulsEnabled = false;
			} else {
				tournament.foulsEnabled = true;
			}
		} else if (cupStage == 2) {
			if (!tournament.singleMatch) {
				tournament.overtimeEnabled = false;
			} else if (tournament.overtimeEnabled) {
				tournament.overtimeEnabled = false;
			} else {
				tournament.overtimeEnabled = true;
			}
		} else if (cupStage == 5) {
			if (direction == "left") {
				tournament.kitStyle--;
				// Kit style wraps within 1 to 4. The logos are reapplied after each change.
				if (tournament.kitStyle < 1) {
					tournament.kitStyle = 4;
				}
				refreshTeamLogos();
			} else {
				tournament.kitStyle++;
				if (tournament.kitStyle > 4) {
					tournament.kitStyle = 1;
				}
				refreshTeamLogos();
			}
		}
	}

	void resetMatch() 
	{
		tournament.roundCount = 16;
		tournament.userWon = false;
		tournament.userLost = false;
		tournament.teams[0] = 1;
		tournament.teams[1] = 1;
		tournament.teamSlot = 0;
		currentQuarter = 1;
		cupStage = 3;
		menuChoice = 1;
		tournament.showHome = true;
		dialogOpen = false;
		cupMatchPending = false;
		confirmPending = false;
		cupFirstRound = true;
		cupSelecting = false;
		tournament.foulsEnabled = true;
		tournament.overtimeEnabled = true;
		formationEditing = false;
		autoPlay = false;
		cupFlagIndex = 1;
		editRow = 0;
		editCol = 0;
		pendingCount = 0;
		formationSlots[0] = 0;
		formationSlots[1] = 0;
		benchIndex = 0;
		// Clears all 31 statistics entries before tournament.reset().
		for (int i = 0; i < 31; i++) {
			tournament.statistics[i] = 0;
		}
		tournament.reset();
	}

	// Builds the home and away team images (normal and alternate kit) once
	void refreshTeamLogos() 
	{
		// The four kit images are built only while slot 60 is empty. Changing teams needs that
		// slot cleared first, or the old logos stay.
		if (canvas.images[60] == null) {
			// alternateKit must be set before loadTeamColors, since the colours loaded depend on
			// it. Each team ends with the normal kit loaded. Slots: 61/60 home alternate/normal,
			// 63/62 away alternate/normal.
			tournament.alternateKit[0] = true;
			tournament.loadTeamColors(0, tournament.teams[0]);
			buildTeamLogo(61, tournament.shirtColor[0], tournament.shortsColor[0], tournament.trimColor[0], tournament.numberColor[0]);
			tournament.alternateKit[0] = false;
			tournament.loadTeamColors(0, tournament.teams[0]);
			buildTeamLogo(60, tournament.shirtColor[0], tournament.shortsColor[0], tournament.trimColor[0], tournament.numberColor[0]);
			tournament.alternateKit[1] = true;
			tournament.loadTeamColors(1, tournament.teams[1]);
			buildTeamLogo(63, tournament.shirtColor[1], tournament.shortsColor[1], tournament.trimColor[1], tournament.numberColor[1]);
			tournament.alternateKit[1] = false;
			tournament.loadTeamColors(1, tournament.teams[1]);
			buildTeamLogo(62, tournament.shirtColor[1], tournament.shortsColor[1], tournament.trimColor[1], tournament.numberColor[1]);
		}
		tournament.applyKitStyle();
	}

	void drawCupHeader() 
	{
		canvas.graphics.setColor(255, 255, 0);
		canvas.setFont(0, 1, 0);
		if (cupFirstRound) {
			canvas.drawString(1, canvas.centerX, (canvas.viewHeight >> 2) - 20, canvas.labels[45 + cupFlagIndex], 0);
			canvas.graphics.setColor(255, 230 - canvas.absInt(canvas.sinDeg((int)((System.currentTimeMillis() / 5L) % 360L))), 0);
			drawArrows((canvas.viewHeight >> 2) - 20);
		} else if (cupSelecting) {
			canvas.drawString(1, canvas.centerX, (canvas.viewHeight >> 2) - 12, canvas.labels[tournament.cupGrid[editRow][editCol]], 0);
		} else if (cupMatchPending) {
			canvas.drawString(1, canvas.centerX - 10, (canvas.viewHeight >> 2) - 20, canvas.labels[activePlayer], 0);
			if (!confirmPending) {
				canvas.graphics.setColor(255, 230 - canvas.absInt(canvas.sinDeg((int)((System.currentTimeMillis() / 5L) % 360L))), 0);

				drawChevronLeft(canvas.viewWidth - 5, (canvas.viewHeight >> 2) - 20);
				drawChevronRight(canvas.viewWidth - 42, (canvas.viewHeight >> 2) - 20);
			}
			drawIfVisible(activePlayer, canvas.viewWidth - 22, cellHeight + 2, 0, true);
		} else if (!cupFirstRound && !cupSelecting && !cupMatchPending) {
			canvas.drawString(1, canvas.centerX, (canvas.viewHeight >> 2) - 20, canvas.labels[50], 0);
		}
	}
	
	void drawTeamSelector() 
	{
		if (!canvas.canPaint) return;
		int flagIndex = 1;
		
		// Java's & binds tighter than |, so this reads as "selectflag" OR ("cup_selectflag" AND
		// cupSelecting). Screen names are compared by reference, so screenName must only ever be
		// assigned these string literals.
		if (screenName == "selectflag" | screenName == "cup_selectflag" & cupSelecting)
			drawProgressBar(canvas.centerX - canvas.centerX / 2 + 8, 5, canvas.centerX / 9, selectedFlag);
		// draw flag images in a 4x4 grid
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				if (screenName == "selectflag") {
					drawIfVisible(flagIndex, canvas.viewWidth / 5 * (x + 1), 
					19 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 0, false);
					flagIndex++;
					// Team ids 1 to 16 map row-major onto the 4x4 grid: column (id-1)%4, row
					// (id-1)/4, e.g. team 6 is column 1, row 1.
					if ((tournament.teams[0] - 1) % 4 == x && (tournament.teams[0] - 1) / 4 == y && tournament.teamSlot > 0) {
						drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, false);
					}

					if ((tournament.teams[1] - 1) % 4 == x && (tournament.teams[1] - 1) / 4 == y && tournament.teamSlot > 1) {
						drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, true);
					}

					if ((tournament.teams[tournament.teamSlot] - 1) % 4 == x && (tournament.teams[tournament.teamSlot] - 1) / 4 == y && tournament.teamSlot < 2) {
						if (tournament.teamSlot == 0) {
							drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, false);
						} else {
							drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, true);
						}
					}
				} 

				else if (screenName == "teamedit") {
					drawIfVisible(flagIndex, 10 + canvas.viewWidth / 5 * (x + 1) - 8, 
					20 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 0, false);
					drawSpinner(canvas.viewWidth / 5 * (editRow + 1), 19 + (canvas.viewHeight / 3 << 1) / 4 * (editCol + 1), 30, false);
					flagIndex++;
				} else {
					// An empty cup slot (0) is drawn as a plain white circle.
					if (tournament.cupGrid[x][y] == 0) {
						canvas.graphics.setColor(255, 255, 255);
						canvas.graphics.drawArc(canvas.viewWidth / 5 * (x + 1) - 15,
								19 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 
								30, 30, 0, 360);
					} else {
						drawIfVisible(tournament.cupGrid[x][y], 10 + canvas.viewWidth / 5 * (x + 1) - 8, 
						20 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 0, false);
					}
				}
			}
		}
		if (cupSelecting) {
			drawSpinner(canvas.viewWidth / 5 * (editRow + 1), 
			19 + (canvas.viewHeight / 3 << 1) / 4 * (editCol + 1), 30, false);
		}
		if (!cupFirstRound && !cupMatchPending && !cupSelecting) {
			drawSpinner(canvas.viewWidth / 5 * (editRow + 1), 
			19 + (canvas.viewHeight / 3 << 1) / 4 * (editCol + 1), 30, false);
		}

		if (cupMatchPending && confirmPending) {
			drawSpinner(canvas.viewWidth / 5 * (editRow + 1), 
			19 + (canvas.viewHeight / 3 << 1) / 4 * (editCol + 1), 30, false);
		}
	}
}
