package Basketball;
import javax.microedition.midlet.MIDlet;

// Main MIDlet of the basketball game.
public class MainPRG extends MIDlet implements Runnable
{
    int timingTimer = 0;
    int jingleTimer = 0;
    boolean shootLineDetected = false;
    int shootCurse = 0;
    int flashTimer = 0;
    boolean pauseEnabled;
    boolean ballLoose;
    int restartBallX = 0;
    boolean allowSwap = false;
    boolean finished = true;
    boolean resumeRequested = false;
    int currentMode;
    int pendingInput = 0;
    int jumpHeight = 0;
    int ballState = 0;
    int ballCarrier = 0;
    int handoffTick = 0;
    boolean inputLocked = false;
    int stateIdle = 0;
    int idleCounter = 0;
    int blocked = 0;
    Animation animRunFastLeft;
    Animation animJumpBack;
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
    int worldPosX = 0;
    int worldPosY = 0;
    int cameraHeight = 0;
    int f_ix = -35000;
    int courtHalfWidth = 3000;
    int courtStartZ = 10000;
    /**
     * With f_iy = 3000 these halvings give f_icw 1500, f_icfw 750, f_icfw2 375 and f_icfw3 187,
     * because the shift drops the half. They are computed once at construction, so changing f_iy
     * later leaves them unchanged.
     */
    int courtHalfHeight = courtHalfWidth >> 1;
    int quarterCourt = courtHalfHeight >> 1;
    int eighthCourt = quarterCourt >> 1;
    int sixteenthCourt = eighthCourt >> 1;
    int cameraX = 0;
    int cameraPitch = 0;
    int animPhase = 0;
    Player2[] players = new Player2[26];
    Team[] teams = new Team[2];
    int teamPos = 0;
    int menuSelection = 0;
    BasketballCanvas canvas;
    boolean allSet = false;
    String screenName = "mainmenu";
    int entPlayer = 1;
    GameData courtModel;

