package com.obvilio.game;

import com.obvilio.util.GameUi;

/**
 * Keeps the game going across runs: before the next scene loads, the session (the whole GameData)
 * is written to its own save slot, apart from the slot the player saves in.
 */
public class SessionManager {
    /** The slot the session is kept in; the player's own saves use slot 0. */
    public static final int SESSION_SLOT = 1;
    private static SessionManager instance;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void saveSession() {
        GameUi.saveSlot(SESSION_SLOT);
    }
}
