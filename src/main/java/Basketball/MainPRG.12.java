package Basketball;
import javax.microedition.midlet.MIDlet;

/**
 * Game MIDlet that keeps the court state, the 26 player slots and both teams, and resets them
 * between plays.
 */
public class MainPRG extends MIDlet implements Runnable {
    //~ ---------------------------------------------------------------------------------------------------------------
    //~ Переменные
    int pivotIndex = 10;
    int activeTeam = 0;
    int shotPower = 0;
    int blockTimer = 0;
    int leftBlockerIndex = 0;
    int scorer = 0;
    int tickCount = 0;
    boolean ballLoose;
    int fps = 60;
    int backKeyCode;
    int halfTimeFlag = 0;
    int pendingInput = 0;
    int jumpHeight = 0;
    int ballState = 0;
    int ballCarrier = 0;
    int handoffTick = 0;
    boolean inputLocked = false;
    int stateIdle = 0;
    int awayScore = 0;
    int blocked = 0;
    Animation animSpin;
    Animation animTurnRight;
    Animation animTurnLeft;
    Animation animStepOutRight;

    Animation animStanceRight;
    Animation animStanceLeft;
    Animation animStanceNeutral;
    Animation animRunCarryRight;
    Animation animRunCarryLeft;
    Animation animDribbleCarryLeft;
    Animation animDribbleCarryRight;
    Animation animCarryRight;
    Animation animCarryLeft;

    Animation animJumpRight; 
    Animation animJumpLeft; 
    Animation animJumpForward; 
    Animation animJumpBack; 
    Animation animShootRight; 
    Animation animShootLeft;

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
    int courtHalfWidth = 3000;
    int quarterCourt = courtHalfHeight >> 1; // половина от courtHalfHeight
    int sixteenthCourt = eighthCourt >> 1; // половина от eighthCourt

    /**
     * Team k uses indices 1 + 11k to 11 + 11k (1..11 and 12..22); index 0 and index 23 are handled
     * separately in resetPlay.
     */
    Player2[] players = new Player2[26]; // все 26 объектов
    Team[] teams = new Team[2];      // объекты двух команд
    BasketballCanvas canvas;
    boolean highlightKeys = false;

    int activePlayer = 1;
    int cycle = 0;
    GameData courtModel;

