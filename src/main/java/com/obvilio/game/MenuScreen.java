package com.obvilio.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.obvilio.util.GameUi;

/**
 * The title menu: all that GameCanvas paints in its menu state. menuState is the page shown: the
 * title list, the sound settings, or the loading screen that follows new game, load, retry and
 * resume. Every entry goes through GameCanvas.handleMenuAction, which calls onAction and then the
 * entry's own handler.
 */
public class MenuScreen {
    /** The title list. Action 2 returns to it. */
    private static final int MENU_TITLE = 2;
    /** The loading screen, until runPhase starts the game. */
    private static final int MENU_LOADING = 10;
    /** Sound settings. GameCanvas.hideNotify sends this page action 2. */
    private static final int MENU_SETTINGS = 29;
    /** The menu actions of the title list's rows: new, continue, load, settings, exit. */
    private static final int[] titleActions = {10, 25, 11, 24, 8};
    /** The slot the player saves in and loads from. */
    private static final int SAVE_SLOT = 0;
    /** The sound level moves in these steps between 0 (off) and 100. */
    private static final int LEVEL_STEP = 20;

    public int menuState;
    private GameCanvas canvas;
    private int selection;
    private int settingsRow;
    private boolean laidOut;

    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.menuState = MENU_TITLE;
    }

    public void drawMenu(Graphics g) {
        switch (menuState) {
            case MENU_LOADING:
                drawLoading(g);
                break;
            case MENU_SETTINGS:
                drawSettings(g);
                break;
            default:
                drawTitle(g);
                break;
        }
    }

    /**
     * Called first for every menu action. Action 2 goes back to the title list and stops the
     * area tune, forgetting it so that nothing plays on the title; 8 exits from the title list and
     * elsewhere (a pause request, see GameCanvas.flushPending) comes back to it, silent too; 26
     * exits.
     */
    public void onAction(int action) {
        switch (action) {
            case 2:
                GameUi.playTune(-1, -1);
                showTitle();
                break;
            case 8:
                canvas.pendingAction = false;
                if (canvas.returnState == 0) {
                    canvas.exitApp();
                }
                GameUi.playTune(-1, -1);
                showTitle();
                break;
            case 26:
                canvas.exitApp();
                break;
            default:
                break;
        }
    }

    /** A new game, its play time starting from zero. */
    public void onNew() {
        // A challenge played before leaves its data, which would set the new party's levels.
        MainScreen.challengeMode = false;
        MainScreen.challengeData = new int[8];
        GameUi.resetGameData();
        canvas.restoreTime(new int[] {0, 0});
        startLoading();
    }

    /** The saved game; an empty slot starts a new one. */
    public void onLoad() {
        if (!GameUi.loadSlot(SAVE_SLOT)) {
            canvas.restoreTime(new int[] {0, 0});
        }
        startLoading();
    }

    public void onSettings() {
        settingsRow = 0;
        menuState = MENU_SETTINGS;
    }

    /**
     * Plays the current scene again from its entry (GameData's checkpoint). With no scene entered
     * in this run, the session kept by the last run goes on (SessionManager).
     */
    public void onRetry() {
        byte[] checkpoint = GameData.getInstance().getCheckpoint();
        if (checkpoint == null) {
            GameUi.loadSlotExtended(SessionManager.SESSION_SLOT);
        } else {
            try {
                GameData.getInstance().read(new DataInputStream(new ByteArrayInputStream(checkpoint)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startLoading();
    }

    /** Goes back into the current scene with the game as it is. */
    public void onResume() {
        startLoading();
    }

    private void showTitle() {
        selection = 0;
        menuState = MENU_TITLE;
    }

    private void startLoading() {
        laidOut = false;
        menuState = MENU_LOADING;
    }

    /**
     * The loading screen: layout once, then every frame a load step and the tips with the bar.
     * runPhase starts the game once the bar is full, which leaves the menu state.
     */
    private void drawLoading(Graphics g) {
        if (!laidOut) {
            canvas.layout();
            laidOut = true;
        }
        canvas.runPhase(g);
        canvas.drawTips(g);
        // 1 is STATE_PLAYING.
        if (canvas.state == 1) {
            showTitle();
        }
    }

    private void drawTitle(Graphics g) {
        String[] items = {GameText.optionsMenu[1], GameText.continueText, GameText.loadText,
                GameText.optionsMenu[2], GameText.quitText};
        drawPage(g, GameText.labels[0], items, selection);
        // 100 labels the soft keys confirm and exit.
        GameUi.drawSoftKeys(g, 100);

        if (canvas.isConfirmPressed()) {
            canvas.clearKey();
            canvas.handleMenuAction(titleActions[selection]);
            return;
        }
        if (canvas.isSoftRight()) {
            canvas.clearKey();
            canvas.handleMenuAction(8);
            return;
        }
        int key = canvas.currentAction();
        canvas.clearKey();
        // Up and down wrap at both ends.
        if (key == 1) {
            selection = (selection + items.length - 1) % items.length;
        } else if (key == 7) {
            selection = (selection + 1) % items.length;
        }
    }

    /**
     * Row 0 is the sound level (0 is off): left and right step it, confirm steps it up and wraps
     * to off past 100. Row 1 and the back key return to the title list.
     */
    private void drawSettings(Graphics g) {
        int level = GameUi.getSoundLevel();
        String[] items = {"音量：" + (level > 0 ? Integer.toString(level) : "关"), GameText.backText};
        drawPage(g, GameText.labels[4], items, settingsRow);
        GameUi.drawSoftKeys(g, 2);

        if (canvas.isConfirmPressed()) {
            canvas.clearKey();
            if (settingsRow == 0) {
                GameUi.setSoundLevel(level + LEVEL_STEP > 100 ? 0 : level + LEVEL_STEP);
            } else {
                canvas.handleMenuAction(2);
            }
            return;
        }
        if (canvas.isSoftRight()) {
            canvas.clearKey();
            canvas.handleMenuAction(2);
            return;
        }
        int key = canvas.currentAction();
        canvas.clearKey();
        if (key == 1 || key == 7) {
            settingsRow = 1 - settingsRow;
        } else if (key == 3 && settingsRow == 0 && level > 0) {
            GameUi.setSoundLevel(level - LEVEL_STEP);
        } else if (key == 5 && settingsRow == 0 && level < 100) {
            GameUi.setSoundLevel(level + LEVEL_STEP);
        }
    }

    private void drawPage(Graphics g, String tab, String[] items, int selected) {
        GameUi.fillColorRect(g, 0, 0, 320, 240, 0xFFF4C8);
        GameUi.drawDialogFrame(g, false, false, false, "", "");
        GameUi.drawTabs(g, 0, new String[] {tab});
        GameUi.drawMenuItems(g, 160, 104, items, GameUi.hintY + 6, selected,
                Graphics.TOP | Graphics.HCENTER);
    }
}
