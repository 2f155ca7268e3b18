package Basketball;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    int[][] stats = new int[2][3];
    int period = 0;
    int homeScore = 0;
    int periodLength;
    int timeLeft;
    int maxFouls = 10;
    int frame = 0;
    int teamCount = 2;
    int difficultyLevel = 3;
    int velocityX = 0;
    int velocityY = 0;
    int velocityZ = 0;
    int targetX = 0;
    int targetY = 0;
    boolean paused = false;
    boolean shotInAir = false;
    boolean scored = false;
    int effectTimer = 0;
    int effectType = 0;
    int effectRadius = 0;
    String message = "";
    int speed = 1;
    int holder = 0;
    int lastHolder = 0;
    int possession = 0;
    int shotClock;
    int homeFouls = 0;
    int awayFouls = 0;
    int homeTimeouts = 0;
    int awayTimeouts = 0;
    int passTarget = 0;
    int shooter = 0;
    int rebounder = 0;
    boolean jumping;
    boolean passing;
    boolean shooting;
    boolean blocking;
    boolean stealing;
    boolean fouled;
    boolean outOfBounds;
    boolean assetsLoaded = false;
    boolean soundOn = true;
    int ballX;
    int ballY;
    int ballZ;
    int ballVelX;
    int ballVelY;
    int ballVelZ;
    int shotTargetX;
    int shotTargetZ;
    String musicType = "";
    Thread thread = new Thread(this);
    int tick = 0;
    int lastTick = 0;
    int frameTime = 0;
    int elapsed = 0;
    int frameDelay = 60;
    boolean gameOver = false;
    boolean overtime = false;
    boolean halfTime = false;
    boolean replaying = false;
    int cameraY = 0;
    int cameraTargetX;
    int cameraTargetZ;
    int viewLeft;
    int viewTop;
    int viewRight;
    int viewBottom;
    int lastKey = 0;
    int keyRepeat = 0;
    int pressedKey = 0;
    int releasedKey = 0;
    int selection = 0;
    int menuScroll = 0;
    int menuIndex = 0;
    int subMenuIndex = 0;
    boolean keyLocked = false;
    int blinkTimer = 0;
    int animTimer = 0;
    int introTimer = 0;
    int actionWalk = 1;
    int actionDribble = 3;
    int actionPass = 4;
    int actionShoot = 5;
    int actionJump = 6;
    int actionBlock = 7;
    int actionSteal = 8;
    int actionRebound = 9;
    int actionFall = 10;
    int actionCelebrate = 11;
    int actionDunk = 20;
    int activeAction = 0;
    boolean aiEnabled = true;
    int homeAttempts = 0;
    int awayAttempts = 0;
    int homeMade = 0;
    int awayMade = 0;
    int homeRebounds = 0;
    int awayRebounds = 0;
    int assists = 0;
    boolean inbound = false;
    int freeThrowCount = 0;
    int freeThrowShooter = 0;
    boolean bonus = false;
    Animation animStand;
    Animation animStandBall;
    Animation animWalk;
    Animation animWalkBall;
    Animation animRun;
    Animation animRunBall;
    Animation animDribble;
    Animation animPass;
    Animation animCatch;
    Animation animShoot;
    Animation animJump;
    Animation animJumpBall;
    Animation animDunk;
    Animation animLayup;
    Animation animBlock;
    Animation animSteal;
    Animation animRebound;
    Animation animFall;
    Animation animGetUp;
    Animation animCelebrate;
    Animation animDefend;
    Animation animDefendSide;
    Animation animTurn;
    Animation animTurnBall;
    Animation animThrowIn;
    Animation animFreeThrow;
    Animation animWave;
    Animation animSad;
    Animation animHappy;
    Animation animReferee;
    Animation animRefereeWhistle;
    Animation animBall;
    Animation animBallShadow;
    Animation animPlayerShadow;
    Animation animNet;
    Animation animNetSwish;
    Animation animCursor;
    Animation animArrow;
    Animation animMarker;
    Animation animSpark;
    Animation animStar;
    int replayStart = 0;
    int replayEnd = 0;
    int replayLength = 0;
    int replayTimer = 0;
    int screenX0;
    int screenY0;
    int screenX1;
    int screenY1;
    int screenX2;
    int screenY2;
    int screenX3;
    int screenY3;
    int screenX4;
    int screenY4;
    int screenX5;
    int screenY5;
    int screenX6;
    int screenY6;
    int screenX7;
    int screenY7;
    int screenX8;
    int screenY8;
    int screenX9;
    int screenY9;
    int screenX10;
    int screenY10;
    int screenX11;
    int screenY11;
    int screenX12;
    int screenY12;
    int screenX13;
    int screenY13;
    int screenX14;
    int screenY14;
    int screenX15;
    int screenY15;
    int screenX16;
    int screenY16;
    int screenX17;
    int screenY17;
    int screenX18;
    int screenY18;
    int shadowX = 0;
    int shadowY = 0;
    int hoopX = 0;
    int hoopY = 0;
    int hoopZ = 0;
    int hoopScreenY = 0;
    int cameraDepth = -35000;
    int courtHalfWidth = 3000;
    int courtStartZ = 10000;
    /**
     * These are set once at construction, in declaration order, so courtHalfWidth must stay
     * declared above them. With 3000 they come to 1500, 750, 375 and 187 (the shift drops the
     * half), threeQuarterWidth is 2250 and nearPlane is 11500. Changing courtHalfWidth later does
     * not update them.
     */
    int courtHalfHeight = courtHalfWidth >> 1;
    int quarterCourt = courtHalfHeight >> 1;
    int eighthCourt = quarterCourt >> 1;
    int sixteenthCourt = eighthCourt >> 1;
    int threeQuarterWidth = courtHalfHeight + quarterCourt;
    int nearPlane = courtStartZ + courtHalfHeight;
    int projectedY = 0;
    int projectedScale = 0;
    int projectedDepth = 0;
    int rotation = 0;
    int rotationSpeed = 0;
    int historySize = 100;
    int recordIndex = 0;
    int playbackIndex = 0;
    int playbackMode = 0;
    PlayerState[][] history = new PlayerState[26][historySize];
    Squad[] squads = new Squad[2];
    int squadIndex = 0;
    int[] drawOrder = new int[26];
    int trailLength = 5;
    SaveSlot[] saveSlots = new SaveSlot[trailLength];
    int saveSlotIndex = 0;
    String saveName = "";
    int saveState = 0;
    Display display;
    GameCanvas canvas;
    boolean loaded = false;
    boolean started = false;
    int loadProgress = 0;
    boolean interrupted = false;
    boolean exitRequested = false;
    private int teamSize = 12;
    private int rosterSize = 12;
    private int rosterOffset;
    String screenName = "mainmenu";
    int menuChoice = 1;
    int pageCount = 3;
    int round = 1;
    boolean editingSkill = false;
    int[] formationSlots = new int[2];
    int scrollOffset = 0;
    int listRows = 0;
    int menuTop = 0;
    int menuItemCount = 7;
    int cellHeight = 16;
    int columnCount = 1;
    boolean placingTeams = false;
    boolean choosingDrawMode = true;
    boolean cupSelecting = false;
    boolean dialogOpen = false;
    boolean cupWon = false;
    boolean cupLost = false;
    boolean[] optionFlags = new boolean[3];
    boolean vibration = false;
    int[] optionValues = new int[3];
    int flagIndex = 0;
    int homeFlag = 0;
    int awayFlag = 1;
    int editTeam = 0;
    int gridColumn = 0;
    int gridRow = 0;
    int bracketScrollX = 0;
    int cupTeamCount = 4;
    int[] lineSpacings = new int[4];
    GameData data;
    Wireframe wireframe;
    /**
     * This is computed once, when the object is built, from page = 1, so it is 0. Later changes to
     * page or barHeight do not change it.
     */
    int pageOffset = cellHeight * (menuChoice - 1);
    int[] selectedTeams = new int[2];
    int[] teamColors = new int[2];
    int transitionX = 0;
    int transitionY = 0;
    int transitionStep = 0;

    public void run() {
        runGame();
    }

    public void startApp() {
        try {
            // Any failure here is ignored, so startup goes on without the tone.
            Manager.playTone(1, 1, 1);
        } catch (Exception e1) {}
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        data = new GameData(canvas);
        for (int i = 0; i < trailLength; i++) {
            trail[i] = new Ball();
        }
        try {
            display.setCurrent(canvas);
        } catch (Exception e1) {}
        // The game loop runs on its own thread, so startApp returns at once.
        new Thread(this).start();
    }

    public void runGame() {
        canvas.initCanvas(canvas.getWidth(), canvas.getHeight());
        canvas.trimMemory();
        canvas.initTrigTables();
        canvas.loadResourceIndex("/dat/res");
        // The language is cleared before loadLanguage, so if the settings leave it at 0, language
        // 1 is used.
        canvas.currentLanguage = 0;
        loadLanguage();
        System.out.println(canvas.currentLanguage);
        if (canvas.currentLanguage != 0) {
            canvas.selectLanguage(canvas.currentLanguage, true);
        } else {
            canvas.selectLanguage(1, true);
        }
        saveLanguage();
        musicType = "audio/midi";
        loadSoundSetting();
        loadKeys();
        canvas.loadSound(1, "/dat/menu", musicType);
        canvas.stopSound(1);
        canvas.playSound(1, 1, canvas.soundVolume, 100);
        canvas.showLoadingAnimation("mf", 4000);
        showSplash();
        data.init();
        loadImages();
        createEffectBuffer();
        createHistory();
        canvas.loadBob(1, "back");
        // The loop runs until exitRequested is set. Only then does the screen fade out and the menu
        // sound get freed, before destroyApp.
        while (!exitRequested) {
            // restart the menu music once it has stopped
            if (!canvas.isSoundPlaying(1)) {
                canvas.stopSound(1);
                canvas.playSound(1, 1, canvas.soundVolume, 100);
            }
            updateFrame();
        }
        canvas.screenTransition(1, 0, 0, 0, "");
        canvas.releaseSound(1);
        destroyApp(false);
    }

    void updateFrame() {
        // Resources are managed before the screen is drawn, so a screen set during the last frame
        // finds its model and images already in place. Keys are handled after drawing, so a screen
        // change shows from the next frame.
        canvas.beginFrame();
        manageResources();
        // Screens are matched with ==, which compares references, so screen must always be
        // assigned one of these same string literals. A string built at runtime with equal text
        // would match no branch and nothing would be drawn for it, though manageResources, which
        // uses compareTo, would still react to it.
        if (screenName == "mainmenu") {
            showMainMenu();
        } else if (screenName == "homeaway") {
            showHomeAway();
        } else if (screenName == "selectflag") {
            showSelectFlag();
        } else if (screenName == "matchoption") {
            showMatchOptions();
        } else if (screenName == "matchmenu") {
            drawMatchMenu();
        } else if (screenName == "formation") {
            showFormation();
        } else if (screenName == "cup_selectflag") {
            showCupSelectFlag();
        } else if (screenName == "eurocup") {
            showEuroCup();
        } else if (screenName == "teamedit") {
            showTeamEdit();
        } else if (screenName == "playeredit") {
            showPlayerEdit();
        } else if (screenName == "options") {
            showOptions();
        } else if (screenName == "losercup") {
            showLoserCup(data.userTeam);
        } else if (screenName == "winnercup") {
            showWinnerCup(data.userTeam);
        } else if (screenName == "newloadcup") {
            showNewLoadCup();
        } else if (screenName == "loadgame") {
            showSaveLoad(true);
        }
        // This is a separate if, but screen holds only one value, so at most one screen is drawn
        // per frame either way.
        if (screenName == "savegame") {
            showSaveLoad(false);
        }
        updateTransitions();
        handleKeys();
        canvas.present(canvas.backBuffer);
    }

    void loadImages() {
        canvas.progressMax = 32;
        canvas.progressValue = 0;
        canvas.debugMode = true;
        canvas.loadBob(0, "team");
        canvas.loadBob(5, "ball");
        canvas.loadBob(9, "wstl");
        canvas.loadBob(10, "w1");
        canvas.loadBob(11, "w2");
        canvas.loadBob(12, "cir");
        canvas.loadBob(13, "cen");
        canvas.loadBob(14, "shd");
        canvas.loadBob(15, "x");
        canvas.loadBob(16, "w3");
        canvas.loadBob(20, "p2");
        canvas.loadBob(21, "p1");
        canvas.loadBob(22, "boxd");
        canvas.loadBob(23, "drop");
        canvas.loadBob(24, "shd");
        canvas.loadBob(25, "dl");
        canvas.loadBob(26, "dr");
        canvas.loadBob(27, "ul");
        canvas.loadBob(28, "ur");
        canvas.loadBob(29, "bx");
        canvas.loadBob(30, "spr");
        canvas.loadBob(31, "vsp");
        canvas.loadBob(32, "vs");
        canvas.loadBob(34, "boxu");
        canvas.loadBob(35, "inj");
        canvas.loadBob(38, "t");
        canvas.loadBob(40, "sx");
        canvas.loadBob(41, "dx");
        canvas.loadBob(42, "ew");
        canvas.loadBob(43, "bsk");
        canvas.loadBob(44, "sxd");
        canvas.loadBob(45, "dxd");
        canvas.loadBob(46, "b1");
        canvas.loadBob(47, "b2");
        canvas.loadBob(48, "b3");
        canvas.loadBob(49, "bs1");
        canvas.loadBob(50, "bs2");
        assetsLoaded = false;
        canvas.loadPalette("/dat/player");
        canvas.mirrorImages = true;
        canvas.mirrorImages = false;
        canvas.debugMode = false;
    }

    // stores the current state of every player into the ring buffer
    void recordFrame() {
        // The index moves before the write, so recordIndex always names the newest stored frame.
        // The 100 slots hold the last 100 frames, and each new frame overwrites the oldest.
        recordIndex++;
        if (recordIndex >= historySize) {
            recordIndex = 0;
        }
        // Only players 0 to 23 are stored. createHistory allocates only those rows, so widening
        // this loop to all 26 slots of the arrays needs createHistory widened too, or copyFrom
        // would run on a null.
        for (int player = 0; player <= 23; player++) {
            history[player][recordIndex].copyFrom(players[player]);
        }
    }

    // restores the players from the ring buffer, advancing only in playback mode 2
    void playbackFrame() {
        // Outside mode 2 the index stays put, so every call restores the same stored frame and the
        // players hold still.
        if (playbackMode == 2) {
            playbackIndex++;
            if (playbackIndex >= historySize) {
                playbackIndex = 0;
            }
        }
        for (int player = 0; player <= 23; player++) {
            players[player].copyFrom(history[player][playbackIndex]);
        }
    }

    void advanceEffect() {
        // The radius grows only while an effect is active, so it stays where it stopped until
        // something resets it.
        if (effectType != 0) {
            effectRadius += 8;
        }
    }

    // draws the screen transition effect from image slot 500
    void drawEffect() {
        if (effectType != 0) {
            // Both offsets scale with effectRadius, and the angle handed to cos and sin is four
            // times the radius.
            int offsetX = canvas.sinDeg(effectRadius << 2) * effectRadius >> 7;
            int offsetY = canvas.cosDeg(effectRadius << 2) * effectRadius >> 7;
            if (effectType == 1) {
                canvas.drawBob(500, offsetX + canvas.centerX, offsetY + canvas.centerY, canvas.anchorCenter);
                // Every type stops itself once the radius passes centerY. With advanceEffect
                // adding 8 per call and centerY at 104, that happens on the 14th call, at radius
                // 112. Nothing here sets effectRadius back, so whatever starts an effect must
                // reset it, or the effect ends after a single draw.
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 2) {
                canvas.drawBob(500, canvas.centerX + (effectRadius << 1), canvas.centerY + (effectRadius << 1), canvas.anchorCenter);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 3) {
                canvas.drawBob(500, offsetX + (effectRadius << 1) + canvas.centerX, offsetY + (effectRadius << 1) + canvas.centerY, canvas.anchorCenter);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 4) {
                canvas.drawBobHalves(500, offsetX + canvas.centerX, offsetY, offsetY - (effectRadius << 1) + canvas.viewHeight);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 5) {
                canvas.drawBobHalves(500, offsetX + canvas.centerX, offsetY + (effectRadius << 1), offsetY + canvas.viewHeight);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 6) {
                canvas.drawBobHalves(500, offsetX + canvas.centerX, offsetY + effectRadius, offsetY - effectRadius + canvas.viewHeight);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 7) {
                canvas.drawBobHalves(500, -offsetX + canvas.centerX, -offsetY + effectRadius, -offsetY - effectRadius + canvas.viewHeight);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            }
        }
    }

    void updateTransitions() {
        drawEffect();
        advanceEffect();
    }

    // Draws the running transition over the frame and shows it
    void drawOverlay() {
        updateTransitions();
        canvas.repaintAndWait();
    }

    // Starts the menu music while the in-match menu is open (1) and stops it when the menu closes (-1)
    void adjustSound(int direction) {
        canvas.stopSound(1);
        if (direction > 0) {
            canvas.playSound(1, 1, canvas.soundVolume, 100);
        }
    }

    void createEffectBuffer() {
        // Slot 500 is sized to the screen at the time of this call. drawEffect reads it, so this
        // must run before any effect is started.
        canvas.bobs[500] = Image.createImage(canvas.viewWidth, canvas.viewHeight);
    }

    void createHistory() {
        // This allocates 24 × 100 state objects once. recordFrame and playbackFrame copy into
        // these objects and never replace them.
        for (int frameIndex = 0; frameIndex < historySize; frameIndex++) {
            for (int player = 0; player <= 23; player++) {
                history[player][frameIndex] = new PlayerState();
            }
        }
    }

    void showSplash() {
        canvas.showLoading = true;
        canvas.beginFrame();
        // Slot 1 becomes a screen-sized image with the splash drawn into it. showMainMenu later
        // draws slot 1 as its backdrop, so this must run before the menu loop.
        canvas.bobs[1] = Image.createImage(canvas.viewWidth, canvas.viewHeight);
        Graphics graphics = canvas.bobs[1].getGraphics();
        canvas.loadBob(2, "splash");
        graphics.drawImage(canvas.bobs[2], canvas.centerX, canvas.centerY, canvas.anchorCenter);
        canvas.loadBob(6, "star");
        canvas.setFont(64, 0, 8);
        // Shift binds more loosely than minus, so this is (height - 2 × barHeight) >> 1, then
        // divided by 12. For height 208 and barHeight 16: 176 >> 1 = 88, and 88 / 12 = 7.
        listRows = (canvas.viewHeight - (cellHeight << 1) >> 1) / 12;
        // These are integer fractions of the height; for 208 they are 18, 41, 69 and 104.
        lineSpacings[0] = canvas.viewHeight / 11;
        lineSpacings[1] = canvas.viewHeight / 5;
        lineSpacings[2] = canvas.viewHeight / 3;
        lineSpacings[3] = canvas.viewHeight / 2;
    }

    // court outline, centre circle and both keys: vertices first, then the lines joining them
    void buildCourt() {
        // All points lie on the floor (y = 0). With the default sizes the outline spans x ±1500
        // and z ±3000, and the halfway line (vertices 4 and 5) is at z = 0.
        wireframe.setVertex(0, -courtHalfHeight, 0, -courtHalfWidth);
        wireframe.setVertex(1, -courtHalfHeight, 0, courtHalfWidth);
        wireframe.setVertex(2, courtHalfHeight, 0, courtHalfWidth);
        wireframe.setVertex(3, courtHalfHeight, 0, -courtHalfWidth);
        wireframe.setVertex(4, -courtHalfHeight, 0, 0);
        wireframe.setVertex(5, courtHalfHeight, 0, 0);
        // Vertices 6 to 13 form an octagon for the centre circle, alternating between (±750, ±187)
        // and (±187, ±750).
        wireframe.setVertex(6, -quarterCourt, 0, sixteenthCourt);
        wireframe.setVertex(7, -sixteenthCourt, 0, quarterCourt);
        wireframe.setVertex(8, sixteenthCourt, 0, quarterCourt);
        wireframe.setVertex(9, quarterCourt, 0, sixteenthCourt);
        wireframe.setVertex(10, quarterCourt, 0, -sixteenthCourt);
        wireframe.setVertex(11, sixteenthCourt, 0, -quarterCourt);
        wireframe.setVertex(12, -sixteenthCourt, 0, -quarterCourt);
        wireframe.setVertex(13, -quarterCourt, 0, -sixteenthCourt);
        // Vertices 14 to 20 trace a line that starts at x = ±1125 on the far end line and reaches
        // its tip at z = -1125. Vertices 21 to 27 mirror it at the near end.
        wireframe.setVertex(14, -quarterCourt - eighthCourt, 0, -courtHalfWidth);
        wireframe.setVertex(15, -quarterCourt - eighthCourt, 0, -courtHalfWidth + eighthCourt);
        wireframe.setVertex(16, -quarterCourt, 0, -courtHalfWidth + courtHalfHeight);
        wireframe.setVertex(17, 0, 0, -courtHalfWidth + courtHalfHeight + eighthCourt);
        wireframe.setVertex(18, quarterCourt, 0, -courtHalfWidth + courtHalfHeight);
        wireframe.setVertex(19, quarterCourt + eighthCourt, 0, -courtHalfWidth + eighthCourt);
        wireframe.setVertex(20, quarterCourt + eighthCourt, 0, -courtHalfWidth);
        wireframe.setVertex(21, -quarterCourt - eighthCourt, 0, courtHalfWidth);
        wireframe.setVertex(22, -quarterCourt - eighthCourt, 0, courtHalfWidth - eighthCourt);
        wireframe.setVertex(23, -quarterCourt, 0, courtHalfWidth - courtHalfHeight);
        wireframe.setVertex(24, 0, 0, courtHalfWidth - courtHalfHeight - eighthCourt);
        wireframe.setVertex(25, quarterCourt, 0, courtHalfWidth - courtHalfHeight);
        wireframe.setVertex(26, quarterCourt + eighthCourt, 0, courtHalfWidth - eighthCourt);
        wireframe.setVertex(27, quarterCourt + eighthCourt, 0, courtHalfWidth);
        // Vertices 28 to 33 outline the far key, ±375 wide, out to z = -2250, with its tip at x =
        // ±187, z = -1688. Vertices 34 to 39 mirror it.
        wireframe.setVertex(28, -eighthCourt, 0, -courtHalfWidth);
        wireframe.setVertex(29, -eighthCourt, 0, -courtHalfWidth + quarterCourt);
        wireframe.setVertex(30, -sixteenthCourt, 0, -courtHalfWidth + quarterCourt + eighthCourt + sixteenthCourt);
        wireframe.setVertex(31, sixteenthCourt, 0, -courtHalfWidth + quarterCourt + eighthCourt + sixteenthCourt);
        wireframe.setVertex(32, eighthCourt, 0, -courtHalfWidth + quarterCourt);
        wireframe.setVertex(33, eighthCourt, 0, -courtHalfWidth);
        wireframe.setVertex(34, -eighthCourt, 0, courtHalfWidth);
        wireframe.setVertex(35, -eighthCourt, 0, courtHalfWidth - quarterCourt);
        wireframe.setVertex(36, -sixteenthCourt, 0, courtHalfWidth - quarterCourt - eighthCourt - sixteenthCourt);
        wireframe.setVertex(37, sixteenthCourt, 0, courtHalfWidth - quarterCourt - eighthCourt - sixteenthCourt);
        wireframe.setVertex(38, eighthCourt, 0, courtHalfWidth - quarterCourt);
        wireframe.setVertex(39, eighthCourt, 0, courtHalfWidth);
        // Edges refer to vertices by number, so renumbering a vertex means updating every edge
        // that uses it. Edge 30 (29 to 32) and edge 36 (35 to 38) close each key across its open
        // side.
        wireframe.setEdge(0, 0, 1);
        wireframe.setEdge(1, 1, 2);
        wireframe.setEdge(2, 2, 3);
        wireframe.setEdge(3, 3, 0);
        wireframe.setEdge(4, 4, 5);
        wireframe.setEdge(5, 6, 7);
        wireframe.setEdge(6, 7, 8);
        wireframe.setEdge(7, 8, 9);
        wireframe.setEdge(8, 9, 10);
        wireframe.setEdge(9, 10, 11);
        wireframe.setEdge(10, 11, 12);
        wireframe.setEdge(11, 12, 13);
        wireframe.setEdge(12, 13, 6);
        wireframe.setEdge(13, 14, 15);
        wireframe.setEdge(14, 15, 16);
        wireframe.setEdge(15, 16, 17);
        wireframe.setEdge(16, 17, 18);
        wireframe.setEdge(17, 18, 19);
        wireframe.setEdge(18, 19, 20);
        wireframe.setEdge(19, 21, 22);
        wireframe.setEdge(20, 22, 23);
        wireframe.setEdge(21, 23, 24);
        wireframe.setEdge(22, 24, 25);
        wireframe.setEdge(23, 25, 26);
        wireframe.setEdge(24, 26, 27);
        wireframe.setEdge(25, 28, 29);
        wireframe.setEdge(26, 29, 30);
        wireframe.setEdge(27, 30, 31);
        wireframe.setEdge(28, 31, 32);
        wireframe.setEdge(29, 32, 33);
        wireframe.setEdge(30, 29, 32);
        wireframe.setEdge(31, 34, 35);
        wireframe.setEdge(32, 35, 36);
        wireframe.setEdge(33, 36, 37);
        wireframe.setEdge(34, 37, 38);
        wireframe.setEdge(35, 38, 39);
        wireframe.setEdge(36, 35, 38);
    }

    // keeps the court model and the match option images only while their screens are shown
    void manageResources() {
        // Only homeaway and formation draw the court. On any other screen the model is disposed
        // and memory reclaimed. On entering either of those two screens it is rebuilt with the
        // court and the formation, so both screens always find it ready.
        if (screenName.compareTo("homeaway") != 0 && screenName.compareTo("formation") != 0) {
            if (wireframe != null) {
                wireframe.dispose();
                wireframe = null;
                System.gc();
                canvas.trimMemory();
            }
        } else if (wireframe == null) {
            wireframe = new Wireframe(canvas, true, 60);
            buildCourt();
            buildFormation(data.formationIndex);
        }
        if (screenName.compareTo("matchoption") == 0) {
            // If any of the four images is missing, all four are loaded again. Leaving the screen
            // drops all four together.
            if (canvas.bobs[60] == null || canvas.bobs[61] == null || canvas.bobs[62] == null || canvas.bobs[63] == null) {
                buildKitImages();
                canvas.trimMemory();
            }
        } else if (canvas.bobs[60] != null || canvas.bobs[61] != null || canvas.bobs[62] != null || canvas.bobs[63] != null) {
            canvas.bobs[60] = null;
            canvas.bobs[61] = null;
            canvas.bobs[62] = null;
            canvas.bobs[63] = null;
            System.gc();
            canvas.trimMemory();
        }
    }

    void showMainMenu() {
        canvas.graphics.setColor(6840644);
        canvas.drawPrimitive(2, 0, 0, canvas.viewWidth, canvas.viewHeight);
        canvas.drawBob(1, canvas.centerX, canvas.centerY, canvas.anchorCenter);
        canvas.graphics.setColor(0);
        canvas.drawPrimitive(2, 0, canvas.viewHeight - cellHeight, canvas.viewWidth, cellHeight);
        drawBottomBorder();
        canvas.drawBob(38, canvas.centerX, 0, canvas.anchorTopCenter);
        drawMenu(canvas.centerX, canvas.centerY, menuItemCount);
        drawSoftkeys(canvas.labels[21], "");
    }

    void showHomeAway() {
        drawBackdrop(1);
        drawBorder();
        // The minus applies before the shift, so with height 208 the offset is -26.
        drawWireframe(0, -canvas.viewHeight >> 3);
        drawHomeAway();
        drawCenteredText(canvas.labels[17]);
        canvas.setFont(0, 1, 16);
        canvas.graphics.setColor(255, 255, 0);
        canvas.drawText(1, 2, canvas.viewHeight / 3, canvas.labels[23], 1);
        canvas.drawText(1, canvas.viewWidth - 2, canvas.viewHeight / 3, canvas.labels[24], -1);
        canvas.graphics.setColor(255, 255, 255);
        drawSoftkeys(canvas.labels[21], canvas.labels[22]);
    }

    void showSelectFlag() {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.labels[17]);
        canvas.drawBob(42, 0, 48, canvas.anchorTopLeft);
        drawTeamSelector();
        drawSelectionInfo();
        drawSoftkeys(canvas.labels[21], canvas.labels[22]);
    }

    void showCupSelectFlag() {
        drawBackdrop(1);
        drawBorder();
        drawCupHeader();
        canvas.drawBob(42, 0, 49, canvas.anchorTopLeft);
        drawTeamSelector();
        drawCenteredText(canvas.labels[45]);
        // The two conditions are exact opposites, so exactly one pair of softkey labels is drawn.
        if (choosingDrawMode || placingTeams || cupSelecting) {
            drawSoftkeys(canvas.labels[21], canvas.labels[22]);
        }
        if (!choosingDrawMode && !placingTeams && !cupSelecting) {
            drawSoftkeys(canvas.labels[33], canvas.labels[34]);
        }
    }

    void showTeamEdit() {
        drawBackdrop(1);
        drawBorder();
        drawTeamSelector();
        drawCenteredText(canvas.labels[19]);
        canvas.graphics.setColor(255, 255, 0);
        canvas.setFont(0, 1, 8);
        // The text index is gridRow × 4 + gridColumn + 1; for example, gridRow 1, gridColumn 2 gives labels[7].
        canvas.drawText(1, canvas.centerX, (canvas.viewHeight >> 2) - 20, canvas.labels[gridRow * 4 + (gridColumn + 1)], 0);
        drawSoftkeys(canvas.labels[21], canvas.labels[22]);
    }

    void showPlayerEdit() {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.labels[19]);
        drawFlagIfVisible(editTeam, 18, 2, 0, true);
        drawFlagIfVisible(editTeam, canvas.viewWidth - 16, 2, 0, true);
        canvas.graphics.setColor(0);
        canvas.setFont(0, 1, 16);
        canvas.drawBob(29, canvas.centerX, 8 + (canvas.viewHeight >> 2), canvas.anchorCenter);
        canvas.drawText(0, 4 + canvas.viewWidth / 3, 8 + (canvas.viewHeight >> 2), canvas.labels[editTeam], 1);
        // The picked player's speed, stamina and skill, beside the team name.
        drawStatBars(canvas.viewWidth - 56, 1 + (canvas.viewHeight >> 2), 6);
        drawPlayerList();
        if (!editingSkill) {
            drawSoftkeys(canvas.labels[60], canvas.labels[22]);
        } else {
            drawSoftkeys(canvas.labels[37], canvas.labels[22]);
            // While editing, the skill is passed through adjustValue on every drawn frame.
            data.rosters[0][this.formationSlots[0]].skill = canvas.adjustValue(data.rosters[0][this.formationSlots[0]].skill);
        }
    }

    void showEuroCup() {
        drawBackdrop(1);
        drawBorder();
        drawBracket(bracketScrollX);
        if (!data.hasQualified(data.userTeam)) {
            drawSoftkeys(canvas.labels[37], canvas.labels[20]);
        } else {
            drawSoftkeys(canvas.labels[37], canvas.labels[20]);
        }
        if (!dialogOpen) {
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 0, 8);
            canvas.drawText(1, canvas.centerX, canvas.viewHeight - canvas.fontHeight, canvas.labels[77], 0);
            canvas.graphics.setColor(255, 100, 0);
            // The arrows sit 10 pixels beyond each end of the centred text.
            drawChevronDown(canvas.centerX - (canvas.textWidth(canvas.labels[77]) >> 1) - 10, canvas.viewHeight - canvas.fontHeight);
            drawChevronDown(canvas.centerX + (canvas.textWidth(canvas.labels[77]) >> 1) + 10, canvas.viewHeight - canvas.fontHeight);
        }
    }

    void showLoserCup(int team) {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.labels[64]);
        canvas.graphics.setColor(255, 255, 255);
        canvas.setFont(0, 1, 16);
        canvas.drawText(1, canvas.centerX, canvas.centerY - 20, canvas.labels[team], 0);
        drawFlagIfVisible(team, canvas.centerX, canvas.centerY - 8, 0, true);
        canvas.graphics.setColor(255, 255, 0);
        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX, canvas.centerY + 30, canvas.labels[57], 0);
        drawSoftkeys(canvas.labels[37], "");
    }

    void showWinnerCup(int team) {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.labels[64]);
        canvas.graphics.setColor(255, 255, 255);
        canvas.setFont(0, 1, 16);
        canvas.drawText(1, canvas.centerX, canvas.centerY - 20, canvas.labels[team], 0);
        drawFlagIfVisible(team, canvas.centerX, canvas.centerY - 8, 0, true);
        canvas.graphics.setColor(255, 255, 0);
        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX, canvas.centerY + 30, canvas.labels[58], 0);
        canvas.drawText(1, canvas.centerX, canvas.centerY + 50, canvas.labels[59], 0);
        drawSoftkeys(canvas.labels[37], "");
    }

	int teamIndex=0;
	Thread gameThread=new Thread(this);
	int fps=60;
	boolean matchInProgress=false;
	// Codici dei tasti usati nel gioco
	int upKey;
	int downKey;
	int leftKey;
	int rightKey;
	int actionKey;
	int backKey;
	int possessionTeam=0;
	int ballState=0;
	boolean canPass=false;
	int stateHoldBall=8;
	boolean inOvertime=false;
	Animation animPassRight;
	Animation animDribbleLeft;
	Animation animPassLeft;
	int cameraX=0;
	int cameraDeltaX=0;
	int cameraDeltaY=0;
	// Index 0 is the ball, the others are the people on and around the court. The ball's target,
	// mark, lastHolder, receiver and assist fields hold player indices, and it is moved relative
	// to those players. Slots 1 to 22 are synced with the court and tested for intercepts, while
	// slots 23 to 25 are skipped by both.
	Player2 [] players=new Player2[26];
	boolean redrawNeeded=false;
	private int panelX=12;
	int matchOptionRow=3;
	int matchMenuRow=1;
	boolean formationEditing=false;
	int formationSlot=0, listTop=0;
	boolean awaitingKey=false, slotEmpty[]=new boolean[3];
	boolean newCup=true;
	int savedTeams[]=new int[3];
	int saveSlotCursor=0;
	int optionsRow=0,teamToPlace=1;
	/**
	 * This depends on cellHeight and menuChoice being declared above it. With menuChoice 1, the
	 * cursor starts at 0.
	 */
	int cursorY = cellHeight * (menuChoice - 1);

	void showNewLoadCup() {
		drawBackdrop(1);
		drawBorder();
		drawCenteredText(canvas.labels[18]);
		canvas.graphics.setColor(255, 0, 0);
		if (newCup) {
			// The red bar frames the upper option when newCup is set, and the lower one
			// otherwise.
			canvas.drawRoundRectShape(4, 10, canvas.centerY - (canvas.getFontHeight() + canvas.fontHalfHeight) - 8,
										canvas.viewWidth - 20, canvas.getFontHeight() + 3, 10, 10);
		}
		else if (!newCup) {
			canvas.drawRoundRectShape(4, 10, canvas.centerY + (canvas.getFontHeight() - canvas.fontHalfHeight) + 1,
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

	void showSaveLoad(boolean isLoad) {
		int sH = canvas.viewHeight / 10;
		drawBackdrop(1);
		drawBorder();
		if (isLoad) {
			drawCenteredText(canvas.labels[76]);
		}
		else {
			drawCenteredText(canvas.labels[77]);
		}
		for (int i = 0; i < 3; i++) {
			// The slots sit at 2/8, 4/8 and 6/8 of the width, e.g. x = 60, 120 and 180 on a 240px
			// view.
			drawBlinkingSlot( (canvas.viewWidth >> 3) * (2 + (i << 1)), sH * 3,
								slotEmpty[i], (i == saveSlotCursor));
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		// savedTeams and slotEmpty hold three entries, so the slot details are drawn only for cursor
		// positions 0 to 2.
		if (saveSlotCursor < 3) {
			drawFlagIfVisible(savedTeams[saveSlotCursor], (canvas.viewWidth >> 2), sH * 7 - 10, 0, false);
			// A positive score doubles as a label index; zero or below shows labels[81] instead.
			if (savedTeams[saveSlotCursor] > 0) {
				canvas.drawText(1, (canvas.viewWidth >> 2) + 30, sH * 7 + 1, canvas.labels[savedTeams[saveSlotCursor]], 1);
			}
			else {
				canvas.drawText(1, (canvas.viewWidth >> 2) + 30, sH * 7 + 1, canvas.labels[81], 1);
			}
		}
		if (dialogOpen & ! slotEmpty[saveSlotCursor] & !isLoad) {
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
		if (optionsRow > 0) {
			drawSoftkeys(canvas.labels[21], canvas.labels[22]);
		}
		else {
			drawSoftkeys("", canvas.labels[22]);
		}
	}

	void showMatchOptions() {
		if (!data.singleMatch) {
			// In a cup cpuLevel is forced to cupCpuLevel with a minimum of 2. This runs before
			// drawMatchSettings, which draws one dot per CPU level.
			data.cpuLevel = data.cupCpuLevel;
			if (data.cpuLevel < 2) {
				data.cpuLevel = 2;
			}
		}
		drawBackdrop(1);
		drawBorder();
		drawCenteredText(canvas.labels[32]);
		drawMatchSettings();
		canvas.drawBob(32, canvas.centerX, (canvas.viewHeight >> 2) - 14 + 18,
						canvas.anchorCenter);
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 1, 16);
		canvas.drawText(1, 37, (canvas.viewHeight >> 2) - 4,
						canvas.labels[data.teamIndexes[0]], 1);
		canvas.drawText(1, canvas.viewWidth - 16 - 20,
						(canvas.viewHeight >> 2) + 18 - 4,
						canvas.labels[data.teamIndexes[1]], -1);
		drawFlagIfVisible(data.teamIndexes[0], 17, (canvas.viewHeight >> 2) - 18, 0, true);
		drawFlagIfVisible(data.teamIndexes[1], canvas.viewWidth - 16,
						(canvas.viewHeight >> 2) - 18 + 18, 0, true);
		drawSoftkeys(canvas.labels[37], canvas.labels[22]);
	}

	void drawMatchMenu() {
		drawBackdrop(1);
		drawBorder();
		canvas.drawBob(32, canvas.centerX, 1, canvas.anchorTopCenter);
		drawMatchMenuItems(canvas.centerX, canvas.centerY);
		drawTeamFlags(true, true);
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
						canvas.labels[data.userTeam], 1);
		if (data.userIsHome) {
			drawFlagIfVisible(data.teamIndexes[0], canvas.viewWidth - 16, 2 +
							(canvas.getBobHeight(29) >> 2), 0, true);
		}
		else {
			drawFlagIfVisible(data.teamIndexes[1], canvas.viewWidth - 16, 2 +
							(canvas.getBobHeight(29) >> 2), 0, true);
		}

		drawWireframe( (canvas.viewWidth >> 5), -(canvas.centerY >> 1) - 4);
		drawFormationName(canvas.centerX, 16 + canvas.getBobHeight(29));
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
		// Nothing is drawn while canPaint is false. With dialogOpen both soft keys are replaced by
		// labels[50] and labels[22].
		if (!canvas.canPaint) {
			return;
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		if (!dialogOpen) {
			// An empty string hides that soft key, e.g. the status screen passes "" while
			// optionsRow is 0.
			if (softKey1.compareTo("") != 0) {
				canvas.drawText(1, 2, canvas.viewHeight - canvas.fontHalfHeight, softKey1,
								1);
			}
			if (softKey2.compareTo("") != 0) {
				canvas.drawText(1, canvas.viewWidth - 2, canvas.viewHeight -
								canvas.fontHalfHeight, softKey2, -1);
			}
		}
		else {
			canvas.drawText(1, 2, canvas.viewHeight - canvas.fontHalfHeight, canvas.labels[50],
							1);
			canvas.drawText(1, canvas.viewWidth - 2, canvas.viewHeight -
							canvas.fontHalfHeight, canvas.labels[22], -1);
		}
	}
	void updateTeamIndex() {
		// teamIndex selects the roster row: 0 when userIsHome is set, 1 otherwise.
		if (data.userIsHome) {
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
		int rowHeight = 12;
		int firstRow = 1;
		if (!this.data.userIsHome) {
			int lastRow = 3;
		}
		// The angle advances one degree every 8 ms, so the pulsing colour repeats about every 2.9
		// s.
		canvas.graphics.setColor(255, 230 - canvas.abs(canvas.cosDeg( (int) ( (System.currentTimeMillis() >> 3) % 360))), 0);
		canvas.setFont(0x40, 0, 8);
		if (this.listTop > 0) {
			drawChevronUp(canvas.centerX, canvas.centerY - rowHeight);
		}

		// The lower chevron shows only while rows past the visible window remain, up to
		// GameData.squadSize.
		if (this.listTop + listRows < GameData.squadSize) {
			drawChevronDown((canvas.centerX), (canvas.centerY + rowHeight * (listRows) - 3));
		}
		updateTeamIndex();
		// Only the window of listRows rows starting at listTop is drawn. Each row sits 12px
		// below the last from centerY, e.g. listTop 2 and listRows 4 draw rows 2 to 5.
		for (int row = this.listTop; row < listRows + this.listTop; row++) {
			drawPickHighlight(row, rowHeight, this.data.userIsHome);
			if (this.data.rosters[teamIndex][row].position.compareTo("P") == 0) {
				canvas.graphics.setColor(this.data.colorP);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  rowHeight * (row - this.listTop) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   rowHeight * (row - this.listTop)), canvas.labels[40], 0);
			}
			if (this.data.rosters[teamIndex][row].position.compareTo("D") == 0) {
				canvas.graphics.setColor(this.data.colorD);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  rowHeight * (row - this.listTop) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   rowHeight * (row - this.listTop)), canvas.labels[41], 0);
			}
			if (this.data.rosters[teamIndex][row].position.compareTo("C") == 0) {
				canvas.graphics.setColor(this.data.colorC);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  rowHeight * (row - this.listTop) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   rowHeight * (row - this.listTop)), canvas.labels[42], 0);
			}
			if (this.data.rosters[teamIndex][row].position.compareTo("A") == 0) {
				canvas.graphics.setColor(this.data.colorA);
				canvas.drawRoundRectShape(4, canvas.viewWidth - 21, canvas.centerY +
										  rowHeight * (row - this.listTop) - 6, 19, 12,
										  10, 10);
				canvas.graphics.setColor(255, 255, 255);
				canvas.drawText(1, (canvas.viewWidth - 11), 1 + (canvas.centerY +
							   rowHeight * (row - this.listTop)), canvas.labels[43], 0);
			}

			if (this.data.rosters[teamIndex][row].injury > 0) {
				canvas.drawBob(35, (canvas.viewWidth) - 45,
							   canvas.centerY + rowHeight * (row - this.listTop) - 6,
							   canvas.anchorTopCenter);
			}
			canvas.graphics.setColor(255, 255, 255);
			canvas.drawText(1, 4, 1 + (canvas.centerY + rowHeight * (row - this.listTop)),
							Integer.toString(this.data.rosters[teamIndex][row].jerseyNumber), 1);

			// Each later setColor overrides the earlier one, so the name colour priority is
			// selected, then going off, then red card, then yellow card, then the white set above.
			if (this.data.rosters[teamIndex][row].yellowCards > 0) {
				canvas.graphics.setColor(0xFFFF00);
			}
			if (this.data.rosters[teamIndex][row].redCards > 0) {
				canvas.graphics.setColor(0xFF0000);
			}
			if (this.data.rosters[teamIndex][row].goingOff) {
				canvas.graphics.setColor(100, 100, 100);
			}
			if (this.data.rosters[teamIndex][row].comingOn) {
				canvas.graphics.setColor(9, 200, 255);
			}
			// The clip stops long names before the position badge drawn from viewWidth - 21; the
			// full view is restored after the name.
			canvas.graphics.setClip(0, 0, canvas.viewWidth - 26, canvas.viewHeight);
			canvas.drawText(1, canvas.textWidth(Integer.toString(this.data.rosters[teamIndex][row].jerseyNumber)) + 8,
							1 + (canvas.centerY + rowHeight * (row - this.listTop)), this.data.rosters[teamIndex][row].displayName, 1);
			canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		}
	}
	/**
	 * The highlight is drawn only while formationEditing. In slot 0 the first pick pulses red. In
	 * slot 1 the first pick stays solid red and the second pulses green.
	 */
	void drawPickHighlight(int row, int rowHeight, boolean flip) {
		if (formationEditing) {
			if (formationSlot == 0) {
				if (formationSlots[formationSlot] == row) {
					// Divided by 10, the pulse advances one degree per 10 ms, a 3.6 s cycle.
					canvas.graphics.setColor(230 - canvas.abs(canvas.cosDeg( (int) (System.currentTimeMillis() / 10 % 360))), 0, 0);
					if (flip) {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  rowHeight * (row - listTop) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					else {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  rowHeight * (row - listTop) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					if (editingSkill & screenName == "playeredit") {
						canvas.graphics.setColor(0, 230 - canvas.abs(canvas.cosDeg( (int) (System.currentTimeMillis() / 10 % 360))), 0);
						if (flip) {
							canvas.drawRoundRectShape(4, 1, canvas.centerY +
													  rowHeight * (row - listTop) - 6,
													  canvas.viewWidth - 24, 12, 10, 10);
						}
						else {
							canvas.drawRoundRectShape(4, 1, canvas.centerY +
													  rowHeight * (row - listTop) - 6,
													  canvas.viewWidth - 24, 12, 10, 10);
						}
					}
				}
			}
			else if (formationSlot == 1) {
				if (formationSlots[0] == row) {
					canvas.graphics.setColor(255, 0, 0);
					if (flip) {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  rowHeight * (row - listTop) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					else {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  rowHeight * (row - listTop) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
				}
				if (formationSlots[formationSlot] == row) {
					canvas.graphics.setColor(0, 230 - canvas.abs(canvas.cosDeg( (int) (System.currentTimeMillis() / 10 % 360))), 0);
					if (flip) {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  rowHeight * (row - listTop) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
					else {
						canvas.drawRoundRectShape(4, 1, canvas.centerY +
												  rowHeight * (row - listTop) - 6,
												  canvas.viewWidth - 24, 12, 10, 10);
					}
				}
			}
		}
	}

	void buildKitImage(int slot, int primary, int secondary, int trim, int base) {
		// The palette flag is set before the player data loads and cleared only after the shirt
		// bob has been loaded.
		canvas.paletteImages = true;
		canvas.loadPalette("/dat/player");
		setTeamColours(primary, secondary, trim, base);
		canvas.loadBob(slot, "shirt");canvas.paletteImages = false;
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
	void drawFlag(int team, int x, int y, int small) {
		int itemSize = 30;
		int iX;int iY;
		if (small == 0) {
			// With small 0 the strip is cut into 30px frames and shifted left so frame team
			// lands at iX. For example, team 3 draws the bob at iX - 60, so the third frame
			// shows through the clip. x is the centre.
			iX = (x - 16);
			iY = (y - 0);
			canvas.graphics.setClip(iX, iY, itemSize, itemSize);canvas.drawBob(0, iX -
							(team - 1) * itemSize, iY, Graphics.TOP | Graphics.LEFT);
			// The clip is reset to the full view, otherwise later drawing would be cut to this
			// icon's cell.
			canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		}
		else {
			// The 20px frames sit 30px down in the strip, so the bob is drawn 30px higher to bring
			// that row into the clip.
			iX = (x - 10);
			iY = (y - 0);
			canvas.graphics.setClip(iX, iY, 20, 20);canvas.drawBob(0, iX -
							(team - 1) * 20, iY - 30, Graphics.TOP | Graphics.LEFT);
			canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		}
	}
	/** Draws the frame only when its x lies within 16px of the screen; returns the frame index. */
	int drawFlagIfVisible(int team, int x, int y, int small, boolean trurender) {
		if (! canvas.canPaint) {
			return 0;
		}
		// Frames whose x lies more than 16px off either side are skipped. The index is still
		// returned, and 0 is returned when canPaint is false.
		if ( (x > -16) & (x < canvas.viewWidth + 16)) {
			drawFlag(team, x, y, small);
		}
		return team;
	}
	void drawTeamFlags(boolean home, boolean away) {
		if (home) {drawFlagIfVisible(data.teamIndexes[0], 17, 2, 0, true);}
		if (away) {drawFlagIfVisible(data.teamIndexes[1], canvas.viewWidth - 16, 2, 0, true);}
	}
	void drawMatchMenuItems(int cX, int cY) {
		if (! canvas.canPaint) {
			return;
		}
		canvas.setFont(0, 1, 8);
		// Centres a block of four cellHeight rows on cY; with cellHeight 16 the first row starts
		// at cY - 32 + fontHalfHeight.
		int initialY = (cY - ( (4 * cellHeight) >> 1) + canvas.fontHalfHeight);
		// The two cursors sit 45px left and right of centre and move toward the row picked by
		// matchMenuRow (1 to 3).
		cursorY = animateCursor(canvas.centerX - 45, cursorY, true,
								initialY + 6 + cellHeight * (matchMenuRow - 1));
		cursorY = animateCursor(canvas.centerX + 45, cursorY, false,
								initialY + 6 + cellHeight * (matchMenuRow - 1));
		setHighlight(1, matchMenuRow);
		canvas.drawText(1, cX, initialY + canvas.fontHalfHeight, canvas.labels[39], 0);
		setHighlight(2, matchMenuRow);
		canvas.drawText(1, cX, initialY + cellHeight * 1 + canvas.fontHalfHeight, canvas.labels[35],
						0);
		setHighlight(3, matchMenuRow);
		// Java binds & before |, so this reads singleMatch || (!singleMatch && !matchInProgress):
		// labels[44] shows unless a cup match is in progress, which gets labels[54].
		if (data.singleMatch | !data.singleMatch & !matchInProgress) {
			canvas.drawText(1, cX, initialY + (cellHeight << 1) + canvas.fontHalfHeight,
							canvas.labels[44], 0);
		}
		else {
			canvas.drawText(1, cX, initialY + (cellHeight << 1) + canvas.fontHalfHeight,
							canvas.labels[54], 0);
		}
	}
	void setKeyColor(int rowNum) {
		// Without awaitingKey the colour is left as it was, so every key line keeps the white
		// set before the first call.
		if (awaitingKey) {
			if (optionsRow == rowNum) {
				canvas.graphics.setColor(255, 0, 0);
			}
			else {
				canvas.graphics.setColor(255, 255, 255);
			}
		}
	}
	void drawControls() {
		int rowHeight = (canvas.viewHeight / 10);
		canvas.graphics.setColor(255, 150, 0);
		// Row 0 is the volume line and gets arrows. Rows 1 to 6 are the key bindings, whose text
		// sits at rowHeight * (row + 3), matching the bar drawn here.
		if (optionsRow == 0) {
			drawArrows(rowHeight * (optionsRow + 2) - 2);
		}
		else {
			canvas.drawRoundRectShape(4, 10, rowHeight * (optionsRow + 3) -
										(canvas.fontHalfHeight + 1), canvas.viewWidth - 20, canvas.getFontHeight() + 3, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		canvas.drawText(1, (canvas.viewWidth >> 3) * 5,
						rowHeight << 1, canvas.labels[75], -1);
		// One dot per 16 volume steps, e.g. volume 64 gives 4 dots, each 40 less green than the
		// last.
		for (int dot = 1; dot <= (canvas.soundVolume >> 4); dot++) {
			canvas.graphics.setColor(255, 255 - dot * 40, 0);
			canvas.drawRoundRectShape(4, (canvas.viewWidth >> 3) * 5 +
										(dot * 6), (rowHeight << 1) - 2, 5, 5, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 0);
		canvas.setFont(0, 1, 0);
		canvas.drawText(1, canvas.centerX, rowHeight * 3, canvas.labels[68], 0);
		canvas.graphics.setColor(255, 255, 255);
		canvas.setFont(0, 0, 8);
		setKeyColor(1);
		canvas.drawText(1, canvas.centerX, rowHeight * 4, canvas.labels[69] + " - " +
						canvas.getKeyName(upKey), 0);
		setKeyColor(2);
		canvas.drawText(1, canvas.centerX, rowHeight * 5, canvas.labels[70] + " - " +
						canvas.getKeyName(downKey), 0);
		setKeyColor(3);
		canvas.drawText(1, canvas.centerX, rowHeight * 6, canvas.labels[71] + " - " +
						canvas.getKeyName(leftKey), 0);
		setKeyColor(4);
		canvas.drawText(1, canvas.centerX, rowHeight * 7, canvas.labels[72] + " - " +
						canvas.getKeyName(this.rightKey), 0);
		setKeyColor(5);
		canvas.drawText(1, canvas.centerX, rowHeight * 8, canvas.labels[73] + " - " +
						canvas.getKeyName(this.actionKey), 0);
		setKeyColor(6);
		canvas.drawText(1, canvas.centerX, rowHeight * 9, canvas.labels[74] + " - " +
						canvas.getKeyName(this.backKey), 0);
	}

	void drawMatchSettings() {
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
						Integer.toString(data.periodMinutes[data.periodLengthIndex]) +
						" " + canvas.labels[101], 0);
		// Home bench dots fade from yellow toward red; away dots are plain grey.
		for (int level = 1; level <= data.cpuLevel; level++) {
			if (data.singleMatch) {
				canvas.graphics.setColor(255, 255 - level * 40, 0);
			}
			else {
				canvas.graphics.setColor(220, 220, 220);
			}
			canvas.drawRoundRectShape(4, sbW * 6 - 15 + (level * 6) - 3,
									  -6 + (sbH * 5), 5, 5, 10, 10);
		}
		canvas.graphics.setColor(255, 255, 0);
		if (data.normalKit[0]) {
			canvas.drawBob(60, (canvas.viewWidth / 6) + 4, sbH * 6 + 28,
						   canvas.anchorBottomCenter);
		}
		else {
			canvas.drawBob(61, (canvas.viewWidth / 6) + 4, sbH * 6 + 28,
						   canvas.anchorBottomCenter);
		}
		if (data.normalKit[1]) {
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
		if (matchOptionRow < 5) {
			drawArrows( ( -4 + (sbH * (matchOptionRow + 1))));
		}
		else if (matchOptionRow == 5) {
			drawArrows( (2 + (sbH * (matchOptionRow + 1))));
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
				// Drawing is skipped when canPaint is false, but radius still grows and the screen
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
				canvas.repaintAndWait();
			}
			return;
		}
	}

	void updatePanelX() {
		if (data.userIsHome) {
			// The panel sits at 1/8 or 7/8 of the width, e.g. 30 or 210 on a 240px view.
			panelX = canvas.viewWidth >> 3;
		}
		else {
			panelX = (canvas.viewWidth >> 3) * 7;
		}
	}

	int teamRating = 0;
	boolean menuActive;
	int timer;
	boolean finished = true;
	boolean resumeRequested = false;
	int phase = 0;
	int cachedKeyState = 0;
	boolean keyHeld = false;
	boolean confirmed = false;
	Sprite leftSprite;
	Sprite rightSprite;

	// 3D camera & pitch dimensions
	int cameraZ = -35000;

	boolean loading = false;
	private int panelY = 12;
	private int sine;


	int formationRow = 0;
	int visibleRows = 7;
	// Modalità di avvio della coppa (1, 2 o 3)
	int cupDrawMode = 1;
	boolean confirmPending = false;
	boolean matchFinished = false;
	int frameCount = 0;
	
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
	
	void drawChevronUp(int ax, int ay) 
	{
		// Rows of width 9, 7, 5, 3 and 1 px form a 5-row triangle centred on (ax, ay).
		canvas.graphics.drawLine(ax - 4, ay + 2, ax + 4, ay + 2);
		canvas.graphics.drawLine(ax - 3, ay + 1, ax + 3, ay + 1);
		canvas.graphics.drawLine(ax - 2, ay, ax + 2, ay);
		canvas.graphics.drawLine(ax - 1, ay - 1, ax + 1, ay - 1);
		canvas.graphics.drawLine(ax, ay - 2, ax, ay - 2);
	}
	
	void drawChevronDown(int ax, int ay) 
	{
		canvas.graphics.drawLine(ax - 4, ay - 2, ax + 4, ay - 2);
		canvas.graphics.drawLine(ax - 3, ay - 1, ax + 3, ay - 1);
		canvas.graphics.drawLine(ax - 2, ay, ax + 2, ay);
		canvas.graphics.drawLine(ax - 1, ay + 1, ax + 1, ay + 1);
		canvas.graphics.drawLine(ax, ay + 2, ax, ay + 2);
	}
	
	void drawChevronLeft(int ax, int ay) 
	{
		canvas.graphics.drawLine(ax + 2, ay - 4, ax + 2, ay + 4);
		canvas.graphics.drawLine(ax + 1, ay - 3, ax + 1, ay + 3);
		canvas.graphics.drawLine(ax, ay - 2, ax, ay + 2);
		canvas.graphics.drawLine(ax - 1, ay - 1, ax - 1, ay + 1);
		canvas.graphics.drawLine(ax - 2, ay, ax - 2, ay);
	}
	
	void drawChevronRight(int ax, int ay) 
	{
		canvas.graphics.drawLine(ax - 2, ay - 4, ax - 2, ay + 4);
		canvas.graphics.drawLine(ax - 1, ay - 3, ax - 1, ay + 3);
		canvas.graphics.drawLine(ax, ay - 2, ax, ay + 2);
		canvas.graphics.drawLine(ax + 1, ay - 1, ax + 1, ay + 1);
		canvas.graphics.drawLine(ax + 2, ay, ax + 2, ay);
	}
	
	// Time-based wave in the range 0..div, used for pulsing arrows
	int sineScaled(int scale, boolean abs) 
	{
		int wave = 0, tmp2;
		if (abs) {
			// One full cycle every 1800 ms (millis/5 over 360 degrees). The abs form repeats every
			// 900 ms.
			tmp2 = 128 - canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() / 5L) % 360L)));
		} else {
			tmp2 = 128 - canvas.cosDeg((int)((System.currentTimeMillis() / 5L) % 360L));
		}
		// Integer division truncates, so small div values give coarse steps.
		wave = (tmp2 * scale) / 128;
		return wave;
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
		wireframe.project();
		// The pitch turns 2 degrees per drawn frame. The wrap keeps the angle at most 360.
		wireframe.angle += 2;
		if (wireframe.angle > 360) {
			wireframe.angle -= 360;
		}

		canvas.graphics.setColor(0, 150, 0);
		// The first four lineFrom points are the pitch corners filled as the green base.
		canvas.fillQuad(16, 
		x+wireframe.screenX[wireframe.lineFrom[0]], y+wireframe.screenY[wireframe.lineFrom[0]], 
		x+wireframe.screenX[wireframe.lineFrom[1]], y+wireframe.screenY[wireframe.lineFrom[1]], 
		x+wireframe.screenX[wireframe.lineFrom[2]], y+wireframe.screenY[wireframe.lineFrom[2]], 
		x+wireframe.screenX[wireframe.lineFrom[3]], y+wireframe.screenY[wireframe.lineFrom[3]], 0, 0);
			
		canvas.graphics.setColor(200, 200, 200);
		// lines from index 40 on are the formation markers
		for (int i = 0; i < Pitch.lineCount; i++) {
			// Lines 0 to 39 are always drawn, and formation markers 40 and up only on the
			// "formation" screen. This relies on reference equality with the interned literal.
			if (i < 40 || i > 39 && screenName == "formation") canvas.graphics.drawLine(
			x+wireframe.screenX[wireframe.lineFrom[i]], y+wireframe.screenY[wireframe.lineFrom[i]],
			x+wireframe.screenX[wireframe.lineTo[i]], y+wireframe.screenY[wireframe.lineTo[i]]);
		}
		
		if (screenName == "formation") {
			canvas.graphics.setColor(0);
			// Only slots below 5 have markers, at projected points 40 to 44.
			if (formationEditing & formationSlots[formationSlot] < 5) {
				canvas.graphics.setColor(255, canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() / 10L) % 360L))), 0);
				canvas.drawRoundRectShape(4, x-1+wireframe.screenX[40 + formationSlots[formationSlot]]
				, y-1+wireframe.screenY[40 + formationSlots[formationSlot]], 3, 3, 30, 30);
			}
		}
	}

	// SWAP ANIMATION (after hand off)
	void drawHomeAway() 
	{
		// One sweep every 2880 ms (millis/8 over 360 steps). The result is then scaled by
		// viewHeight/512.
		panelY = 128 - canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() >> 3) % 360L)));
		panelY = (panelY * canvas.viewHeight) >> 9;
		canvas.drawBob(24, panelX, (canvas.centerY >> 1) + canvas.centerY + 2, canvas.anchorCenter);
		drawPointer(panelX, panelY + canvas.centerY);

		// slide the panel towards the controlled side
		if (data.userIsHome && panelX > (canvas.viewWidth >> 3)) 
		{
			// Each frame the panel moves 1/8 of the remaining distance plus one pixel. It always
			// makes progress and never overshoots, e.g. from 100 toward 30 it steps by 9 to 91.
			panelX += -(((panelX - (canvas.viewWidth >> 3)) >> 3) + 1);
		} else if (!data.userIsHome && panelX < ((canvas.viewWidth >> 3) * 7)) 
		{
			panelX += (((((canvas.viewWidth >> 3) * 7) - panelX) >> 3) + 1);
		}
	}
	
	// SELECTION ANIMATION (selecting teams)
	void advanceSelection() 
	{
		if (data.teamSlot < 1) {
			data.teamSlot++;
			// The second team starts at 1, or at 2 if the first team is 1, so the two sides never
			// start identical.
			if (data.teamIndexes[data.teamSlot - 1] != 1) {
				data.teamIndexes[data.teamSlot] = 1;
			} else {
				data.teamIndexes[data.teamSlot] = 2;
			}
			loadTeamRating(data.teamIndexes[data.teamSlot]);
		} else {
			// Option 3 is the period length, the first option highlighted on the match options screen.
			matchOptionRow = 3;
			data.kitStyle = 2;
			buildKitImages();
			if (data.userIsHome) {
				data.userTeam = data.teamIndexes[0];
			} else {
				data.userTeam = data.teamIndexes[1];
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
		if (data.roundCount > 16) {
			addTime = false;
		}
		// the user's own match is played (or forfeited)
		for (int i = 0; i < (data.roundCount / 2); i++) {
			if (data.pairings[0][i] == data.userTeam || data.pairings[1][i] == data.userTeam) {
				data.setupTeam(data.pairings[0][i], true);
				data.setupTeam(data.pairings[1][i], false);
				if (!data.matchAbandoned) startMatch(data.pairings[0][i], data.pairings[1][i], addTime);
				if (data.matchAbandoned) {
					data.matchAbandoned = false;
					if (data.pairings[0][i] == data.userTeam) {
						// An abandoned user match is recorded as a loss. The user's side gets
						// 21*(periodLengthIndex+1) and the opponent randomBelow(3)+1 more, e.g.
						// periodLengthIndex 2 gives 63 against 64 to 66.
						data.scores[0] = 21 * (data.periodLengthIndex + 1);
						data.scores[1] = data.scores[0] + (canvas.randomBelow(3) + 1);
					} else {
						data.scores[1] = 21 * (data.periodLengthIndex + 1);
						data.scores[0] = data.scores[1] + (canvas.randomBelow(3) + 1);
					}
				}
				homeScore = data.scores[0];
				awayScore = data.scores[1];
				data.results[0][i] = data.scores[0];
				data.results[1][i] = data.scores[1];
			}
		}

		// the other matches are simulated while a progress bar is shown
		canvas.progressMax = (data.roundCount >> 1);
		canvas.progressValue = 0;
		// setupTeam runs for every pairing, including the user's, so that progressValue advances
		// once per pairing and the bar reaches progressMax. Only non-user pairings are simulated.
		for (int i = 0; i < (data.roundCount >> 1); i++) {
			showProgress(canvas.labels[56], data.teamIndexes[0], data.teamIndexes[1], homeScore, awayScore);
			data.setupTeam(data.pairings[0][i], true);
			data.setupTeam(data.pairings[1][i], false);
			if (data.pairings[0][i] != data.userTeam && data.pairings[1][i] != data.userTeam) {
				data.simulateMatch(data.pairings[0][i], data.pairings[1][i], data.scores, addTime);
				data.results[0][i] = data.scores[0];
				data.results[1][i] = data.scores[1];
			}
		}

		showTeamResults();

		// The round is incremented only after showTeamResults, which must still see the round just
		// played.
		data.round++;
		data.advanceRound(data.round);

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
		// progressMax must be non-zero here, so roundCount must be at least 2. The clip cuts the
		// fill to the completed fraction, e.g. viewWidth 240 with 4 of 8 done gives 110 px.
		canvas.graphics.setClip(10 + canvas.clipMinX, canvas.clipMaxY - 35, (canvas.viewWidth - 20) * canvas.progressValue / canvas.progressMax, 15);
		canvas.graphics.setColor(150, 10, 10);
		canvas.drawRoundRectShape(4, 10 + canvas.clipMinX, canvas.clipMaxY - 35, (canvas.viewWidth - 20) * canvas.progressValue / canvas.progressMax, 15, 13, 13);
		canvas.popClip();

		canvas.graphics.setColor(255, 255, 255);
		canvas.drawRoundRectShape(3, 10 + canvas.clipMinX, canvas.clipMaxY - 35, canvas.viewWidth - 20, 15, 8, 8);
		canvas.drawText(1, canvas.centerX, canvas.clipMaxY - 27, statustext, 0);

		canvas.repaintAndWait();
	}
	
	// MATCH RESULT (blocking until a key is pressed)
	void showMatchResult() 
	{
		canvas.resetFrameTimer();

		// Non-short-circuit & evaluates all three key checks every frame.
		while (!canvas.isActionPressed() & !canvas.isKeyPressed(backKey) & !canvas.isKeyPressed(actionKey)) {
			canvas.clearScreen();
			drawMatchHeader(data.teamIndexes[0], data.teamIndexes[1], data.scores[0], data.scores[1]);
			drawSoftkeys(canvas.labels[37], "");
			canvas.repaintAndWait();
			canvas.limitFrameRate(100);
		}
		
		if (data.matchAbandoned) resetMatch();
		// Clear the key that ended the loop so the next screen does not act on the same press.
		canvas.clearAllKeys();
	}
	
	void drawMatchHeader(int home, int away, int homeScore, int awayScore) 
	{
			drawBackdrop(1);
			drawBorder();
			drawFlagIfVisible(home, (canvas.viewWidth >> 2), canvas.centerY - 5, 0, true);
			drawFlagIfVisible(away, (canvas.viewWidth >> 2) * 3, canvas.centerY - 5, 0, true);
			canvas.graphics.setColor(255, 255, 255);
			canvas.setFont(0, 0, 8);
			// Team ids double as label indices and as image indices for drawFlagIfVisible.
			canvas.drawText(1, (canvas.viewWidth >> 2), canvas.centerY - 20, canvas.labels[home], 0);
			canvas.drawText(1, (canvas.viewWidth >> 2) * 3, canvas.centerY - 20, canvas.labels[away], 0);
			canvas.graphics.setColor(255, 255, 0);
			canvas.setFont(0, 1, 16);
			canvas.drawText(1, (canvas.viewWidth >> 2), canvas.centerY + 40, Integer.toString(homeScore), 0);
			canvas.drawText(1, (canvas.viewWidth >> 2) * 3, canvas.centerY + 40, Integer.toString(awayScore), 0);
			canvas.setFont(0, 0, 8);
	}
	
	// DISPLAY TEAM MATCH RESULTS (blocking until a key is pressed)
	void showTeamResults() 
	{
		int spacingIndex, offset = 2;

		// lineSpacings has 4 entries, so round-1 must stay within 0 to 3. Rounds 0 and 1 both use
		// spacing 0 with a two-line offset, and later rounds start one line higher.
		spacingIndex = 0;
		if (data.round > 0) {
			spacingIndex = data.round - 1;
			if (data.round > 1) {
				offset = 1;
			}
		}

		while (!canvas.isActionPressed() & !canvas.isKeyPressed(backKey) & !canvas.isKeyPressed(actionKey)) {
			canvas.clearScreen();
			drawBackdrop(1);
			drawBorder();
			drawCenteredText(canvas.labels[55]);
			drawSoftkeys(canvas.labels[37], "");
			canvas.setFont(64, 0, 8);
			for (int i = 0; i < (data.roundCount >> 1); i++) {
				canvas.graphics.setColor(255, 255, 0);
				// The clip keeps long team names from running into the score column, which is
				// reserved at the width of " 0 - 0 ".
				canvas.graphics.setClip(0, cellHeight, canvas.viewWidth - canvas.textWidth(" 0 - 0 "), canvas.viewHeight - cellHeight);
				canvas.drawText(1, 2, (lineSpacings[spacingIndex] * (i + offset) + 4), (canvas.labels[data.pairings[0][i]] + " - " + canvas.labels[data.pairings[1][i]]), 1);
				canvas.graphics.setColor(255, 255, 255);
				// Restore the full clip so the right-aligned score is not cut off.
				canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
				canvas.drawText(1, canvas.viewWidth - 2, (lineSpacings[spacingIndex] * (i + offset) + 4), (data.results[0][i] + " - " + data.results[1][i]), -1);
			}
			drawOverlay();
			canvas.limitFrameRate(canvas.frameMillis);
		}
		
		canvas.clearAllKeys();
	}

	void selectMainMenuItem() 
	{
		if (menuChoice == 1) {
			data.matchAbandoned = false;
			data.singleMatch = true;
			data.teamSlot = 0;
			data.teamIndexes[0] = 1;
			data.teamIndexes[1] = 1;
			data.cpuLevel = 3;
			updatePanelX();
			screenName = "homeaway";
			manageResources();
		} else if (menuChoice == 2) {
			data.matchAbandoned = false;
			data.singleMatch = false;
			newCup = true;
			screenName = "newloadcup";
		} else if (menuChoice == 3) {
			screenName = "teamedit";
		} else if (menuChoice == 4) {
			screenName = "options";
		} else if (menuChoice == 5) {
			canvas.showTextFile("/dat/h" + canvas.currentLanguage, 1);
		} else if (menuChoice == 6) {
			canvas.showTextFile("/dat/a" + canvas.currentLanguage, 0);
		} else if (menuChoice == 7) {
			dialogOpen = true;
		}
	}

	void selectMatchMenuItem() 
	{
		if (matchMenuRow == 1) {
			if (!matchInProgress) {
				if (data.singleMatch) {
					startMatch(data.teamIndexes[0], data.teamIndexes[1], data.overtimeEnabled);
					showMatchResult();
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
		} else if (matchMenuRow == 2) {
			screenName = "formation";
		} else if (matchMenuRow == 3) {
			dialogOpen = true;
		}
	}

	// Changes the highlighted match option; direction is "left" or anything else for right
	void changeMatchOption(String direction) 
	{
		if (matchOptionRow == 3) {
			// Compared by reference, so callers must pass the literal "left". Any other string,
			// including an equal but built one, counts as right.
			if (direction == "left") {
				data.periodLengthIndex--;
				// Difficulty wraps within 0 to 5 in both directions.
				if (data.periodLengthIndex < 0) {
					data.periodLengthIndex = 5;
				}
			} else {
				data.periodLengthIndex++;
				if (data.periodLengthIndex > 5) {
					data.periodLengthIndex = 0;
				}
			}
		} else if (matchOptionRow == 4 & data.singleMatch) {
			if (direction == "left") {
				data.cpuLevel--;
				if (data.cpuLevel < 1) {
					data.cpuLevel = 6;
				}
			} else {
				data.cpuLevel++;
				if (data.cpuLevel > 6) {
					data.cpuLevel = 1;
				}
			}
		} else if (matchOptionRow == 1) {
			// In cup mode fouls are forced off rather than toggled. Overtime below follows the
			// same rule.
			if (!data.singleMatch) {
				data.foulsEnabled = false;
			} else if (data.foulsEnabled) {
				data.foulsEnabled = false;
			} else {
				data.foulsEnabled = true;
			}
		} else if (matchOptionRow == 2) {
			if (!data.singleMatch) {
				data.overtimeEnabled = false;
			} else if (data.overtimeEnabled) {
				data.overtimeEnabled = false;
			} else {
				data.overtimeEnabled = true;
			}
		} else if (matchOptionRow == 5) {
			if (direction == "left") {
				data.kitStyle--;
				// Kit style wraps within 1 to 4. The logos are reapplied after each change.
				if (data.kitStyle < 1) {
					data.kitStyle = 4;
				}
				buildKitImages();
			} else {
				data.kitStyle++;
				if (data.kitStyle > 4) {
					data.kitStyle = 1;
				}
				buildKitImages();
			}
		}
	}

	void resetMatch() 
	{
		data.roundCount = 16;
		data.userWon = false;
		data.userLost = false;
		data.teamIndexes[0] = 1;
		data.teamIndexes[1] = 1;
		data.teamSlot = 0;
		matchMenuRow = 1;
		matchOptionRow = 3;
		menuChoice = 1;
		data.userIsHome = true;
		dialogOpen = false;
		placingTeams = false;
		confirmPending = false;
		choosingDrawMode = true;
		cupSelecting = false;
		data.foulsEnabled = true;
		data.overtimeEnabled = true;
		formationEditing = false;
		editingSkill = false;
		cupDrawMode = 1;
		gridColumn = 0;
		gridRow = 0;
		bracketScrollX = 0;
		formationSlots[0] = 0;
		formationSlots[1] = 0;
		listTop = 0;
		// Clears all 31 bracket slots before data.reset().
		for (int i = 0; i < 31; i++) {
			data.cupTeams[i] = 0;
		}
		data.reset();
	}

	// Builds the home and away team images (normal and alternate kit) once
	void buildKitImages() 
	{
		// The four kit images are built only while slot 60 is empty. Changing teams needs that
		// slot cleared first, or the old logos stay.
		if (canvas.bobs[60] == null) {
			// alternateKit must be set before loadTeamColors, since the colours loaded depend on
			// it. Each team ends with the normal kit loaded. Slots: 61/60 home alternate/normal,
			// 63/62 away alternate/normal.
			data.alternateKit[0] = true;
			data.loadTeamColors(0, data.teamIndexes[0]);
			buildKitImage(61, data.shirtColor[0], data.shortsColor[0], data.trimColor[0], data.numberColor[0]);
			data.alternateKit[0] = false;
			data.loadTeamColors(0, data.teamIndexes[0]);
			buildKitImage(60, data.shirtColor[0], data.shortsColor[0], data.trimColor[0], data.numberColor[0]);
			data.alternateKit[1] = true;
			data.loadTeamColors(1, data.teamIndexes[1]);
			buildKitImage(63, data.shirtColor[1], data.shortsColor[1], data.trimColor[1], data.numberColor[1]);
			data.alternateKit[1] = false;
			data.loadTeamColors(1, data.teamIndexes[1]);
			buildKitImage(62, data.shirtColor[1], data.shortsColor[1], data.trimColor[1], data.numberColor[1]);
		}
		data.applyKitStyle();
	}

	void drawCupHeader() 
	{
		canvas.graphics.setColor(255, 255, 0);
		canvas.setFont(0, 1, 0);
		if (choosingDrawMode) {
			canvas.drawText(1, canvas.centerX, (canvas.viewHeight >> 2) - 20, canvas.labels[45 + cupDrawMode], 0);
			canvas.graphics.setColor(255, 230 - canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() / 5L) % 360L))), 0);
			drawArrows((canvas.viewHeight >> 2) - 20);
		} else if (cupSelecting) {
			canvas.drawText(1, canvas.centerX, (canvas.viewHeight >> 2) - 12, canvas.labels[data.cupGrid[gridColumn][gridRow]], 0);
		} else if (placingTeams) {
			canvas.drawText(1, canvas.centerX - 10, (canvas.viewHeight >> 2) - 20, canvas.labels[teamToPlace], 0);
			if (!confirmPending) {
				canvas.graphics.setColor(255, 230 - canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() / 5L) % 360L))), 0);

				drawChevronRight(canvas.viewWidth - 5, (canvas.viewHeight >> 2) - 20);
				drawChevronLeft(canvas.viewWidth - 42, (canvas.viewHeight >> 2) - 20);
			}
			drawFlagIfVisible(teamToPlace, canvas.viewWidth - 22, cellHeight + 2, 0, true);
		} else if (!choosingDrawMode && !cupSelecting && !placingTeams) {
			canvas.drawText(1, canvas.centerX, (canvas.viewHeight >> 2) - 20, canvas.labels[50], 0);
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
			drawRatingBar(canvas.centerX - canvas.centerX / 2 + 8, 5, canvas.centerX / 9, teamRating);
		// draw flag images in a 4x4 grid
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				if (screenName == "selectflag") {
					drawFlagIfVisible(flagIndex, canvas.viewWidth / 5 * (x + 1), 
					19 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 0, false);
					flagIndex++;
					// Team ids 1 to 16 map row-major onto the 4x4 grid: column (id-1)%4, row
					// (id-1)/4, e.g. team 6 is column 1, row 1.
					if ((data.teamIndexes[0] - 1) % 4 == x && (data.teamIndexes[0] - 1) / 4 == y && data.teamSlot > 0) {
						drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, false);
					}

					if ((data.teamIndexes[1] - 1) % 4 == x && (data.teamIndexes[1] - 1) / 4 == y && data.teamSlot > 1) {
						drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, true);
					}

					if ((data.teamIndexes[data.teamSlot] - 1) % 4 == x && (data.teamIndexes[data.teamSlot] - 1) / 4 == y && data.teamSlot < 2) {
						if (data.teamSlot == 0) {
							drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, false);
						} else {
							drawSpinner(canvas.viewWidth / 5 * (x + 1) - 2, 18 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 30, true);
						}
					}
				} 

				else if (screenName == "teamedit") {
					drawFlagIfVisible(flagIndex, 10 + canvas.viewWidth / 5 * (x + 1) - 8, 
					20 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 0, false);
					drawSpinner(canvas.viewWidth / 5 * (gridColumn + 1), 19 + (canvas.viewHeight / 3 << 1) / 4 * (gridRow + 1), 30, false);
					flagIndex++;
				} else {
					// An empty cup slot (0) is drawn as a plain white circle.
					if (data.cupGrid[x][y] == 0) {
						canvas.graphics.setColor(255, 255, 255);
						canvas.graphics.drawArc(canvas.viewWidth / 5 * (x + 1) - 15,
								19 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 
								30, 30, 0, 360);
					} else {
						drawFlagIfVisible(data.cupGrid[x][y], 10 + canvas.viewWidth / 5 * (x + 1) - 8, 
						20 + (canvas.viewHeight / 3 << 1) / 4 * (y + 1), 0, false);
					}
				}
			}
		}
		if (cupSelecting) {
			drawSpinner(canvas.viewWidth / 5 * (gridColumn + 1), 
			19 + (canvas.viewHeight / 3 << 1) / 4 * (gridRow + 1), 30, false);
		}
		if (!choosingDrawMode && !placingTeams && !cupSelecting) {
			drawSpinner(canvas.viewWidth / 5 * (gridColumn + 1), 
			19 + (canvas.viewHeight / 3 << 1) / 4 * (gridRow + 1), 30, false);
		}

		if (placingTeams && confirmPending) {
			drawSpinner(canvas.viewWidth / 5 * (gridColumn + 1), 
			19 + (canvas.viewHeight / 3 << 1) / 4 * (gridRow + 1), 30, false);
		}
	}

    int[][] pairIndexes = new int[2][3];
    int activePlayer2 = 0;
    int swingAngle = 0;
    int afterimageHeight;
    boolean ended = false;
    int periodIndex = 0;
    int cursorPos = 0;
    int counter = 0;
    // Array scelta prima giocatore sostituibile e secondo giocatore da sostituire
    // Flag controllo il primo input di sostituzione del giocatore, se è avvenuto o meno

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
        canvas.drawText(1, 2,  cellHeight + 2 + canvas.fontHalfHeight, canvas.labels[25 + teamIndex], 1);
        canvas.drawText(1, canvas.viewWidth - 2,  cellHeight + 2 + canvas.fontHalfHeight, canvas.labels[26 - teamIndex], -1);

        canvas.graphics.setColor(255, 255, 255);
        canvas.drawText(1, 2,  cellHeight + 4 + (canvas.getFontHeight() + canvas.fontHalfHeight), canvas.labels[data.teamIndexes[0]], 1);

        if(data.teamSlot <= 0) {
            return;
        }

        canvas.drawText(1, canvas.viewWidth - 2,  cellHeight + 4 + (canvas.getFontHeight() + canvas.fontHalfHeight), canvas.labels[data.teamIndexes[1]], -1);
    }

    void drawBanner() {
        canvas.drawBob(1, (canvas.viewWidth >> 2) - 10, canvas.viewHeight >> 2, canvas.anchorCenter);
        canvas.setFont(0, 1, 0);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawText(1, canvas.centerX + 20, canvas.viewHeight >> 2, canvas.labels[data.teamIndexes[0]], 0);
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

    void drawBackdrop(int bob) {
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
        canvas.drawBob(bob, canvas.centerX, canvas.centerY, canvas.anchorCenter);
        // Ripristino
        canvas.popClip();
    }

    /**
     * Eases y toward target and returns the new y, which the caller must keep. The x position
     * swings horizontally with a sine wave.
     */
    int animateCursor(int x, int y, boolean left, int target) {
        if(left) {
            x -= canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
        } else if(!left) {
            x += canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() >> 3) % 360L))) >> 2;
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
        canvas.drawText(1, canvas.centerX, px + canvas.fontHalfHeight, canvas.labels[17], 0);
        setHighlight(2, menuChoice);
        canvas.drawText(1, canvas.centerX, px + cellHeight * 1 + canvas.fontHalfHeight, canvas.labels[18], 0);
        setHighlight(3, menuChoice);
        canvas.drawText(1, canvas.centerX, px + cellHeight * 2 + canvas.fontHalfHeight, canvas.labels[19], 0);
        setHighlight(4, menuChoice);
        canvas.drawText(1, canvas.centerX, px + cellHeight * 3 + canvas.fontHalfHeight, canvas.labels[65], 0);
        setHighlight(5, menuChoice);
        canvas.drawText(1, canvas.centerX, px + cellHeight * 4 + canvas.fontHalfHeight, canvas.labels[66], 0);
        setHighlight(6, menuChoice);
        canvas.drawText(1, canvas.centerX, px + cellHeight * 5 + canvas.fontHalfHeight, canvas.labels[67], 0);
        setHighlight(7, menuChoice);
        canvas.drawText(1, canvas.centerX, px + cellHeight * 6 + canvas.fontHalfHeight, canvas.labels[20], 0);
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
        canvas.drawBob(5, px - 8, y - 8, canvas.anchorTopLeft);
        canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
    }

    void drawFormationName(int x, int y) {
        canvas.setFont(64, 0, 0);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawText(1, x, y, data.formationName, 0);
        canvas.graphics.setColor(255, 230 - canvas.abs(canvas.cosDeg((int)((System.currentTimeMillis() >> 3) % 360L))), 0);
        drawChevronLeft(x - (canvas.textWidth(data.formationName) - 10), y);
        drawChevronRight(x + (canvas.textWidth(data.formationName) - 10), y);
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
        if(data.rosters[teamIndex][formationSlots[formationSlot]].position.compareTo("P") == 0) {
            canvas.graphics.setColor(data.highlightColor);
        } else {
            canvas.graphics.setColor(data.normalColor);
        }

        canvas.drawRoundRectShape(4, x, y, data.rosters[teamIndex][formationSlots[formationSlot]].speed * count, 3, 0, 0);
        canvas.graphics.setColor(data.barColor);
        canvas.drawRoundRectShape(4, x, y + 6, data.rosters[teamIndex][formationSlots[formationSlot]].stamina * count, 3, 0, 0);
        canvas.graphics.setColor(data.accentColor);
        canvas.drawRoundRectShape(4, x, y + 12, data.rosters[teamIndex][formationSlots[formationSlot]].skill * count, 3, 0, 0);
    }

    void drawRatingBar(int x, int y, int count, int width) {
        count--;
        updateTeamIndex();
        canvas.graphics.setColor(190, 190, 200);
        canvas.drawRoundRectShape(3, x, y + 13, 9 * count, canvas.barHeight - 2, 8, 8);
        canvas.graphics.setColor(data.barColor);
        canvas.pushClip();
        canvas.graphics.setClip(x + 1, y + 15, width * count, 8);
        canvas.drawBob(6, x + 1, y + 15, canvas.anchorTopLeft);
        canvas.popClip();
    }

    /**
     * The resource holds the team name on the first line, followed by 11 comma-separated lines
     * that fill entries 40 to 50. A non-numeric field throws NumberFormatException.
     */
    void buildFormation(int formation) {
        String line ="";
        canvas.openResource("/dat/t" + formation);
        data.formationName = canvas.readLine();

        for(int i = 0; i < 11; i++) {
            line = canvas.readLine();
            wireframe.setEntry(40 + i, Integer.parseInt(canvas.getField(line, 1, ',')), 0, Integer.parseInt(canvas.getField(line, 2, ',')));
        }

        canvas.closeResource();
    }

    /**
     * Keeps index inside the visible window, from listTop up to but not including listTop +
     * listRows. The window start never goes beyond squadSize - listRows.
     */
    void scrollList(int index, boolean up) {
        if(index >= listRows + listTop || index < listTop) {
            if(!up) {
                if(index >= listRows + listTop) {
                    if(listTop < data.squadSize - listRows) {
                        listTop++;
                    }
                } else {
                    // Moving down with index above the window means the selection wrapped to the
                    // top, so the window jumps back to 0.
                    listTop = 0;
                }
            } else if(up) {
                if(index < listTop) {
                    if(listTop > 0){
                        listTop--;
                    }
                    else {
                        listTop = data.squadSize - listRows;
                    }
                } else {
                    // Moving up with index below the window means the selection wrapped to the
                    // bottom, so the window jumps to its last position.
                    listTop = data.squadSize - listRows;
                }
            }
        }
    }

    void swapPlayers(int team, int a, int b) {
        PlayerStats temp = data.rosters[team][a];
        data.rosters[team][a] = data.rosters[team][b];
        data.rosters[team][b] = temp;
    }

    /**
     * This is a three-call state machine. The first call enters editing, the second confirms the
     * first slot, and the third validates the second slot and applies the change. A slot is
     * rejected if its player has an injury above 0 or is going off or coming on.
     */
    void updateSubstitution() {
        boolean ok = true;
        int limit = 4;
        updateTeamIndex();

        if(!formationEditing) {
            formationSlot = 0;
            listTop = 0;
            formationEditing = true;
        } else if(formationSlot < 1) {
            ok &= data.rosters[teamIndex][formationSlots[0]].injury > 0 | data.rosters[teamIndex][formationSlots[0]].goingOff | data.rosters[teamIndex][formationSlots[0]].comingOn ? false : true;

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
            ok &= data.rosters[teamIndex][formationSlots[1]].injury > 0 | (data.rosters[teamIndex][formationSlots[1]].goingOff) | (data.rosters[teamIndex][formationSlots[1]].comingOn) | ((pairIndexes[teamIndex][2] > 300000 ? true : false) & (formationSlots[1] > limit ? true : false)) | ((pairIndexes[teamIndex][1] > 0 ? true : false) & (formationSlots[1] > limit ? true : false)) ? false : true;

            if(ok) {
                System.gc();
                formationEditing = false;

                // When matchInProgress is set and exactly one slot is above the limit, the change is
                // deferred rather than swapped. The slot at or below the limit is flagged goingOff,
                // the other is flagged comingOn, and both are stored 1-based. When both slots are
                // above the limit, nothing is changed.
                if((formationSlots[1] > limit | formationSlots[0] > limit) & matchInProgress) {
                    resumeRequested = true;

                    if(formationSlots[1] > limit) {
                        if(formationSlots[0] <= limit) {
                            data.rosters[teamIndex][formationSlots[0]].goingOff = true;
                            data.rosters[teamIndex][formationSlots[1]].comingOn = true;
                            pairIndexes[teamIndex][0] = formationSlots[0] + 1;
                            pairIndexes[teamIndex][1] = formationSlots[1] + 1;
                            pairIndexes[teamIndex][2]++;
                        }
                    } else if(formationSlots[0] > limit) {
                            data.rosters[teamIndex][formationSlots[1]].goingOff = true;
                            data.rosters[teamIndex][formationSlots[0]].comingOn = true;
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
            canvas.closeRecordStore();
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
            canvas.closeRecordStore();
            return;
        }

        canvas.currentLanguage = Integer.parseInt(canvas.readRecord(1));
        canvas.closeRecordStore();
    }

    /**
     * Same layout as the sound store: the single record 1 holds the value.
     */
    void saveLanguage() {
        canvas.deleteRecordStore("Lang");
        canvas.openRecordStore("Lang");
        canvas.writeRecordString(Integer.toString(canvas.currentLanguage));
        canvas.closeRecordStore();
    }

    void loadKeys() {
        upKey = canvas.keyUp;
        downKey = canvas.keyDown;
        leftKey = canvas.keyLeft;
        rightKey = canvas.keyRight;
        // Tasti numerici 5 e 0
        actionKey = Canvas.KEY_NUM5;
        backKey = Canvas.KEY_NUM0;
        canvas.openRecordStore("Keys");

        if(canvas.readRecord(1) == "null") {
            canvas.closeRecordStore();
            return;
        }

        int value = -255;

        try {
            // Removes the 256 offset added by saveKeys. A stored value must be above 1 to replace
            // the default.
            value = Integer.parseInt(canvas.readRecord(1)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            upKey = value;
        }

        value = -255;
        try {
            value = Integer.parseInt(canvas.readRecord(2)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            downKey = value;
        }

        value = -255;
        try {
            value = Integer.parseInt(canvas.readRecord(3)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            leftKey = value;
        }

        value = -255;
        try {
            value = Integer.parseInt(canvas.readRecord(4)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            rightKey = value;
        }

        value = -255;
        try {
            value = Integer.parseInt(canvas.readRecord(5)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            actionKey = value;
        }

        value = -255;
        try {
            value = Integer.parseInt(canvas.readRecord(6)) - 256;
        }
        catch(Exception e) {
        }

        if(value > -255) {
            backKey = value;
        }

        canvas.closeRecordStore();
        applyKeys();
    }

    // The menus read the arrow keys from the canvas, so they follow the keys set in options
    void applyKeys() {
        canvas.keyUp = upKey;
        canvas.keyDown = downKey;
        canvas.keyLeft = leftKey;
        canvas.keyRight = rightKey;
    }

    /**
     * Keys are stored with 256 added, so the record text is never negative. Record order 1 to 6
     * must match the read order in loadKeys. Deleting the store first makes the written records
     * start again at ID 1.
     */
    void saveKeys() {
        canvas.deleteRecordStore("Keys");
        canvas.openRecordStore("Keys");
        canvas.writeRecordString(Integer.toString(upKey + 256));
        canvas.writeRecordString(Integer.toString(downKey + 256));
        canvas.writeRecordString(Integer.toString(leftKey + 256));
        canvas.writeRecordString(Integer.toString(rightKey + 256));
        canvas.writeRecordString(Integer.toString(actionKey + 256));
        canvas.writeRecordString(Integer.toString(backKey + 256));
        canvas.closeRecordStore();
    }

    /**
     * Mode 1 picks team 0. Mode 2 resets the schedule and lets numbers be placed by hand. Mode 3
     * picks canvas.randomBelow(9) + 1.
     */
    void startDraw() {
        if(cupDrawMode == 1) {
            data.fillDrawGrid(0);
            choosingDrawMode = false;
            placingTeams = false;
            cupSelecting = true;
            gridColumn = 0;
            gridRow = 0;
        } else if(cupDrawMode == 2) {
            data.clearDrawGrid();
            choosingDrawMode = false;
            placingTeams = true;
            cupSelecting = false;
            confirmPending = false;
            gridColumn = 0;
            gridRow = 0;
        } else if(cupDrawMode == 3) {
            data.fillDrawGrid(canvas.randomBelow(9) + 1);
            choosingDrawMode = false;
            placingTeams = false;
            cupSelecting = true;
            gridColumn = 0;
            gridRow = 0;
        }
    }

    /**
     * Each call advances one step: start the mode, then either place numbers or select, and
     * finally open the cup. Placing a number takes two presses; the first one only sets
     * confirmPending.
     */
    void advanceCupDraw() {
        if(choosingDrawMode) {
            startDraw();
            loadTeamRating(data.cupGrid[0][0]);
        } else if(cupSelecting) {
            choosingDrawMode = false;
            cupSelecting = false;
            placingTeams = false;
        } else if(placingTeams) {
            if(!confirmPending) {
                confirmPending = true;
            } else {
                data.cupGrid[gridColumn][gridRow] = teamToPlace;
                // After a placement, the cursor number moves to the next value not yet in the
                // grid.
                teamToPlace = nextFreeNumber(true);
                confirmPending = false;

                if(isLineupFull()) {
                    choosingDrawMode = false;
                    placingTeams = false;
                    cupSelecting = true;
                    confirmPending = false;
                    gridColumn = 0;
                    gridRow = 0;
                    loadTeamRating(data.cupGrid[gridColumn][gridRow]);
                }
            }
        } else if(!choosingDrawMode && !cupSelecting && !placingTeams) {
            data.userTeam = data.cupGrid[gridColumn][gridRow];
            // selectedRow is stored 1-based.
            data.selectedRow = gridRow + 1;
            startEurocup();
        }
    }

    void startEurocup() {
        data.round = 1;
        data.advanceRound(data.round);
        screenName = "eurocup";
    }

    /**
     * Bracket slots: 0 to 7 and 8 to 15 are the left and right first round, 16 to 19 and 20 to 23
     * the second round, 24 to 25 and 26 to 27 the third, 28 and 29 the finalists, and 30 the
     * winner. The offset value scrolls the whole bracket sideways.
     */
    void drawBracket(int offset) {
        // A roundCount of 3 or 5 to 7 draws no heading.
        if(data.roundCount > 8) {
            drawCenteredText(canvas.labels[51]);
        } else if(data.roundCount == 8) {
            drawCenteredText(new StringBuffer().append(canvas.labels[85]).append(" ").append(canvas.labels[62]).toString());
        } else if(data.roundCount == 4) {
            drawCenteredText(new StringBuffer().append(canvas.labels[85]).append(" ").append(canvas.labels[63]).toString());
        } else if(data.roundCount <= 2) {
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

                drawFlagIfVisible(data.cupTeams[slot], 12 + offset, lineSpacings[0] * (slot + 2) - 4, 1, false);
            }

            if(slot >= 8 && slot < 16) {
                canvas.drawPrimitive(5, 287 + offset, lineSpacings[0] * (slot - 8 + 2) + 5, 13, 0);

                if(slot % 2 == 0) {
                    canvas.drawPrimitive(5, 287 + offset, lineSpacings[0] * (slot - 8 + 2) + 5, 0, lineSpacings[0]);
                }

                drawFlagIfVisible(data.cupTeams[slot], 312 + offset, lineSpacings[0] * (slot - 8 + 2) - 4, 1, false);
            }

            if(slot >= 16 && slot < 20) {
                int half = slot - 16;
                canvas.drawPrimitive(5, 50 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 72 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 87 + offset, (lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5), 0, lineSpacings[0] << 1);
                }

                drawFlagIfVisible(data.cupTeams[slot], 64 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot >= 20 && slot < 24) {
                int half = slot - 20;
                canvas.drawPrimitive(5, 250 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 272 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 237 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) + 5, 0, lineSpacings[0] << 1);
                }

                drawFlagIfVisible(data.cupTeams[slot], 264 + offset, lineSpacings[0] * ((half << 1) + 2) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot >= 24 && slot < 26) {
                int half = slot - 24;
                canvas.drawPrimitive(5, 100 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 122 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 137 + offset, (lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5), 0, lineSpacings[0] << 2);
                }

                drawFlagIfVisible(data.cupTeams[slot], 114 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot >= 26 && slot < 28) {
                int half = slot - 26;
                canvas.drawPrimitive(5, 200 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, -13, 0);
                canvas.drawPrimitive(5, 222 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5, 14, 0);

                if(half % 2 == 0) {
                    canvas.drawPrimitive(5, 187 + offset, (lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) + 5), 0, lineSpacings[0] << 2);
                }

                drawFlagIfVisible(data.cupTeams[slot], 214 + offset, lineSpacings[0] * (half * 4 + 3) + (lineSpacings[0] >> 1) - 8, 0, false);
            }

            if(slot == 28) {
                canvas.drawPrimitive(5, 151 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) + 5, -6, 0);
                drawFlagIfVisible(data.cupTeams[slot], 136 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) - 4, 1, false);
            }

            if(slot == 29) {
                canvas.drawPrimitive(5, 178 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) + 5, -6, 0);
                drawFlagIfVisible(data.cupTeams[slot], 188 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) - 4, 1, false);
            }

            if(slot == 30) {
                drawFlagIfVisible(data.cupTeams[slot], 166 + offset, lineSpacings[0] * 5 + (lineSpacings[0] >> 1) - 8, 0, false);
            }
        }
    }

    /**
     * A lost final is checked before a won one. matchOptionRow returns to 3 only while neither is set.
     */
    void updateCupStage() {
        data.updateFinals();

        if(!data.userLost) {
            if(!data.userWon) {
                matchOptionRow = 3;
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

            // slotEmpty marks an empty save slot, and its team reads as 0.
            if(canvas.readRecord(1) == "null") {
                savedTeams[slot] = 0;
                slotEmpty[slot] = true;
            } else if(canvas.readRecord(1) != "null") {
                savedTeams[slot] = Integer.parseInt(canvas.readRecord(1));
                slotEmpty[slot] = false;
            }

            canvas.closeRecordStore();
        }
    }

    /**
     * Returns the next number from 1 to data.cupSize, moving up or down from teamToPlace,
     * that is not in the 4x4 cupGrid. The range wraps at both ends: going up from cupSize
     * gives 1, and going down from 1 gives cupSize. If the search comes all the way back to
     * teamToPlace, it returns teamToPlace without checking whether that number is taken.
     */
    int nextFreeNumber(boolean forward) {
        int delta = 0;

        int taken;
        do {
            if(forward) {
                delta++;
            } else {
                delta--;
            }

            // Wraps below 1 to the top. For example, with teamToPlace 1 going down, delta becomes
            // cupSize - 1, so the candidate is cupSize.
            if(teamToPlace + delta < 1) {
                delta = data.cupSize - teamToPlace;
            }

            // Wraps above cupSize to 1. With teamToPlace equal to cupSize going up, delta becomes
            // -(cupSize - 1).
            if(teamToPlace + delta > data.cupSize) {
                delta = -(teamToPlace - 1);
            }

            taken = 0;

            for(int col = 0; col < 4 && taken == 0; col++) {
                for(int row = 0; row < 4 && taken == 0; row++) {
                    if(data.cupGrid[row][col] == teamToPlace + delta) {
                        taken = 1;
                    }
                }
            }

            if(delta == 0) {
                return teamToPlace;
            }
        } while(taken != 0);

        return teamToPlace + delta;
    }

  int snapshotBallY;
  int roleLineJudge = 3;
  int totalSpeed = 0;
  int totalSkill = 0;
  int totalStamina = 0;
  String hintText = "";
  int ballHolderIndex = 0;
  int afterimageY;
  boolean busy = false;
  int overtimeTicks = 0;
  int lastSelect = 0;
  int ticksSinceTouch = 0;
  Animation animRunRight;
  Animation animStepOutRight;
  Animation ballSprite;
  Team[] teams = new Team[2];
  /**
   * screenName is compared with == throughout, which tests identity; this holds only while every
   * value assigned to it is a string literal, because identical literals share one interned
   * instance.
   */
  boolean loadSaveMode = false;
  int scrollStep = 4;

  /**
   * Returns true only when all 16 cells of the 4x4 cupGrid hold a nonzero team number. A 0 in any
   * cell means it is still empty.
   */
  boolean isLineupFull() {
    for (int col = 0; col < 4; col++) {
      for (int row = 0; row < 4; row++) {
        if (this.data.cupGrid[row][col] == 0) return false;
      }
    }

    return true;
  }

  void openPlayerEdit() {
    this.data.fillDrawGrid(0);
    // cycle takes the 1-based team number of the chosen cell before the model is reset. Leaving
    // playeredit passes cycle - 1 to saveRoster.
    this.editTeam = this.data.cupGrid[this.gridColumn][this.gridRow];
    this.data.reset();
    this.formationSlots[0] = 0;
    this.listTop = 0;
    this.data.userIsHome = true;
    this.formationEditing = true;
    this.data.setupTeam(this.editTeam, true);
    this.screenName = "playeredit";
  }

  /**
   * Only slots 0 to 2 can open the confirmation dialog. Outside loadSaveMode, savegame accepts any
   * slot, but loadgame only accepts a slot whose slotEmpty flag is false. Inside loadSaveMode, both
   * screens require slotEmpty to be false. A cursor on 3 toggles loadSaveMode instead.
   */
  void updateSaveSlotState() {
    if (this.saveSlotCursor < 3 && !this.loadSaveMode) {
      if (this.screenName == "loadgame" && !this.slotEmpty[this.saveSlotCursor]) {
        this.dialogOpen = true;
      } else if (this.screenName == "savegame") {
        this.dialogOpen = true;
      }
    } else if (this.saveSlotCursor < 3 && this.loadSaveMode && !this.slotEmpty[this.saveSlotCursor]) {
      this.dialogOpen = true;
    }

    if (this.saveSlotCursor == 3) {
      if (this.loadSaveMode) {
        this.loadSaveMode = false;
      } else {
        this.loadSaveMode = true;
      }
    }

  }

  void openNewOrLoad() {
    if (this.newCup) {
      this.screenName = "cup_selectflag";
      this.manageResources();
    } else if (!this.newCup) {
      this.screenName = "loadgame";
      this.loadSaveSlots();
    }

  }

  void advanceCupRound() {
    this.data.prepareUserMatch();
    // userLost is checked before userWon, so a loss wins if both are set. Otherwise the next round
    // restarts at matchOptionRow 3 with kitStyle 2.
    if (this.data.userLost) {
      this.screenName = "losercup";
    } else if (this.data.userWon) {
      this.screenName = "winnercup";
    } else {
      this.matchOptionRow = 3;
      this.data.kitStyle = 2;
      this.screenName = "matchoption";
    }

  }

  // Sums the rating columns of the team's players and stores their average.
  void loadTeamRating(int teamNumber) {
    if (teamNumber != 0) {
      String record = "";
      this.totalSpeed = 0;
      this.totalSkill = 0;
      this.totalStamina = 0;
      // Team numbers are 1-based, but store names are 0-based, so team 1 opens "TEAM0". Team
      // number 0 loads nothing and leaves the previous totals as they were.
      this.canvas.openRecordStore("TEAM" + (teamNumber - 1));

      int i;
      for(i = 0; i < this.data.squadSize; ++i) {
        // Record ids start at 1. Fields 5, 6 and 7 of each comma-separated record must parse as
        // integers, or parseInt throws NumberFormatException.
        record = this.canvas.readRecord(i + 1);
        this.totalSpeed += Integer.parseInt(this.canvas.getField(record, 5, ','));
        this.totalStamina += Integer.parseInt(this.canvas.getField(record, 6, ','));
        this.totalSkill += Integer.parseInt(this.canvas.getField(record, 7, ','));
      }

      // The loop counter is reused here to hold the combined total.
      i = this.totalSpeed + this.totalStamina + this.totalSkill;
      // The three column totals are added together, divided by the player count (integer division)
      // and offset by 12. For example, with 5 players and totals of 200, 150 and 100, the result
      // is 450 / 5 - 12 = 78. A squadSize of 0 would throw ArithmeticException.
      this.teamRating = i / this.data.squadSize - 12;
      this.canvas.closeRecordStore();
    }

  }

  /**
   * Moves the current slot's team back by four within 1..16. Since 16 is a multiple of 4, the
   * index keeps its remainder mod 4; for example, 3 becomes -1 and wraps to 15.
   */
  void stepDownTeam() {
    --this.data.teamIndexes[this.data.teamSlot];
    --this.data.teamIndexes[this.data.teamSlot];
    --this.data.teamIndexes[this.data.teamSlot];
    --this.data.teamIndexes[this.data.teamSlot];
    if (this.data.teamIndexes[this.data.teamSlot] < 1) {
      this.data.teamIndexes[this.data.teamSlot] += this.data.cupSize;
    }

    // The second team may not be the same as the first one.
    if (this.data.teamSlot == 1 && this.data.teamIndexes[this.data.teamSlot] == this.data.teamIndexes[this.data.teamSlot - 1]) {
      // A second step of four skips past the first slot's team. The wrap is checked again below
      // because this step can also go under 1; for example, slot 0 on 14 and slot 1 moving from 2
      // gives 14, then 10.
      --this.data.teamIndexes[this.data.teamSlot];
      --this.data.teamIndexes[this.data.teamSlot];
      --this.data.teamIndexes[this.data.teamSlot];
      --this.data.teamIndexes[this.data.teamSlot];
    }

    if (this.data.teamIndexes[this.data.teamSlot] < 1) {
      this.data.teamIndexes[this.data.teamSlot] += this.data.cupSize;
    }

    this.loadTeamRating(this.data.teamIndexes[this.data.teamSlot]);
  }

  /**
   * Mirror of stepDownTeam, moving forward by four: 14 becomes 18, which wraps to 2.
   */
  void stepUpTeam() {
    ++this.data.teamIndexes[this.data.teamSlot];
    ++this.data.teamIndexes[this.data.teamSlot];
    ++this.data.teamIndexes[this.data.teamSlot];
    ++this.data.teamIndexes[this.data.teamSlot];
    if (this.data.teamIndexes[this.data.teamSlot] > this.data.cupSize) {
      this.data.teamIndexes[this.data.teamSlot] -= this.data.cupSize;
    }

    if (this.data.teamSlot == 1 && this.data.teamIndexes[this.data.teamSlot] == this.data.teamIndexes[this.data.teamSlot - 1]) {
      ++this.data.teamIndexes[this.data.teamSlot];
      ++this.data.teamIndexes[this.data.teamSlot];
      ++this.data.teamIndexes[this.data.teamSlot];
      ++this.data.teamIndexes[this.data.teamSlot];
    }

    if (this.data.teamIndexes[this.data.teamSlot] > this.data.cupSize) {
      this.data.teamIndexes[this.data.teamSlot] -= this.data.cupSize;
    }

    this.loadTeamRating(this.data.teamIndexes[this.data.teamSlot]);
  }

  /**
   * Single-step version of the team change. Here the wrap sets the index to the far end instead of
   * adding 16. For example, with slot 0 on 16, slot 1 moving down from 1 goes to 0, wraps to 16,
   * collides with slot 0, and ends on 15.
   */
  void decTeamIndex() {
    --this.data.teamIndexes[this.data.teamSlot];
    if (this.data.teamIndexes[this.data.teamSlot] < 1) {
      this.data.teamIndexes[this.data.teamSlot] = this.data.cupSize;
    }

    // Only slot 1 is kept apart from slot 0. Slot 0 may move onto any team.
    if (this.data.teamSlot == 1 && this.data.teamIndexes[this.data.teamSlot] == this.data.teamIndexes[this.data.teamSlot - 1]) {
      --this.data.teamIndexes[this.data.teamSlot];
    }

    if (this.data.teamIndexes[this.data.teamSlot] < 1) {
      this.data.teamIndexes[this.data.teamSlot] = this.data.cupSize;
    }

    this.loadTeamRating(this.data.teamIndexes[this.data.teamSlot]);
  }

  void incTeamIndex() {
    ++this.data.teamIndexes[this.data.teamSlot];
    if (this.data.teamIndexes[this.data.teamSlot] > this.data.cupSize) {
      this.data.teamIndexes[this.data.teamSlot] = 1;
    }

    if (this.data.teamSlot == 1 && this.data.teamIndexes[this.data.teamSlot] == this.data.teamIndexes[this.data.teamSlot - 1]) {
      ++this.data.teamIndexes[this.data.teamSlot];
    }

    if (this.data.teamIndexes[this.data.teamSlot] > this.data.cupSize) {
      this.data.teamIndexes[this.data.teamSlot] = 1;
    }

    this.loadTeamRating(this.data.teamIndexes[this.data.teamSlot]);
  }

  void handleKeys() {
    // Key remapping is checked before anything else, so the press that is captured is not also
    // treated as navigation. A key already bound to any of the six actions is ignored, but the
    // wait still ends, leaving the bindings unchanged.
    if (awaitingKey && canvas.firstPressedKey() != 0) {
      // Assign the pressed key to the selected option unless it is already in use.
      int pressedKey = canvas.firstPressedKey();
      if (pressedKey != upKey && pressedKey != downKey && pressedKey != leftKey && pressedKey != rightKey && pressedKey != actionKey && pressedKey != backKey) {
        // Options rows 1 to 6 map, in order, to upKey, downKey, leftKey, rightKey, actionKey
        // and backKey. Row 0 cannot be remapped, because the action press only sets
        // awaitingKey when optionsRow > 0.
        if (this.optionsRow == 1) {
          upKey = canvas.firstPressedKey();
        }

        if (this.optionsRow == 2) {
          downKey = canvas.firstPressedKey();
        }

        if (this.optionsRow == 3) {
          leftKey = canvas.firstPressedKey();
        }

        if (this.optionsRow == 4) {
          rightKey = canvas.firstPressedKey();
        }

        if (this.optionsRow == 5) {
          actionKey = canvas.firstPressedKey();
        }

        if (this.optionsRow == 6) {
          backKey = canvas.firstPressedKey();
        }
      }

      // Clearing all keys stops the captured press from being seen again on the next call.
      canvas.clearAllKeys();
      awaitingKey = false;
      applyKeys();
    } else if (dialogOpen) {
      handleDialog();
    } else {
      if (canvas.isUpPressed()) {
        if (this.screenName == "mainmenu") {
          canvas.consumeUp();
          --menuChoice;
          if (menuChoice < 1) {
            // menuChoice cycles through 1..menuItemCount, which is 1..7.
            menuChoice = menuItemCount;
          }
        } else if (screenName == "selectflag") {
          canvas.consumeUp();
          stepDownTeam();
        } else if (screenName == "matchoption") {
          canvas.consumeUp();
          // matchOptionRow only takes the values 3 and 4, in both directions.
          --this.matchOptionRow;
          if (matchOptionRow < 3) {
            this.matchOptionRow = 4;
          }
        } else if (screenName == "options") {
          canvas.consumeUp();
          if (!awaitingKey && this.optionsRow > 0) {
            --this.optionsRow;
          }
        } else if (screenName == "matchmenu") {
          canvas.consumeUp();
          --this.matchMenuRow;
          if (matchMenuRow < 1) {
            this.matchMenuRow = 3;
          }
        } else if (this.screenName == "formation") {
          canvas.consumeUp();
          if (this.formationEditing) {
            // Cursor into the team list wraps within 0..squadSize-1.
            --this.formationSlots[this.formationSlot];
            if (formationSlots[formationSlot] < 0) {
              this.formationSlots[this.formationSlot] = this.data.squadSize - 1;
            }

            this.scrollList(this.formationSlots[this.formationSlot], true);
          } else if (this.listTop > 0) {
            --this.listTop;
          }
        } else if (this.screenName == "teamedit") {
          canvas.consumeUp();
          --this.gridRow;
          if (this.gridRow < 0) {
            this.gridRow = 3;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeUp();
          // The lineup grid is browsed only while selecting or awaiting confirmation. Each move
          // reloads the ratings of the cell's team, and an empty cell (0) leaves them unchanged.
          if (this.cupSelecting || this.placingTeams && this.confirmPending) {
            --this.gridRow;
            if (this.gridRow < 0) {
              this.gridRow = 3;
            }

            this.loadTeamRating(this.data.cupGrid[this.gridColumn][this.gridRow]);
          }
        } else if (this.screenName == "playeredit") {
          canvas.consumeUp();
          if (!this.editingSkill) {
            --this.formationSlots[this.formationSlot];
            if (formationSlots[formationSlot] < 0) {
              this.formationSlots[this.formationSlot] = this.data.squadSize - 1;
            }

            this.scrollList(this.formationSlots[this.formationSlot], true);
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeUp();
          this.loadSaveSlots();
        } else if (this.screenName == "newloadcup") {
          canvas.consumeUp();
          this.newCup = true;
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
          ++this.matchOptionRow;
          if (matchOptionRow > 4) {
            this.matchOptionRow = 3;
          }
        } else if (this.screenName == "options") {
          canvas.consumeDown();
          if (!awaitingKey && this.optionsRow < 6) {
            ++this.optionsRow;
          }
        } else if (this.screenName == "matchmenu") {
          canvas.consumeDown();
          ++this.matchMenuRow;
          if (this.matchMenuRow > 3) {
            this.matchMenuRow = 1;
          }
        } else if (this.screenName == "formation") {
          canvas.consumeDown();
          if (this.formationEditing) {
            ++this.formationSlots[this.formationSlot];
            if (formationSlots[formationSlot] >= this.data.squadSize) {
              this.formationSlots[this.formationSlot] = 0;
            }

            this.scrollList(this.formationSlots[this.formationSlot], false);
          } else if (this.listTop + this.listRows < this.data.squadSize) {
            ++this.listTop;
          }
        } else if (this.screenName == "teamedit") {
          canvas.consumeDown();
          ++this.gridRow;
          if (this.gridRow > 3) {
            this.gridRow = 0;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeDown();
          if (this.cupSelecting || this.placingTeams && this.confirmPending) {
            ++this.gridRow;
            if (this.gridRow > 3) {
              this.gridRow = 0;
            }

            this.loadTeamRating(this.data.cupGrid[this.gridColumn][this.gridRow]);
          }
        } else if (this.screenName == "playeredit") {
          canvas.consumeDown();
          if (!this.editingSkill) {
            ++this.formationSlots[0];
            if (formationSlots[0] >= this.data.squadSize) {
              this.formationSlots[0] = 0;
            }

            this.scrollList(this.formationSlots[0], false);
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeDown();
          this.loadSaveSlots();
        } else if (this.screenName == "newloadcup") {
          canvas.consumeDown();
          this.newCup = false;
        } else if (this.screenName == "eurocup") {
          canvas.consumeDown();
          this.screenName = "savegame";
          this.loadSaveSlots();
        }
      }

      if (this.canvas.isLeftPressed() && this.screenName != "mainmenu") {
        if (this.screenName == "homeaway") {
          canvas.consumeLeft();
          this.data.userIsHome = true;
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
          if (this.data.formationIndex <= 1) {
            this.data.formationIndex = this.data.formationCount;
          } else {
            --this.data.formationIndex;
          }

          this.buildFormation(this.data.formationIndex);
        } else if (this.screenName == "teamedit") {
          canvas.consumeLeft();
          // gridColumn and gridRow stay within 0..3 to match the 4x4 cupGrid.
          --this.gridColumn;
          if (this.gridColumn < 0) {
            this.gridColumn = 3;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeLeft();
          // In the first round, the left and right keys cycle cupDrawMode through 1..3. When a
          // match is pending but not yet confirmed, they choose a number through nextFreeNumber
          // instead.
          if (this.choosingDrawMode) {
            if (this.cupDrawMode > 1) {
              --this.cupDrawMode;
            } else {
              this.cupDrawMode = 3;
            }
          } else if (!this.cupSelecting && (!this.placingTeams || !this.confirmPending)) {
            if (this.placingTeams && !this.confirmPending) {
              this.teamToPlace = this.nextFreeNumber(false);
            }
          } else {
            --this.gridColumn;
            if (this.gridColumn < 0) {
              this.gridColumn = 3;
            }

            this.loadTeamRating(this.data.cupGrid[this.gridColumn][this.gridRow]);
          }
        } else if (this.screenName == "eurocup") {
          // The eurocup view scrolls horizontally with bracketScrollX ranging from 0 down to about
          // -(324 - viewWidth). Moving left requires at least one full step of room, so the value
          // never goes above 0.
          if (this.bracketScrollX <= -this.scrollStep) {
            this.bracketScrollX += this.scrollStep;
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeLeft();
          if (this.saveSlotCursor > 0) {
            --this.saveSlotCursor;
          }

          this.loadSaveSlots();
        }
      }

      if (this.canvas.isRightPressed() && this.screenName != "mainmenu") {
        if (this.screenName == "homeaway") {
          canvas.consumeRight();
          this.data.userIsHome = false;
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
          if (this.data.formationIndex >= this.data.formationCount) {
            this.data.formationIndex = 1;
          } else {
            ++this.data.formationIndex;
          }

          this.buildFormation(this.data.formationIndex);
        } else if (this.screenName == "teamedit") {
          canvas.consumeRight();
          ++this.gridColumn;
          if (this.gridColumn > 3) {
            this.gridColumn = 0;
          }
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeRight();
          if (this.choosingDrawMode) {
            if (this.cupDrawMode < 3) {
              ++this.cupDrawMode;
            } else {
              this.cupDrawMode = 1;
            }
          } else if (!this.cupSelecting && (!this.placingTeams || !this.confirmPending)) {
            if (this.placingTeams && !this.confirmPending) {
              this.teamToPlace = this.nextFreeNumber(true);
            }
          } else {
            ++this.gridColumn;
            if (this.gridColumn > 3) {
              this.gridColumn = 0;
            }

            this.loadTeamRating(this.data.cupGrid[this.gridColumn][this.gridRow]);
          }
        } else if (this.screenName == "eurocup") {
          // Scrolling stops once the offset reaches -(324 - viewWidth). With viewWidth 176 the
          // limit is -148, which is exactly 37 steps of 4.
          if (this.bracketScrollX > -(324 - this.canvas.viewWidth)) {
            this.bracketScrollX -= this.scrollStep;
          }
        } else if (this.screenName == "loadgame" || this.screenName == "savegame") {
          canvas.consumeRight();
          // Left and right keep the slot cursor within 0..2.
          if (this.saveSlotCursor < 2) {
            ++this.saveSlotCursor;
          }

          this.loadSaveSlots();
        }
      }

      // The up, down, left, right, action and soft-key blocks run one after another in the same
      // call. A screen change made by an earlier block is seen by the later ones, so pressing down
      // and action together on eurocup switches to savegame and then handles the action there.
      if (canvas.isActionPressed() | canvas.isKeyPressed(this.backKey) | canvas.isKeyPressed(this.actionKey)) {
        if (this.screenName == "mainmenu") {
          canvas.clearAllKeys();
          this.selectMainMenuItem();
        } else if (this.screenName == "homeaway") {
          canvas.clearAllKeys();
          this.screenName = "selectflag";
          this.loadTeamRating(1);
        } else if (this.screenName == "selectflag") {
          canvas.clearAllKeys();
          this.advanceSelection();
        } else if (this.screenName == "matchoption") {
          canvas.clearAllKeys();
          this.screenName = "matchmenu";
          this.matchMenuRow = 1;
          this.manageResources();
          this.data.setupTeam(this.data.teamIndexes[0], true);
          this.data.setupTeam(this.data.teamIndexes[1], false);
        } else if (this.screenName == "options") {
          canvas.clearAllKeys();
          if (!awaitingKey && this.optionsRow > 0) {
            awaitingKey = true;
          }
        } else if (this.screenName == "matchmenu") {
          canvas.clearAllKeys();
          this.selectMatchMenuItem();
        } else if (this.screenName == "formation") {
          canvas.clearAllKeys();
          this.updateSubstitution();
        } else if (this.screenName == "cup_selectflag") {
          canvas.clearAllKeys();
          this.advanceCupDraw();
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
          if (!this.editingSkill) {
            this.editingSkill = true;
          } else {
            this.editingSkill = false;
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
          this.data.userIsHome = true;
          this.screenName = "mainmenu";
          this.finished = true;
        } else if (this.screenName == "selectflag") {
          canvas.consumeRightSoft();
          // Backing out of team selection resets the slot's team to 1. From slot 1 it returns to
          // slot 0; from slot 0 it returns to homeaway.
          if (this.data.teamSlot > 0) {
            this.data.teamIndexes[this.data.teamSlot] = 1;
            --this.data.teamSlot;
          } else {
            this.data.teamIndexes[this.data.teamSlot] = 1;
            this.updatePanelX();
            this.screenName = "homeaway";
          }
        } else if (this.screenName == "matchoption") {
          canvas.consumeRightSoft();
          if (this.data.singleMatch) {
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
            this.listTop = 0;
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
          this.data.saveRoster(this.editTeam - 1);
          this.screenName = "teamedit";
          this.editingSkill = false;
        } else if (this.screenName == "cup_selectflag") {
          canvas.consumeRightSoft();
          if (this.choosingDrawMode) {
            this.screenName = "newloadcup";
          } else if (this.placingTeams) {
            if (this.confirmPending) {
              this.confirmPending = false;
            } else {
              this.data.reset();
              this.choosingDrawMode = true;
              this.placingTeams = false;
              this.cupSelecting = false;
            }
          } else if (this.cupSelecting) {
            this.data.reset();
            this.choosingDrawMode = true;
            this.placingTeams = false;
            this.cupSelecting = false;
          } else if (!this.choosingDrawMode && !this.cupSelecting && !this.placingTeams) {
            this.choosingDrawMode = false;
            this.placingTeams = false;
            this.cupSelecting = true;
          }
        } else if (this.screenName == "eurocup") {
          canvas.consumeRightSoft();
          this.dialogOpen = true;
        } else if (this.screenName == "loadgame") {
          canvas.consumeRightSoft();
          this.loadSaveMode = false;
          this.saveSlotCursor = 0;
          this.screenName = "newloadcup";
        } else if (this.screenName == "savegame") {
          canvas.consumeRightSoft();
          this.loadSaveMode = false;
          this.saveSlotCursor = 0;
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
    if (canvas.isActionPressed() | canvas.isKeyPressed(this.backKey) | canvas.isKeyPressed(this.actionKey)) {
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
        // exit in the other case keeps the match state when matchInProgress is set.
        if (!this.matchFinished) {
          if (this.data.singleMatch) {
            this.screenName = "mainmenu";
            if (!this.matchInProgress) {
              this.resetMatch();
            }

            this.data.matchAbandoned = true;
          } else {
            this.screenName = "eurocup";
          }

          this.finished = true;
        } else {
          if (this.data.singleMatch) {
            this.screenName = "mainmenu";
          } else {
            this.screenName = "eurocup";
          }

          this.data.matchAbandoned = true;
          this.finished = true;
          this.matchFinished = false;
        }
      } else if (this.screenName == "loadgame") {
        // Outside loadSaveMode, confirming on loadgame calls loadCup for the slot and switches to
        // eurocup with singleMatch cleared. In loadSaveMode, both screens delete the slot and stay
        // where they are.
        if (!this.loadSaveMode) {
          this.data.loadCup(this.saveSlotCursor);
          this.screenName = "eurocup";
          this.data.singleMatch = false;
          this.updateCupStage();
        } else if (this.loadSaveMode) {
          this.data.deleteCup(this.saveSlotCursor);
          this.loadSaveSlots();
          this.loadSaveMode = false;
        }
      } else if (this.screenName == "savegame") {
        if (!this.loadSaveMode) {
          this.data.saveCup(this.saveSlotCursor);
          this.loadSaveSlots();
          this.screenName = "eurocup";
          this.updateCupStage();
        } else if (this.loadSaveMode) {
          this.data.deleteCup(this.saveSlotCursor);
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

    int subPlayer = 0;
    int ballTimer = 0;
    int tickPhase = 0;
    int difficulty = 0;
    int shotPower = 0;
    int warningPlayer = 0;
    int foulPlayer = 0;
    boolean buttonA;
    boolean buttonB;
    boolean freeThrowInHand;
    boolean jumpBallPending;
    boolean isTimeOut = false;
    int holdLimit = 60;
    boolean firstHalf = true;
    int periodLengthMs = 0;
    int scoringDirection = 0;
    int handoffTick = 0;
    int focusPlayer = 0;

    int stateIdle = 0;
    int stateRun = 1;
    int stateSprint = 7;
    int stateAlleyOop = 9;
    int stateJumpBall = 10;
    int stateJumpShot = 11;
    int periodElapsedMs = 0;
    int shotClockMs = 0;
    boolean isSubstitution = false;
    Animation leadAnim;
    Animation trailAnim;

    int cameraHeight = 0;
    int floorY = -35000;

    int cameraPitch = 0;
    int blinkPhase = 0;

    void drawMatchHud() {
        canvas.drawBob(34, 0, 0, canvas.anchorTopLeft);
        canvas.drawBob(22, 0, canvas.viewHeight - canvas.getBobHeight(22), canvas.anchorTopLeft);
        canvas.graphics.setColor(255, 255, 255);
        canvas.setFont(64, 1, 8);
        // When teams[0].direction is negative, team 1 is listed and scored first, so both the
        // labels and the score text swap order.
        if (teams[0].direction < 0) {
            drawFlag(teams[1].teamId, 17, 1, 0);
            drawFlag(teams[0].teamId, 88, 1, 0);
            canvas.drawText(1, 52, 17, new StringBuffer().append(teams[1].score).append(" - ").append(teams[0].score).toString(), 0);
        } else {
            drawFlag(teams[0].teamId, 17, 2, 0);
            drawFlag(teams[1].teamId, 88, 2, 0);
            canvas.drawText(1, 52, 17, new StringBuffer().append(teams[0].score).append(" - ").append(teams[1].score).toString(), 0);
        }
        int textX = 0;
        int textY = canvas.viewHeight - 12;
        canvas.graphics.setColor(0, 0, 0);
        canvas.drawText(0, textX, textY, new StringBuffer().append(periodIndex + 1).append(" ").append(formatTime(periodLengthMs - periodElapsedMs, 1, 2)).toString(), 1);
        canvas.graphics.setColor(0);
        canvas.drawText(0, 21, textY - 21, new StringBuffer().append("").append(formatTime(shotClockMs, 2, 2)).toString(), 0);
        canvas.graphics.setColor(255, 255, 255);
        drawTrail();
        int badgeIndex = 0;
        if (playbackMode > 1) {
            if (blinkPhase > 5) {
                canvas.setFont(64, 1, 16);
                canvas.drawText(1, canvas.viewWidth - 5, canvas.viewHeight - canvas.fontHalfHeight - 5, "R", -1);
                canvas.setFont(64, 1, 8);
            }
            if (playbackMode == 3) {
                canvas.graphics.setColor(0, 0, 0);
                canvas.drawPrimitive(2, 5, canvas.viewHeight - canvas.fontHeight - 15, canvas.viewWidth - 10, 5);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawPrimitive(1, 5, canvas.viewHeight - canvas.fontHeight - 15, canvas.viewWidth - 10, 5);
                if (blinkPhase > 5) {
                    int sliderPos;
                    // A playbackIndex in 1..counter is taken as wrapped in a ring of historySize,
                    // and adding historySize keeps the offset positive. Example: historySize 100,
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
                    label = new StringBuffer().append("S:").append(data.rosters[0][pairIndexes[0][0] - 1].jerseyNumber).append("/").append(data.rosters[0][pairIndexes[0][1] - 1].jerseyNumber).toString();
                } else if (pairIndexes[1][1] > 0) {
                    label = new StringBuffer().append("S:").append(data.rosters[1][pairIndexes[1][0] - 1].jerseyNumber).append("/").append(data.rosters[1][pairIndexes[1][1] - 1].jerseyNumber).toString();
                }
                canvas.drawText(1, canvas.viewWidth - 5, (canvas.viewHeight - canvas.getBobHeight(22)) - 5, label, -1);
            }
            if (activePlayer2 > 0) {
                badgeIndex = subPlayer;
            } else if (foulPlayer > 0) {
                hintText = new StringBuffer().append(" ").append(canvas.labels[88]).toString();
                canvas.graphics.setColor(255, 0, 0);
                canvas.drawPrimitive(2, canvas.viewWidth - 15, canvas.viewHeight - 20, 10, 15);
                badgeIndex = foulPlayer;
            } else if (warningPlayer > 0) {
                hintText = new StringBuffer().append(" ").append(canvas.labels[89]).toString();
                canvas.graphics.setColor(255, 200, 0);
                canvas.drawPrimitive(2, canvas.viewWidth - 15, canvas.viewHeight - 20, 10, 15);
                badgeIndex = warningPlayer;
            }
        }
        if (badgeIndex == 0) {
            hintText = "";
            if (((handoffTick > 0 ? 1 : 0) & (handoffTick < 15 ? 1 : 0)) != 0) {
                canvas.drawBob(9, canvas.viewWidth - 5, 5, canvas.anchorTopRight);
            }
            badgeIndex = players[0].receiver;
        }
        if (badgeIndex == 0) {
        } else if (activePlayer2 != 0) {
            hintText = "";
            int rowY = 52;
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, 15, rowY, new StringBuffer().append(data.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][1] - 1].jerseyNumber).append(" ").append(data.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][1] - 1].displayName).append(hintText).toString(), 1);
            canvas.graphics.setColor(0, 255, 0);
            drawArrow(1, 13, rowY);
            int rowY2 = rowY - canvas.fontHeight;
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, 15, rowY2, new StringBuffer().append(data.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][0] - 1].jerseyNumber).append(" ").append(data.rosters[players[badgeIndex].teamIndex][pairIndexes[players[badgeIndex].teamIndex][0] - 1].displayName).append(hintText).toString(), 1);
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
                    // Draws at most five shoot-out markers per team, green where scored is set and
                    // red otherwise. The outline is drawn for all five slots.
                    if (slot < teams[team].attempts) {
                        if (teams[team].scored[slot]) {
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

    void drawChargeBar(int player) {
        // Each slot shifts the bar 16 pixels left.
        int barX = players[player].screenX - 2 - (players[player].dirX << 4);
        if (players[player].charge > 0) {
            if (players[player].charge < 15) {
                canvas.graphics.setColor(0, 255, 0);
                canvas.drawPrimitive(2, barX, players[player].screenY - 35, 4, 35);
            } else {
                canvas.graphics.setColor(255, 0, 0);
                // From 15 up, the red fill grows 2 pixels per unit. Example: charge 25 draws
                // 20 of the 35-pixel frame.
                canvas.drawPrimitive(2, barX, players[player].screenY - ((players[player].charge - 15) << 1), 4, (players[player].charge - 15) << 1);
            }
            canvas.graphics.setColor(0, 0, 0);
            canvas.drawPrimitive(1, barX, players[player].screenY - 35, 4, 35);
        }
    }

    void updateBodies(int team, int from, int to) {
        int i;
        if (teams[team].controlled == -1) {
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
            rankNearestPlayers(team, from, to);
        }
        for (i = from; i <= to; i++) {
            // `|` binds tighter than `&&`, so this reads (near the camera or the active team) and
            // active. An inactive player is skipped even when near.
            if (players[i].nearCamera | tickPhase == team && players[i].active) {
                updatePlayer(i, team);
                moveBody(i, team);
            }
        }

    }

    void updateCamera(int focus) {
        focusPlayer = focus;
        if (freeThrowInHand) {
            // With freeThrowInHand the target is halfway between the player and the edge on their side.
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
        floorY += (-24000 - floorY) >> 2;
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

    void switchToNearestPlayer(int team, boolean keep) {
        int previousPlayer = teams[team].controlled;
        // Switches control to the nearest free ranked player, slot 1 before slot 2. If neither is
        // free, controlled stays as it was.
        if (teams[team].topPlayers[1] != 0 & players[teams[team].topPlayers[1]].fullyVisible) {
            teams[team].controlled = teams[team].topPlayers[1];
        } else if (teams[team].topPlayers[2] != 0 & players[teams[team].topPlayers[2]].fullyVisible) {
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
        if (players[player].cooldown < 1 && ((teams[team].controlled == -1 ? 1 : 0) | (teams[team].controlled == player ? 1 : 0)) != 0 && ((players[player].state == stateRun ? 1 : 0) | (players[player].state == stateIdle ? 1 : 0)) != 0) {
            // While the ball has a holder the player may be open for a pass within 640. Otherwise a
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
        if (players[0].receiver == player && ticksSinceTouch < 5 && players[player].moveX == 0 && players[player].moveY == 0) {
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
        if (canvas.isKeyPressed(rightKey)) {
            if (players[player].moveX < 2) {
                players[player].moveX += 2;
                if (players[player].moveX < 0) {
                    players[player].moveX = 2;
                }
            }
            syncVelocity(0, player);
        }
        if (canvas.isKeyPressed(leftKey)) {
            if (players[player].moveX > -2) {
                players[player].moveX -= 2;
                if (players[player].moveX > 0) {
                    players[player].moveX = -2;
                }
            }
            syncVelocity(0, player);

        }
        if (canvas.isKeyPressed(upKey)) {
            if (players[player].moveY < 2) {
                players[player].moveY += 2;
                if (players[player].moveY < 0) {
                    players[player].moveY = 2;
                }
            }
            syncVelocity(1, player);
        }
        if (canvas.isKeyPressed(downKey)) {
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
        // target passes holdLimit while grounded with charge under 25.
        boolean timeUp = players[player].target > holdLimit & players[player].charge < 25;
        boolean grounded = players[player].jumpState == 0;
        if ((canvas.isKeyPressed(actionKey) | timeUp & grounded) & players[player].charge < 30 & players[player].lockTimer == 0) {
            players[player].jumpState = 1;
            players[player].jumping = true;
            if (((!jumpBallPending ? 1 : 0) & (!buttonA ? 1 : 0) & (!buttonB ? 1 : 0)) != 0) {
                // Charge gains shrink as height grows: 0, 4, 8, 11, 14, 17. The fifth press
                // crosses 15.
                players[player].charge += 4 - (players[player].charge >> 3);
            } else {
                // Any of jumpBallPending, buttonA or buttonB sets the charge straight to 10.
                players[player].charge = 10;
            }
            if (players[player].charge > 15) {
                // The basket point lies at (courtHalfWidth-128) on the side given by slot. Inside
                // quarterCourt of it the player heads for the basket and the charge resets.
                if (distanceToPoint(player, (courtHalfWidth - 128) * players[player].dirX, 0) < quarterCourt) {
                    shoot(player, team, 20);
                    setState(player, stateJumpShot);
                    startJump(player, team);
                    players[player].jumpState = 0;
                    players[player].charge = 0;
                } else {
                    players[player].dirX = teams[team].direction;
                    setState(player, stateJumpShot);
                    startJump(player, team);
                    players[0].mark = player;
                }
            }
        }
        if (players[player].jumpState == 1 && ((players[player].state == stateIdle ? 1 : 0) | (players[player].state == stateRun ? 1 : 0) | (players[player].state == stateHoldBall ? 1 : 0) | (players[player].state == stateJumpShot ? 1 : 0)) != 0) {
            if (((players[0].target == player ? 1 : 0) | (players[0].mark == player ? 1 : 0)) != 0) {
                // jumping stays false here only on a frame without a new charge, so this branch
                // acts on release.
                if (!players[player].jumping) {
                    if (players[0].taker == player) {
                        setState(player, stateIdle);
                    }
                    // A charge under 15 hands off to a mate; a higher one moves toward a target,
                    // scaled down unless freeThrowInHand is set.
                    if (players[player].charge < 15) {
                        pass(player, team, false, false);
                    } else if (players[0].taker == player) {
                        if (freeThrowInHand) {
                            releaseBall(player, 0, team, players[player].charge);
                        } else {
                            releaseBall(player, -2, team, (players[player].charge >> 1) - 3);
                        }
                    } else {
                        shoot(player, team, 20);
                    }
                    players[player].jumpState = 0;
                    players[player].charge = 0;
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
                players[player].charge = 0;
            }
        }
        if (players[0].taker == player) {
            orbitPlayer(player, team);
            if (players[0].mark == player) {
                setState(player, stateHoldBall);
            } else {
                setState(player, stateIdle);
            }
        }

    }

    void handleMatchKeys() {
        if (this.canvas.isKeyPressed(backKey)) {
            // The key is cleared so a held press acts once.
            this.canvas.clearKey(backKey);
            // Opens playback only from playbackMode 0 with no pending score and freeThrowInHand off,
            // starting one frame past recordIndex.
            if (playbackMode == 0 && ((scoringDirection == 0 ? 1 : 0) & (!freeThrowInHand ? 1 : 0)) != 0) {
                playbackMode = 2;
                playbackIndex = recordIndex + 1;
            }
        }
        if (canvas.isKeyPressed(Canvas.KEY_NUM6)) {
            canvas.clearKey(Canvas.KEY_NUM6);
            commitFoul(players[0].receiver, players[players[0].receiver].teamIndex);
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
                teams[team].topDistances[0] = canvas.abs(players[i].dxToBall) + canvas.abs(players[i].dyToBall) >> 1;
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
        return BasketballCanvas.integerSqrt(dx * dx + dy * dy);
    }

    int distanceToPoint (int player, int x, int y) {
        int dx = players[player].posX - x;
        int dy = players[player].posY - y;
        return BasketballCanvas.integerSqrt(dx * dx + dy * dy);
    }

    int halfDistance(int a, int b) {
        // Addition binds before >>, so this is half the Manhattan distance. Example: offsets 300
        // and 100 give 200.
        return canvas.abs(players[a].posX - players[b].posX) + canvas.abs(players[a].posY - players[b].posY) >> 1;
    }

    /**
     * preferA tries leftMate before rightMate; otherwise rightMate comes first. With onlyCheck the
     * chosen mate is returned without moving, and 0 means none. Only the non-preferA path falls
     * back to shoot.
     */
    int pass(int player, int team, boolean preferA, boolean onlyCheck) {
        if (preferA) {
            if (players[player].leftMate != 0) {
                if (onlyCheck) {
                    return players[player].leftMate;
                }
                releaseBall(player, players[player].leftMate, team, 13);
            } else if (players[player].rightMate != 0) {
                if (onlyCheck) {
                    return players[player].rightMate;
                }
                releaseBall(player, players[player].rightMate, team, 13);
            } else if (onlyCheck) {
                return 0;
            }
        } else if (players[player].rightMate != 0) {
            if (onlyCheck) {
                return players[player].rightMate;
            }
            releaseBall(player, players[player].rightMate, team, 13);
        } else if (players[player].leftMate != 0) {
            if (onlyCheck) {
                return players[player].leftMate;
            }
            releaseBall(player, players[player].leftMate, team, 13);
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
        setState(player, stateAlleyOop);
    }

    void rebound(int player, int team) {
        leapTowardBall(player, team);
        setState(player, stateJumpBall);
    }

    void startChase(int player, int frames) {
        setState(player, stateSprint);
        players[player].slideTimer = frames;
        // Aims at the ball led by a sixteenth of its velocity.
        int dx = (players[0].posX + (players[0].velX >> 4)) - players[player].posX;
        int dy = (players[0].posY + (players[0].velY >> 4)) - players[player].posY;
        int distance = BasketballCanvas.integerSqrt(dx * dx + dy * dy);
        // Scales the direction to length 1024. Example: dx 300 and dy 400 give a distance of 500,
        // so velX 614 and velY 819.
        players[player].velX = (dx << 10) / distance;
        players[player].velY = (dy << 10) / distance;
    }


    int deadBallTicks = 0;
    boolean overtimeAllowed = true;

    boolean freeThrow;               // Zastavica da li je lopta u slobodnom bacanju
    int savedBallY = 0;             // Cuvanje pozicije lopte
    int savedBallHeight = 0;

    int classification = 0;

    int restartBallX = 0;                // Cuvanje pozicije lopte

    boolean ownsBall = false;
    int kickoffSide = 0; // Strana koja izbacuje loptu
    int shotOriginX, shotOriginY; // Pozicija sa koje je lopta bacena


    int restartCode = 0;
    int snapshotBallX;
    int frontcourtDirection = 0;
    int shotResetDelay = 0;
    int obstacleCount = 0;
    int afterimageX;
    int teamFoulLimit;
    int stateJump = 2;
    int scorer = 0;
    int restartDelay = 0;
    int flashTimer = 0;
    int nextStateTick = 0;
    int ballCarrier = 0;
    boolean inputLocked = false;
    int foulsCommitted = 0;
    boolean ballHigh = false;
    Graphic firstGraphic;
    Graphic secondGraphic;
    Graphic thirdGraphic;
    int stepCount = 0;
    int[] sideCounters = new int[2];
    boolean optionFlag = false;

    // Da li je igrac dalje od kosa nego linija za tri poena
    boolean isBeyondThreePointLine(int player)
    {
        int dx = players[player].posX;
        int dy = (players[player].posY >> 1) * 3;
        // Distance is measured to the basket on the ball's half, not the player's half.
        dx -= courtHalfWidth * canvas.signum(players[0].posX);
        return canvas.integerSqrt(dy * dy + dx * dx) > courtHalfHeight + sixteenthCourt;
    }

    void preparePlayer(int player, int team)
    {
        players[player].nearHome = false;
        players[player].veryNearHome = false;
        players[player].ballNear = false;
        int shift = 0;
        // Non-short-circuit & and | evaluate both sides. With passer 0 the lookup reads entry 0,
        // the ball.
        if ((players[0].lastHolder == 0) | ((players[0].taker != 0) & (team == players[players[0].taker].teamIndex))) {
            players[player].offsetX = canvas.signum(players[0].posX - teams[team].formation.xs[players[player].slot]) << 10;
        } else {
            // When the other team has the ball, formation X is squeezed to a quarter and pushed
            // 2048 toward that team's direction.
            shift = 2;
            players[player].offsetX = teams[players[players[0].lastHolder].teamIndex].direction << 11;
        }
        players[player].offsetY = canvas.signum(players[0].posY - teams[team].formation.ys[players[player].slot]) << 8;
        players[player].homeX = teams[team].formation.xs[players[player].slot] >> shift;
        players[player].homeY = teams[team].formation.ys[players[player].slot];

        // The ball-near test uses the home spot before the offset is added, so this must run
        // before the additions below.
        if ((canvas.abs(players[0].posX - players[player].homeX) < 2000) & (canvas.abs(players[0].posY - players[player].homeY) < 800)) {
            players[player].ballNear = true;
        }
        players[player].homeX += players[player].offsetX;
        players[player].homeY += players[player].offsetY;
        players[player].targetX = players[player].homeX;
        players[player].targetY = players[player].homeY;
        if ((canvas.abs(players[player].posX - players[player].homeX) < 3000) & (canvas.abs(players[player].posY - players[player].homeY) < 900)) {
            players[player].nearHome = true;
            // This is nested inside the nearHome test, so veryNearHome always implies nearHome.
            if ((canvas.abs(players[player].posX - players[player].homeX) < 2600) & (canvas.abs(players[player].posY - players[player].homeY) < 700)) {
                players[player].veryNearHome = true;
            }
        }
    }

    void updateTargetPosition(int player, int team)
    {
        // True when the ball is more than 2062 toward the -direction end and within 750 of the
        // centre line. The defender then tracks the ball, led by velocity/16.
        if ((players[0].posX * teams[team].direction + (courtHalfHeight + eighthCourt + sixteenthCourt) < 0)
                & (canvas.abs(players[0].posY) < quarterCourt)) {
            players[player].targetX = players[0].posX + (players[0].velX >> 4);
            players[player].targetY = players[0].posY + (players[0].velY >> 4);
        } else {
            // Shift binds looser than minus, so this is (ballX - courtHalfWidth*direction) / 2,
            // the point halfway between the ball and the end at -direction. For example, ball at
            // 1000 with direction 1 gives -1000.
            players[player].targetX = players[0].posX - courtHalfWidth * teams[team].direction >> 1;
            players[player].targetY = players[0].posY >> 1;
        }
    }

    void updateHomePosition(int player, int team) {
        players[player].targetX = players[0].posX - courtHalfWidth * teams[team].direction >> 1;
        players[player].targetY = players[0].posY >> 3;
    }

    // Dodavanje igracu (c > 0), sut na kos (c == 0) ili bacanje lopte u smeru (c < 0)
    void releaseBall(int thrower, int target, int team, int power)
    {

        int dx = 0;
        int dy = 0;
        if (handoffTick > 0) {
            return;
        }
        if ((players[0].target == thrower) & (players[thrower].cooldown == 0)) {
            if (target > 0) {
                // The receiver is led by a quarter of its velocity.
                dx = players[target].posX - players[thrower].posX + (players[target].velX >> 2);
                dy = players[target].posY - players[thrower].posY + (players[target].velY >> 2);
                players[target].cooldown = 0;
                players[target].delay = 0;
                players[target].charge = 0;
                setState(thrower, stateJump);
                if (teams[team].controlled != -1) {
                    teams[team].controlled = target;
                }
            } else if (target == 0) {
                if (teams[team].controlled == -1) {
                    dx = (courtHalfWidth - 150) * players[thrower].dirX - players[thrower].posX;
                    // For computer teams, the chance of an off-center aim grows with difficulty.
                    // The Y target then moves by multiples of 50.
                    if (canvas.randomBelow(100) > 100 - (difficulty << 1)) {
                        dy = (canvas.randomBelow(10) - 5) * 50 - players[thrower].posY;
                    } else {
                        dy = 0 - players[thrower].posY;
                    }
                } else {
                    // A human shot aims at 2750 when charge is 23, and each extra charge unit
                    // moves the aim 8 further. For example, charge 33 aims at 2830.
                    dx = (courtHalfWidth - 250 + ((players[thrower].charge - 23) << 3)) * players[thrower].dirX - players[thrower].posX;
                    dy = 0 - players[thrower].posY;
                }
                if ((players[thrower].state != stateAlleyOop) & (players[thrower].state != stateJumpBall)) {
                    setState(thrower, stateJump);
                }
            } else if (target == -1) {
                dx = (players[thrower].velX >> 3) + (players[thrower].dirX << 6);
                dy = (players[thrower].velY >> 3) + (players[thrower].dirY << 6);
                setState(thrower, stateJump);
            } else if (target == -2) {
                dx = players[thrower].targetX - players[thrower].posX;
                dy = players[thrower].targetY - players[thrower].posY;
            }
            // Only a pass has a receiver; a shot or a throw toward a point (c 0, -1, -2) leaves none.
            players[0].receiver = target < 0 ? 0 : target;

            if ((power > 15) | (target == 0)) {
                // Clamps the reach to courtHalfWidth and scales Y to keep the direction. For
                // example, d=6000, m=1000 becomes d=3000, m=500.
                if (canvas.abs(dx) > courtHalfWidth) {
                    dy = (dy * courtHalfWidth) / canvas.abs(dx);
                    dx = courtHalfWidth * canvas.signum(dx);

                }
                int n = canvas.integerSqrt(dx * dx + dy * dy);
                // Within quarterCourt (750) the throw becomes a two-call dunk. The first call arms
                // jumpPhase 1 and links the ball to the shooter. The second launches it downward
                // at -3000 with 5/4 of the offset.
                if (n < quarterCourt) {
                    if (players[thrower].jumpPhase == 0) {
                        players[thrower].jumpPhase = 1;
                        players[0].mark = thrower;
                    } else if (players[thrower].jumpPhase == 1) {

                        players[thrower].jumpPhase = 2;
                        players[0].velHeight = -3000;
                        players[0].velX = (dx * 5) / 4;
                        players[0].velY = (dy * 5) / 4;
                        players[0].height = players[thrower].height + 950;
                    }
                } else {
                    players[0].velX = (power * dx) / 30;
                    players[0].velY = (power * dy) / 30;
                    int speed = canvas.integerSqrt(players[0].velX * players[0].velX + players[0].velY * players[0].velY);
                    // A longer distance at a lower horizontal speed gives a higher arc. For
                    // example, n=1500 at speed 1000 gives 550 + 9000 = 9550.
                    players[0].velHeight = 550 + ((n * 6000) / speed);
                    players[0].height = players[thrower].height + 950;

                }

            } else {
                // This is a flat throw with a minimum push of 256 per axis plus d*power/8. It always
                // rises at 1500 from 500 above the thrower.
                players[0].velX = ((canvas.signum(dx) << 8) + ((dx * power) >> 3));
                players[0].velY = ((canvas.signum(dy) << 8) + ((dy * power) >> 3));
                players[0].velHeight = 1500;
                players[0].height = players[thrower].height + 500;
            }

            // On the first close-range call jumpPhase stays 1, so the ball is not released. Only
            // the second call, or any long throw, lets go of it.
            if (players[thrower].jumpPhase != 1) {
                players[0].speedX = canvas.abs(players[0].velX);
                players[0].speedH = canvas.abs(players[0].velHeight);
                players[0].speedY = canvas.abs(players[0].velY);
                players[0].target = 0;
                players[0].mark = 0;
                players[0].taker = 0;
                ballCarrier = 0;
                if (confirmed) {
                    shotResetDelay = 20;
                }
                if (teams[team].controlled != -1) {
                    // Human-controlled teams fall back to player index team*11+2 after the
                    // release. A value of -1 marks computer control and is left unchanged.
                    teams[team].controlled = (team * 11) + 2;
                }
                if (teams[1 - team].controlled != -1) {
                    teams[1 - team].controlled = ((1 - team) * 11) + 2;
                }
                players[thrower].dirX = canvas.signum(players[0].velX >> 2);
                players[thrower].dirY = canvas.signum(players[0].velY >> 2);
                players[thrower].cooldown = 10;
                players[thrower].delay = 0;
                players[thrower].charge = 0;
                players[thrower].mark = 0;
                players[thrower].target = 0;
                shotOriginX = players[thrower].posX;
                // Y is stored at one and a half times posY, as isBeyondThreePointLine scales it, and the
                // scoring check uses it as-is to choose between 2 and 3 points.
                shotOriginY = (players[thrower].posY >> 1) * 3;

            }
        }
    }

    // Metoda za dobijanje poena lopte koja ide kroz obruc
    void addPoints(int direction, int points) {
        if (teams[0].direction == direction) {
            teams[0].score += points;
        } else {
            teams[1].score += points;
        }
        // scoringDirection holds the scoring direction, so it is nonzero after any score.
        scoringDirection = direction;
        flashTimer = 30;
    }

    // Cuvanje pozicije lopte
    void saveRestartSpot() {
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
                scoringDirection = 0;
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
                    if ((canvas.abs(teams[0].score - teams[1].score)) > (11 - foulsCommitted) >> 1) {
                        ended = true;
                    }
                } else {
                    if (ownsBall & (canvas.abs(teams[0].score - teams[1].score)) != 0) {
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
                    saveRestartSpot();

                    restartCode = -5 * teams[players[players[0].lastHolder].teamIndex].direction;
                    handoffTick = 15;
                    startPlay();
                }
            }
        }
        // restartCode 0 means live play. Nonzero values mark a pending restart signed by team
        // direction: 1 sideline, 2 end line, 4 and 5 the ballState cases, 20 a period start.
        if (restartCode == 0) {
            restartDelay = 25;
            if (ballState == 1) {
                saveRestartSpot();
                restartCode = -4 * teams[players[players[0].lastHolder].teamIndex].direction;
                showMessage(canvas.labels[91], 40, 0);
                if (warningPlayer > 0 | foulPlayer > 0) {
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
                saveRestartSpot();
                restartCode = -5 * teams[players[players[0].lastHolder].teamIndex].direction;
                showMessage(canvas.labels[92], 40, 0);
                handoffTick = 15;
            }
            // Lopta van terena po sirini
            if ((players[0].posY < -courtHalfHeight) | (players[0].posY > courtHalfHeight)) {
                saveRestartSpot();
                restartCode = -teams[players[players[0].lastHolder].teamIndex].direction;
                handoffTick = 15;
            }
            // Once the possessing team's ball passes sixteenthCourt into its attacking half,
            // frontcourtDirection remembers that side. Crossing back then forces a restart.
            if ((players[0].lastHolder != 0) & (kickoffSide != 0)) {
                if (((canvas.signum(players[0].posX) == teams[players[players[0].lastHolder].teamIndex].direction) & (canvas.abs(players[0].posX) > sixteenthCourt))) {
                    frontcourtDirection = teams[players[players[0].lastHolder].teamIndex].direction;

                }
                if (frontcourtDirection != 0 & canvas.signum(players[0].posX) != frontcourtDirection) {
                    saveRestartSpot();
                    restartCode = -teams[players[players[0].lastHolder].teamIndex].direction;
                    handoffTick = 15;
                }
            }
            // Da li je lopta usla u samu ranfu, dodaj poene
            if (((canvas.abs(players[0].posY) < 90) & (canvas.abs(players[0].posX) < courtHalfWidth - 20) & (canvas.abs(players[0].posX) > courtHalfWidth - 180))
                    && players[0].height < 2100 & scoringDirection == 0 & players[0].velHeight < 0 & ballHigh) {
                scoringDirection = canvas.signum(players[0].posX);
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
                    deadBallTicks = 50;
                }
                int dx = shotOriginX - courtHalfWidth * canvas.signum(players[0].posX);
                int z = canvas.integerSqrt(dx * dx + shotOriginY * shotOriginY);
                // Loose-ball scores count 1. Shots from beyond 1687 count 3, everything else 2.
                if (freeThrow) {
                    addPoints(scoringDirection, 1);
                } else if (z > courtHalfHeight + sixteenthCourt) {
                    addPoints(scoringDirection, 3);
                } else {
                    addPoints(scoringDirection, 2);
                }
                handoffTick = 15;
            }
            // Lopta udara u obruc, odbij je
            if (scoringDirection == 0 && (canvas.abs(players[0].posY) < 120 & players[0].height > 1750
                    & players[0].height < 2100 & canvas.abs(players[0].posX) < courtHalfWidth + 100
                    & canvas.abs(players[0].posX) > courtHalfWidth - 220)
                    && players[0].velHeight < 100) {
                // Rim contact restarts the 24900 countdown.
                shotClockMs = 24900;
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
                if (((canvas.abs(players[0].posY) < eighthCourt) & (players[0].height > 1650) & (players[0].height < 3400))) {
                    players[0].posX = courtHalfWidth * canvas.signum(players[0].posX);
                    players[0].velX = -(players[0].velX >> 1);
                } else if (teams[players[players[0].lastHolder].teamIndex].direction == canvas.signum(players[0].posX)) {
                    restartCode = -2 * teams[players[players[0].lastHolder].teamIndex].direction;
                    if (scoringDirection == 0) {
                        saveRestartSpot();
                        handoffTick = 15;
                    }
                } else {
                    restartCode = 2 * teams[players[players[0].lastHolder].teamIndex].direction;
                    if (scoringDirection == 0) {
                        saveRestartSpot();
                        handoffTick = 15;
                    }
                }
            }
            if (restartCode != 0) {
                // In the shootout every restart except the ±5 case rearms a short 5-tick reset.
                if (confirmed & (canvas.abs(restartCode) != 5)) {
                    shotResetDelay = 5;
                }
                selectActivePlayer();
            }
        } else if (scoringDirection == 0) {
            // The restart timer only advances while activePlayer2 is 0.
            if (activePlayer2 == 0) {
                nextStateTick++;
            }
            // The ball position is snapshotted at restartDelay. After 15 more ticks the restart
            // runs, and startTransition is picked only if the ball has moved since then.
            if (nextStateTick == restartDelay) {
                snapshotBallX = players[0].posX;
                snapshotBallY = players[0].posY;
            }
            if (nextStateTick > (restartDelay + 15)) {
                warningPlayer = 0;
                if (foulPlayer == 0) {
                    nextStateTick = 0;
                    if (canvas.abs(restartCode) == 20) {
                        if (!inOvertime) {
                            players[0].posX = ballCarrier;
                            restartCode = 2 * canvas.signum(ballCarrier);
                            startPlay();
                        } else {
                            resetPlay(1);
                        }
                    } else {
                        startPlay();
                    }
                    if ((snapshotBallX != players[0].posX) | (snapshotBallY != players[0].posY)) {
                        startTransition(canvas.randomBelow(7) + 1);
                    }
                }
            }
        }
        // After a score the ball is kept in the net area. It stays below 1024 beyond the line,
        // within 311 in Y and within 3315 in X, reflecting at half speed.
        if (scoringDirection != 0) {
            if (players[0].height > 1024 && (canvas.abs(players[0].posY) < eighthCourt - 64)
                    && canvas.abs(players[0].posX) > courtHalfWidth) {
                players[0].height = 1023;
                players[0].velHeight = -(players[0].velHeight >> 1);
            }
            if (canvas.abs(players[0].posY) > eighthCourt - 64) {
                players[0].posY = canvas.signum(players[0].posY) * (eighthCourt - 64);
                players[0].velY = -(players[0].velY >> 1);
            }
            if (players[0].posX * canvas.signum(players[0].posX) > courtHalfWidth + sixteenthCourt + 128) {
                players[0].posX = (courtHalfWidth + sixteenthCourt + 128 - 2)
                        * canvas.signum(players[0].posX);
                players[0].velX = -(players[0].velX >> 1);
            }
            if (!confirmed) {
                deadBallTicks++;
            }
            // Keys are cleared once at tick 10. Past 80 the next play starts. A field basket
            // starts the count at 50 and an expired countdown at 5, so their waits differ.
            if (deadBallTicks == 10) {
                canvas.clearAllKeys();
            }
            if (deadBallTicks > 80) {
                scorer = 0;
                resetPlay(2);

                if (inOvertime & (periodElapsedMs != 0)) {
                    players[0].posX = ballCarrier;
                    restartCode = 2 * canvas.signum(ballCarrier);
                    startPlay();
                }
                if ((canvas.abs(ballCarrier) == 10) & !inOvertime) {
                    players[0].posX = ballCarrier;
                    restartCode = 2 * canvas.signum(ballCarrier);
                    startPlay();
                }

                deadBallTicks = 0;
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
        if ((!jumpBallPending) & (restartCode != 20)) {
            //vreme se broji
            if (ballCarrier == 0 && !confirmed) {
                periodElapsedMs += 100;
                // Counts down 100 per tick from 24900. At zero, with the ball rising and a last
                // holder set, the ball is placed under the basket and a score-like restart
                // follows.
                if (shotClockMs > 0) {
                    shotClockMs -= 100;
                } else {
                    shotClockMs = 0;
                    if ((players[0].velHeight > 0) & (players[0].lastHolder != 0)) {
                        shotClockMs = 24900;
                        scoringDirection = canvas.signum(teams[players[players[0].lastHolder].teamIndex].direction);
                        players[0].velX = 0;
                        players[0].velY = 0;
                        players[0].posY = 0;
                        players[0].posX = (courtHalfWidth - 100)
                                * canvas.signum(players[0].posX);
                        deadBallTicks = 5;
                        handoffTick = 15;
                    }
                }
            }

            // Kraj cetvrtine
            if (periodElapsedMs > periodLengthMs) {
                periodElapsedMs = 0;
                cursorPos = 0;
                teams[0].teamFouls = 0;
                teams[1].teamFouls = 0;
                isSubstitution = false;
                periodIndex++;
                if (periodIndex == 2) {
                    teams[0].direction = -teams[0].direction;
                    teams[1].direction = -teams[1].direction;
                }
                if (periodIndex == 3) {
                    // kickoffSide is used as a team index minus one, so it must be 1 or 2 here.
                    // The third period gives the ball to the other side.
                    scoringDirection = -teams[kickoffSide - 1].direction;
                    players[0].lastHolder = 1 + (1 - (kickoffSide - 1)) * 11;
                } else {
                    scoringDirection = -teams[(1 - (kickoffSide - 1))].direction;
                    players[0].lastHolder = (1 + (kickoffSide - 1) * 11);
                }
                restartCode = 20;
                showMessage(canvas.labels[97], 40, 0);
                if (periodIndex < 4) {
                    canvas.playSound(2, 1, canvas.soundVolume, 2);
                }
                // After the fourth period, or any overtime period, a tie starts overtime and
                // resets the period count. Any other result ends the match.
                if ((periodIndex > 3) | inOvertime) {
                    canvas.playSound(2, 1, canvas.soundVolume, 3);
                    showMessage(canvas.labels[98], 40, 0);

                    if (overtimeAllowed & (teams[0].score == teams[1].score)) {
                        showMessage(canvas.labels[100], 40, 0);
                        if (data.periodMinutes[data.periodLengthIndex] == 12) {
                            periodLengthMs = 300000;
                        } else if (periodIndex == 4) {
                            periodLengthMs /= 2;
                        }
                        periodIndex = 0;
                        inOvertime = true;
                        teamFoulLimit = 3;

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
            if (!jumpBallPending) {
                // The selected settings value divides 120 here, so it must not be 0.
                cursorPos += 120 / (data.periodMinutes[data.periodLengthIndex]);
            }
            // handoffTick only counts down while inputLocked is set.
            if (inputLocked) {
                handoffTick--;
            }
        }
    }

    int pivotIndex = 10;
    int delayTicks = 0;
    int effectCount = 0;
    int eventTimer = 0;
    int laneIndex = 1;
    int tickCount = 0;
    boolean fastBreak;
    int restartTimer = 0;
    int subDelayUntil = 0;
    int stateDive = 4;
    GameView view;
    int messageTimer = 0;
    int jumpCircleX = 0;
    int matchMode = 0;
    int trailJitter = 0;
    String trailText = "";
    int trailTicks = 0;

    void jumpForBall(int player, int team) {
        int side = -100;
        int ballVelY = players[0].velY;
        int ballVelX = players[0].velX;
        int lineOffset = -ballVelX * players[0].posY - ballVelY * players[0].posX;
        int playerX = players[player].posX;
        int playerY = players[player].posY;
        int ballX = players[0].posX;
        int ballY = players[0].posY;
        // The ball's position satisfies velY*X + velX*Y + lineOffset = 0, so cross is the absolute
        // value of that expression at the player. Dividing by the velocity length below turns it
        // into a distance.
        int cross = this.canvas.abs(ballVelY * ballX + ballVelX * ballY - ballVelY * playerX - ballVelX * playerY);
        // distance of the player from the ball's line of flight
        int lineDist = cross / BasketballCanvas.integerSqrt(ballVelY * ballVelY + ballVelX * ballVelX);
        int lineSide = -this.canvas.signum(ballVelY * players[player].posX + ballVelX * players[player].posY + lineOffset);
        // side keeps the -100 marker unless a shootout prediction ran. After that it holds the
        // sign of moveY.
        if (freeThrowInHand && teams[team].controlled != -1) {
            updatePlayerInput(player, team);
            side = this.canvas.signum(players[player].moveY);
        }
        // & binds tighter than |, so this is true for a player within 150 of the line when no
        // prediction ran, or for a predicted heading of 0. In those cases the player leaps only
        // for a ball higher than 700.
        if (((lineDist < 150 ? 1 : 0) & (side == -100 ? 1 : 0) | (side == 0 ? 1 : 0)) != 0) {
            if (players[0].height > 700) {
                setState(player, stateDive);
                players[player].velHeight = 2000;
                players[player].height = 10;
                players[player].dirY = 0;
                players[player].dirX = teams[team].direction;
                if (side == -100) {
                    if (freeThrowInHand) {
                        players[player].velX = 100 * teams[team].direction;
                    } else {
                        // The player aims at the ball's x plus an eighth of its x velocity, and
                        // its y plus a quarter of its y velocity.
                        players[player].velX = players[0].posX + (players[0].velX >> 3) - players[player].posX;
                    }
                    players[player].velY = players[0].posY + (players[0].velY >> 2) - players[player].posY;
                }
            }
        } else {
            setState(player, stateDive);
            players[player].velHeight = 3000;
            players[player].height = 10;
            if (side == -100) {
                int direction = 1;
                // Higher aggression makes a reversed leap more likely.
                if (freeThrowInHand && this.canvas.randomBelow(100) > 60 - shotPower) {
                    direction = -direction;
                }
                if (freeThrowInHand | this.canvas.abs(players[player].posX) > courtHalfWidth - eighthCourt) {
                    players[player].velX = 100 * teams[team].direction;
                } else {
                    players[player].velX = (players[0].posX + (players[0].velX >> 2) - players[player].posX) * direction;
                }
                // Multiplication binds tighter than <<, so the possibly reversed y gap is doubled.
                players[player].velY = (players[0].posY + (players[0].velY >> 2) - players[player].posY) * direction << 1;
            } else {
                players[player].velX = 100 * teams[team].direction;
                players[player].velY = 1200 * side;
            }
        }
        // Speeds and directions are recomputed from the final velocities so they match whichever
        // branch set them.
        players[player].speedX = this.canvas.abs(players[player].velX);
        players[player].speedH = this.canvas.abs(players[player].velHeight);
        players[player].speedY = this.canvas.abs(players[player].velY);
        players[player].dirX = this.canvas.signum(players[player].velX);
        players[player].dirY = this.canvas.signum(players[player].velY);
    }

    void leapTowardBall(int player, int team) {
        teams[team].cooldown = 10;
        startJump(player, team);
        // The shift binds looser than + and -, so the whole gap is halved. Ball x 1000 with velX
        // 400 and player x 200 gives (1000 + 200 - 200) >> 1 = 500.
        players[player].velX = players[0].posX + (players[0].velX >> 1) - players[player].posX >> 1;
        players[player].velY = players[0].posY + (players[0].velY >> 1) - players[player].posY >> 1;
        players[player].dirX = canvas.signum(players[player].velX);
        players[player].dirY = canvas.signum(players[player].velY);
        players[player].speedX = canvas.abs(players[player].velX);
        players[player].speedH = canvas.abs(players[player].velHeight);
        players[player].speedY = canvas.abs(players[player].velY);
    }

    void startJump(int player, int team) {
        // z is set to 10 below, so a second call while airborne fails this test and cannot restart
        // the jump.
        if (players[player].height < 10) {
            if (players[player].jumpPhase == 1) {
                // With courtHalfWidth 3000, dirX 1 and x 2000, the aim point is 2872, aimX is 872 and
                // velX becomes 1308.
                int aimX = (courtHalfWidth - 128) * players[player].dirX - players[player].posX;
                int aimY = 0 - players[player].posY;
                players[player].velHeight = 5500;
                players[player].velX = aimX * 3 / 2;
                players[player].velY = aimY * 3 / 2;
            } else {
                players[player].velHeight = 4500;
            }
            shotOriginX = players[player].posX;
            // The shot origin keeps x and one and a half times y.
            shotOriginY = (players[player].posY >> 1) * 3;
            players[player].height = 10;
        }
    }

    void updateReferee(int actor, int team) {
        if (foulPlayer > 0) {
            // The referee stands 256 off the player on each axis. The +1 makes a coordinate of 0
            // count as positive, so the offset is never zero.
            players[actor].targetX = players[foulPlayer].posX - (canvas.signum(players[foulPlayer].posX + 1) << 8);
            players[actor].targetY = players[foulPlayer].posY - (canvas.signum(players[foulPlayer].posY + 1) << 8);
        } else if (warningPlayer > 0) {
            players[actor].targetX = players[warningPlayer].posX + (canvas.signum(players[warningPlayer].posX + 1) << 8);
            players[actor].targetY = players[warningPlayer].posY - (canvas.signum(players[warningPlayer].posY + 1) << 8);
        } else if (jumpBallPending) {
            if (players[0].taker == actor) {
                if (!players[actor].active) {
                    // A holder not yet positioned is placed 1500 from jumpCircleX, on the side it
                    // already stands.
                    players[actor].posX = jumpCircleX + 1500 * canvas.signum(players[actor].posX - jumpCircleX);
                }
                players[actor].targetX = players[0].posX;
                players[actor].targetY = players[0].posY + (sixteenthCourt >> 1);
                // toss the ball up once it has been held long enough
                if (players[actor].target >= holdLimit >> 1) {
                    players[0].velHeight = 6000;
                    players[0].taker = 0;
                    handoffTick = 0;
                    // The tossed ball is in play, as after a throw-in's first touch.
                    inputLocked = true;
                    jumpBallPending = false;
                    ballCarrier = 0;
                    // Every team whose mode is not -1 is reset. ballCarrier was set to 0 just
                    // above, so true is passed.
                    if (((teams[0].controlled == -2 ? 1 : 0) | (teams[0].controlled != -1 ? 1 : 0)) != 0) {
                        switchToNearestPlayer(0, ballCarrier == 0);
                    }
                    if (((teams[1].controlled == -2 ? 1 : 0) | (teams[1].controlled != -1 ? 1 : 0)) != 0) {
                        switchToNearestPlayer(1, ballCarrier == 0);
                    }
                    players[actor].target = 0;
                } else {
                    players[actor].target++;
                    // While the referee holds the ball, it is pinned at height 800 with no
                    // vertical speed.
                    players[0].height = 800;
                    players[0].velHeight = 0;
                }
            }
        } else {
            players[actor].targetX = players[0].posX - (canvas.signum(players[0].posX + 1) << 9);
            players[actor].targetY = players[0].posY - (canvas.signum(players[0].posY + 1) << 9);
        }
        steerToTarget(actor, team);
    }

    boolean leaveCourt(int player, int team) {
        // Only the player being subbed out, or one with a running leaveTimer, walks off. Everyone
        // else gets false and keeps playing.
        if (subPlayer != player && players[player].leaveTimer < 1) {
            return false;
        }
        // The exit path goes first toward x 0 until within 256, then straight down toward y -2250.
        // The last branch runs once y is at or below -1875.
        if (canvas.abs(players[player].posX) > 256) {
            players[player].targetX = 0;
            players[player].targetY = -courtHalfHeight;
        } else if (players[player].posY > -courtHalfHeight - eighthCourt) {
            players[player].targetX = 0;
            players[player].targetY = -courtHalfHeight - quarterCourt;
        } else {
            // A positive leaveTimer only takes the player off; otherwise the substitution is
            // carried out. pairIndexes holds 1-based slots, hence the -1, so both picks must be set
            // before this point.
            if (players[player].leaveTimer > 0) {
                players[player].active = false;
            } else {
                syncPlayerData(1);
                data.rosters[team][pairIndexes[team][0] - 1].goingOff = false;
                data.rosters[team][pairIndexes[team][1] - 1].comingOn = false;
                swapPlayers(team, pairIndexes[team][0] - 1, pairIndexes[team][1] - 1);
                syncPlayerData(-1);
                // The body now stands for the player who came on, under his name and number.
                players[player].name = data.rosters[team][players[player].slot - 1].displayName;
                players[player].number = data.rosters[team][players[player].slot - 1].jerseyNumber;
                // A role 1 player comes back with 200 energy, any other role with 450.
                if (players[player].role == 1) {
                    players[player].acceleration = 200;
                } else {
                    players[player].acceleration = 450;
                }
            }
            clearSubPicks(team);
            // This records the tick 25 ahead, and both substitution markers are cleared together.
            subDelayUntil = tickCount + 25;
            foulPlayer = 0;
            warningPlayer = 0;
        }
        return true;
    }

    void updateAI(int player, int team) {
        preparePlayer(player, team);
        // Since | binds tighter than &&, this reads as not leaving the court and any one of the
        // listed cases. leaveCourt runs first on every call. players[0].target is the index of the
        // holder, so players[players[0].target].target is how long that holder has had the ball.
        if (!leaveCourt(player, team) && players[players[0].target].target > holdLimit | players[0].target == 0 | players[0].target == player | players[0].taker == player | jumpBallPending | freeThrowInHand) {
            if (scorer != 0) {
                if (players[scorer].teamIndex == team) {
                    if (scorer == player) {
                        players[player].targetX = -courtHalfWidth * teams[team].direction;
                        players[player].targetY = 0;
                        if (canvas.randomBelow(100) > 90) {
                            startJump(player, team);
                            setState(player, stateJumpShot);
                        }
                    } else if (players[player].slot > 4) {
                        players[player].targetX = players[scorer].posX;
                        players[player].targetY = players[scorer].posY;
                        if (halfDistance(player, scorer) < 256 && canvas.randomBelow(100) > 95) {
                            startJump(player, team);
                            setState(player, stateJumpShot);
                        }
                    }
                }
            } else if (inputLocked & handoffTick == 0 & restartTimer == 0 | players[0].taker == player) {
                if (players[0].taker == player) {
                    if (!players[player].active) {
                        players[player].posX = jumpCircleX + 1500 * canvas.signum(players[player].posX - jumpCircleX);
                    }
                    players[player].targetX = players[0].posX - (canvas.signum(teams[players[player].teamIndex].direction) << 6);
                    players[player].targetY = players[0].posY + (canvas.signum(players[0].posY) << 6);
                    // The holder acts after holdLimit >> 1 ticks, which is 30 with holdLimit 60.
                    if (players[player].target >= holdLimit >> 1) {
                        if (freeThrowInHand) {
                            shoot(player, team, 20);
                        } else {
                            pass(player, team, true, false);
                        }
                    }
                } else if (players[0].target == player) {
                    players[player].targetX = (courtHalfWidth - sixteenthCourt) * teams[team].direction;
                    // A player deeper than 2250 behind the centre on its own side keeps its laneY;
                    // otherwise it heads for y 0.
                    if (players[player].posX * teams[team].direction + (courtHalfHeight + quarterCourt) > 0) {
                        players[player].targetY = 0;
                    } else {
                        players[player].targetY = players[player].laneY;
                    }
                    // dribble around a defender standing close to the ball
                    if (((halfDistance(teams[1 - team].topPlayers[1], 0) < 350 ? 1 : 0) & (canvas.abs(players[0].posX) < courtHalfWidth - eighthCourt ? 1 : 0)) != 0) {
                        // A player wider than 750 cuts inside the defender, otherwise it goes
                        // outside, aiming 500 beyond the defender's y.
                        if (canvas.abs(players[player].posY) > quarterCourt) {
                            players[player].targetY = players[teams[1 - team].topPlayers[1]].posY - 500 * canvas.signum(players[player].posY);
                        } else {
                            players[player].targetY = players[teams[1 - team].topPlayers[1]].posY + 500 * canvas.signum(players[player].posY);
                        }
                    }
                    if (((players[player].state == stateIdle ? 1 : 0) | (players[player].state == stateRun ? 1 : 0)) != 0) {
                        // & binds before |, so this means a close defender plus a winning roll, or
                        // holding the ball.
                        int passNow = (halfDistance(teams[1 - team].topPlayers[1], 0) < 256 - (difficulty << 1) ? 1 : 0) & (canvas.randomBelow(100) > 55 + difficulty ? 1 : 0)
                                | (players[0].taker == player ? 1 : 0);
                        int shootNow = 0;
                        if ((players[player].posX - courtHalfHeight) * teams[team].direction > 0) {
                            if (((players[player].rightMate == 0 ? 1 : 0) & (players[player].leftMate == 0 ? 1 : 0)
                                    & (canvas.randomBelow(100) > 90 + (difficulty >> 2) ? 1 : 0)
                                    | (canvas.randomBelow(100) > 100 - canvas.abs(players[player].posX >> 8) ? 1 : 0)) != 0) {
                                shootNow = 1;
                                passNow = 0;
                            } else if (canvas.randomBelow(100) > 50 + (difficulty >> 1)
                                    && ((players[player].rightMate != 0 ? 1 : 0) | (players[player].leftMate != 0 ? 1 : 0)) != 0) {
                                shootNow = 0;
                                passNow = 1;
                            }
                        }
                        // With no teammate found there is no one to pass to, so a pass chosen
                        // above is cancelled.
                        if (((players[player].rightMate == 0 ? 1 : 0) & (players[player].leftMate == 0 ? 1 : 0)) != 0) {
                            passNow = 0;
                        }
                        if (passNow != 0) {
                            pass(player, team, true, false);
                        }
                        // A shot still needs the player to be in the half the team attacks.
                        if ((shootNow & (players[player].posX * teams[team].direction > 0 ? 1 : 0)) != 0) {
                            shoot(player, team, 20);
                            setState(player, stateJumpShot);
                            startJump(player, team);
                        }
                    }
                } else if (((players[0].receiver == player ? 1 : 0)
                        | (players[players[0].target].teamIndex != players[player].teamIndex ? 1 : 0) & (teams[team].topPlayers[1] == player ? 1 : 0)) != 0) {
                    if (teams[team].topPlayers[1] == player) {
                        evaluateOpenPlayer(player, team);
                        // > binds tighter than &, so this is the roll against difficulty / 2,
                        // combined with canSteal.
                        if (canvas.randomBelow(100) > difficulty >> 1 & players[player].canSteal) {
                            if (((players[0].height < 3000 ? 1 : 0) & (players[0].velHeight < 0 ? 1 : 0)) != 0) {
                                rebound(player, team);
                            }
                        } else if (canvas.randomBelow(100) > 80 & players[player].passOpen) {
                            if (!players[players[0].target].shielding) {
                                startChase(player, 5);
                            }
                        } else if (canvas.randomBelow(100) > difficulty + 10 && players[player].velHeight == 0 && players[player].speedX + players[player].speedY >> 1 < 450) {
                            // This loop runs exactly once.
                            for (int step = 1; step < 2; step++) {
                                applyVelocity(player, team);
                            }
                        }
                    }
                    // The player chases a point a quarter of the ball's velocity ahead when the
                    // ball has been loose too long or an opponent has held it too long.
                    if (((players[0].target == 0 ? 1 : 0) & (ticksSinceTouch > difficulty >> 4 ? 1 : 0)
                            | (players[players[0].target].target > difficulty >> 4 ? 1 : 0) & (players[players[0].target].teamIndex != team ? 1 : 0)) != 0) {
                        players[player].targetX = players[0].posX + (players[0].velX >> 2);
                        players[player].targetY = players[0].posY + (players[0].velY >> 2);
                    } else if (((players[players[0].target].teamIndex != players[player].teamIndex ? 1 : 0) & (teams[team].topPlayers[1] == player ? 1 : 0)) != 0) {
                        if (((players[players[0].target].target > difficulty >> 6 ? 1 : 0) | (teams[team].controlled != -1 ? 1 : 0)) != 0) {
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
                        players[player].targetX = players[players[0].target].posX + (teams[team].direction << 10);
                        players[player].targetY = -players[players[0].target].laneY;
                    }
                } else if (((players[players[0].target].teamIndex != players[player].teamIndex ? 1 : 0) & (players[0].target != 0 ? 1 : 0)) != 0) {
                    if (team == 0) {
                        markPlayer(player, player + 11);
                    } else {
                        markPlayer(player, player - 11);
                    }
                }
            } else if (!jumpBallPending) {
                if (players[0].taker != player) {
                    // Players are spread round the ball by slot, at 8 times the canvas's cos and
                    // sin.
                    players[player].targetX = players[0].posX + (canvas.sinDeg(players[player].slot << 7) << 3);
                    players[player].targetY = players[0].posY + (canvas.cosDeg(players[player].slot << 7) << 3);
                    if (freeThrow | freeThrowInHand) {
                        players[player].targetX = 0;
                        // When the other team holds the ball, bodies 2-5 and 13-16 line up at plus
                        // or minus 375 in y and at 2809 or 2061 in x on the ball's side. When
                        // their own team holds it, 4, 5, 15 and 16 stand at 2435.
                        if (players[players[0].taker].teamIndex != team) {
                            if (player == 2) {
                                players[player].targetY = eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 7);
                            }
                            if (player == 3) {
                                players[player].targetY = -eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 7);
                            }
                            if (player == 4) {
                                players[player].targetY = eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 3);
                            }
                            if (player == 5) {
                                players[player].targetY = -eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 3);
                            }
                            if (player == 13) {
                                players[player].targetY = eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 7);
                            }
                            if (player == 14) {
                                players[player].targetY = -eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 7);
                            }
                            if (player == 15) {
                                players[player].targetY = eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 3);
                            }
                            if (player == 16) {
                                players[player].targetY = -eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 3);
                            }
                        } else {
                            if (player == 4) {
                                players[player].targetY = eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 5);
                            }
                            if (player == 5) {
                                players[player].targetY = -eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 5);
                            }
                            if (player == 15) {
                                players[player].targetY = eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 5);
                            }
                            if (player == 16) {
                                players[player].targetY = -eighthCourt;
                                players[player].targetX = canvas.signum(players[0].posX) * (courtHalfHeight + sixteenthCourt * 5);
                            }
                        }
                    } else if (fastBreak) {
                        // laneIndex is a field used as this loop's counter; it is reset to 1 on
                        // each call and covers members 1 to 3.
                        laneIndex = 1;
                        while (laneIndex <= 3) {
                            if (teams[team].topPlayers[laneIndex] == player) {
                                if (teams[team].direction == -canvas.signum(ballCarrier)) {
                                    if (canvas.abs(courtHalfWidth * canvas.signum(ballCarrier) - players[0].posX) < courtHalfHeight + eighthCourt) {
                                        players[player].targetX = players[0].posX + canvas.signum(courtHalfWidth * ballCarrier) * 800;
                                        // This is three quarters of the ball's y plus 256 per lane
                                        // after the first, so lane 3 sits 512 further along y.
                                        players[player].targetY = (players[0].posY >> 1) + (players[0].posY >> 2) + (laneIndex - 1 << 8);
                                    }
                                } else if (players[player].targetX * canvas.signum(ballCarrier) - players[players[0].taker].posX + 256 > 0) {
                                    players[player].targetX = players[players[0].taker].posX - (canvas.signum(ballCarrier) << 8);
                                }
                            }
                            laneIndex++;
                        }
                    }
                }
            } else {
                players[player].targetX = teams[team].formation.xs[players[player].slot] - (teams[team].direction << 7);
                players[player].targetY = teams[team].formation.ys[players[player].slot] - (teams[team].direction << 6);
                if (player == pivotIndex + team * 11) {
                    // The pivot stands about 187 behind the centre line, against the team's
                    // direction.
                    players[player].targetX = -(eighthCourt * teams[team].direction >> 1);
                    players[player].targetY = 0;
                } else if (player == 4 + team * 11) {
                    players[player].targetX = -(quarterCourt * teams[team].direction);
                    players[player].targetY = -sixteenthCourt;
                } else if (player == 3 + team * 11) {
                    players[player].targetX = -(quarterCourt * teams[team].direction);
                    players[player].targetY = sixteenthCourt;
                }
                // Any target that lands in the half the team attacks is mirrored back into its own
                // half.
                if (players[player].targetX * teams[team].direction > 0) {
                    players[player].targetX = -players[player].targetX;
                }
            }
        }
        steerToTarget(player, team);
    }

    void markPlayer(int player, int opponent) {
        // y >> 9 is 0 only for 0 <= y < 512, so those opponents give no sideways offset while any
        // negative y does. The marker also stands 256 toward the marked team's direction and leads
        // by a quarter of its velocity.
        players[player].targetX = players[opponent].posX + (players[opponent].velX >> 2) + (teams[players[opponent].teamIndex].direction << 8);
        players[player].targetY = players[opponent].posY + (players[opponent].velY >> 2) - (canvas.signum(players[opponent].posY >> 9) << 8);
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
        players[player].deltaX = players[player].targetX - players[player].posX;
        players[player].deltaY = players[player].targetY - players[player].posY;
        if (players[player].deltaX > 100) {
            players[player].moveX = 1;
        } else if (players[player].deltaX < -100) {
            players[player].moveX = -1;
        } else if (((players[player].state == stateIdle ? 1 : 0) | (players[player].state == stateRun ? 1 : 0)) != 0) {
            players[player].velX = players[player].deltaX;
        }
        if (players[player].deltaY > 100) {
            players[player].moveY = 1;
        } else if (players[player].deltaY < -100) {
            players[player].moveY = -1;
        } else if (((players[player].state == stateIdle ? 1 : 0) | (players[player].state == stateRun ? 1 : 0)) != 0) {
            players[player].velY = players[player].deltaY;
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
        players[player].leftMate = 0;
        players[player].rightMate = 0;
        int aheadX = 0;
        int aheadY = 0;
        // With forwardOnly, a teammate must be ahead in x along the attack direction and on the
        // dirY side in y. A zero sign lets every value on that axis pass.
        if (forwardOnly) {
            aheadX = canvas.signum(teams[players[player].teamIndex].direction);
            aheadY = canvas.signum(players[player].dirY);
        }
        int bestDist = this.courtHalfWidth;
        int secondDist = this.courtHalfWidth;
        for (int other = first; other <= last; other++) {
            if (other != player && players[other].active && (players[other].posX - players[player].posX) * aheadX >= 0 && (players[other].posY - players[player].posY) * aheadY >= 0) {
                // This is half the Manhattan distance: a gap of 600 in x and 200 in y gives 400.
                int dist = canvas.abs(players[other].posX - players[player].posX) + canvas.abs(players[other].posY - players[player].posY) >> 1;
                if (((!inRange ? 1 : 0) | (dist < this.courtHalfWidth ? 1 : 0)) != 0) {
                    // The first candidate is always taken, and the old nearest moves down to
                    // second.
                    if (((dist < bestDist ? 1 : 0) | (players[player].leftMate == 0 ? 1 : 0)) != 0) {
                        players[player].rightMate = players[player].leftMate;
                        players[player].leftMate = other;
                        bestDist = dist;
                    } else if (((dist < secondDist ? 1 : 0) | (players[player].rightMate == 0 ? 1 : 0)) != 0) {
                        players[player].rightMate = other;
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
                trail[k].velX = (trail[k - 1].x - trail[k].x >> 1) + canvas.randomBelow(trailJitter);
                trail[k].velY = (trail[k - 1].y - trail[k].y >> 1) + canvas.randomBelow(trailJitter);
                trail[k].x += trail[k].velX;
                trail[k].y += trail[k].velY;
            }
            trailTicks--;
            return;
        }
    }

    void drawTrail() {
        if (trailTicks > 0) {
            // Points are drawn from the tail forward, so point 1 ends on top and point 0 is never
            // drawn.
            for (int k = trailLength - 1; k > 0; k--) {
                canvas.graphics.setColor(trail[k].color);
                canvas.drawText(0, trail[k].x, trail[k].y, trailText, 0);
            }
            return;
        }
    }

    void drawEffects() {
        // This draws effectCount / 2 copies of image 23 at random spots; an effectCount below 2
        // draws nothing.
        for (int k = 1; k <= effectCount >> 1; k++) {
            canvas.drawBob(23, canvas.randomBelow(canvas.viewWidth), canvas.randomBelow(canvas.viewHeight), canvas.anchorCenter);
        }
    }

  int roleReferee = 2;
  boolean actionDown;
  int savedX;
  int savedHeight;
  int savedY;
  boolean needsRedraw = false;
  int interceptRange = 0;
  int stateFall = 5;
  int stateBlock = 6;
  GameCore core;
  int ballPosMode = 0;
  Ball[] trail = new Ball[trailLength];
  int cycle = 0;

  /**
   * drawRect covers width + 1 by height + 1 pixels, hence the -1 and -3. The two nested rectangles
   * make a 2-pixel border, and effectRadius 0 starts the effect at its first frame.
   */
  void startTransition(int effect) {
    Graphics g = this.canvas.bobs[500].getGraphics();
    g.drawImage(this.canvas.backBuffer, 0, 0, this.canvas.anchorTopLeft);
    g.setColor(255, 200, 0);
    g.drawRect(0, 0, this.canvas.viewWidth - 1, this.canvas.viewHeight - 1);
    g.drawRect(1, 1, this.canvas.viewWidth - 3, this.canvas.viewHeight - 3);
    this.effectType = effect;
    this.effectRadius = 0;
  }

  /**
   * Only players at depth 1 or below gain velocity, and only the sign of input matters. Both X
   * directions subtract side << 5, so with speed 300 and side 1 a right press adds 268 and a left
   * press adds -332.
   */
  void applyVelocity(int playerIdx, int teamIdx) {
    if ((this.players[playerIdx]).height <= 1) {
      if ((this.players[playerIdx]).moveX > 0) {
        (this.players[playerIdx]).velX += (this.players[playerIdx]).acceleration - ((this.teams[teamIdx]).direction << 5);
      } else if ((this.players[playerIdx]).moveX < 0) {
        (this.players[playerIdx]).velX += -(this.players[playerIdx]).acceleration - ((this.teams[teamIdx]).direction << 5);
      }
      if ((this.players[playerIdx]).moveY > 0) {
        (this.players[playerIdx]).velY += (this.players[playerIdx]).acceleration;
      } else if ((this.players[playerIdx]).moveY < 0) {
        (this.players[playerIdx]).velY -= (this.players[playerIdx]).acceleration;
      }
    }
  }

  /**
   * Every slot of trail must be non-null before this runs.
   */
  void showMessage(String message, int duration, int style) {
    this.trailJitter = style;
    this.trailTicks = duration;
    this.trailText = message;

    // A single angle is drawn once, so all trailing particles start at the same point with zero
    // velocity.
    int angle = this.canvas.randomBelow(360);

    (this.trail[0]).x = this.canvas.centerX;
    (this.trail[0]).y = this.canvas.centerY;
    int i = 1;
    // With trailLength 5, the trail greys are 255, 204, 153 and 102. Particle 0 keeps its colour.
    for (i = 1; i < this.trailLength; i++) {
      (this.trail[i]).x = this.canvas.centerX * this.canvas.cosDeg(angle) >> 7;
      (this.trail[i]).y = this.canvas.centerY * this.canvas.sinDeg(angle) >> 7;
      (this.trail[i]).velX = 0;
      (this.trail[i]).velY = 0;
      // grey level fades with the trail index
      int z = 255 * (this.trailLength - i + 1) / this.trailLength;
      (this.trail[i]).color = this.canvas.packRgb(z, z, z);
    }
  }

  /**
   * The offset is 72 along dirX (64 + 8) and 64 along dirY, less 2. For example, dirX 1 and dirY 0
   * put slot 0 at x + 72, y - 2.
   */
  void placeBallInFront(int playerIdx) {
    (this.players[0]).posX = (this.players[playerIdx]).posX + ((this.players[playerIdx]).dirX << 6) + ((this.players[playerIdx]).dirX << 3);
    (this.players[0]).posY = (this.players[playerIdx]).posY + ((this.players[playerIdx]).dirY << 6) - 2;
  }

  /**
   * All flags are cleared first so none survive from earlier calls. ahead and behind are
   * exclusive.
   */
  void classifyZone(int playerIdx, int teamIdx) {
    (this.players[playerIdx]).ahead = false;
    (this.players[playerIdx]).behind = false;
    (this.players[playerIdx]).contested = false;

    // The outer band is |y| < 1312 (750 + 375 + 187). A player is contested within 2062 of x =
    // 3000 * side, which with side 1 means x above 938.
    if (this.canvas.abs((this.players[playerIdx]).posY) < this.quarterCourt + this.eighthCourt + this.sixteenthCourt) {
      if (this.canvas.abs((this.players[playerIdx]).posX - this.courtHalfWidth * (this.teams[teamIdx]).direction) < this.quarterCourt + this.quarterCourt + this.eighthCourt + this.sixteenthCourt) {
        (this.players[playerIdx]).contested = true;
      }

      // The inner band is |y| < 750. ahead is within 1125 of -3000 * side, and behind is within
      // 1125 of +3000 * side.
      if (this.canvas.abs((this.players[playerIdx]).posY) < this.quarterCourt) {
        if (this.canvas.abs((this.players[playerIdx]).posX + this.courtHalfWidth * (this.teams[teamIdx]).direction) < this.quarterCourt + this.eighthCourt) {
          (this.players[playerIdx]).ahead = true;
        } else if (this.canvas.abs((this.players[playerIdx]).posX - this.courtHalfWidth * (this.teams[teamIdx]).direction) < this.quarterCourt + this.eighthCourt) {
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
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).yellowCards = (this.players[n]).yellowCards;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).redCards = (this.players[n]).redCards;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).injury = (this.players[n]).injury;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colD = (this.players[n]).savedAction;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colE = (this.players[n]).savedTimer;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colF = (this.players[n]).savedJump;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).skill = (this.players[n]).skillRating;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).speed = (this.players[n]).speedRating;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).stamina = (this.players[n]).staminaRating;
        (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colJ = (this.players[n]).savedStep;
      }
    } else {
      for (int n = 1; n <= 22; n++) {
        (this.players[n]).yellowCards = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).yellowCards;
        (this.players[n]).redCards = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).redCards;
        (this.players[n]).injury = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).injury;
        (this.players[n]).savedAction = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colD;
        (this.players[n]).savedTimer = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colE;
        (this.players[n]).savedJump = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colF;
        (this.players[n]).skillRating = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).skill;
        (this.players[n]).speedRating = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).speed;
        (this.players[n]).staminaRating = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).stamina;
        (this.players[n]).savedStep = (this.data.rosters[(this.players[n]).teamIndex][(this.players[n]).slot - 1]).colJ;
      }
    }
  }

  void giveCard(int playerIdx, int teamIdx) {
    // The non-short-circuit | runs countActivePlayers even when yellowCards is 0. The first call
    // from 0 sets yellowCards to 1 without touching redCards. Later calls need more than 10 active
    // players, and then they also raise redCards.
    if (this.countActivePlayers(teamIdx) > 10 | (this.players[playerIdx]).yellowCards == 0) {
      (this.players[playerIdx]).yellowCards++;
      if ((this.players[playerIdx]).yellowCards > 1) {
        (this.players[playerIdx]).redCards++;
      }
    }
  }

  void commitFoul(int playerIdx, int teamIdx) {
    this.ballState = 1;
    (this.teams[teamIdx]).teamFouls++;
    // With teamFoulLimit at its initial 0, the first call already exceeds it, which sets
    // ballState 2 and gives the other team timeouts 1.
    if ((this.teams[teamIdx]).teamFouls > this.teamFoulLimit) {
      this.ballState = 2;
      (this.teams[1 - teamIdx]).timeoutCredit = 1;
    }

    // Only rolls above 95 slow the target, by 100 down to a floor of 200. Reaching the floor sets
    // injury to 1.
    if (this.canvas.randomBelow(100) > 95) {
      (this.players[(this.players[0]).target]).acceleration -= 100;
      if ((this.players[(this.players[0]).target]).acceleration < 200) {
        (this.players[(this.players[0]).target]).acceleration = 200;
        (this.players[(this.players[0]).target]).injury = 1;
      }

      if (this.canvas.randomBelow(100) > 25) {
        this.giveCard(playerIdx, teamIdx);
      }
    } else if (this.canvas.randomBelow(100) > 50) {
      this.giveCard(playerIdx, teamIdx);
    }
  }

  boolean winsBallContest(int a, int b) {
    int value1 = (this.players[a]).speedRating, value2 = (this.players[b]).speedRating;
    // Slot 0, or a player contesting with itself, always wins, and the ratings read above are
    // ignored.
    if (a == 0 | b == 0 | a == b) {
      return true;
    }

    // More than 750 past centre toward the team's side uses skillRating, and more than 750 the
    // other way uses staminaRating. With side 0 both products are 0, so speedRating stays.
    if ((this.players[a]).posX * (this.teams[(this.players[a]).teamIndex]).direction - this.quarterCourt > 0) {
      value1 = (this.players[a]).skillRating;
    } else if ((this.players[a]).posX * (this.teams[(this.players[a]).teamIndex]).direction + this.quarterCourt < 0) {
      value1 = (this.players[a]).staminaRating;
    }

    if ((this.players[b]).posX * (this.teams[(this.players[b]).teamIndex]).direction - this.quarterCourt > 0) {
      value2 = (this.players[b]).skillRating;
    } else if ((this.players[b]).posX * (this.teams[(this.players[b]).teamIndex]).direction + this.quarterCourt < 0) {
      value2 = (this.players[b]).staminaRating;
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

    // Movement runs only in stateIdle, stateRun, stateHoldBall and stateJumpShot, or for the
    // set-piece taker holding slot 0.
    if (
        ((this.players[playerIdx]).state == this.stateRun |
         (this.players[playerIdx]).state == this.stateIdle |
         (this.players[playerIdx]).state == this.stateHoldBall |
         (this.players[0]).taker == playerIdx |
         (this.players[playerIdx]).state == this.stateJumpShot)) {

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
      } else if ((this.players[playerIdx]).role == this.roleLineJudge) {
        this.updateReferee(playerIdx, teamIdx);
      } else if ((this.players[playerIdx]).role == this.roleReferee) {
        this.updateReferee(playerIdx, teamIdx);
      } else {
        this.updateAI(playerIdx, teamIdx);
      }

      // While a carrier is active, the player that slot 0 targets gains no velocity from input.
      if (this.ballCarrier == 0 |
          (this.players[0]).target != playerIdx) {
        this.applyVelocity(playerIdx, teamIdx);
      }

      // Only idle and stateRun swap on input, and other states are left alone.
      if (((this.players[playerIdx]).moveX != 0) | ((this.players[playerIdx]).moveY != 0)) {
        if ((this.players[playerIdx]).state == this.stateIdle) {
          (this.players[playerIdx]).state = this.stateRun;
        }
      } else if ((this.players[playerIdx]).state == this.stateRun) {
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
             (this.players[playerIdx]).state == this.stateRun |
             (this.players[playerIdx]).state == this.stateDive |
             (this.players[playerIdx]).state == this.stateBlock |
             (this.players[playerIdx]).state == this.stateSprint |
             (this.players[playerIdx]).state == this.stateHoldBall |
             (this.players[playerIdx]).state == this.stateAlleyOop | (this.players[playerIdx]).state == this.stateJumpBall |
             (this.players[playerIdx]).state == this.stateJumpShot)) {

          if (this.ballState == 0 && (((this.players[0]).mark == 0) | ((this.players[0]).mark == playerIdx))) {
            // Java binds & tighter than | and | tighter than &&, so the last clause reads (canPass
            // and not freeThrow) or taker is this player. The set-piece taker skips those two flags,
            // so he takes a free throw's ball, but must still pass the charge and pickCount tests.
            if ((((this.players[(this.players[0]).target]).charge < 25) | ((this.players[0]).target == playerIdx) | ((this.players[0]).mark == playerIdx)) &&
                (((this.players[(this.players[0]).target]).pickCount == 0) | (this.canvas.randomBelow(100) > 95)) && this.canPass & !this.freeThrow | (this.players[0]).taker == playerIdx) {
              if ((this.players[0]).assist == playerIdx) {
                this.interceptRange = 64;
              }

              if (((this.players[playerIdx]).state == this.stateJump |
                   (this.players[playerIdx]).state == this.stateHoldBall)) {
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
              // stateJump and stateHoldBall, 150 for stateSprint, and 128 for stateAlleyOop and
              // stateJumpBall.
              this.interceptRange -= this.difficulty >> 1;

              // Each distance is measured from a point 64 units along dirX/dirY, and the player
              // holding the mark passes all three tests. winsBallContest sits last, so its random
              // roll is drawn only when the player is in reach. For example, sprinting at
              // difficulty 20 gives range 140, so reach is 280 in Y, 285 in X and 740 in depth.
              if (((this.canvas.abs((this.players[playerIdx]).posY + ((this.players[playerIdx]).dirY << 6) - (this.players[0]).posY) < 140 + this.interceptRange) | ((this.players[0]).mark == playerIdx))
                  &&
                  ((this.canvas.abs((this.players[playerIdx]).posX + ((this.players[playerIdx]).dirX << 6) - (this.players[0]).posX) < 145 + this.interceptRange) | ((this.players[0]).mark == playerIdx))
                  &&
                  ((this.canvas.abs((this.players[playerIdx]).height - (this.players[0]).height) < 600 + this.interceptRange) | ((this.players[0]).mark == playerIdx))
                  &&
                  this.winsBallContest(playerIdx, (this.players[0]).target)) {

                this.classifyZone(playerIdx, teamIdx);
                // This runs only when the taker's team differs from the last toucher's team.
                if ((this.players[playerIdx]).teamIndex != (this.players[(this.players[0]).lastHolder]).teamIndex) {
                  this.shotClockMs = 24900;
                  this.frontcourtDirection = 0;

                }

                // Only a change of holder clears the taker's timers and links. The previous holder
                // gets cooldown 10, so the two cannot swap back on the next call.
                if ((this.players[0]).target != playerIdx) {
                  (this.players[playerIdx]).cooldown = 0;
                  (this.players[playerIdx]).delay = 0;
                  (this.players[playerIdx]).charge = 0;
                  (this.players[playerIdx]).target = 0;
                  (this.players[playerIdx]).mark = 0;

                  if (this.ballCarrier == 0) {
                    this.placeBallInFront(playerIdx);
                  }

                  if (this.ballCarrier != 0) {
                    this.warningPlayer = 0;
                    this.resetPlayerPosition(playerIdx, teamIdx);
                  }

                  // Target 0 means there was no previous holder, so there are no fields to reset.
                  if ((this.players[0]).target != 0) {
                    (this.players[(this.players[0]).target]).cooldown = 10;
                    (this.players[(this.players[0]).target]).delay = 0;
                    (this.players[(this.players[0]).target]).charge = 0;
                    (this.players[(this.players[0]).target]).target = 0;
                    (this.players[(this.players[0]).target]).mark = 0;

                    // A sprinting take within 180 knocks the previous holder into stateFall and
                    // counts as a foul. Its zone flags are refreshed before setState.
                    if ((this.players[playerIdx]).state == this.stateSprint &&
                        this.distanceBetween(playerIdx, (this.players[0]).target) < 180) {
                      this
                          .classifyZone((this.players[0]).target, (this.players[(this.players[0]).target]).teamIndex);
                      this.setState((this.players[0]).target, this.stateFall);
                      this.commitFoul(playerIdx, teamIdx);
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
                      this.placeBallInFront(playerIdx);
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
                    // speedX/Y holding its magnitudes, and the player loses 1/32 of its own
                    // speed.
                    if (this.ballCarrier == 0) {
                      this.placeBallInFront(playerIdx);
                      (this.players[0]).velX = (this.players[playerIdx]).velX >> 3;
                      (this.players[0]).velY = (this.players[playerIdx]).velY >> 3;
                      (this.players[0]).speedX = this.canvas.abs((this.players[0]).velX);
                      (this.players[0]).speedY = this.canvas.abs((this.players[0]).velY);
                    }

                    (this.players[playerIdx]).velX -= (this.players[playerIdx]).velX >> 5;
                    (this.players[playerIdx]).velY -= (this.players[playerIdx]).velY >> 5;

                    // velHeight is set to 3000 only when slot 0 is on or below depth 0.
                    if ((this.players[0]).height <= 0) {
                      (this.players[0]).velHeight = 3000;
                    }

                  }

                  (this.players[0]).assist = 0;
                  this.needsRedraw = true;

                  if (this.ballCarrier != 0) {
                    this.warningPlayer = 0;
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
                  this.switchToNearestPlayer(teamIdx, this.ballCarrier == 0);
                }

                (this.players[0]).lastHolder = playerIdx;
                (this.players[0]).target = playerIdx;
                this.ticksSinceTouch = 0;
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
    distToBasket = BasketballCanvas.integerSqrt(dx * dx + dy * dy);
    speed = distToBasket / 9;
    if (speed > 12) {
      speed = 12;
    }

    releaseBall(playerIdx, 0, teamIdx, extra + speed);
  }

  /**
   * With freeThrowInHand, the heading swings around direction * 90 as swingAngle advances 5 per
   * call. Otherwise input rotates the heading. Inputs are then zeroed, so applyVelocity adds nothing from
   * them.
   */
  void orbitPlayer(int playerIdx, int teamIdx) {
    if (this.freeThrowInHand) {
      (this.players[playerIdx]).heading = (this.teams[teamIdx]).direction * 90 + (this.canvas.cosDeg(this.swingAngle) >> 4);
      this.swingAngle += 5;
    } else {
      (this.players[playerIdx]).heading -= (this.players[playerIdx]).moveY * this.canvas.sinDeg((this.players[playerIdx]).heading) >> 5;
      (this.players[playerIdx]).heading += (this.players[playerIdx]).moveX * this.canvas.cosDeg((this.players[playerIdx]).heading) >> 5;
    }

    (this.players[playerIdx]).moveX = 0;
    (this.players[playerIdx]).moveY = 0;
    (this.players[playerIdx]).targetX = (this.players[0]).posX + (this.canvas.sinDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).targetY = (this.players[0]).posY + (this.canvas.cosDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.sinDeg((this.players[playerIdx]).heading) >> 1);
    (this.players[playerIdx]).posY = (this.players[0]).posY - (this.canvas.cosDeg((this.players[playerIdx]).heading) >> 1);
  }

  int facingAngle(int playerIdx) {
    int offY = (this.players[playerIdx]).targetY - (this.players[0]).posY;
    int offX = (this.players[playerIdx]).targetX - (this.players[0]).posX;
    int dist = BasketballCanvas.integerSqrt(offY * offY + offX * offX);
    // This avoids dividing by zero when the target coincides with slot 0. The offset is scaled to
    // length 128 before matching, Y before X.
    if (dist != 0) {
      return this.canvas.findAngleMatch((offY << 7) / dist, (offX << 7) / dist);
    } else {
      return 0;
    }
  }

  void resetPlayerPosition(int playerIdx, int teamIdx) {
    // With none of actionDown, freeThrowInHand or buttonA set, the player keeps its position.
    if (this.actionDown) {
      (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.signum((this.teams[teamIdx]).direction) << 6);
      (this.players[playerIdx]).posY = (this.players[0]).posY;
      (this.players[playerIdx]).targetX = this.courtHalfWidth * this.canvas.signum((this.teams[teamIdx]).direction);
      (this.players[playerIdx]).targetY = (this.players[0]).posY;
    } else if (this.freeThrowInHand) {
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
    (this.players[playerIdx]).charge = 0;
    (this.players[playerIdx]).delay = 0;
    (this.players[playerIdx]).lockedFlag = false;
    // Setting swingAngle to 0 restarts the free throw swing in orbitPlayer.
    this.swingAngle = 0;
    this.findPassTargets(playerIdx, teamIdx, true, true);
    // With no mate ahead of the taker (as on the end line his side attacks), any mate will do.
    if ((this.players[playerIdx]).leftMate == 0) {
      this.findPassTargets(playerIdx, teamIdx, false, false);
    }
    (this.players[playerIdx]).passTarget = this.pass(playerIdx,
                                                             (this.players[playerIdx]).teamIndex,
                                                             (this.teams[(this.players[playerIdx]).teamIndex]).controlled < 0,
                                                             true);

    if (this.freeThrowInHand) {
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
    (this.players[playerIdx]).targetX = (this.players[0]).posX + (this.canvas.sinDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).targetY = (this.players[0]).posY + (this.canvas.cosDeg((this.players[playerIdx]).heading) << 3);
    (this.players[playerIdx]).posX = (this.players[0]).posX - (this.canvas.sinDeg((this.players[playerIdx]).heading) >> 1);
    (this.players[playerIdx]).posY = (this.players[0]).posY - (this.canvas.cosDeg((this.players[playerIdx]).heading) >> 1);

    // The marking player goes to stateHoldBall, and all others go to stateIdle.
    if ((this.players[0]).mark == playerIdx) {
      this.setState(playerIdx, this.stateHoldBall);
    } else {
      this.setState(playerIdx, this.stateIdle);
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
   * endpoint is never drawn. Y is shifted by courtStartZ + courtHalfHeight = 11500 before
   * projection.
   */
  void drawTrajectory(int x0, int y0, int x1, int y1) {
    int stepX = x1 - x0 >> 4;
    int stepHeight = 0 - (this.players[0]).height >> 4;
    int stepY = y1 - y0 >> 4;
    int px = x0;
    int py = y0 + this.courtStartZ + this.courtHalfHeight;
    int depth = (this.players[0]).height;
    this.canvas.graphics.setColor(255, 200, 0);
    for (int step = 1; step <= 15; step++) {
      px += stepX;
      depth += stepHeight;
      py += stepY;
      this.canvas.projectPoint(px, this.floorY, py);
      this.canvas.drawPrimitive(2, this.canvas.projectedX, this.canvas.projectedY - ((depth >> 6) + (depth >> 7)), 2, 2);
    }

  }

  void refreshTarget(int teamIdx) {
    // && checks controlled > -1 before controlled is used as an index.
    if ((this.teams[teamIdx]).controlled > -1 && ((!(this.players[(this.teams[teamIdx]).controlled]).sidelined | (this.teams[teamIdx]).controlled != (this.teams[teamIdx]).topPlayers[1]))) {
      this.switchToNearestPlayer(teamIdx, !this.freeThrowInHand);
    }
  }

  void saveBallPosition(int playerIdx) {
    this.savedX = (this.players[playerIdx]).posX;
    this.savedHeight = (this.players[playerIdx]).height;
    this.savedY = (this.players[playerIdx]).posY;
  }

  void stepGame(int playerIdx, int teamIdx) {
    // Only ticksSinceTouch 4 to 9 applies a push of 256, signed by input. It goes along X when
    // speedY exceeds speedX, else along Y.
    if ((this.ticksSinceTouch > 3) && (this.ticksSinceTouch < 10)) {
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
      this.ballHigh = true;
    } else if ((this.players[0]).height < 1850) {
      this.ballHigh = false;
    }

    this.moveBody(playerIdx, teamIdx);
  }

    /**
     * States are matched by number against these fields, so the values must stay distinct: 0, 1,
     * 2, 4, 5, 6, 7, 8, 9, 10, 11 and 20.
     */
    int stateBall = 20;
    boolean boundsEnabled = true;
    Animation animSpin;
    Animation animRunFastRight;
    Animation animRunFastLeft;
    Animation animTurnRight;
    Animation animRunLeft;
    Animation animTurnLeft;
    Animation animStepIdle;
    Animation animStepLeft;
    Animation animStepRight;
    Animation animHoldIdle;
    Animation animHoldRight;
    Animation animDefendRight;
    Animation animDefendLeft;
    Animation animFallRight;
    Animation animFallLeft;
    Animation animDribbleRight;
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
    // The world z of court y = 0. Java initializes fields in textual order, so it must stay below
    // courtStartZ and courtHalfHeight.
    int courtCentreZ = courtStartZ + courtHalfHeight;
    int stepBudget = 0;

	// Advances position, applies gravity, ground bounce and friction.
	void moveBody(int playerId, int teamId) { 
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
		// Clamps only the ball's holder, never entry 0 or a holder with the ball in hand (a set-piece
		// taker, or a dunk that must pass 2872). The box is x within ±2813 and y within ±1313.
		if ((boundsEnabled) && (playerId != 0) && (playerId == players[0].target) && (playerId != players[0].mark)) {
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
			players[playerId].jumpPhase = 0;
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
				// passes. freeThrow is cleared even when neither team has timeouts left.
				if ((freeThrow & (players[0].taker == 0)) && (canvas.abs(players[playerId].velHeight) < 10)) {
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
					freeThrow = false;
				}
			} else {
				players[playerId].velHeight = 0;
			}
			players[playerId].speedX = canvas.abs(players[playerId].velX);
			players[playerId].speedH = canvas.abs(players[playerId].velHeight);
			players[playerId].speedY = canvas.abs(players[playerId].velY);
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
			players[playerId].speedH = canvas.abs(players[playerId].velHeight);
		}
		// Computed after the move and used by the next call's scaling. The window is within 1550
		// of cameraX and 2650 of cameraPitch.
		players[playerId].nearCamera = ((canvas.abs(players[playerId].posX - cameraX) < 1550) & (canvas.abs(players[playerId].posY - cameraPitch) < 2650));
	} 

	// Picks the animation for the current state, projects to screen and draws the sprite with its markers.
	void drawBody(int playerId, int teamId) { 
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
		} else if (players[playerId].state == stateHoldBall) {
			// The stance always restarts at frame 0 and faces the signs of dxToBall and dyToBall.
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
		} else if (players[playerId].state == stateFall) {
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
			// Below height 5 the rebound ends: motion is zeroed and setState is called with
			// stateIdle.
			if (players[playerId].height < 5) {
				players[playerId].height = 0;
				players[playerId].velX = 0;
				players[playerId].velHeight = 0;
				players[playerId].velY = 0;
				setState(playerId, stateIdle);
			}
			stepBudget = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == stateJumpBall) {
			int spinDir = 0;
			players[playerId].lift = 0;
			// Direction comes from velX first, then dirX, then the team side.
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
				setState(playerId, stateIdle);
			}
			stepBudget = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == stateJumpShot) {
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
			// jumpPhase is cleared on landing, so the carry pose below is skipped in that same
			// call.
			if (players[playerId].height < 2) {
				players[playerId].height = 0;
				players[playerId].velX = 0;
				players[playerId].velY = 0;
				setState(playerId, stateIdle);
				players[playerId].jumpPhase = 0;
			}
			if (players[playerId].jumpPhase == 1) {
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
				// Descending with |posX| above 2872 ends the carry. Only the player the ball is marked
				// to shoots.
				if ((players[playerId].velHeight < 0)
						& (canvas.abs(players[playerId].posX) > courtHalfWidth - 128)) {
					if (players[0].mark == playerId) {
						shoot(playerId, teamId, 20);
					}
					players[playerId].jumpPhase = 0;
				}

			}
			stepBudget = 0;
			players[playerId].frameAccum = 0;
		} else if (players[playerId].state == stateDive) {
			// Keeps posX within ±2968.
			if (canvas.abs(players[playerId].posX) > courtHalfWidth - 32) {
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
				setState(playerId, stateIdle);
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
					if (players[playerId].injury == 1)
						players[playerId].anim.frameCount = 3;
				}
			}
			// Sprinting falls back to stateRun once speedX + speedY drops below 200.
			if (((players[playerId].speedX + players[playerId].speedY) < 200))
				setState(playerId, stateRun);
		} else if (players[playerId].state == stateRun) {
			if ((((players[playerId].speedX != 0)) | ((players[playerId].speedY != 0)))) {
				players[playerId].dirX = 0;
				players[playerId].dirY = 0;
				// Moving in this state clears receiver when this is the selected entry.
				if (players[0].target == playerId)
					players[0].receiver = 0;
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
					if (players[playerId].injury == 1)
						players[playerId].anim.frameCount = 3;
				}
			} else {
				setState(playerId, stateIdle);
			}
		} else if (players[playerId].state == stateIdle) {
			players[playerId].dirX = 0;
			players[playerId].dirY = 0;
			// Ties between |dxToBall| and |dyToBall| face horizontally.
			if (canvas.abs(players[playerId].dxToBall) >= canvas.abs(players[playerId].dyToBall)) {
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
		} else if (players[playerId].state == stateBall) {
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
		canvas.projectPoint(players[playerId].posX, floorY, (players[playerId].posY + courtCentreZ));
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
				if (players[playerId].injury == 1) {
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
						for (int entry = 11; entry <= 22; entry++) {
							if (entry != playerId) {
								if (((data.rosters[teamId][entry].injury <= 0)
										& (data.rosters[teamId][entry].goingOff == false) & (data.rosters[teamId][entry].comingOn == false))) {
									if ((data.rosters[teamId][entry].displayName
											.compareTo(players[playerId].name)) == 0) {
										pairIndexes[teamId][1] = entry + 1;
										// Setting entry to 22 ends the loop after the first
										// match.
										entry = 22;
									}
								}
							}
						}
					}
				}
				if ((playerId == warningPlayer) | (playerId == foulPlayer)) {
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
				boolean showRing = false;
				if (teams[teamId].controlled != -1) {
					// The ring also shows when fire is held and entry 0 is on the opposite side of
					// centre from the team's side. At posX 0 this matches only side 0.
					if (freeThrowInHand & (canvas.signum(players[0].posX) == (-teams[teamId].direction))) {
						showRing = true;
					}
				}
				if ((playerId == teams[teamId].controlled) | (showRing)) {
					evaluateOpenPlayer(playerId, teamId);
					if (players[0].target == playerId) {
						if (isBeyondThreePointLine(playerId)) {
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
						canvas.projectPoint(players[players[playerId].passTarget].posX, floorY,
								(players[players[playerId].passTarget].posY + courtCentreZ));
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
					if ((players[0].taker == playerId) && !jumpBallPending) {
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
					afterimageX = (((savedX + players[playerId].posX)) >> 1);
					afterimageHeight = (((savedHeight + players[playerId].height)) >> 1);
					afterimageY = (((savedY + players[playerId].posY)) >> 1);
					savedX = (((afterimageX + players[playerId].posX)) >> 1);
					savedHeight = (((afterimageHeight + players[playerId].height)) >> 1);
					savedY = (((afterimageY + players[playerId].posY)) >> 1);
					// Above 2500 both trail points are drawn, otherwise only one.
					if (((players[playerId].speedX + players[playerId].speedY) > 2500)) {
						canvas.projectPoint(afterimageX, floorY, (afterimageY + courtCentreZ));
						canvas.drawBob(49, canvas.projectedX, canvas.projectedY
								+ players[playerId].lift
								- (((afterimageHeight >> 6) + (afterimageHeight >> 7))),
								canvas.anchorBottomCenter);
						canvas.projectPoint(savedX, floorY, (savedY + courtCentreZ));
						canvas.drawBob(50, canvas.projectedX, canvas.projectedY
								+ players[playerId].lift
								- (((savedHeight >> 6) + (savedHeight >> 7))),
								canvas.anchorBottomCenter);
					} else {
						canvas.projectPoint(savedX, floorY, (savedY + courtCentreZ));
						canvas.drawBob(49, canvas.projectedX, canvas.projectedY
								+ players[playerId].lift
								- (((afterimageHeight >> 6) + (afterimageHeight >> 7))),
								canvas.anchorBottomCenter);
					}
				}
			}
			if (playerId != 0) {
				// Height raises the sprite by (h>>6)+(h>>7), about 3/128 of it, so height 1280
				// lifts it 30 units.
				canvas.drawSheetCell(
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
			if ((players[playerId].role == roleReferee)) {
				// foulPlayer takes precedence over warningPlayer for the marker.
				if (foulPlayer > 0) {
					drawMarker(1, playerId, 0, -2);
				} else if (warningPlayer > 0) {
					drawMarker(0, playerId, 0, -2);
				}
			} else if ((players[playerId].role == roleLineJudge)) {
				// The marker leans 3 toward the sign of restartCode.
				if (restartCode > 0) {
					drawMarker(2, playerId, 3, -5);
				} else if (restartCode < 0) {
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
				// At the end of the animation every state except stateBall returns to stateIdle.
				// stateRun keeps its leftover accumulator, and the others restart from 0.
				if (players[playerId].frame > (players[playerId].anim.frameCount - 1)) {
					players[playerId].frame = 0;
					if (players[playerId].state != stateBall) {
						players[playerId].lift = 0;
						players[playerId].frame = 0;
						if (players[playerId].state != stateRun)
							players[playerId].frameAccum = 0;
						players[playerId].state = stateIdle;
					}
				}
			}
		}
	}

	/**
	 * Draws a marker above the entry's sprite. Type 2 uses red and yellow, type 0 yellow, and any
	 * other type red. x shifts with dirX and frame, so dirX 1 at frame 0 gives screenX + 6.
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

    int timingTimer = 0;
    int jingleTimer = 0;
    boolean shootLineDetected = false;
    int shootCurse = 0;
    boolean pauseEnabled;
    int currentMode;
    int idleCounter = 0;
    int midPointX;
    int midPointY;
    int nTopLeftX;
    int nTopLeftY;
    int nTopRightX;
    int nTopRightY;
    int nBottomLeftX;
    int nBottomLeftY;
    int nBottomRightX;
    int nBottomRightY;
    int court_1_sz1_x;
    int court_1_sz1_y;
    int court_1_sz1_x1;
    int court_1_sz1_y1;
    int court_1_sz2_x;
    int court_1_sz2_y;
    int court_1_sz2_x1;
    int court_1_sz2_y1;
    int court_1_0_x;
    int court_1_0_y;
    int court_1_1_x;
    int court_1_1_y;
    int court_1_2_x;
    int court_1_2_y;
    int court_1_3_x;
    int court_1_3_y;
    int court_1_4_x;
    int court_1_4_y;
    int court_1_5_x;
    int court_1_5_y;
    int court_1_6_x;
    int court_1_6_y;
    int court_1_7_x;
    int court_1_7_y;
    int court_1_8_x;
    int court_1_8_y;
    int court_1_9_x;
    int court_1_9_y;
    int laneFarZ = 0;
    int laneNearZ = 0;
    int tileX = 0;
    int tileY = 0;
    int animPhase = 0;
    int teamPos = 0;
    boolean allSet = false;
    int entPlayer = 1;

    /**
     * Group 0 draws the board at court_1_5_x and any other group draws the mirrored one at
     * court_1_4_x. When lowerPart is false, the ball in players[0] may be drawn before the board,
     * after it, or both, so it shows behind or in front.
     */
    void drawBasket(int side, boolean lowerPart) 
    {
        if (side == 0) 
        {
            if (lowerPart) 
            {
                canvas.drawBob(45, court_1_5_x - canvas.getBobWidth(43), midPointY + 4, canvas.anchorMidLeft);
            } 
            else 
            {
                canvas.drawBob(41, court_1_5_x + 2, midPointY - 35, canvas.anchorBottomLeft);
                // Ball behind the board
                if (players[0].posX < courtHalfWidth & players[0].height > 1200) 
                {
                    // The lift is height * 3/128 done with two shifts; height 1280 raises the sprite
                    // 30 pixels.
                    canvas.drawBob(players[0].frameBase + players[0].anim.frames[players[0].frame], players[0].screenX,
                            players[0].screenY + players[0].lift - ((players[0].height >> 6) + (players[0].height >> 7)), canvas.anchorBottomCenter);
                }
                if (flashTimer > 0) 
                {
                    // The angle moves one step every 4 ms, so 360 steps take about 1.44 s. The
                    // sine is divided by 64 to give a small pixel offset.
                    int offset = canvas.cosDeg((int) (System.currentTimeMillis() >> 2) % 360) >> 6;
                    // The upper 10 rows are drawn in place and the lower 7 are shifted by offset,
                    // so only the lower part sways. The clip is then reset to the full view, and
                    // flashTimer counts down once per call.
                    canvas.graphics.setClip(court_1_5_x + 2 - 17, midPointY - 35 - 17, 17, 10);
                    canvas.drawBob(43, court_1_5_x + 2, midPointY - 35, canvas.anchorBottomRight);
                    canvas.graphics.setClip(court_1_5_x + 2 - 17 + offset, midPointY - 35 - 7, 17, 7);
                    canvas.drawBob(43, court_1_5_x + 2 + offset, midPointY - 35, canvas.anchorBottomRight);
                    canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
                    flashTimer--;
                } 
                else 
                {
                    canvas.drawBob(43, court_1_5_x + 2, midPointY - 35, canvas.anchorBottomRight);
                }
                // & binds tighter than |, so the ball is drawn in front when (posY < -50 and height
                // > 1200) or height > 2000. It can also have been drawn behind in the same call.
                if (players[0].posY < -50 & players[0].height > 1200 | players[0].height > 2000) 
                {
                    canvas.drawBob(players[0].frameBase + players[0].anim.frames[players[0].frame], players[0].screenX,
                            players[0].screenY + players[0].lift - ((players[0].height >> 6) + (players[0].height >> 7)), canvas.anchorBottomCenter);
                }
            }
        }
        else if (lowerPart) 
        {
            // Mirror of above
            canvas.drawBob(44, court_1_4_x + canvas.getBobWidth(43), midPointY + 4, canvas.anchorMidRight);
        } 
        else 
        {
            canvas.drawBob(40, court_1_4_x + 2, midPointY - 35, canvas.anchorBottomRight);
            // Ball behind the board
            if (players[0].posX > -courtHalfWidth & players[0].height > 1200) 
            {
                canvas.drawBob(players[0].frameBase + players[0].anim.frames[players[0].frame], players[0].screenX,
                        players[0].screenY + players[0].lift - ((players[0].height >> 6) + (players[0].height >> 7)), canvas.anchorBottomCenter);
            }
            if (flashTimer > 0) 
            {
                int offset = canvas.cosDeg((int) (System.currentTimeMillis() >> 2) % 360) >> 6;
                canvas.graphics.setClip(court_1_4_x + 2, midPointY - 35 - 17, 17, 10);
                canvas.drawBob(43, court_1_4_x + 2, midPointY - 35, canvas.anchorBottomLeft);
                canvas.graphics.setClip(court_1_4_x + 2 + offset, midPointY - 35 - 7, 17, 7);
                canvas.drawBob(43, court_1_4_x + 2 + offset, midPointY - 35, canvas.anchorBottomLeft);
                canvas.graphics.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
                flashTimer--;
            } 
            else 
            {
                canvas.drawBob(43, court_1_4_x + 2, midPointY - 35, canvas.anchorBottomLeft);
            }
            if (players[0].posY < -50 & players[0].height > 1200 | players[0].height > 2000) 
            {
                canvas.drawBob(players[0].frameBase + players[0].anim.frames[players[0].frame], players[0].screenX,
                        players[0].screenY + players[0].lift - ((players[0].height >> 6) + (players[0].height >> 7)), canvas.anchorBottomCenter);
            }
        }
    }

    void drawCourt() {

        // This pale tint applies to the arc and its two short strokes; white is set only after the
        // key fill.
        canvas.graphics.setColor(230, 255, 230);

        // Horizon
        canvas.horizonY = (floorY >> 6) - 180 + (cameraPitch >> 4) + (cameraHeight >> 7) + (cameraHeight >> 8);
        canvas.cameraX = cameraX;

        // The backdrop's base line is the projection of a point 500 beyond the court's far edge,
        // at z = 13500 with the defaults.
        canvas.projectPoint(-courtHalfWidth, floorY, courtHalfWidth + courtStartZ + 500);
        int baseLineY = canvas.projectedY;

        // Two widths are subtracted and one is added before the first draw, so the first tile
        // starts one width left of the wrapped offset. The shift by 4 scrolls this layer at 1/16
        // of the camera movement. Rows 20 and 21 use shifts of 6 and 5 for slower layers, and the
        // palms use 4 again.
        tileX = canvas.positiveMod(-(cameraX >> 4), canvas.getBobWidth(10)) - (canvas.getBobWidth(10) << 1);
        int nRight = canvas.viewWidth - canvas.getBobWidth(10);
        int nBottom = canvas.viewHeight;

        // The test comes before the advance, so the last tile starts left of viewWidth and reaches
        // the right edge.
        while (tileX < nRight) 
        {
            tileY = baseLineY;
            tileX += canvas.getBobWidth(10);
            canvas.drawBob(10, tileX, tileY, canvas.anchorTopLeft);
            tileY += canvas.getBobHeight(10);
            // Each column is one bob 10 on the base line, with bob 11 repeated down to the bottom
            // of the view.
            while (tileY < nBottom) 
            {
                canvas.drawBob(11, tileX, tileY, canvas.anchorTopLeft);
                tileY += canvas.getBobHeight(11);
            }
        }

        // Top orange
        tileY = baseLineY - (canvas.getBobHeight(20) << 1) - canvas.getBobHeight(20);

        // offset for the waves
        tileY += canvas.getBobHeight(20) - (canvas.getBobHeight(20) >> 3);

        tileX = canvas.positiveMod(-(cameraX >> 6), canvas.getBobWidth(20)) - (canvas.getBobWidth(20) << 1);
        nRight = canvas.viewWidth - canvas.getBobWidth(20);

        // The row starts at baseLineY - 2h - h/8 for bob 20 height h; h = 16 gives baseLineY - 34.
        // A row lying wholly above the view is skipped.
        if (tileY > -canvas.getBobHeight(20))
        {
            while (tileX < nRight) 
            {
                tileX += canvas.getBobWidth(20);
                // Each tile is shifted by cosDeg(animPhase + x) >> 7, so neighbouring tiles are
                // out of phase and the row ripples as animPhase changes.
                canvas.drawBob(20, tileX, tileY + (canvas.cosDeg(animPhase + tileX) >> 7), canvas.anchorTopLeft);
            }
        }

        // Steps down 5/8 of bob 21's height, so this row overlaps the one above; a height of 16
        // moves 16 - 4 - 2 = 10.
        tileY += canvas.getBobHeight(21) - (canvas.getBobHeight(21) >> 2) - (canvas.getBobHeight(21) >> 3);

        tileX = canvas.positiveMod(-(cameraX >> 5), canvas.getBobWidth(21)) - (canvas.getBobWidth(21) << 1);
        nRight = canvas.viewWidth - canvas.getBobWidth(21);

        if (tileY > -canvas.getBobHeight(21))
        {
            while (tileX < nRight) 
            {
                tileX += canvas.getBobWidth(21);
                canvas.drawBob(21, tileX, tileY, canvas.anchorTopLeft);
            }
        }

        // Palms up to 2nd line
        tileY = baseLineY;

        tileX = canvas.positiveMod(-(cameraX >> 4), canvas.getBobWidth(30)) - (canvas.getBobWidth(30) << 1);
        nRight = canvas.viewWidth - canvas.getBobWidth(30);

        while (tileX < nRight) 
        {
            tileX += canvas.getBobWidth(30);
            // Bottom-anchored, so the palms stand on baseLineY while the tiles above hang from it.
            canvas.drawBob(30, tileX, tileY, canvas.anchorBottomLeft);
        }

        // Transform 3d coordinates to 2d
        canvas.projectPoint(0, floorY, courtStartZ + courtHalfHeight);
        // drawBasket reads midPointY, court_1_4_x and court_1_5_x set here, so it uses whatever
        // this method last computed. With the defaults, the court spans x -3000..3000 and z
        // 10000..13000, with its centre at z 11500.
        midPointX = canvas.projectedX;
        midPointY = canvas.projectedY;
        canvas.projectPoint(-courtHalfWidth, floorY, courtStartZ + courtHalfWidth);
        nTopLeftX = canvas.projectedX;
        nTopLeftY = canvas.projectedY;
        canvas.projectPoint(courtHalfWidth, floorY, courtStartZ + courtHalfWidth);
        nTopRightX = canvas.projectedX;
        nTopRightY = canvas.projectedY;
        canvas.projectPoint(-courtHalfWidth, floorY, courtStartZ);
        nBottomLeftX = canvas.projectedX;
        nBottomLeftY = canvas.projectedY;
        canvas.projectPoint(courtHalfWidth, floorY, courtStartZ);
        nBottomRightX = canvas.projectedX;
        nBottomRightY = canvas.projectedY;

        canvas.pushClip();
        // Only the half of the court the camera looks at gets its key drawn
        if (cameraX > 0) 
        {
            // Key on the +x end: x runs from 3000 in to 1875 (3000 - 750 - 375). The lane edges
            // are at laneNearZ + 375 and laneFarZ - 375, with points 64 to either side of them.
            canvas.projectPoint(courtHalfWidth, floorY, laneNearZ + eighthCourt - 64);
            court_1_sz1_x = canvas.projectedX;
            court_1_sz1_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, floorY, laneNearZ + eighthCourt - 64);
            court_1_sz1_x1 = canvas.projectedX;
            court_1_sz1_y1 = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, floorY, laneFarZ - eighthCourt + 64);
            court_1_sz2_x = canvas.projectedX;
            court_1_sz2_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, floorY, laneFarZ - eighthCourt + 64);
            court_1_sz2_x1 = canvas.projectedX;
            court_1_sz2_y1 = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, floorY, laneNearZ + eighthCourt + 64);
            court_1_0_x = canvas.projectedX;
            court_1_0_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, floorY, laneFarZ - eighthCourt - 64);
            court_1_1_x = canvas.projectedX;
            court_1_1_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - eighthCourt, floorY, laneNearZ + eighthCourt);
            court_1_2_x = canvas.projectedX;
            court_1_2_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - eighthCourt, floorY, laneFarZ - eighthCourt);
            court_1_3_x = canvas.projectedX;
            court_1_3_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, floorY, laneNearZ + eighthCourt + 64);
            court_1_4_x = canvas.projectedX;
            court_1_4_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, floorY, laneFarZ - eighthCourt - 64);
            court_1_5_x = canvas.projectedX;
            court_1_5_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, floorY, courtStartZ + courtHalfHeight);
            court_1_6_x = canvas.projectedX;
            court_1_6_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, floorY, courtStartZ + courtHalfHeight);
            court_1_7_x = canvas.projectedX;
            court_1_7_y = canvas.projectedY;
            canvas.projectPoint(courtHalfHeight - eighthCourt, floorY, courtStartZ + courtHalfWidth - sixteenthCourt);
            court_1_8_x = canvas.projectedX;
            court_1_8_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth + quarterCourt, floorY, courtStartZ + eighthCourt);
            court_1_9_x = canvas.projectedX;
            court_1_9_y = canvas.projectedY;

            // The arc's bounds run from point 8 to point 9. drawArc starts at 90 degrees and
            // sweeps 180 counter-clockwise, which gives the left half, tilted by point 9's screen
            // offset from centre.
            canvas.graphics.drawArc(court_1_8_x + 1, court_1_8_y, court_1_9_x - court_1_8_x, court_1_9_y - court_1_8_y,
                    90 + ((court_1_9_x - canvas.centerX) >> 6), 180);
            canvas.drawPrimitive(0, nTopRightX, court_1_8_y, nTopRightX - 44, court_1_8_y);
            canvas.drawPrimitive(0, nBottomRightX - 2, court_1_9_y, nBottomRightX - 44, court_1_9_y);
            // The key fill goes in before the white lines, so the lines are drawn over it.
            canvas.graphics.setColor(0, 0, 170);
            canvas.drawPrimitive(2, court_1_6_x, court_1_sz2_y1, court_1_7_x - court_1_6_x, court_1_sz1_y - court_1_sz2_y1);
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawPrimitive(0, nTopRightX, nTopRightY, nBottomRightX, nBottomRightY);
            canvas.drawBob(13, court_1_6_x, court_1_6_y + 1, canvas.anchorTopCenter);
            // Bob 12 is drawn twice under two clips: below midPointY only left of court_1_0_x, and
            // above it only left of court_1_1_x. This cuts it at a different x on each half.
            canvas.graphics.setClip(0, midPointY, court_1_0_x, canvas.viewHeight - midPointY);
            canvas.drawBob(12, court_1_6_x, midPointY, canvas.anchorTopCenter);
            canvas.graphics.setClip(0, 0, court_1_1_x, midPointY);
            canvas.drawBob(12, court_1_6_x, midPointY, canvas.anchorTopCenter);
        } 
        else 
        {
            canvas.projectPoint(-courtHalfWidth, floorY, laneNearZ + eighthCourt - 64);
            court_1_sz1_x = canvas.projectedX;
            court_1_sz1_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, floorY, laneNearZ + eighthCourt - 64);
            court_1_sz1_x1 = canvas.projectedX;
            court_1_sz1_y1 = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, floorY, laneFarZ - eighthCourt + 64);
            court_1_sz2_x = canvas.projectedX;
            court_1_sz2_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, floorY, laneFarZ - eighthCourt + 64);
            court_1_sz2_x1 = canvas.projectedX;
            court_1_sz2_y1 = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, floorY, laneNearZ + eighthCourt + 64);
            court_1_0_x = canvas.projectedX;
            court_1_0_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, floorY, laneFarZ - eighthCourt - 64);
            court_1_1_x = canvas.projectedX;
            court_1_1_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + eighthCourt, floorY, laneNearZ + eighthCourt);
            court_1_2_x = canvas.projectedX;
            court_1_2_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + eighthCourt, floorY, laneFarZ - eighthCourt);
            court_1_3_x = canvas.projectedX;
            court_1_3_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, floorY, laneNearZ + eighthCourt + 64);
            court_1_4_x = canvas.projectedX;
            court_1_4_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, floorY, laneFarZ - eighthCourt - 64);
            court_1_5_x = canvas.projectedX;
            court_1_5_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, floorY, courtStartZ + courtHalfHeight);
            court_1_6_x = canvas.projectedX;
            court_1_6_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, floorY, courtStartZ + courtHalfHeight);
            court_1_7_x = canvas.projectedX;
            court_1_7_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfHeight + eighthCourt, floorY, courtStartZ + courtHalfWidth - sixteenthCourt);
            court_1_8_x = canvas.projectedX;
            court_1_8_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth - quarterCourt, floorY, courtStartZ + eighthCourt);
            court_1_9_x = canvas.projectedX;
            court_1_9_y = canvas.projectedY;

            // Mirror of the other end: a sweep of -180 from 90 draws the right half, and here the
            // tilt uses >> 7.
            canvas.graphics.drawArc(court_1_9_x - 2, court_1_8_y, court_1_8_x - court_1_9_x, court_1_9_y - court_1_8_y,
                    90 + ((court_1_9_x - canvas.centerX) >> 7), -180);
            canvas.drawPrimitive(0, nTopLeftX, court_1_8_y, nTopLeftX + 44, court_1_8_y);
            canvas.drawPrimitive(0, nBottomLeftX + 2, court_1_9_y, nBottomLeftX + 44, court_1_9_y);
            canvas.graphics.setColor(0, 0, 170);
            canvas.drawPrimitive(2, court_1_7_x, court_1_sz2_y, court_1_6_x - court_1_7_x, court_1_sz1_y1 - court_1_sz2_y);
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawPrimitive(0, nTopLeftX, nTopLeftY, nBottomLeftX, nBottomLeftY);
            canvas.drawBob(13, court_1_6_x, court_1_6_y + 1, canvas.anchorTopCenter);
            canvas.graphics.setClip(court_1_0_x, midPointY, canvas.viewWidth - court_1_0_x, canvas.viewHeight - midPointY);
            canvas.drawBob(12, court_1_6_x, midPointY, canvas.anchorTopCenter);
            canvas.graphics.setClip(court_1_1_x, 0, canvas.viewWidth - court_1_1_x, midPointY);
            canvas.drawBob(12, court_1_6_x, midPointY, canvas.anchorTopCenter);
        }
        // Must come before the shared lines below, so the setClip calls above do not limit them.
        canvas.popClip();
        canvas.drawPrimitive(0, court_1_0_x, court_1_0_y, court_1_4_x, court_1_4_y);
        canvas.drawPrimitive(0, court_1_1_x, court_1_1_y, court_1_5_x, court_1_5_y);
        canvas.drawPrimitive(0, court_1_sz1_x, court_1_sz1_y, court_1_sz1_x1, court_1_sz1_y1);
        canvas.drawPrimitive(0, court_1_sz2_x, court_1_sz2_y, court_1_sz2_x1, court_1_sz2_y1);
        canvas.drawPrimitive(0, court_1_sz1_x1, court_1_sz1_y1, court_1_sz2_x1, court_1_sz2_y1);
        canvas.drawPrimitive(0, nTopLeftX, nTopLeftY, nTopRightX, nTopRightY);
        canvas.drawPrimitive(0, nBottomLeftX, nBottomLeftY, nBottomRightX, nBottomRightY);
        // Centre line
        canvas.drawPrimitive(0, (nTopLeftX + nTopRightX) >> 1, nTopRightY, (nBottomLeftX + nBottomRightX) >> 1, nBottomRightY);
        canvas.drawBob(12, midPointX, midPointY, canvas.anchorTopCenter);
    }

    void checkPause() {
        // Pause opens when the canvas requested it or the right soft key is down, and pausing is
        // enabled. The request is cleared and keys flushed after the menu returns, so menu keys do
        // not carry into play. repaintAndWait runs either way.
        if ((canvas.pauseRequested | canvas.isRightSoftPressed()) & pauseEnabled) {
            showMatchMenu();
            canvas.pauseRequested = false;
            canvas.clearAllKeys();
        }
        canvas.repaintAndWait();
    }

    void resetCamera() {
        canvas.setFont(0, 1, 8);
        // Puts the horizon two screen heights above the top of the view; drawCourt recomputes it
        // every frame.
        canvas.horizonY = -(canvas.viewHeight << 1);
        canvas.focalX = 10000;
        canvas.focalY = 3000;
        canvas.depthScale = 70;
        canvas.depthOffset = 8500;
        canvas.cameraX = 0;
        canvas.cameraY = 2000;
        canvas.cameraZ = -1000;
    }

    void showMatchMenu() {
        boolean menuClosed = false;
        canvas.screenTransition(1, 0, 0, 0, "");
        screenName = "matchmenu";
        resumeRequested = false;
        canvas.screenTransition(1, 0, 0, 0, "");
        canvas.clearAllKeys();
        // This is paired with adjustSound(-1) below, and both depend on matchInProgress, so
        // matchInProgress must not change while the menu runs.
        if (matchInProgress) {
            adjustSound(1);
        }
        // updateFrame runs at least once, even when finished is already true.
        while (!menuClosed) {
            updateFrame();
            if (resumeRequested | finished) {
                menuClosed = true;
            }
        }
        if (matchInProgress) {
            adjustSound(-1);
        }
        // Runs however the menu closed, exit included.
        resetCamera();
        prepareMatch(teamPos);
        allSet = true;
    }

    // Builds palette entries from the given colours at several brightness levels
    void setTeamColours(int primary, int secondary, int trim, int base) {
        // Each unpackRgb replaces canvas.red, green and blue, so every entry takes the colour
        // loaded last. Base shades: entry 2 is half, 3 is two-thirds, and 5 and 9 are full; red
        // 240 gives 120, 160 and 240.
        canvas.unpackRgb(base);
        canvas.setPaletteEntry(2, canvas.red * 1 / 2, canvas.green * 1 / 2, canvas.blue * 1 / 2);
        canvas.setPaletteEntry(3, canvas.red * 2 / 3, canvas.green * 2 / 3, canvas.blue * 2 / 3);
        canvas.setPaletteEntry(5, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.setPaletteEntry(9, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.unpackRgb(trim);
        canvas.setPaletteEntry(11, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.unpackRgb(primary);
        canvas.setPaletteEntry(14, canvas.red * 2 / 3, canvas.green * 2 / 3, canvas.blue * 2 / 3);
        canvas.setPaletteEntry(13, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.unpackRgb(secondary);
        canvas.setPaletteEntry(15, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
    }

    void showText(String text, boolean flag) {
        canvas.drawProgressBar(text, flag);
    }

    void createPlayer(int team, int index, int bank, int x, int z) {
        players[index] = new Player2();
        players[index].acceleration = 400;
        // Sprite banks are 50 apart: slot 0 starts at 50 and slot 2 at 150.
        players[index].frameBase = 50 + bank * 50;
        // Team 1 sits 11 indices above team 0, so indices 1..11 and 12..22 both map to squad
        // positions 1..11.
        players[index].slot = index - team * 11;
        players[index].index = index;
        players[index].posX = x;
        players[index].height = 0;
        players[index].posY = z;
        players[index].velX = 0;
        players[index].velHeight = 0;
        players[index].velY = 0;
        players[index].speedX = 0;
        players[index].speedH = 0;
        players[index].speedY = 0;
        // teams[team] must be set before its players are created.
        players[index].dirX = teams[team].direction;
        players[index].turnTimer = 0;
        players[index].actionTimer = 0;
        players[index].frame = 0;
        players[index].stateTimer = 0;
        players[index].stateStep = 0;
        players[index].state = stateIdle;
        players[index].nextAction = stateIdle;
        players[index].targetX = 0;
        players[index].targetY = 0;
        players[index].teamIndex = team;
        players[index].active = true;
    }

    int countActivePlayers(int team) {
        int count = 0;
        // Counts slots 1..11 of the team (indices 1..11 or 12..22), so every one of those slots
        // must hold a player; players[0] is never counted.
        for (int i = 1; i < 12; i++) {
            if (players[i + 11 * team].active) {
                count++;
            }
        }
        return count;
    }

    void resetPlayerGoals() {
        for (int team = 0; team <= 1; team++) {
            // Only slots 1..5 of each team, indices 1..5 and 12..16, are reset.
            for (int i = 1; i < 6; i++) {
                players[i + 11 * team].targetX = 0;
                players[i + 11 * team].targetY = 0;
                players[i + 11 * team].goalTimer = 0;
                players[i + 11 * team].goalType = 0;
                setState(i + 11 * team, stateIdle);
                players[i + 11 * team].lockedFlag = false;
            }
        }
    }

    void resetPlayerStats() {
        for (int team = 0; team <= 1; team++) {
            // Entry 0 of each team's stats is skipped.
            for (int i = 1; i < GameData.squadSize; i++) {
                data.rosters[team][i].points = 0;
                data.rosters[team][i].rebounds = 0;
                data.rosters[team][i].fouls = 0;
                data.rosters[team][i].onCourt = false;
                data.rosters[team][i].fouledOut = false;
            }
        }
    }

    void startPlay() {
        frontcourtDirection = 0;
        // The shoot line flag flips only when canvas.randomBelow(2) returns 1.
        if (canvas.randomBelow(2) == 1) {
            shootLineDetected = !shootLineDetected;
        }
        freeThrow = false;
        resetPlayerGoals();
        canvas.resetFrameTimer();
        int taker = 0;
        // The restarting team is the one opposite the last player to touch the ball, so lastHolder
        // must be a valid player index.
        int team = 1 - players[players[0].lastHolder].teamIndex;
        players[0].target = 0;
        players[0].mark = 0;
        // abs(restartCode) is read again for each case below, so restartCode must stay as it is
        // until it is cleared at the end. If it is none of 1, 2, 4 or 5, taker stays 0, so
        // players[0].holder becomes 0 and the resets below apply to players[0].
        if (canvas.abs(restartCode) == 1) {
            // taker starts at 0, so this loop runs at least once and repeats until the pick is a
            // non-zero, active player. designated[1] is assigned last, so it overrides both
            // designated[2] and the random roll on every pass.
            while (!players[taker].active | taker == 0) {
                taker = 2 + team * 11 + canvas.randomBelow(7);
                if (teams[team].topPlayers[2] != 0) {
                    taker = teams[team].topPlayers[2];
                }
                if (teams[team].topPlayers[1] != 0) {
                    taker = teams[team].topPlayers[1];
                }
            }
            players[0].posX = restartBallX;
            players[0].height = 0;
            // z = ±1468 (1500 - 32), on the same side of z = 0 the ball was on.
            players[0].posY = (courtHalfHeight - 32) * canvas.signum(players[0].posY);
        }
        if (canvas.abs(restartCode) == 2) {
            while (!players[taker].active | taker == 0) {
                taker = 2 + team * 11 + canvas.randomBelow(7);
                if (teams[team].topPlayers[2] != 0) {
                    taker = teams[team].topPlayers[2];
                }
                if (teams[team].topPlayers[1] != 0) {
                    taker = teams[team].topPlayers[1];
                }
            }
            // The ball goes to the end line at x = ±3000 on its current side, centred in z.
            players[0].posX = canvas.signum(players[0].posX) * courtHalfWidth;
            players[0].height = 0;
            players[0].posY = 0;
        }
        if (canvas.abs(restartCode) == 4) {
            while (!players[taker].active | taker == 0) {
                taker = 2 + team * 11 + canvas.randomBelow(7);
                if (teams[team].topPlayers[2] != 0) {
                    taker = teams[team].topPlayers[2];
                }
                if (teams[team].topPlayers[1] != 0) {
                    taker = teams[team].topPlayers[1];
                }
            }
            players[0].posX = restartBallX;
            players[0].height = 0;
            // Same as event 1, except the side comes from posY + 1, so a ball lying exactly at y =
            // 0 goes to the positive side.
            players[0].posY = (courtHalfHeight - 32) * canvas.signum(players[0].posY + 1);
        }
        if (canvas.abs(restartCode) == 5) {
            freeThrow = true;
            int offset = 0;
            // Takes the first active player counting up from squad slot 1 of the restarting team.
            while (!players[taker].active | taker == 0) {
                taker = 1 + team * 11 + offset;
                offset++;
            }
            // With the defaults, (1500 + 187) * direction = ±1687.
            players[0].posX = (courtHalfHeight + sixteenthCourt) * teams[team].direction;
            players[0].height = 0;
            players[0].posY = 0;
            for (int side = 0; side <= 1; side++) {
                for (int i = 1; i < 12; i++) {
                    if (players[i + 11 * side].active) {
                        // Every active player of both teams, taker included, is stacked at x =
                        // ±1500 (3000 - 1500) on the ball's side, at z = 0.
                        players[i + 11 * side].posX = canvas.signum(players[0].posX) * (courtHalfWidth - courtHalfHeight);
                        players[i + 11 * side].posY = 0;
                    }
                }
            }
            // This must follow the loop above, which would otherwise overwrite it. The other
            // team's slot 1 player goes to (3000 - 187) * direction = ±2813.
            players[1 + (1 - team) * 11].posX = (courtHalfWidth - sixteenthCourt) * teams[team].direction;
            players[1 + (1 - team) * 11].height = 0;
            players[1 + (1 - team) * 11].posY = 0;
        }
        // Only a current selection (0 or more) is replaced by -2; other negative values are kept.
        if (teams[0].controlled > -1) {
            teams[0].controlled = -2;
        }
        if (teams[1].controlled > -1) {
            teams[1].controlled = -2;
        }
        players[0].velX = 0;
        players[0].velHeight = 0;
        players[0].velY = 0;
        players[0].taker = taker;
        jumpBallPending = false;
        // The ball is in the taker's hands, so no other player can take it before the throw.
        players[0].mark = taker;
        players[taker].lockedFlag = false;
        players[taker].targetX = 0;
        players[taker].targetY = 0;
        setState(taker, stateIdle);
        ballCarrier = restartCode;
        restartCode = 0;
        ballState = 0;
        handoffTick = 30;
        inputLocked = false;
    }

    int tryTimeout() {
        // Team 0 is checked first and returns as soon as it is granted, so it wins when both teams
        // qualify. A team with no matching request and nothing pending has its credit and pending
        // count cleared to 0.
        if ((canvas.signum(scoringDirection) == teams[0].direction) | teams[0].timeoutPending > 0) {
            // With no credit left, the request is neither granted nor cleared, and team 1 is
            // checked next.
            if (teams[0].timeoutCredit > 0) {
                scoringDirection = 0;
                teams[0].timeoutCredit--;
                teams[0].timeoutPending--;
                // Player 12 is on team 1, and startPlay gives the ball to the team opposite the
                // last toucher, so a granted team 0 timeout hands the restart to team 0.
                players[0].lastHolder = 12;
                ballState = 2;
                ballCarrier = 0;
                return 1;
            }
        } else {
            teams[0].timeoutCredit = 0;
            teams[0].timeoutPending = 0;
        }
        if ((canvas.signum(scoringDirection) == teams[1].direction) | teams[1].timeoutPending > 0) {
            if (teams[1].timeoutCredit > 0) {
                scoringDirection = 0;
                teams[1].timeoutCredit--;
                teams[1].timeoutPending--;
                // Likewise, player 1 is on team 0, so the restart goes to team 1.
                players[0].lastHolder = 1;
                ballState = 2;
                ballCarrier = 0;
                return 1;
            }
        } else {
            teams[1].timeoutCredit = 0;
            teams[1].timeoutPending = 0;
        }
        return 0;
    }

    /**
     * outcome 1 scatters both teams randomly, outcome 2 uses each team's prepared formation, and
     * any other value leaves positions as they are. Team k uses indices 1 + 11k to 11 + 11k (1..11
     * and 12..22); index 0 and index 23 are handled separately.
     */
    void resetPlay(int outcome) {
        //-- Сброс позиций игроков и команд

        int cpuDeficit;
        
        this.frontcourtDirection = 0;
        // Both formations are rebuilt with fresh random spread before the outcome 2 placement
        // reads them.
        selectActivePlayer();
        setupTeamFormation(0);
        setupTeamFormation(1);
        cpuDeficit = 0;
        
        // Разница в счёте для команды с рангом -1
        if (this.teams[0].controlled == -1) {
            cpuDeficit = this.teams[1].score - this.teams[0].score;
        } else if (this.teams[1].controlled == -1) {
            cpuDeficit = this.teams[0].score - this.teams[1].score;
        }
        
        // shotPower зависит от базового уровня и разницы в счёте
        this.shotPower = 50 - (this.data.cpuLevel + cpuDeficit << 3);
        this.deadBallTicks = 0;
        this.handoffTick = 30;
        this.inputLocked = false;
        // ballCarrier captures scoringDirection before it is zeroed below, and its sign later picks
        // which team places a keeper.
        this.ballCarrier = 10 * this.scoringDirection;
        this.restartCode = 0;
        this.ballState = 0;
        this.foulPlayer = 0;
        this.warningPlayer = 0;
        this.scorer = 0;
        this.tickCount = 0;
        // On an early return, the counters above are already reset, but the players, the team
        // ranks and freeThrow keep their old values.
        if (tryTimeout() == 1) {
            return;
        }
        this.players[0].posX = 0;
        this.players[0].height = 0;
        this.players[0].posY = 0;
        this.players[0].velX = 0;
        this.players[0].velHeight = 0;
        this.players[0].velY = 0;
        this.scoringDirection = 0;        
        resetPlayerGoals();
        // This reads scoringDirection after resetPlayerGoals, not the value that was captured into
        // ballCarrier.
        this.restartCode = 4 * this.scoringDirection;
        
        // === Сброс обеих команд по очереди ===
        for (int k = 0; k <= 1; k++) {
            // Rank -1 is kept because the score difference above depends on it; every other rank
            // becomes -2.
            if (this.teams[k].controlled != -1) {
                this.teams[k].controlled = -2;
            }
            //-- Постановка игроков команды на исходную позицию
            if (outcome == 1) {
                //-- outcome==1: случайная расстановка
                int jj = 1;
                while (jj < 12) {
                    // Minus binds tighter than shift, so the offset is (r - 5) * 32 and can be
                    // negative.
                    this.players[jj + 11 * k].posX = canvas.randomBelow(10) - 5 << 5;
                    this.players[jj + 11 * k].posY = -this.quarterCourt - (this.players[jj + 11 * k].slot << 7) + (canvas.randomBelow(10) - 5 << 5);
                    setState(jj + 11 * k, this.stateIdle);
                    jj++;
                }
            } else if (outcome == 2) {
                //-- outcome==2: расстановка по формации команды
                int jj2 = 1;
                while (jj2 < 12) {
                    this.players[jj2 + 11 * k].posX = this.teams[k].formation.xs[jj2];
                    this.players[jj2 + 11 * k].posY = this.teams[k].formation.ys[jj2];
                    this.players[jj2 + 11 * k].velX = 0;
                    this.players[jj2 + 11 * k].velY = 0;
                    this.players[jj2 + 11 * k].waitTimer = 0;
                    this.players[jj2 + 11 * k].stepCount = 0;
                    //-- Зеркалим X для команды, смотрящей против направления атаки
                    if (this.players[jj2 + 11 * k].posX * this.teams[k].direction > 0) {
                        this.players[jj2 + 11 * k].posX = -this.players[jj2 + 11 * k].posX;
                    }
                    setState(jj2 + 11 * k, this.stateIdle);
                    jj2++;
                }
            }
            // Index 23 follows player 0's x and is offset in y by a thirty-second of
            // sixteenthCourt's double; the same value is set on each pass of the loop.
            this.players[23].posX = this.players[0].posX;
            this.players[23].posY = this.players[0].posY + (this.sixteenthCourt >> 1);
            // This runs once per team, so only the team whose direction is opposite to the sign of
            // ballCarrier gets a keeper and a focus change.
            if (canvas.signum(this.ballCarrier) == -this.teams[k].direction) {
                //-- Ищем последнего готового игрока с номером не выше 5
                this.pivotIndex = 5;
                // This scan has no lower bound, so it relies on a settled player at or below index
                // 5 of this team; the result stays in pivotIndex after the call.
                while (!this.players[this.pivotIndex + 11 * k].active) {
                    this.pivotIndex--;
                }
                this.players[0].taker = 23;
                // The referee holds the ball for a jump ball until the toss.
                this.jumpBallPending = true;
                if (outcome == 1) {
                    this.players[this.pivotIndex + 11 * k].posY = -this.courtHalfWidth + this.quarterCourt;
                }
            }
        }
        this.freeThrow = false;
    }

    /**
     * Clears the shot and lock timers before switching state, so the new state starts without
     * leftover countdowns.
     */
    void setState(int index, int state) {
        this.players[index].shotTimer = 0;
        this.players[index].lockFrames = 0;
        this.players[index].state = state;
    }

    void initAnimations() {
        
        //-- Анимации прыжка
        this.animJumpRight = new Animation(2);
        this.animJumpRight.frames[0] = 29;
        this.animJumpRight.frames[1] = 29;
        this.animJumpRight.frameCount = 2;
        this.animJumpLeft = new Animation(2);
        this.animJumpLeft.frames[0] = 30;
        this.animJumpLeft.frames[1] = 30;
        this.animJumpLeft.frameCount = 2;
        // Capacity is 3, but only two frames are filled and frameCount is 2; the same pattern
        // applies to the shoot animations.
        this.animJumpForward = new Animation(3);
        this.animJumpForward.frames[0] = 16;
        this.animJumpForward.frames[1] = 14;
        this.animJumpForward.frameCount = 2;
        this.animJumpBack = new Animation(3);
        this.animJumpBack.frames[0] = 20;
        this.animJumpBack.frames[1] = 18;
        this.animJumpBack.frameCount = 2;
        //-- Анимации броска с руками (налево/направо)
        this.animShootLeft = new Animation(3);
        this.animShootLeft.frames[0] = 7;
        this.animShootLeft.frames[1] = 8;
        this.animShootLeft.frameCount = 2;
        this.animShootRight = new Animation(3);
        this.animShootRight.frames[0] = 11;
        this.animShootRight.frames[1] = 12;
        this.animShootRight.frameCount = 2;
        //-- Стойки (направо/налево/нейтрально)
        this.animStanceRight = new Animation(1);
        this.animStanceRight.frames[0] = 29;
        this.animStanceRight.frameCount = 1;
        this.animStanceLeft = new Animation(1);
        this.animStanceLeft.frames[0] = 30;
        this.animStanceLeft.frameCount = 1;
        this.animStanceNeutral = new Animation(1);
        this.animStanceNeutral.frames[0] = 28;
        this.animStanceNeutral.frameCount = 1;
        //-- Бег с мячом (направо/налево)
        this.animRunCarryRight = new Animation(1);
        this.animRunCarryRight.frames[0] = 40;
        this.animRunCarryRight.frameCount = 1;
        this.animRunCarryLeft = new Animation(1);
        this.animRunCarryLeft.frames[0] = 39;
        this.animRunCarryLeft.frameCount = 1;
        //-- Ведение мяча (направо/налево, одиночное кадры)
        this.animDribbleCarryLeft = new Animation(1);
        this.animDribbleCarryLeft.frames[0] = 22;
        this.animDribbleCarryLeft.frameCount = 1;
        this.animDribbleCarryRight = new Animation(1);
        this.animDribbleCarryRight.frames[0] = 25;
        this.animDribbleCarryRight.frameCount = 1;
        //-- Поворот (направо/налево)
        this.animTurnRight = new Animation(1);
        this.animTurnRight.frames[0] = 29;
        this.animTurnRight.frameCount = 1;
        this.animTurnLeft = new Animation(1);
        this.animTurnLeft.frames[0] = 30;
        this.animTurnLeft.frameCount = 1;
        //-- Шаг в сторону (выход/возврат)
        this.animStepOutRight = new Animation(2);
        this.animStepOutRight.frames[0] = 15;
        this.animStepOutRight.frames[1] = 17;
        this.animStepOutRight.frameCount = 2;
        this.animStepIdle = new Animation(2);
        this.animStepIdle.frames[0] = 19;
        this.animStepIdle.frames[1] = 21;
        this.animStepIdle.frameCount = 2;
        //-- Защита/атака (одиночные позы)
        this.animDefendRight = new Animation(1);
        this.animDefendRight.frames[0] = 29;
        this.animDefendRight.frameCount = 1;
        this.animDefendLeft = new Animation(1);
        this.animDefendLeft.frames[0] = 30;
        this.animDefendLeft.frameCount = 1;
        this.animStepRight = new Animation(1);
        this.animStepRight.frames[0] = 26;
        this.animStepRight.frameCount = 1;
        this.animStepLeft = new Animation(1);
        this.animStepLeft.frames[0] = 27;
        this.animStepLeft.frameCount = 1;
        //-- Бросок (ляйб), пас
        this.animHoldRight = new Animation(1);
        this.animHoldRight.frames[0] = 12;
        this.animHoldRight.frameCount = 1;
        this.animHoldIdle = new Animation(1);
        this.animHoldIdle.frames[0] = 7;
        this.animHoldIdle.frameCount = 1;
        //-- Падение (направо/налево)
        this.animFallRight = new Animation(2);
        this.animFallRight.frames[0] = 23;
        this.animFallRight.frames[1] = 25;
        this.animFallRight.frameCount = 2;
        this.animFallLeft = new Animation(2);
        this.animFallLeft.frames[0] = 22;
        this.animFallLeft.frames[1] = 24;
        this.animFallLeft.frameCount = 2;
        //-- Вбрасывание (направо/налево, 4 кадра каждый)
        this.animPassLeft = new Animation(4);
        this.animPassLeft.frames[0] = 21;
        this.animPassLeft.frames[1] = 18;
        this.animPassLeft.frames[2] = 19;
        this.animPassLeft.frames[3] = 20;
        this.animPassLeft.frameCount = 4;
        this.animPassRight = new Animation(4);
        this.animPassRight.frames[0] = 14;
        this.animPassRight.frames[1] = 15;
        this.animPassRight.frames[2] = 16;
        this.animPassRight.frames[3] = 17;
        this.animPassRight.frameCount = 4;
        //-- Ведение мяча (направо/налево, 4 кадра каждый)
        this.animDribbleLeft = new Animation(4);
        this.animDribbleLeft.frames[0] = 6;
        this.animDribbleLeft.frames[1] = 7;
        this.animDribbleLeft.frames[2] = 9;
        this.animDribbleLeft.frames[3] = 8;
        this.animDribbleLeft.frameCount = 4;
        this.animDribbleRight = new Animation(4);
        this.animDribbleRight.frames[0] = 10;
        this.animDribbleRight.frames[1] = 11;
        this.animDribbleRight.frames[2] = 13;
        this.animDribbleRight.frames[3] = 12;
        this.animDribbleRight.frameCount = 4;
        //-- Вращение (4 кадра)
        this.animSpin = new Animation(4);
        this.animSpin.frames[0] = 46;
        this.animSpin.frames[1] = 47;
        this.animSpin.frames[2] = 48;
        this.animSpin.frames[3] = 47;
        this.animSpin.frameCount = 4;
        
        //-- Анимации переноски (направо/налево, 3 кадра)
        this.animCarryRight = new Animation(3);
        this.animCarryRight.frames[0] = 33;
        this.animCarryRight.frames[1] = 36;
        this.animCarryRight.frames[2] = 40;
        this.animCarryRight.frameCount = 3;
        this.animCarryLeft = new Animation(3);
        this.animCarryLeft.frames[0] = 34;
        this.animCarryLeft.frames[1] = 38;
        this.animCarryLeft.frames[2] = 39;
        this.animCarryLeft.frameCount = 3;

    }

    /**
     * Gives two-digit minutes:seconds:hundredths from milliseconds, keeping parts from..to only;
     * minutes do not wrap at 60, and from > to yields an empty string.
     */
    String formatTime(long nowMs, int from, int to) {
        //-- Форматирование времени как минуты:секунды:сотые, выводятся части с номерами от from до to (1..3)
        String minutesText = "0";
        String secondsText = "0";
        String hundredthsText = "0";
        // For example, 125340 ms gives 2 min and 5340 ms left, then 5 s and 34 hundredths, which
        // is "02:05:34" for 1..3 or "05:34" for 2..3.
        long minutes = nowMs / 60000L;
        long restMs = nowMs - (minutes * 60000L);
        long secs = restMs / 1000L;
        long centiSecs = (restMs - (secs * 1000L)) / 10L;
        String result = "";
        if (minutes < 10) {
            minutesText = new StringBuffer().append("0").append(minutes).toString();
        } else {
            minutesText = new StringBuffer().append("").append(minutes).toString();
        }
        if (secs < 10) {
            secondsText = new StringBuffer().append("0").append(secs).toString();
        } else {
            secondsText = new StringBuffer().append("").append(secs).toString();
        }
        if (centiSecs < 10) {
            hundredthsText = new StringBuffer().append("0").append(centiSecs).toString();
        } else {
            hundredthsText = new StringBuffer().append("").append(centiSecs).toString();
        }
        // A colon follows a part only if a later part is also requested, so there is never a
        // trailing separator.
        if ((from <= 1) & (to >= 1)) {
            result = new StringBuffer().append(result).append(minutesText).toString();
            if (to > 1) {
                result = new StringBuffer().append(result).append(":").toString();
            }
        }
        if ((from <= 2) & (to >= 2)) {
            result = new StringBuffer().append(result).append(secondsText).toString();
            if (to > 2) {
                result = new StringBuffer().append(result).append(":").toString();
            }
        }
        if ((from <= 3) & (to >= 3)) {
            result = new StringBuffer().append(result).append(hundredthsText).toString();
            if (to > 3) {
                result = new StringBuffer().append(result).append(":").toString();
            }
        }
        return result;
    }

    void setupTeamFormation(int team) {
        //-- Подготовка координат игроков команды по её формации
        //-- Параметры: teamIndex (0/1)
        // Начальные координаты из файла формации со случайным разбросом
        Formation fileFormation = readFormation(teams[team].formationId);
        
        for (int k = 1; k < 12; ++k) {
            // The file's y becomes this team's x and the file's x becomes y. Both are scaled by
            // 3/2 (400 becomes 600) before the random spread is added.
            int x = (fileFormation.ys[k] * 3 >> 1) + (canvas.randomBelow(10) << 4);
            int y = (fileFormation.xs[k] * 3 >> 1) + (canvas.randomBelow(10) - 5 << 4);
            // Multiplying by direction flips both coordinates for a team with direction -1.
            teams[team].formation.xs[k] = x * teams[team].direction;
            teams[team].formation.ys[k] = y * teams[team].direction;
        }
    }

    /**
     * The resource holds a label line, then 11 lines with comma-separated x and y for slots 1..11;
     * slot 0 is never filled.
     */
    Formation readFormation(int formationId) {
        //-- Чтение координат формации из текстового ресурса
        //-- Параметры: id формации
        //-- Возвращает объект Formation с координатами 11 игроков
        
        Formation formation = new Formation();
        
        canvas.openResource(new StringBuffer().append("/dat/t").append(formationId).toString());
        formation.label = canvas.readLine();
        for (int i = 1; i < 12; i++) {
            String line = canvas.readLine();
            // A non-numeric field throws NumberFormatException before closeResource is reached.
            formation.xs[i] = Integer.parseInt(canvas.getField(line, 1, ','));
            formation.ys[i] = Integer.parseInt(canvas.getField(line, 2, ','));
        }
        canvas.closeResource();
        return formation;
    }

    // plays one whole match between flags home and away and returns when it ends or the user quits
    void startMatch(int home, int away, boolean allowOvertime) {
        // The match menu reads matchInProgress; extra allows overtime on a tie.
        matchInProgress = true;
        finished = false;
        resumeRequested = false;
        pauseEnabled = true;
        overtimeAllowed = allowOvertime;
        data.matchAbandoned = false;
        updateTeamIndex();
        teamPos = teamIndex;
        // Team 0 attacks +x and team 1 -x. The user's side re-selects its player (-2), the other
        // side is the CPU (-1).
        for (int team = 0; team < 2; team++) {
            teams[team] = new Team();
            teams[team].direction = 1 - (team << 1);
            if (team == teamPos) {
                teams[team].controlled = -2;
            }
        }
        teams[0].teamId = home;
        teams[1].teamId = away;
        teams[teamPos].formationId = data.formationIndex;
        // Bank 0 for the ball puts its spin frames 46..48 on bobs b1..b3; state stateBall is the
        // one that keeps animSpin.
        createPlayer(0, 0, -1, 0, 0);
        players[0].state = stateBall;
        // Bodies 1..11 and 12..22 are the two squads (banks 100 and 150); resetPlay places them.
        for (int i = 1; i <= 22; i++) {
            createPlayer(i / 12, i, 1 + i / 12, 0, 0);
            players[i].name = data.rosters[i / 12][players[i].slot - 1].displayName;
            players[i].number = data.rosters[i / 12][players[i].slot - 1].jerseyNumber;
            // Slots 1..5 start on the court; the rest wait on the bench.
            players[i].active = players[i].slot < 6;
        }
        // The referee (23) shows the foul markers; the line officials (24, 25) show the restart
        // flag and start on the sidelines. All use bank 200.
        createPlayer(0, 23, 3, 0, 0);
        createPlayer(0, 24, 3, 0, -courtHalfHeight);
        createPlayer(0, 25, 3, 0, courtHalfHeight);
        // Body sheets as buildKitImage builds a kit: banks 100 and 150 in each side's chosen
        // kit (normalKit is the normal one), 200 for the officials in the sheet's own colours.
        for (int team = 0; team < 2; team++) {
            data.alternateKit[team] = !data.normalKit[team];
            data.loadTeamColors(team, data.teamIndexes[team]);
            canvas.paletteImages = true;
            canvas.loadPalette("/dat/player");
            setTeamColours(data.shirtColor[team], data.shortsColor[team], data.trimColor[team], data.numberColor[team]);
            canvas.loadBob(100 + team * 50, "body");
            canvas.paletteImages = false;
        }
        canvas.loadBob(200, "body");
        players[23].role = roleReferee;
        players[24].role = roleLineJudge;
        players[25].role = roleLineJudge;
        initAnimations();
        // The dive (stateDive) and rebound poses initAnimations leaves out take sheet cells no other
        // animation uses: 41..44 beside the carry cells, 31 and 32 after the jump poses 29 and 30.
        animRunFastRight = new Animation(1);
        animRunFastRight.frames[0] = 41;
        animRunRight = new Animation(1);
        animRunRight.frames[0] = 42;
        animRunFastLeft = new Animation(1);
        animRunFastLeft.frames[0] = 43;
        animRunLeft = new Animation(1);
        animRunLeft.frames[0] = 44;
        animRebound = new Animation(2);
        animRebound.frames[0] = 31;
        animRebound.frames[1] = 32;
        resetPlayerStats();
        syncPlayerData(0);
        resetCamera();
        clearSubPicks(0);
        clearSubPicks(1);
        // Periods last periodMinutes[periodLengthIndex] minutes of 100 ms ticks. shotClockMs is the
        // 24 s shot clock, and teamFoulLimit goes back to 0 (overtime sets it to 3).
        periodIndex = 0;
        periodElapsedMs = 0;
        cursorPos = 0;
        periodLengthMs = data.periodMinutes[data.periodLengthIndex] * 60000;
        shotClockMs = 24900;
        kickoffSide = 0;
        teamFoulLimit = 0;
        scoringDirection = 0;
        ended = false;
        inOvertime = false;
        confirmed = false;
        recordIndex = 0;
        playbackIndex = 0;
        playbackMode = 0;
        resetPlay(2);
        // The match opens like every period (as updateGame sets it at a period end): the clock
        // waits, then the side opposite lastHolder, team 0, throws in from its own end line.
        scoringDirection = -teams[0].direction;
        players[0].lastHolder = 12;
        restartCode = 20;
        canvas.stopSound(1);
        canvas.resetFrameTimer();
        while (!ended && !data.matchAbandoned) {
            handleMatchKeys();
            // A replay shows the recorded frames until it is back at the newest one.
            if (playbackMode != 0) {
                playbackFrame();
                if (playbackIndex == recordIndex) {
                    playbackMode = 0;
                }
            } else {
                updateGame();
                // The holder's own target counts the ticks it has had the ball; a new holder
                // and a release set it back to 0.
                if (players[0].target != 0) {
                    players[players[0].target].target++;
                }
                // A free throw's taker shoots, with the camera on the basket, until he lets go.
                freeThrowInHand = freeThrow & players[0].taker != 0;
                // ticksSinceTouch counts the ticks since the last touch; a take sets it back to 0.
                ticksSinceTouch++;
                // The ball can be taken only in live play, not while a restart or the wait after a
                // basket or a period end keeps lastHolder for the throw-in.
                canPass = restartCode == 0 & scoringDirection == 0;
                // Bodies near the camera move every tick by a sixteenth of their speed; the others
                // move by a quarter, so each squad's far bodies take one tick in four.
                tickPhase = (tickPhase + 1) & 3;
                updateBodies(0, 1, 11);
                updateBodies(1, 12, 22);
                updateBodies(tickPhase & 1, 23, 25);
                stepGame(0, 0);
                updateCamera(0);
                updateTrail();
                recordFrame();
            }
            blinkPhase = (blinkPhase + 1) % 10;
            drawCourt();
            drawBasket(0, true);
            drawBasket(1, true);
            // Bodies are drawn back to front, the farthest (largest posY) first.
            for (int i = 0; i < 26; i++) {
                int j = i;
                while (j > 0 && players[drawOrder[j - 1]].posY < players[i].posY) {
                    drawOrder[j] = drawOrder[j - 1];
                    j--;
                }
                drawOrder[j] = i;
            }
            for (int i = 0; i < 26; i++) {
                if (players[drawOrder[i]].active) {
                    drawBody(drawOrder[i], players[drawOrder[i]].teamIndex);
                }
            }
            drawBasket(0, false);
            drawBasket(1, false);
            for (int team = 0; team < 2; team++) {
                if (teams[team].controlled > 0) {
                    drawChargeBar(teams[team].controlled);
                }
            }
            drawMatchHud();
            updateTransitions();
            checkPause();
            canvas.limitFrameRate(100);
        }
        data.scores[0] = teams[0].score;
        data.scores[1] = teams[1].score;
        syncPlayerData(1);
        matchInProgress = false;
        pauseEnabled = false;
    }

    // applies the formation and line-up changed in the match menu to team's bodies
    void prepareMatch(int team) {
        // The next resetPlay builds the team's places from this formation.
        teams[team].formationId = data.formationIndex;
        for (int i = 1; i < 12; i++) {
            players[i + 11 * team].name = data.rosters[team][i - 1].displayName;
            players[i + 11 * team].number = data.rosters[team][i - 1].jerseyNumber;
        }
    }
}
