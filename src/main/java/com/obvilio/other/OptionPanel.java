/*
 * Runs the options popup: a vertical menu of GameText.optionsMenu entries in state 0, and a second
 * state that shows two text blocks. Each update reads one key from GameCanvas. In state 0, confirm
 * acts on selectedOption. The right soft key closes the popup through the owning GameMenu. Up and
 * down actions move the highlight with wrap-around. open returns to state 0 and reapplies the
 * layout. Every handled key is cleared, so the next update does not see it again.
 */
package com.obvilio.other;

import com.obvilio.engine.SpriteFrame;
import com.obvilio.game.ActorSprite;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameText;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class OptionPanel implements Screen, MenuListener {
    GameData session;
    private int scroll;
    private int state;
    private int lineOffset;
    private int lineHeight;
    private int panelY;
    private int pageCount;
    private GameMenu owner;
    private String[] optionLabels;
    private static final int[] optionIds = {3, 4, 7, 8, 9, 15, 16, 17, 18, 25, 26, 27, 30, 35, 36,
            40, 42, 43, 50, 51, 52, 53, 54, 55, 60, 61, 62, 63, 64, 65, 66, 70, 71, 72, 73, 74, 75,
            80, 81, 82,
            83, 84, 85};
    private int topY;
    private int bottomOffset;
    private int labelX;
    private int valueX;
    private static final String[] titleText = {GameText.optionsTitle};
    private int buttonY;
    private int padding;
    private GameCanvas input;
    private boolean dirty = false;
    PagedListScreen dialog;
    private int panelHeight;
    private boolean visible = false;
    private int contentWidth;
    private boolean ready = false;
    private int selectedOption;
    private int titleY;
    private int rightX;
    private int bottomY;
    private int scale;
    private int iconSize;
    private ActorSprite[] sprites;
    private int panelX;
    private SpriteFrame[] icons;

    public OptionPanel(GameMenu host) {
        this.owner = host;
        input = GameCanvas.getInstance();
        this.init();
    }

    @Override
    public void drawScreen(final Graphics g, final int offsetX, final int offsetY) {
        switch (state) {
            case 0:
                GameUi.drawDialogFrame(g, false, false, false, "", "");
                // Entries are centred at x 160 from y 48, one every hintY pixels, with
                // selectedOption highlighted.
                GameUi.drawMenuItems(g, 160, 48, GameText.optionsMenu, GameUi.hintY, selectedOption,
                        Graphics.TOP | Graphics.HCENTER);
                GameUi.drawSoftKeys(g, 6);
                break;
            case 1:
                GameUi.drawDialogFrame(g, false, false, false, "", "");
                GameUi.drawScrollingText(g, optionLabels[0], 20, 50, GameUi.hintY, GameUi.hintY + 5,
                        GameUi.fontCharWidth, 0);
                GameUi.drawScrollingTextHighlighted(g, optionLabels[1], 20, 50 + GameUi.hintY + 5,
                        GameUi.hintY, 240 - GameUi.hintY * 2 + 5,
                        GameUi.fontCharWidth, 0);
                GameUi.drawSoftKeys(g, 61);
                break;
            default:
                break;
        }
        GameUi.drawTabs(g, this.state, titleText);
    }

    private void init() {
        state = 0;
        lineHeight = 32;
        panelY = 240 - GameUi.dialogSprites.getFrameHeight(2) - 20 + 13;
        panelHeight = 240 - panelY - 5;
        this.initLayout();
        session = GameData.getInstance();
        pageCount = titleText.length;
        panelX = 160 - (GameUi.dialogSprites.getFrameWidth(41) / 2);
        optionLabels = new String[]{GameText.placeholderText, GameText.placeholderText};
        this.resetLayout();
    }

    private void initLayout() {
        this.icons = new SpriteFrame[2];
        this.sprites = new ActorSprite[2];
        iconSize = 32;
        padding = 12;
        topY = 45;
        bottomOffset = 60 - padding;
        // These values come from topY 45 and iconSize 32: labelX 37, valueX 69, rightX 288,
        // bottomY 93, buttonY 78 and contentWidth 256. resetLayout later sets topY to 40 without
        // recomputing them, so they keep the 45-based results.
        labelX = iconSize + 5;
        valueX = topY + bottomOffset / 2;
        rightX = 320 - iconSize;
        bottomY = topY + bottomOffset;
        buttonY = topY + bottomOffset - 15;
        titleY = 120;
        contentWidth = 320 - iconSize * 2;
    }

    @Override
    public void update() {

        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isConfirmPressed()) {
            switch (state) {
                case 0:
                    // Option 0 toggles a GameUi flag directly. Options 1 to 4 pass fixed action
                    // codes to the canvas, which decides what they open. Any other index does
                    // nothing.
                    switch (selectedOption) {
                        case 0:
                            GameUi.toggleEnabled();
                            break;
                        case 1:
                            input.handleMenuAction(10);
                            break;
                        case 2:
                            input.handleMenuAction(24);
                            break;
                        case 3:
                            input.handleMenuAction(2);
                            break;

                        case 4:
                            input.handleMenuAction(26);
                            break;
                    }
                    default:
                        break;
            }
            // The key is cleared in every state, so one press triggers at most one action.
            canvas.clearKey();
            return;
        } else if (canvas.isSoftRight()) {
            // The right soft key closes the popup from every state.
            switch (this.state) {
                case 1:
                default:
                    this.closePanel();
                    canvas.clearKey();
                    return;
            }
        }
        // Reached only when neither confirm nor the right soft key was pressed; the action is read
        // and then cleared, so the next update starts with no key.
        int key = canvas.currentAction();
        canvas.clearKey();

        switch (key) {
            // Action 1 moves up; from 0 it wraps to the last entry, for example to 4 with five
            // entries.
            case 1:
                switch (state) {
                    case 0:
                        selectedOption--;
                        if (selectedOption < 0) {
                            selectedOption = GameText.optionsMenu.length - 1;
                        }
                        break;
                }
                break;
            // Action 7 moves down and wraps from the last entry back to 0. Both moves apply only
            // in state 0.
            case 7:
                switch (state) {
                    case 0:
                        selectedOption++;
                        if (selectedOption > GameText.optionsMenu.length - 1) {
                            selectedOption = 0;
                        }
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    private void resetLayout() {
        iconSize = 32;
        padding = 12;
        topY = 40;
        bottomOffset = 60 - padding;
    }

    /**
     * Closing goes through the owning GameMenu rather than the canvas popup that InfoPanel uses.
     */
    private final void closePanel() {
        this.owner.close();
    }

    @Override
    public void open() {
        state = 0;
        scale = GameUi.getSoundLevel();
        // Same sound-level scaling as InfoPanel: a frame 41 width of 160 at level 40 gives 80.
        lineOffset = GameUi.dialogSprites.getFrameWidth(41) * scale / 80;

        // topY goes back to 40 each time the popup opens.
        this.resetLayout();
    }

    @Override
    public void reset() {
        this.dialog = null;
        // Only dialog and scroll are cleared; state and selectedOption stay as they were.
        scroll = 0;

    }

    @Override
    public void onChosen(final int choice) {
        this.dialog = null;
        switch (this.state) {
            default: {
                scroll = 0;
                break;
            }
        }
    }
}
