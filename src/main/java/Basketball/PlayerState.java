package Basketball;

/**
 * The state of one body: the ball (index 0), a player (1-11 and 12-22) or an official (23-25).
 * Actor and Player2 extend it; the replay ring holds PlayerState snapshots and copies them back
 * with copyFrom.
 */
class PlayerState {
    // Court position: x along (baskets at +-3000), y across, height above the floor
    int posX, posY, height;
    // Velocity, and its absolute values
    int velX, velY, velHeight, speedX, speedY, speedH;
    // Facing (+-1 or 0), steering input (-2..2, decays) and the sign of the last key input
    int dirX, dirY, moveX, moveY, signX, signY;
    // Movement goal and the offset to the ball
    int targetX, targetY, dxToBall, dyToBall;
    // State code, team 0/1, squad slot 1..11, role (0 player, 1 slow, 2/3 officials), acceleration
    int state, teamIndex, slot, role, acceleration;
    // Ball only: possessor, holder in hand, set-piece taker, last toucher, receiver
    int target, mark, taker, lastHolder, receiver;
    // Pass choice, charge, timers and the two nearest team mates
    int passTarget, charge, cooldown, delay, slideTimer, leftMate, rightMate, injury;
    // Drawing: projected position, animation frame, sprite lift and sprite bank
    int screenX, screenY, frame, lift, frameBase;
    // Shirt number
    int number;
    // Jumps, home position, ratings, cards and per-state timers
    int jumpState, lockTimer, homeX, homeY, offsetX, offsetY, jumpPhase, deltaX, deltaY, laneY,
        leaveTimer, assist, heading, pickCount, speedRating, skillRating, staminaRating, yellowCards,
        redCards, savedAction, savedTimer, savedJump, savedStep, frameAccum, frameOffset,
        index, nextAction, turnTimer, actionTimer, stateTimer, stateStep, goalTimer,
        goalType, passTimer, shotTimer, lockFrames, waitTimer, stepCount;
    // Flags
    boolean active, canSteal, passOpen, lockedFlag, jumping, free, nearHome,
        veryNearHome, ballNear, positioned, shielding, sidelined, ahead, behind, contested, visible,
        fullyVisible, nearCamera, isHome, isAway;
    // Player name
    String name = "";
    // Current animation, or null
    Animation anim;

    // Copies every field of o into this state.
    void copyFrom(PlayerState o) {
        posX = o.posX;
        posY = o.posY;
        height = o.height;
        velX = o.velX;
        velY = o.velY;
        velHeight = o.velHeight;
        speedX = o.speedX;
        speedY = o.speedY;
        speedH = o.speedH;
        dirX = o.dirX;
        dirY = o.dirY;
        moveX = o.moveX;
        moveY = o.moveY;
        signX = o.signX;
        signY = o.signY;
        targetX = o.targetX;
        targetY = o.targetY;
        dxToBall = o.dxToBall;
        dyToBall = o.dyToBall;
        state = o.state;
        teamIndex = o.teamIndex;
        slot = o.slot;
        role = o.role;
        acceleration = o.acceleration;
        target = o.target;
        mark = o.mark;
        taker = o.taker;
        lastHolder = o.lastHolder;
        receiver = o.receiver;
        passTarget = o.passTarget;
        charge = o.charge;
        cooldown = o.cooldown;
        delay = o.delay;
        slideTimer = o.slideTimer;
        leftMate = o.leftMate;
        rightMate = o.rightMate;
        injury = o.injury;
        screenX = o.screenX;
        screenY = o.screenY;
        frame = o.frame;
        lift = o.lift;
        frameBase = o.frameBase;
        number = o.number;
        jumpState = o.jumpState;
        lockTimer = o.lockTimer;
        homeX = o.homeX;
        homeY = o.homeY;
        offsetX = o.offsetX;
        offsetY = o.offsetY;
        jumpPhase = o.jumpPhase;
        deltaX = o.deltaX;
        deltaY = o.deltaY;
        laneY = o.laneY;
        leaveTimer = o.leaveTimer;
        assist = o.assist;
        heading = o.heading;
        pickCount = o.pickCount;
        speedRating = o.speedRating;
        skillRating = o.skillRating;
        staminaRating = o.staminaRating;
        yellowCards = o.yellowCards;
        redCards = o.redCards;
        savedAction = o.savedAction;
        savedTimer = o.savedTimer;
        savedJump = o.savedJump;
        savedStep = o.savedStep;
        frameAccum = o.frameAccum;
        frameOffset = o.frameOffset;
        index = o.index;
        nextAction = o.nextAction;
        turnTimer = o.turnTimer;
        actionTimer = o.actionTimer;
        stateTimer = o.stateTimer;
        stateStep = o.stateStep;
        goalTimer = o.goalTimer;
        goalType = o.goalType;
        passTimer = o.passTimer;
        shotTimer = o.shotTimer;
        lockFrames = o.lockFrames;
        waitTimer = o.waitTimer;
        stepCount = o.stepCount;
        active = o.active;
        canSteal = o.canSteal;
        passOpen = o.passOpen;
        lockedFlag = o.lockedFlag;
        jumping = o.jumping;
        free = o.free;
        nearHome = o.nearHome;
        veryNearHome = o.veryNearHome;
        ballNear = o.ballNear;
        positioned = o.positioned;
        shielding = o.shielding;
        sidelined = o.sidelined;
        ahead = o.ahead;
        behind = o.behind;
        contested = o.contested;
        visible = o.visible;
        fullyVisible = o.fullyVisible;
        nearCamera = o.nearCamera;
        isHome = o.isHome;
        isAway = o.isAway;
        name = o.name;
        anim = o.anim;
    }
}
