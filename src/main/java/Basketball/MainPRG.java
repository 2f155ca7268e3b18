package Basketball;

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
     * These are set once at construction, in declaration order, so courtHalfLength must stay
     * declared above them. With 3000 they come to 1500, 750, 375 and 187 (the shift drops the
     * half), threeQuarterWidth is 2250 and nearPlane is 11500. Changing courtHalfLength later does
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
    PlayerState[] states = new PlayerState[26];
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
    boolean autoPlay = false;
    int[] formationSlots = new int[2];
    int scrollOffset = 0;
    int benchOffset = 0;
    int menuTop = 0;
    int menuItemCount = 7;
    int cellHeight = 16;
    int columnCount = 1;
    boolean cupMatchPending = false;
    boolean cupFirstRound = true;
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
    int editRow = 0;
    int editCol = 0;
    int pendingCount = 0;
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
        courtModel = data;
        tournament = data;
        court = data;
        roster = data;
        engine = (GameEngine) canvas;
        bodies = players;
        states = players;
        trail = particles;
        for (int i = 0; i < trailLength; i++) {
            particles[i] = new Ball();
        }
        try {
            display.setCurrent(canvas);
        } catch (Exception e1) {}
        // The game loop runs on its own thread, so startApp returns at once.
        new Thread(this).start();
    }

    public void runGame() {
        canvas.setScreenSize(canvas.getWidth(), canvas.getHeight());
        canvas.trimMemory();
        canvas.initGraphics();
        canvas.loadResources("/dat/res");
        // The language is cleared before loadSettings, so if the settings leave it at 0, language
        // 1 is used.
        canvas.currentLevel = 0;
        loadLanguage();
        System.out.println(canvas.currentLevel);
        if (canvas.currentLevel != 0) {
            canvas.selectLanguage(canvas.currentLevel, true);
        } else {
            canvas.selectLanguage(1, true);
        }
        saveLanguage();
        musicType = "audio/midi";
        loadSoundSetting();
        loadKeys();
        canvas.loadSound(1, "/dat/menu", musicType);
        canvas.playSound(1);
        canvas.startSound(1, 1, canvas.soundVolume, 100);
        canvas.preload("mf", 4000);
        showSplash();
        data.init();
        loadPlayerImages();
        createEffectBuffer();
        createHistory();
        canvas.loadImage(1, "back");
        // The loop runs until exitRequested is set. Only then is the menu sound stopped and freed,
        // before destroyApp.
        while (!exitRequested) {
            // restart the menu music once it has stopped
            if (!canvas.isSoundPlaying(1)) {
                canvas.playSound(1);
                canvas.startSound(1, 1, canvas.soundVolume, 100);
            }
            updateFrame();
        }
        canvas.stopSound(1, 0, 0, 0, "");
        canvas.freeSound(1);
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
            drawSetup();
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

    void loadPlayerImages() {
        canvas.progressMax = 32;
        canvas.progressValue = 0;
        canvas.debugMode = true;
        canvas.loadImage(0, "team");
        canvas.loadImage(5, "ball");
        canvas.loadImage(9, "wstl");
        canvas.loadImage(10, "w1");
        canvas.loadImage(11, "w2");
        canvas.loadImage(12, "cir");
        canvas.loadImage(13, "cen");
        canvas.loadImage(14, "shd");
        canvas.loadImage(15, "x");
        canvas.loadImage(16, "w3");
        canvas.loadImage(20, "p2");
        canvas.loadImage(21, "p1");
        canvas.loadImage(22, "boxd");
        canvas.loadImage(23, "drop");
        canvas.loadImage(24, "shd");
        canvas.loadImage(25, "dl");
        canvas.loadImage(26, "dr");
        canvas.loadImage(27, "ul");
        canvas.loadImage(28, "ur");
        canvas.loadImage(29, "bx");
        canvas.loadImage(30, "spr");
        canvas.loadImage(31, "vsp");
        canvas.loadImage(32, "vs");
        canvas.loadImage(34, "boxu");
        canvas.loadImage(35, "inj");
        canvas.loadImage(38, "t");
        canvas.loadImage(40, "sx");
        canvas.loadImage(41, "dx");
        canvas.loadImage(42, "ew");
        canvas.loadImage(43, "bsk");
        canvas.loadImage(44, "sxd");
        canvas.loadImage(45, "dxd");
        canvas.loadImage(46, "b1");
        canvas.loadImage(47, "b2");
        canvas.loadImage(48, "b3");
        canvas.loadImage(49, "bs1");
        canvas.loadImage(50, "bs2");
        assetsLoaded = false;
        canvas.loadImagePack("/dat/player");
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
            history[player][recordIndex].copyFrom(states[player]);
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
            states[player].copyFrom(history[player][playbackIndex]);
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
            int offsetX = canvas.cos(effectRadius << 2) * effectRadius >> 7;
            int offsetY = canvas.sin(effectRadius << 2) * effectRadius >> 7;
            if (effectType == 1) {
                canvas.drawImage(500, offsetX + canvas.centerX, offsetY + canvas.centerY, canvas.anchorCenter);
                // Every type stops itself once the radius passes centerY. With advanceEffect
                // adding 8 per call and centerY at 104, that happens on the 14th call, at radius
                // 112. Nothing here sets effectRadius back, so whatever starts an effect must
                // reset it, or the effect ends after a single draw.
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 2) {
                canvas.drawImage(500, canvas.centerX + (effectRadius << 1), canvas.centerY + (effectRadius << 1), canvas.anchorCenter);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 3) {
                canvas.drawImage(500, offsetX + (effectRadius << 1) + canvas.centerX, offsetY + (effectRadius << 1) + canvas.centerY, canvas.anchorCenter);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 4) {
                canvas.drawImageRegion(500, offsetX + canvas.centerX, offsetY, offsetY - (effectRadius << 1) + canvas.height);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 5) {
                canvas.drawImageRegion(500, offsetX + canvas.centerX, offsetY + (effectRadius << 1), offsetY + canvas.height);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 6) {
                canvas.drawImageRegion(500, offsetX + canvas.centerX, offsetY + effectRadius, offsetY - effectRadius + canvas.height);
                if (effectRadius > canvas.centerY) {
                    effectType = 0;
                }
            } else if (effectType == 7) {
                canvas.drawImageRegion(500, -offsetX + canvas.centerX, -offsetY + effectRadius, -offsetY - effectRadius + canvas.height);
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

    void createEffectBuffer() {
        // Slot 500 is sized to the screen at the time of this call. drawEffect reads it, so this
        // must run before any effect is started.
        canvas.images[500] = Image.createImage(canvas.width, canvas.height);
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
        canvas.images[1] = Image.createImage(canvas.width, canvas.height);
        Graphics graphics = canvas.images[1].getGraphics();
        canvas.loadImage(2, "splash");
        graphics.drawImage(canvas.images[2], canvas.centerX, canvas.centerY, canvas.anchorCenter);
        canvas.loadImage(6, "star");
        canvas.setFont(64, 0, 8);
        // Shift binds more loosely than minus, so this is (height - 2 × barHeight) >> 1, then
        // divided by 12. For height 208 and barHeight 16: 176 >> 1 = 88, and 88 / 12 = 7.
        benchOffset = (canvas.height - (cellHeight << 1) >> 1) / 12;
        // These are integer fractions of the height; for 208 they are 18, 41, 69 and 104.
        lineSpacings[0] = canvas.height / 11;
        lineSpacings[1] = canvas.height / 5;
        lineSpacings[2] = canvas.height / 3;
        lineSpacings[3] = canvas.height / 2;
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
                pitch = null;
                System.gc();
                canvas.trimMemory();
            }
        } else if (wireframe == null) {
            wireframe = new Wireframe(canvas, true, 60);
            pitch = wireframe;
            buildCourt();
            buildFormation(data.formationIndex);
        }
        if (screenName.compareTo("matchoption") == 0) {
            // If any of the four images is missing, all four are loaded again. Leaving the screen
            // drops all four together.
            if (canvas.images[60] == null || canvas.images[61] == null || canvas.images[62] == null || canvas.images[63] == null) {
                refreshTeamLogos();
                canvas.trimMemory();
            }
        } else if (canvas.images[60] != null || canvas.images[61] != null || canvas.images[62] != null || canvas.images[63] != null) {
            canvas.images[60] = null;
            canvas.images[61] = null;
            canvas.images[62] = null;
            canvas.images[63] = null;
            System.gc();
            canvas.trimMemory();
        }
        if (screenName.compareTo("eurocup") == 0) {}
    }

    void showMainMenu() {
        canvas.graphics.setColor(6840644);
        canvas.fillRect(2, 0, 0, canvas.width, canvas.height);
        canvas.drawImage(1, canvas.centerX, canvas.centerY, canvas.anchorCenter);
        canvas.graphics.setColor(0);
        canvas.fillRect(2, 0, canvas.height - cellHeight, canvas.width, cellHeight);
        drawBottomBorder();
        canvas.drawImage(38, canvas.centerX, 0, canvas.anchorTop);
        drawMenu(canvas.centerX, canvas.centerY, menuItemCount);
        drawSoftkeys(canvas.texts[21], "");
    }

    void showHomeAway() {
        drawBackdrop(1);
        drawBorder();
        // The minus applies before the shift, so with height 208 the offset is -26.
        drawWireframe(0, -canvas.height >> 3);
        drawHomeAway();
        drawCenteredText(canvas.texts[17]);
        canvas.setFont(0, 1, 16);
        canvas.graphics.setColor(255, 255, 0);
        canvas.drawText(1, 2, canvas.height / 3, canvas.texts[23], 1);
        canvas.drawText(1, canvas.width - 2, canvas.height / 3, canvas.texts[24], -1);
        canvas.graphics.setColor(255, 255, 255);
        drawSoftkeys(canvas.texts[21], canvas.texts[22]);
    }

    void showSelectFlag() {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.texts[17]);
        canvas.drawImage(42, 0, 48, canvas.anchorTopLeft);
        drawTeamSelector();
        drawSelectionInfo();
        drawSoftkeys(canvas.texts[21], canvas.texts[22]);
    }

    void showCupSelectFlag() {
        drawBackdrop(1);
        drawBorder();
        drawCupHeader();
        canvas.drawImage(42, 0, 49, canvas.anchorTopLeft);
        drawTeamSelector();
        drawCenteredText(canvas.texts[45]);
        // The two conditions are exact opposites, so exactly one pair of softkey labels is drawn.
        if (cupFirstRound || cupMatchPending || cupSelecting) {
            drawSoftkeys(canvas.texts[21], canvas.texts[22]);
        }
        if (!cupFirstRound && !cupMatchPending && !cupSelecting) {
            drawSoftkeys(canvas.texts[33], canvas.texts[34]);
        }
    }

    void showTeamEdit() {
        drawBackdrop(1);
        drawBorder();
        drawTeamSelector();
        drawCenteredText(canvas.texts[19]);
        canvas.graphics.setColor(255, 255, 0);
        canvas.setFont(0, 1, 8);
        // The text index is editPage × 4 + editRow + 1; for example, page 1, row 2 gives texts[7].
        canvas.drawText(1, canvas.centerX, (canvas.height >> 2) - 20, canvas.texts[editCol * 4 + (editRow + 1)], 0);
        drawSoftkeys(canvas.texts[21], canvas.texts[22]);
    }

    void showPlayerEdit() {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.texts[19]);
        drawIfVisible(editTeam, 18, 2, 0, true);
        drawIfVisible(editTeam, canvas.width - 16, 2, 0, true);
        canvas.graphics.setColor(0);
        canvas.setFont(0, 1, 16);
        canvas.drawImage(29, canvas.centerX, 8 + (canvas.height >> 2), canvas.anchorCenter);
        canvas.drawText(0, 4 + canvas.width / 3, 8 + (canvas.height >> 2), canvas.texts[editTeam], 1);
        drawPlayerList();
        if (!autoPlay) {
            drawSoftkeys(canvas.texts[60], canvas.texts[22]);
        } else {
            drawSoftkeys(canvas.texts[37], canvas.texts[22]);
            // While editing, the skill is passed through adjustValue on every drawn frame.
            data.rosters[0][this.formationSlots[0]].skill = canvas.adjustValue(data.rosters[0][this.formationSlots[0]].skill);
        }
    }

    void showEuroCup() {
        drawBackdrop(1);
        drawBorder();
        drawBracket(pendingCount);
        if (!data.hasQualified(data.userTeam)) {
            drawSoftkeys(canvas.texts[37], canvas.texts[20]);
        } else {
            drawSoftkeys(canvas.texts[37], canvas.texts[20]);
        }
        if (!dialogOpen) {
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 0, 8);
            canvas.drawText(1, canvas.centerX, canvas.height - canvas.fontHeight, canvas.texts[77], 0);
            canvas.graphics.setColor(255, 100, 0);
            // The arrows sit 10 pixels beyond each end of the centred text.
            drawChevronUp(canvas.centerX - (canvas.textWidth(canvas.texts[77]) >> 1) - 10, canvas.height - canvas.fontHeight);
            drawChevronUp(canvas.centerX + (canvas.textWidth(canvas.texts[77]) >> 1) + 10, canvas.height - canvas.fontHeight);
        }
    }

    void showLoserCup(int team) {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.texts[64]);
        canvas.graphics.setColor(255, 255, 255);
        canvas.setFont(0, 1, 16);
        canvas.drawText(1, canvas.centerX, canvas.centerY - 20, canvas.texts[team], 0);
        drawIfVisible(team, canvas.centerX, canvas.centerY - 8, 0, true);
        canvas.graphics.setColor(255, 255, 0);
        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX, canvas.centerY + 30, canvas.texts[57], 0);
        drawSoftkeys(canvas.texts[37], "");
    }

    void showWinnerCup(int team) {
        drawBackdrop(1);
        drawBorder();
        drawCenteredText(canvas.texts[64]);
        canvas.graphics.setColor(255, 255, 255);
        canvas.setFont(0, 1, 16);
        canvas.drawText(1, canvas.centerX, canvas.centerY - 20, canvas.texts[team], 0);
        drawIfVisible(team, canvas.centerX, canvas.centerY - 8, 0, true);
        canvas.graphics.setColor(255, 255, 0);
        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX, canvas.centerY + 30, canvas.texts[58], 0);
        canvas.drawText(1, canvas.centerX, canvas.centerY + 50, canvas.texts[59], 0);
        drawSoftkeys(canvas.texts[37], "");
    }
}