    /**
     * outcome 1 scatters both teams randomly, outcome 2 uses each team's prepared formation, and
     * any other value leaves positions as they are.
     */
    void resetPlay(int outcome) {
        //-- Сброс позиций игроков и команд

        int offset;
        int overtimeFlag;
        
        this.blocked = 0;
        // Both formations are rebuilt with fresh random spread before the outcome 2 placement
        // reads them.
        selectActivePlayer();
        setupTeamFormation(0);
        setupTeamFormation(1);
        overtimeFlag = 0;
        
        // Разница в счёте для команды с рангом -1
        if (this.teams[0].controlled == -1) {
            overtimeFlag = this.teams[1].score - this.teams[0].score;
        } else if (this.teams[1].controlled == -1) {
            overtimeFlag = this.teams[0].score - this.teams[1].score;
        }
        
        // shotPower зависит от базового уровня и разницы в счёте
        offset = 50 - (this.courtModel.matchLength + overtimeFlag << 3);
        this.shotPower = offset;
        this.halfTimeFlag = 0;
        this.handoffTick = 30;
        this.inputLocked = false;
        // ballCarrier captures pendingInput before it is zeroed below, and its sign later picks
        // which team places a keeper.
        this.ballCarrier = 10 * this.pendingInput;
        this.jumpHeight = 0;
        this.ballState = 0;
        this.leftBlockerIndex = 0;
        this.blockTimer = 0;
        this.scorer = 0;
        this.tickCount = 0;
        // On an early return, the counters above are already reset, but the players, the team
        // ranks and ballLoose keep their old values.
        if (tryTimeout() == 1) {
            return;
        }
        this.players[0].posX = 0;
        this.players[0].height = 0;
        this.players[0].posY = 0;
        this.players[0].velX = 0;
        this.players[0].velHeight = 0;
        this.players[0].velY = 0;
        this.pendingInput = 0;        
        resetPlayerGoals();
        // This reads pendingInput after resetPlayers, not the value that was captured into
        // ballCarrier.
        this.jumpHeight = 4 * this.pendingInput;
        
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
                    this.players[jj + 11 * k].posY = -this.quarterCourt - (this.players[jj].slot << 7) + (canvas.randomBelow(10) - 5 << 5);
                    clearSprite(jj + 11 * k, this.stateIdle);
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
                    clearSprite(jj2 + 11 * k, this.stateIdle);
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
                // 5 of this team; the result stays in keeperBase after the call.
                while (!this.players[this.pivotIndex + 11 * k].active) {
                    this.pivotIndex--;
                }
                this.players[0].heldBy = 23;
                if (outcome == 1) {
                    this.players[this.pivotIndex + 11 * k].posY = -this.courtHalfWidth + this.quarterCourt;
                }
            }
        }
        this.ballLoose = false;
    }

    /**
     * Clears the shot and lock timers before switching state, so the new state starts without
     * leftover countdowns.
     */
    void clearSprite(int index, int targetMode) {
        this.players[index].shotTimer = 0;
        this.players[index].lockFrames = 0;
        this.players[index].state = targetMode;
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
        String hours = "0";
        String minutes = "0";
        String seconds = "0";
        // For example, 125340 ms gives 2 min and 5340 ms left, then 5 s and 34 hundredths, which
        // is "02:05:34" for 1..3 or "05:34" for 2..3.
        long elapsed = nowMs / 60000L;
        long restMs = nowMs - (elapsed * 60000L);
        long secs = restMs / 1000L;
        long centiSecs = (restMs - (secs * 1000L)) / 10L;
        String digit = "";
        if (elapsed < 10) {
            hours = new StringBuffer().append("0").append(elapsed).toString();
        } else {
            hours = new StringBuffer().append("").append(elapsed).toString();
        }
        if (secs < 10) {
            minutes = new StringBuffer().append("0").append(secs).toString();
        } else {
            minutes = new StringBuffer().append("").append(secs).toString();
        }
        if (centiSecs < 10) {
            seconds = new StringBuffer().append("0").append(centiSecs).toString();
        } else {
            seconds = new StringBuffer().append("").append(centiSecs).toString();
        }
        // A colon follows a part only if a later part is also requested, so there is never a
        // trailing separator.
        if ((from <= 1) & (to >= 1)) {
            digit = new StringBuffer().append(digit).append(hours).toString();
            if (to > 1) {
                digit = new StringBuffer().append(digit).append(":").toString();
            }
        }
        if ((from <= 2) & (to >= 2)) {
            digit = new StringBuffer().append(digit).append(minutes).toString();
            if (to > 2) {
                digit = new StringBuffer().append(digit).append(":").toString();
            }
        }
        if ((from <= 3) & (to >= 3)) {
            digit = new StringBuffer().append(digit).append(seconds).toString();
            if (to > 3) {
                digit = new StringBuffer().append(digit).append(":").toString();
            }
        }
        return digit;
    }

    void setupTeamFormation(int teamIndex) {
        //-- Подготовка координат игроков команды по её формации
        //-- Параметры: teamIndex (0/1)
        Formation pseudoformation;
        
        pseudoformation = new Formation();
        
        // Начальные координаты из файла формации со случайным разбросом
        pseudoformation = readFormation(teams[teamIndex].formationId);
        
        for (int k = 1; k < 12; ++k) {
            // The file's y becomes this team's x and the file's x becomes y. Both are scaled by
            // 3/2 (400 becomes 600) before the random spread is added.
            int pos0 = (pseudoformation.ys[k] * 3 >> 1) + (canvas.randomBelow(10) << 4);
            int pos1 = (pseudoformation.xs[k] * 3 >> 1) + (canvas.randomBelow(10) - 5 << 4);
            // Multiplying by direction flips both coordinates for a team with direction -1.
            teams[teamIndex].formation.xs[k] = pos0 * teams[teamIndex].direction;
            teams[teamIndex].formation.ys[k] = pos1 * teams[teamIndex].direction;
        }
        pseudoformation = null;
    }

    /**
     * The resource holds a label line, then 11 lines with comma-separated x and y for slots 1..11;
     * slot 0 is never filled.
     */
    Formation readFormation(int formationId) {
        //-- Чтение координат формации из текстового ресурса
        //-- Параметры: id формации
        //-- Возвращает объект Formation с координатами 11 игроков
        
        String shortLabel = "";
        Formation tmpFormation = new Formation();
        
        canvas.openResource(new StringBuffer().append("/dat/t").append(formationId).toString());
        tmpFormation.label = canvas.readLine();
        for (int i = 1; i < 12; i++) {
            String longLabel = canvas.readLine();
            // A non-numeric field throws NumberFormatException before closeResource is reached.
            tmpFormation.xs[i] = Integer.parseInt(canvas.getField(longLabel, 1, ','));
            tmpFormation.ys[i] = Integer.parseInt(canvas.getField(longLabel, 2, ','));
        }
        canvas.closeResource();
        return tmpFormation;
    }
}
