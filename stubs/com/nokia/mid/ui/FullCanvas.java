/*
 * Stand-in for com.nokia.mid.ui.FullCanvas, which no package registry serves.
 * It is not the phone maker's class: a plain MIDP Canvas that turns full-screen
 * mode on in its constructor, with only what BasketballCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        super();
        setFullScreenMode(true);
    }
}
