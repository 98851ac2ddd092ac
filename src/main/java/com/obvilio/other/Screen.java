package com.obvilio.other;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game menu that GameMenu shows: drawn with drawScreen, then updated, each frame.
 */
public interface Screen {
	void drawScreen(Graphics g, int offsetX, int offsetY);

	void open();

	void update();
}
