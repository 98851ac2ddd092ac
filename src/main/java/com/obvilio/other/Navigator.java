package com.obvilio.other;

import com.obvilio.game.GameCanvas;

/**
 * Leaves play for the title menu.
 */
public class Navigator {
    public static void exitToMenu() {
        GameCanvas.getInstance().handleMenuAction(8);
    }
}
