// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a canvas in full-screen
// mode, so that the soft keys reach keyPressed as -6 and -7 and the select key as -5.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Turns on full-screen mode but, unlike Nokia's FullCanvas, declares no KEY_SOFTKEY constants.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
