/*
 * Shows a single-tab info popup whose two text blocks depend on the player's current progress id.
 * The constructor runs init, which sets placeholder lines and the layout. open rereads the sound
 * level and calls refreshLines, which looks up the first progress value in menuIds and takes the
 * matching GameText.infoLines entry. drawScreen paints the two blocks only in state 0, and update
 * lets only the right soft key act, closing the popup through GameCanvas.
 */
package com.obvilio.other;

import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameText;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class InfoPanel implements Screen, MenuListener {
    GameData session;
    private int cursor;
    private int pageCount;
    private int panelX;
    private int panelY;
    private int panelHeight;
    private GameMenu owner;
    private int scale;
    private int state;
    private int gapY;
    private int rowHeight;
    /**
     * Parallel to GameText.infoLines: the position of an id here selects the line pair at the same
     * position, so both arrays must keep the same order and length.
     */
    private static final int[] menuIds = {3, 4, 7, 8, 9, 15, 16, 17, 18, 25, 26, 27, 30, 35, 36,
            40, 42, 43, 50, 51, 52, 53, 54, 55, 60, 61, 62, 63, 64, 65, 66, 70, 71, 72, 73, 74, 75,
            80, 81, 82,
            83, 84, 85};
    private int topY;
    private int lineOffset;
    private String[] lines;
    private int bottomY;
    /**
     * One entry, so pageCount becomes 1 and drawTabs shows a single tab.
     */
    private static final String[] hintText = {GameText.infoTitle};
    private int lastId;
    private int padding;
    private GameCanvas input;
    private boolean dirty = false;
    PagedListScreen dialog;
    private boolean hidden = false;
    private boolean ready = false;

    public InfoPanel(GameMenu host) {
        this.owner = host;
        input = GameCanvas.getInstance();
        this.init();
    }

    @Override
    public void drawScreen(final Graphics g, final int offsetX, final int offsetY) {
        switch (this.state) {
            case 0:
                GameUi.drawDialogFrame(g, false, false, false, "", "");
                GameUi.drawScrollingText(g, lines[0], 20, 50, GameUi.hintY, GameUi.hintY + 5,
                        GameUi.fontCharWidth, 0);
                GameUi.drawScrollingTextHighlighted(g, lines[1], 20, 50 + GameUi.hintY + 5,
                        GameUi.hintY, 240 - GameUi.hintY * 2 + 5,
                        GameUi.fontCharWidth, 0);
                break;
            default:
                break;
        }
        GameUi.drawTabs(g, this.state, hintText);

        GameUi.drawSoftKeys(g, 7);
    }

    private void init() {
        state = 0;
        gapY = 32;
        // With a frame 2 height of 40 this gives panelY 193 and panelHeight 42.
        this.panelY = 240 - GameUi.dialogSprites.getFrameHeight(2) - 20 + 13;
        panelHeight = 240 - panelY - 5;
        // layoutLarge runs later in init and sets topY to 40, so only its values survive
        // construction.
        layoutSmall();
        session = GameData.getInstance();
        pageCount = hintText.length;
        panelX = 160 - (GameUi.dialogSprites.getFrameWidth(41) / 2);
        lines = new String[]{GameText.placeholderText, GameText.placeholderText};
        layoutLarge();
    }

    private void layoutSmall() {
        rowHeight = 32;
        padding = 12;
        topY = 45;
        bottomY = 60 - padding;
    }

    @Override
    public void update() {

        GameCanvas canvas = GameCanvas.getInstance();

        if (canvas.isConfirmPressed()) {
            canvas.clearKey();
            return;
        }
        if (canvas.isSoftRight()) {
            this.closeInfo();
            canvas.clearKey();
            return;
        }
    }

    private void layoutLarge() {
        rowHeight = 32;
        padding = 12;
        topY = 40;
        bottomY = 60 - padding;
    }

    private final void closeInfo() {
        GameCanvas.getInstance().closePopup();
    }

    @Override
    public void open() {
        state = 0;
        scale = GameUi.getSoundLevel();
        // Frame 41's width is scaled by the sound level over 80; a width of 160 at level 40 gives
        // 80.
        lineOffset = GameUi.dialogSprites.getFrameWidth(41) * scale / 80;
        this.layoutLarge();
        layoutEmpty();
        this.refreshLines();
    }

    private void refreshLines() {
        this.session = GameData.getInstance();
        final int[] ids = session.getProgress();
        // Lines are reloaded only when the id changes. lastId starts at 0, which is not in
        // menuIds, so the placeholders from init already match what findLines returns for it.
        if (lastId != ids[0]) {
            lastId = ids[0];
            this.lines = this.findLines(this.lastId);
        }
    }

    /**
     * An id missing from menuIds yields a fresh placeholder pair, so lines never becomes null.
     */
    private final String[] findLines(final int id) {
        for (int i = 0; i < menuIds.length; ++i) {
            if (id == menuIds[i]) {
                return GameText.infoLines[i];
            }
        }
        return new String[]{GameText.placeholderText, GameText.placeholderText};
    }

    private void layoutEmpty() {
    }

    @Override
    public void reset() {
        this.dialog = null;
        cursor = 0;
    }

    @Override
    public void onChosen(final int choice) {
        this.dialog = null;
        switch (this.state) {
            default: {
                cursor = 0;
                break;
            }
        }
    }
}