    /**
     * Group 0 draws the board at court_1_5_x and any other group draws the mirrored one at
     * court_1_4_x. When canBlock is false, the ball in players[0] may be drawn before the board,
     * after it, or both, so it shows behind or in front.
     */
    void drawShootBar(int group, boolean canBlock) 
    {
        if (group == 0) 
        {
            if (canBlock) 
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
                    int offset = canvas.sinDeg((int) (System.currentTimeMillis() >> 2) % 360) >> 6;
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
        else if (canBlock) 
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
                int offset = canvas.sinDeg((int) (System.currentTimeMillis() >> 2) % 360) >> 6;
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

    void m_paint() {
        int hx = 0;
        int hy = 0;

        // This pale tint applies to the arc and its two short strokes; white is set only after the
        // key fill.
        canvas.graphics.setColor(230, 255, 230);

        // Horizon
        canvas.horizonY = (f_ix >> 6) - 180 + (cameraPitch >> 4) + (cameraHeight >> 7) + (cameraHeight >> 8);
        canvas.cameraX = cameraX;

        // The backdrop's base line is the projection of a point 500 beyond the court's far edge,
        // at z = 13500 with the defaults.
        canvas.projectPoint(-courtHalfWidth, f_ix, courtHalfWidth + courtStartZ + 500);
        int baseLineY = canvas.projectedY;

        // Two widths are subtracted and one is added before the first draw, so the first tile
        // starts one width left of the wrapped offset. The shift by 4 scrolls this layer at 1/16
        // of the camera movement. Rows 20 and 21 use shifts of 6 and 5 for slower layers, and the
        // palms use 4 again.
        worldPosX = canvas.positiveMod(-(cameraX >> 4), canvas.getBobWidth(10)) - (canvas.getBobWidth(10) << 1);
        int nRight = canvas.viewWidth - canvas.getBobWidth(10);
        int nBottom = canvas.viewHeight;

        // The test comes before the advance, so the last tile starts left of viewWidth and reaches
        // the right edge.
        while (worldPosX < nRight) 
        {
            worldPosY = baseLineY;
            worldPosX += canvas.getBobWidth(10);
            canvas.drawBob(10, worldPosX, worldPosY, canvas.anchorTopLeft);
            worldPosY += canvas.getBobHeight(10);
            // Each column is one bob 10 on the base line, with bob 11 repeated down to the bottom
            // of the view.
            while (worldPosY < nBottom) 
            {
                canvas.drawBob(11, worldPosX, worldPosY, canvas.anchorTopLeft);
                worldPosY += canvas.getBobHeight(11);
            }
        }

        // Top orange
        worldPosY = baseLineY - (canvas.getBobHeight(20) << 1) - canvas.getBobHeight(20);

        // offset for the waves
        worldPosY += canvas.getBobHeight(20) - (canvas.getBobHeight(20) >> 3);

        worldPosX = canvas.positiveMod(-(cameraX >> 6), canvas.getBobWidth(20)) - (canvas.getBobWidth(20) << 1);
        nRight = canvas.viewWidth - canvas.getBobWidth(20);

        // The row starts at baseLineY - 2h - h/8 for bob 20 height h; h = 16 gives baseLineY - 34.
        // A row lying wholly above the view is skipped.
        if (worldPosY > -canvas.getBobHeight(20))
        {
            while (worldPosX < nRight) 
            {
                worldPosX += canvas.getBobWidth(20);
                // Each tile is shifted by sinDeg(animPhase + x) >> 7, so neighbouring tiles are
                // out of phase and the row ripples as animPhase changes.
                canvas.drawBob(20, worldPosX, worldPosY + (canvas.sinDeg(animPhase + worldPosX) >> 7), canvas.anchorTopLeft);
            }
        }

        // Steps down 5/8 of bob 21's height, so this row overlaps the one above; a height of 16
        // moves 16 - 4 - 2 = 10.
        worldPosY += canvas.getBobHeight(21) - (canvas.getBobHeight(21) >> 2) - (canvas.getBobHeight(21) >> 3);

        worldPosX = canvas.positiveMod(-(cameraX >> 5), canvas.getBobWidth(21)) - (canvas.getBobWidth(21) << 1);
        nRight = canvas.viewWidth - canvas.getBobWidth(21);

        if (worldPosY > -canvas.getBobHeight(21))
        {
            while (worldPosX < nRight) 
            {
                worldPosX += canvas.getBobWidth(21);
                canvas.drawBob(21, worldPosX, worldPosY, canvas.anchorTopLeft);
            }
        }

        // Palms up to 2nd line
        worldPosY = baseLineY;

        worldPosX = canvas.positiveMod(-(cameraX >> 4), canvas.getBobWidth(30)) - (canvas.getBobWidth(30) << 1);
        nRight = canvas.viewWidth - canvas.getBobWidth(30);

        while (worldPosX < nRight) 
        {
            worldPosX += canvas.getBobWidth(30);
            // Bottom-anchored, so the palms stand on baseLineY while the tiles above hang from it.
            canvas.drawBob(30, worldPosX, worldPosY, canvas.anchorBottomLeft);
        }

        // Transform 3d coordinates to 2d
        canvas.projectPoint(0, f_ix, courtStartZ + courtHalfHeight);
        // drawShootBar reads midPointY, court_1_4_x and court_1_5_x set here, so it uses whatever
        // this method last computed. With the defaults, the court spans x -3000..3000 and z
        // 10000..13000, with its centre at z 11500.
        midPointX = canvas.projectedX;
        midPointY = canvas.projectedY;
        canvas.projectPoint(-courtHalfWidth, f_ix, courtStartZ + courtHalfWidth);
        nTopLeftX = canvas.projectedX;
        nTopLeftY = canvas.projectedY;
        canvas.projectPoint(courtHalfWidth, f_ix, courtStartZ + courtHalfWidth);
        nTopRightX = canvas.projectedX;
        nTopRightY = canvas.projectedY;
        canvas.projectPoint(-courtHalfWidth, f_ix, courtStartZ);
        nBottomLeftX = canvas.projectedX;
        nBottomLeftY = canvas.projectedY;
        canvas.projectPoint(courtHalfWidth, f_ix, courtStartZ);
        nBottomRightX = canvas.projectedX;
        nBottomRightY = canvas.projectedY;

        canvas.pushClip();
        // Only the half of the court the camera looks at gets its key drawn
        if (cameraX > 0) 
        {
            // Key on the +x end: x runs from 3000 in to 1875 (3000 - 750 - 375). The lane edges
            // are at laneNearZ + 375 and laneFarZ - 375, with points 64 to either side of them.
            canvas.projectPoint(courtHalfWidth, f_ix, laneNearZ + eighthCourt - 64);
            court_1_sz1_x = canvas.projectedX;
            court_1_sz1_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, f_ix, laneNearZ + eighthCourt - 64);
            court_1_sz1_x1 = canvas.projectedX;
            court_1_sz1_y1 = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, f_ix, laneFarZ - eighthCourt + 64);
            court_1_sz2_x = canvas.projectedX;
            court_1_sz2_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, f_ix, laneFarZ - eighthCourt + 64);
            court_1_sz2_x1 = canvas.projectedX;
            court_1_sz2_y1 = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, f_ix, laneNearZ + eighthCourt + 64);
            court_1_0_x = canvas.projectedX;
            court_1_0_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, f_ix, laneFarZ - eighthCourt - 64);
            court_1_1_x = canvas.projectedX;
            court_1_1_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - eighthCourt, f_ix, laneNearZ + eighthCourt);
            court_1_2_x = canvas.projectedX;
            court_1_2_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - eighthCourt, f_ix, laneFarZ - eighthCourt);
            court_1_3_x = canvas.projectedX;
            court_1_3_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, f_ix, laneNearZ + eighthCourt + 64);
            court_1_4_x = canvas.projectedX;
            court_1_4_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, f_ix, laneFarZ - eighthCourt - 64);
            court_1_5_x = canvas.projectedX;
            court_1_5_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth - quarterCourt - eighthCourt, f_ix, courtStartZ + courtHalfHeight);
            court_1_6_x = canvas.projectedX;
            court_1_6_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth, f_ix, courtStartZ + courtHalfHeight);
            court_1_7_x = canvas.projectedX;
            court_1_7_y = canvas.projectedY;
            canvas.projectPoint(courtHalfHeight - eighthCourt, f_ix, courtStartZ + courtHalfWidth - sixteenthCourt);
            court_1_8_x = canvas.projectedX;
            court_1_8_y = canvas.projectedY;
            canvas.projectPoint(courtHalfWidth + quarterCourt, f_ix, courtStartZ + eighthCourt);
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
            canvas.projectPoint(-courtHalfWidth, f_ix, laneNearZ + eighthCourt - 64);
            court_1_sz1_x = canvas.projectedX;
            court_1_sz1_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, f_ix, laneNearZ + eighthCourt - 64);
            court_1_sz1_x1 = canvas.projectedX;
            court_1_sz1_y1 = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, f_ix, laneFarZ - eighthCourt + 64);
            court_1_sz2_x = canvas.projectedX;
            court_1_sz2_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, f_ix, laneFarZ - eighthCourt + 64);
            court_1_sz2_x1 = canvas.projectedX;
            court_1_sz2_y1 = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, f_ix, laneNearZ + eighthCourt + 64);
            court_1_0_x = canvas.projectedX;
            court_1_0_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, f_ix, laneFarZ - eighthCourt - 64);
            court_1_1_x = canvas.projectedX;
            court_1_1_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + eighthCourt, f_ix, laneNearZ + eighthCourt);
            court_1_2_x = canvas.projectedX;
            court_1_2_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + eighthCourt, f_ix, laneFarZ - eighthCourt);
            court_1_3_x = canvas.projectedX;
            court_1_3_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, f_ix, laneNearZ + eighthCourt + 64);
            court_1_4_x = canvas.projectedX;
            court_1_4_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, f_ix, laneFarZ - eighthCourt - 64);
            court_1_5_x = canvas.projectedX;
            court_1_5_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth + quarterCourt + eighthCourt, f_ix, courtStartZ + courtHalfHeight);
            court_1_6_x = canvas.projectedX;
            court_1_6_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth, f_ix, courtStartZ + courtHalfHeight);
            court_1_7_x = canvas.projectedX;
            court_1_7_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfHeight + eighthCourt, f_ix, courtStartZ + courtHalfWidth - sixteenthCourt);
            court_1_8_x = canvas.projectedX;
            court_1_8_y = canvas.projectedY;
            canvas.projectPoint(-courtHalfWidth - quarterCourt, f_ix, courtStartZ + eighthCourt);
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
        // Pause opens only when the canvas requested it and pausing is enabled. The request is
        // cleared and keys flushed after the menu returns, so menu keys do not carry into play.
        // updateScreen runs either way.
        if (canvas.pauseRequested & pauseEnabled) {
            showMatchMenu();
            canvas.pauseRequested = false;
            canvas.clearKeys();
        }
        canvas.updateScreen();
    }

    void resetCamera() {
        canvas.setView(0, 1, 8);
        // Puts the horizon two screen heights above the top of the view; m_paint recomputes it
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
        canvas.showScreen(1, 0, 0, 0, "");
        screenName = "matchmenu";
        resumeRequested = false;
        canvas.showScreen(1, 0, 0, 0, "");
        canvas.clearKeys();
        // This is paired with adjustSound(-1) below, and both depend on allowSwap, so allowSwap must
        // not change while the menu runs.
        if (allowSwap) {
            adjustSound(1);
        }
        // updateFrame runs at least once, even when finished is already true.
        while (!menuClosed) {
            updateFrame();
            if (resumeRequested | finished) {
                menuClosed = true;
            }
        }
        if (allowSwap) {
            adjustSound(-1);
        }
        // Runs however the menu closed, exit included.
        resetCamera();
        prepareMatch(teamPos);
        allSet = true;
    }

    // Builds palette entries from the given colours at several brightness levels
    void setTeamColours(int primary, int secondary, int trim, int base) {
        // Each loadColour replaces canvas.red, green and blue, so every entry takes the colour
        // loaded last. Base shades: entry 2 is half, 3 is two-thirds, and 5 and 9 are full; red
        // 240 gives 120, 160 and 240.
        canvas.loadColour(base);
        canvas.setPaletteEntry(2, canvas.red * 1 / 2, canvas.green * 1 / 2, canvas.blue * 1 / 2);
        canvas.setPaletteEntry(3, canvas.red * 2 / 3, canvas.green * 2 / 3, canvas.blue * 2 / 3);
        canvas.setPaletteEntry(5, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.setPaletteEntry(9, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.loadColour(trim);
        canvas.setPaletteEntry(11, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.loadColour(primary);
        canvas.setPaletteEntry(14, canvas.red * 2 / 3, canvas.green * 2 / 3, canvas.blue * 2 / 3);
        canvas.setPaletteEntry(13, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
        canvas.loadColour(secondary);
        canvas.setPaletteEntry(15, canvas.red * 1 / 1, canvas.green * 1 / 1, canvas.blue * 1 / 1);
    }

    void showText(String text, boolean flag) {
        canvas.showText(text, flag);
    }

    void createPlayer(int team, int index, int slot, int x, int z) {
        players[index] = null;
        players[index] = new Player2();
        players[index].speed = 400;
        // Sprite banks are 50 apart: slot 0 starts at 50 and slot 2 at 150.
        players[index].frameBase = 50 + slot * 50;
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
                clearSprite(i + 11 * team, stateIdle);
                players[i + 11 * team].lockedFlag = false;
            }
        }
    }

    void resetPlayerStats() {
        for (int team = 0; team <= 1; team++) {
            // Entry 0 of each team's stats is skipped.
            for (int i = 1; i < GameData.squadSize; i++) {
                courtModel.playerStats[team][i].points = 0;
                courtModel.playerStats[team][i].rebounds = 0;
                courtModel.playerStats[team][i].fouls = 0;
                courtModel.playerStats[team][i].onCourt = false;
                courtModel.playerStats[team][i].fouledOut = false;
            }
        }
    }

    void startPlay() {
        blocked = 0;
        // The shoot line flag flips only when canvas.random(2) returns 1.
        if (canvas.random(2) == 1) {
            shootLineDetected = !shootLineDetected;
        }
        ballLoose = false;
        resetPlayerGoals();
        canvas.resetCounters();
        int taker = 0;
        // The restarting team is the one opposite the last player to touch the ball, so lastTouch
        // must be a valid player index.
        int team = 1 - players[players[0].lastHolder].teamIndex;
        players[0].passTimer = 0;
        players[0].shotTimer = 0;
        // decodeEvent is read again for each case below, so pendingRestart must stay as it is
        // until it is cleared at the end. If it decodes to none of 1, 2, 4 or 5, taker stays 0, so
        // players[0].holder becomes 0 and the resets below apply to players[0].
        if (canvas.decodeEvent(jumpHeight) == 1) {
            // taker starts at 0, so this loop runs at least once and repeats until the pick is a
            // non-zero, active player. designated[1] is assigned last, so it overrides both
            // designated[2] and the random roll on every pass.
            while (!players[taker].active | taker == 0) {
                taker = 2 + team * 11 + canvas.random(7);
                if (teams[team].designated[2] != 0) {
                    taker = teams[team].designated[2];
                }
                if (teams[team].designated[1] != 0) {
                    taker = teams[team].designated[1];
                }
            }
            players[0].posX = restartBallX;
            players[0].height = 0;
            // z = ±1468 (1500 - 32), on the same side of z = 0 the ball was on.
            players[0].posY = (courtHalfHeight - 32) * canvas.sign(players[0].posY);
        }
        if (canvas.decodeEvent(jumpHeight) == 2) {
            while (!players[taker].active | taker == 0) {
                taker = 2 + team * 11 + canvas.random(7);
                if (teams[team].designated[2] != 0) {
                    taker = teams[team].designated[2];
                }
                if (teams[team].designated[1] != 0) {
                    taker = teams[team].designated[1];
                }
            }
            // The ball goes to the end line at x = ±3000 on its current side, centred in z.
            players[0].posX = canvas.sign(players[0].posX) * courtHalfWidth;
            players[0].height = 0;
            players[0].posY = 0;
        }
        if (canvas.decodeEvent(jumpHeight) == 4) {
            while (!players[taker].active | taker == 0) {
                taker = 2 + team * 11 + canvas.random(7);
                if (teams[team].designated[2] != 0) {
                    taker = teams[team].designated[2];
                }
                if (teams[team].designated[1] != 0) {
                    taker = teams[team].designated[1];
                }
            }
            players[0].posX = restartBallX;
            players[0].height = 0;
            // Same as event 1, except the side comes from posZ + 1, so a ball lying exactly at z =
            // 0 goes to the positive side.
            players[0].posY = (courtHalfHeight - 32) * canvas.sign(players[0].posY + 1);
        }
        if (canvas.decodeEvent(jumpHeight) == 5) {
            ballLoose = true;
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
                        players[i + 11 * side].posX = canvas.sign(players[0].posX) * (courtHalfWidth - courtHalfHeight);
                        players[i + 11 * side].posY = 0;
                    }
                }
            }
            // This must follow the loop above, which would otherwise overwrite it. The other
            // team's slot 1 player goes to (3000 - 187) * direction = ±2813.
            players[1 + (1 - team) * 11].posX = (courtHalfWidth - (eighthCourt >> 1)) * teams[team].direction;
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
        players[0].heldBy = taker;
        players[taker].lockedFlag = false;
        players[taker].targetX = 0;
        players[taker].targetY = 0;
        clearSprite(taker, stateIdle);
        ballCarrier = jumpHeight;
        jumpHeight = 0;
        ballState = 0;
        handoffTick = 30;
        inputLocked = false;
    }

    int tryTimeout() {
        // Team 0 is checked first and returns as soon as it is granted, so it wins when both teams
        // qualify. A team with no matching request and nothing pending has its credit and pending
        // count cleared to 0.
        if ((canvas.sign(pendingInput) == teams[0].direction) | teams[0].timeoutPending > 0) {
            // With no credit left, the request is neither granted nor cleared, and team 1 is
            // checked next.
            if (teams[0].timeoutCredit > 0) {
                pendingInput = 0;
                teams[0].timeoutCredit--;
                teams[0].timeoutPending--;
                // Player 12 is on team 1, and setupRestart gives the ball to the team opposite the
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
        if ((canvas.sign(pendingInput) == teams[1].direction) | teams[1].timeoutPending > 0) {
            if (teams[1].timeoutCredit > 0) {
                pendingInput = 0;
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
}
