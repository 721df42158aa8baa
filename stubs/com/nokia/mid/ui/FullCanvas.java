/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain Canvas, so that
 * a game written for it runs on any MIDP 2.0 host (here MicroEmulator).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
