/*
 * Routes every paint of a single full-screen canvas to whichever screen the current state selects:
 * the title menu, the field scene, a battle, the popup menu, a shop, a hint or the pause screen.
 * The canvas is built once through create, and other classes reach it and the screens it holds
 * through static getters. Scene loading is a small phase machine in runPhase: it loads stages and
 * then ticks the scene while drawTips fills a loading bar, and the game starts only when that bar
 * reaches 100. Key codes are mapped to action codes kept in gameAction, which the key tests read
 * and which setState clears on every state change. The canvas also tracks play time in seconds,
 * keeps a per-scene cache of entries, and reports which level group the current scene belongs to.
 */
package com.obvilio.game;

import com.obvilio.db.GameDatabase;
import com.obvilio.engine.GameMIDlet;
import com.obvilio.other.ApothecaryGoods;
import com.obvilio.other.ArmourAndMaterialSale;
import com.obvilio.other.ArmourerGoods;
import com.obvilio.other.GameMenu;
import com.obvilio.other.GeneralSale;
import com.obvilio.other.GeneralStoreGoods;
import com.obvilio.other.MaterialShopGoods;
import com.obvilio.other.MedicineAndWeaponSale;
import com.obvilio.other.ShopList;
import com.obvilio.other.ShopScreen;
import com.obvilio.other.WeaponsmithGoods;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One instance is made by create and kept in a static field, and most screens and shared data sit
 * in static fields beside it.
 */
public final class GameCanvas extends Canvas {
    // Game state constants
    private static final int STATE_MENU = 0;
    /**
     * The state values are read only by paint's switch and by the pause, popup and menu logic that
     * stores and restores them.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_BATTLE = 2;
    private static final int STATE_DIALOG = 3;
    private static final int STATE_SHOP = 4;
    private static final int STATE_HINT = 5;
    private static final int STATE_PAUSED = 6;

    /**
     * The value gameAction holds when no key is active: keyReleased and clearKey set it, and the
     * active key map also returns it for unknown codes, so isAnyKey reports false for them.
     */
    private static final int KEY_NONE = 16;

    // Static properties
    private static GameCanvas instance;
    /**
     * Set at the start of every paint, so updateScene can draw the field scene with the context of
     * the latest frame.
     */
    private static Graphics graphics;
    private static MenuScreen menu;
    private static Battle battle;
    private static FieldScene scene;
    private static GameMenu dialog;
    private static ShopScreen shop;
    /**
     * Stay at -1 until runPhase picks a stage range for scene 50 or for scenes 75 and 77; phase 3
     * then compares the selected scene with these bounds.
     */
    public static int rangeStart = -1;
    public static int rangeEnd = -1;
    public static ObjectCache cache;
    /**
     * Shared across calls to stepLevel: it counts the stage steps already checked and goes back to
     * 0 once a range is done.
     */
    public static int stepCounter = 0;
    public static int spareCounter = 0;
    
    // Instance properties
    public GameMIDlet midlet;
    /**
     * One of the STATE_ constants, and it picks the branch that paint runs.
     */
    public int state;
    /**
     * The state that showPauseScreen left and that restorePreviousState goes back to.
     */
    public int previousState;
    /**
     * The state held just before the latest setState or handleMenuAction call; closePopup and menu
     * action 25 decide what to do from it.
     */
    public int returnState;
    /**
     * True only while paint is running; isNotPainting reports the opposite.
     */
    private boolean painting;
    /**
     * Set once enterScene has run, so later passes through phase 0 save the session and resume the
     * existing scene and battle.
     */
    private boolean sceneLoaded;
    
    // Timing properties
    private int frameCount;
    /**
     * Wall-clock seconds at the last mark; accumulatePlayTime measures the time since this point.
     */
    private long startSeconds;
    private long playSeconds;
    
    // UI properties
    private Font font;
    /**
     * The font height, used as the row height for the tips screen and the loading bar's vertical
     * position.
     */
    public int lineHeight;
    public int margin;
    private int barStart;
    private int barRight;
    private int barWidth;
    private int iconCount;
    private int iconY;
    private int iconX;
    private int iconSpacing;
    /**
     * The loading percentage, 0 to 100, raised by 2 on each drawTips call.
     */
    private int fillAmount;
    private int barY;
    private int barEnd;
    /**
     * Frame ids for the five loading icons; iconCount is at most 100 / 21 = 4, so each index used
     * stays inside this array.
     */
    private static final int[] barIconIds = {17, 18, 19, 20, 21};
    
    // Layout properties
    public int progress;
    /**
     * The runPhase step, from 0 to 3; after phase 2 finishes it returns to 0.
     */
    public int phase;
    /**
     * The scene id read in phase 0, which decides how phase 1 loads.
     */
    private int selection;
    
    // Key handling properties
    private int gameAction;
    /**
     * Once set by requestPause, every frame in STATE_PLAYING runs menu action 8 through
     * flushPending.
     */
    public boolean pendingAction;
    private boolean pauseRequested;
    
    // Text properties
    private String title;
    private String message;
    private String[] helpLines;
    
    private static int[] indexTable = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    
    /**
     * Offset handed to GameUi.fillBuffer: it is 100 when the fill sits on a multiple of 21 and
     * drops by 5 for each point above it.
     */
    private static int slotOffset;
    
    // Stage ids of each level group
    private static int[][] levelGroups = {
        {96}, 
        {1, 2, 3, 4, 15, 16, 24, 25, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73}, 
        {5, 6, 7, 8, 9, 11, 12, 13, 14, 17, 18, 19, 21, 22, 23, 29, 30, 32, 33, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 95}, 
        {26, 27, 28, 34, 35, 36, 37, 74, 75, 76, 77}, 
        {0, 10, 20, 31, 38, 53}
    };
    
    /**
     * Takes the whole display, then derives the layout unit margin from the width of one CJK glyph
     * plus 2 pixels, and creates the object cache before any scene can write to it.
     */
    private GameCanvas(GameMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.painting = false;
        this.sceneLoaded = false;
        this.pauseRequested = false;
        this.font = GameUi.font;
        this.lineHeight = this.font.getHeight();
        // substringWidth measures just the first character, so margin is that glyph's width plus
        // 2.
        this.margin = this.font.substringWidth("牛", 0, 1) + 2;
        createCache();
        System.out.println("This is a Nokia!");
    }

    /**
     * Must be called before getInstance, getMenu or getBattle return anything other than null; the
     * field scene stays null until runPhase loads one.
     */
    public static final GameCanvas create(GameMIDlet midlet) {
        instance = new GameCanvas(midlet);
        menu = new MenuScreen(instance);
        battle = Battle.init();
        instance.state = STATE_MENU;
        return instance;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public static Graphics getGraphics() {
        return graphics;
    }

    public static MenuScreen getMenu() {
        return menu;
    }

    public static int getRangeStart() {
        return rangeStart;
    }

    public static int getRangeEnd() {
        return rangeEnd;
    }

    public final Font getFont() {
        return this.font;
    }

    /**
     * Only raises the flag; the menu action runs on the next frame painted in STATE_PLAYING.
     */
    public final void requestPause() {
        this.pendingAction = true;
    }

    /**
     * One frame: the canvas counts the frame, sets the font, keeps g for updateScene, and then
     * hands the drawing to the screen for the current state.
     */
    public final void paint(Graphics g) {
        this.painting = true;
        this.frameCount++;
        g.setFont(this.font);
        // Stored before the switch because updateScene, which runs in the dialog branch, draws
        // with this static context.
        graphics = g;
        
        switch (this.state) {
            case STATE_MENU:
                menu.drawMenu(g);
                break;
                
            // The scene is advanced by one tick before it is drawn, and any pending pause request
            // is handled after drawing.
            case STATE_PLAYING:
                scene.tick();
                scene.render(g);
                // Runs after render so that the frame which takes the request still shows the
                // scene.
                flushPending();
                break;
                
            case STATE_BATTLE:
                battle.render(g);
                break;
                
            // updateScene starts the game when no dialog is open; that changes state to
            // STATE_PLAYING, and the frame ends without drawing a dialog.
            case STATE_DIALOG:
                updateScene();
                if (dialog == null) {
                    return;
                }
                dialog.draw(g);
                break;
                
            case STATE_SHOP:
                shop.paint(g);
                break;
                
            case STATE_HINT:
                drawHint(g);
                break;
                
            case STATE_PAUSED:
                drawPauseScreen(g);
                break;
                
            default:
                break;
        }
        
        this.painting = false;
    }
    /**
     * Writes message in red at the top-left, clipped to the 320 by 240 screen.
     */
    private void drawHint(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0xff0000);
        GameUi.drawStringAt(g, message, 10, 10, Graphics.TOP | Graphics.LEFT);
    }
    public void showPauseScreen() {
        // previousState is saved only on entry, so repeated calls keep the real return target
        // instead of the pause screen itself.
        if (this.state != STATE_PAUSED) {
            this.previousState = this.state;
            this.state = STATE_PAUSED;
        }
    }
    /**
     * Draws a black screen with the pause title and footer, and on the accept key clears that key
     * and goes back to the state saved in previousState.
     */
    private void drawPauseScreen(Graphics g) {
        // Clear screen
        GameUi.fillColorRect(g, 0, 0, 320, 240, 0x000000);
        
        // Draw title
        GameUi.drawOutlinedText(g, GameText.pauseTitle, 160, 120, Graphics.TOP | Graphics.HCENTER,
            0xB54121, 0xFFFFFF);
        
        // Draw footer
        GameUi.drawOutlinedText(g, GameText.pauseFooter, 310, 232, Graphics.BOTTOM | Graphics.RIGHT,
            0x000000, 0xFFE931);
        
        // The key is cleared before the state changes so the same press does not act again in the
        // restored screen.
        if (isAcceptPressed()) {
            clearKey();
            restorePreviousState();
        }
    }
    
    /**
     * Battles are paused again and dialogs reopened on return, and the tune is replayed after
     * music was stopped on leaving.
     */
    public void restorePreviousState() {
        this.state = this.previousState;
        switch (this.state) {
            case STATE_BATTLE:
                getBattle().pause();
                break;
                
            case STATE_DIALOG:
                dialog.open();
                break;

            default:
                break;
        }
        GameUi.replayTune();
    }
    public final void startBattle(int sceneId, int param, boolean isGameStart) {
        // Load before switching state so the first STATE_BATTLE paint sees the loaded battle.
        battle.load(sceneId, param, isGameStart);
        setState(STATE_BATTLE);
    }
    /**
     * The scene is prepared before the state switches, so the first STATE_PLAYING frame ticks a
     * prepared scene.
     */
    public final void startGame() {
        scene.prepare();
        setState(STATE_PLAYING);
    }

    public final void openPopup() {
        dialog = GameMenu.getInstance();
        // The menu key always opens the root list, whichever screen closed the menu last time.
        dialog.returnToMenu();
        setState(STATE_DIALOG);
    }
    
    /**
     * Opens dialog screen 6 without changing state, so it appears only where the current state
     * draws the dialog.
     */
    public final void showAlert() {
        dialog = GameMenu.getInstance();
        dialog.show(6);
    }
    
    /**
     * When no dialog exists, play resumes at once; otherwise the field is drawn behind the dialog
     * only while the dialog reports that it is active.
     */
    public final void updateScene() {
        if (dialog == null) {
            startGame();
            return;
        }

        // graphics is the context from the latest paint; it is still null if no frame has been
        // painted yet.
        if (dialog.isActive()) {
            scene.render(graphics);
        }
    }
    /**
     * Builds the list for a shop and opens it; ids other than 0 to 3 fall to the last list of each
     * mode, so shop 4 in mode 0 gets MaterialShopGoods and shop 3 in mode 1 gets
     * ArmourAndMaterialSale.
     */
    public final void openShop(int shopId, int mode) {
        ShopList list;
        
        if (mode == 0) {
            // Mode 0: what the shop sells
            if (shopId == 0) {
                list = new GeneralStoreGoods();
            } else if (shopId == 1) {
                list = new ApothecaryGoods();
            } else if (shopId == 2) {
                list = new WeaponsmithGoods();
            } else if (shopId == 3) {
                list = new ArmourerGoods();
            } else {
                list = new MaterialShopGoods();
            }
        } else {
            // Any other mode: what the shop buys
            if (shopId == 0) {
                // Shops 1 and 2 share the same sale list in this mode.
                list = new GeneralSale();
            } else if (shopId == 2) {
                list = new MedicineAndWeaponSale();
            } else if (shopId == 1) {
                list = new MedicineAndWeaponSale();
            } else {
                list = new ArmourAndMaterialSale();
            }
        }

        shop = new ShopScreen(list);
        shop.setShop(shopId);
        setState(STATE_SHOP);
    }
    /**
     * Stores the state the action was made from, lets the menu screen handle the action, runs the
     * extra step tied to a few action ids, and always ends in STATE_MENU.
     */
    public final void handleMenuAction(int action) {
        returnState = this.state;
        menu.onAction(action);
        
        // Action 10 starts a new game, 11 loads, 8 stops music, 24 opens settings and 25 depends
        // on where it came from; any other id only reaches menu.onAction.
        if (action == 10) {
            menu.onNew();
        } else if (action == 11) {
            menu.onLoad();
        } else if (action == 8) {
            GameUi.stopMusic();
        } else if (action == 24) {
            menu.onSettings();
        } else if (action == 25) {
            // From the title menu, action 25 retries; from any other state, it resumes.
            if (returnState == STATE_MENU) {
                menu.onRetry();
            } else {
                menu.onResume();
            }
        }
        // setState overwrites returnState with the state current at this point.
        setState(STATE_MENU);
    }
    /**
     * Each state change records the old state and clears the key, so the press that caused the
     * change is not read again by the new screen.
     */
    public final void setState(int state) {
        returnState = this.state;
        this.state = state;
        clearKey();
    }
    /**
     * Drops both popup screens; only a return to STATE_PLAYING restarts the scene, and any other
     * returnState leaves state as it is.
     */
    public final void closePopup() {
        dialog = null;
        shop = null;
        switch (returnState) {
            case STATE_PLAYING:
                startGame();
        }
    }
    public static FieldScene getScene() {
        return scene;
    }
    /** The scene entry being played, whose texts the scripts show. */
    public static byte[] scriptData() {
        return FieldScene.sceneData;
    }
    /**
     * Moves the members GameConfig.setMembers named to tile x, y: they walk there in an event
     * move, else they are put there at once.
     */
    public final void moveParty(int x, int y, boolean isEvent) {
        int[] members = GameConfig.getInstance().getMembers();
        // Converts tile coordinates to the pixel at the centre of the tile: with a tile width of
        // 16, x = 3 gives 3 * 16 + 8 = 56.
        int px = x * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1);
        int py = y * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1);
        for (int i = 0; i < members.length; i++) {
            // Each member id is turned into an actor id first; the scene then supplies the actor
            // for it.
            Actor actor = scene.obtainActor(GameData.getInstance().actorId(members[i]), -1);
            if (isEvent) {
                actor.moveTo(px, py);
            } else {
                actor.setPosition(px, py);
            }
        }
    }
    /** A tapped option of the scene's message, taken as its choice. */
    public final void selectOption(int index) {
        scene.onDialogClosed(index);
    }
    public static Battle getBattle() {
        return battle;
    }
    /**
     * Runs the startup steps in order: texts, closing the record store, game data, the play-time
     * mark and the sprites.
     */
    public void cleanup() {
        GameText.load();
        GameDatabase.closeStore();
        GameData.getInstance();
        markStartTime();
        GameUi.loadSprites();
    }
    /**
     * Music is stopped before the MIDlet is destroyed, and any exception from either step is
     * ignored.
     */
    public final void exitApp() {
        try {
            GameUi.stopMusic();
            this.midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    /**
     * Draws one frame of the loading screen: the scene title, a tip header with the wrapped tip
     * beside it, and the loading bar, which this call also advances.
     */
    public final void drawTips(Graphics g) {
        // Clear screen
        GameUi.fillColorRect(g, 0, 0, 320, 240, 0x000000);
        
        // Setup clipping region
        g.setClip(0, 0, 320, 240);
        g.setColor(0xCBA402);
        
        // Draw title (centered at top)
        GameUi.drawStringAt(g, title, 160, lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
        
        // Draw hint header
        GameUi.drawStringAt(g, "小提示：", margin, lineHeight * 3,
            Graphics.TOP | Graphics.LEFT);
        
        // Draw help text lines
        for (int i = 0; i < helpLines.length; i++) {
            // Tip lines start on the header's row but further right, so the first line sits next
            // to the header.
            GameUi.drawStringAt(g, helpLines[i], margin * 5 - 8, 
                lineHeight * 3 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        
        // Update loading progress
        advanceFill();
        
        // Draw loading bar
        drawBar(g);
    }
    /**
     * Advances the loading state by one step: fill rises by 2 up to 100, so about 50 frames pass
     * before runPhase may leave phase 2, and the bar end and icon count are recomputed from the
     * fill.
     */
    private void advanceFill() {
        this.fillAmount += 2;
        if (this.fillAmount >= 100) {
            this.fillAmount = 100;
        }
        
        this.progress = this.fillAmount;
        // Bar end in pixels: with fill 50 it sits halfway along barWidth, past the left cap.
        this.barStart = this.margin + this.barWidth * this.fillAmount / 100 
            + GameUi.arrowSprites.getFrameWidth(7) - 0;
            
        // One icon for each full 21 percent: a fill of 50 gives iconCount 2, and 100 gives 4.
        this.iconCount = this.fillAmount / 21;
        // Modulo and multiply bind first: a fill of 50 gives 50 % 21 = 8, then 100 - 8 * 5 = 60; a
        // fill of 42 gives 100.
        slotOffset = 100 - this.fillAmount % 21 * 5;
        
        // Fill buffer and update barEnd
        GameUi.fillBuffer(0, slotOffset);
        // drawBar draws the filled rows up to barEnd.
        this.barEnd = this.barStart;
    }
    /**
     * Draws the end caps, the loading icons and a 12-pixel bar: two border colours on rows 0, 1,
     * 10 and 11, and filled rows 2 to 9 from the left cap to barEnd.
     */
    private void drawBar(Graphics g) {
        int spriteIndex = 7;
        
        // Calculate bar dimensions
        int barLeft = this.margin + GameUi.arrowSprites.getFrameWidth(0);
        int barRight = 320 - barLeft;
        
        // Draw side decorations
        GameUi.arrowSprites.draw(g, this.margin, this.barY, 0);
        // Integer.MIN_VALUE is frame 0 with the high bit set, the same flag OR'd onto frames 7 and
        // 8 below.
        GameUi.arrowSprites.drawAnchored(g, 
            320 - this.margin + GameUi.arrowSprites.getFrameWidth(0), 
            this.barY, Integer.MIN_VALUE, Graphics.TOP | Graphics.RIGHT);
        
        // Draw additional decorations if needed
        if (this.barEnd < this.barWidth + this.margin + GameUi.arrowSprites.getFrameWidth(7) - 0) {
            // Drawn only while barEnd is short of the full bar end; at a fill of 100, barEnd
            // equals that end and these caps are not drawn.
            GameUi.arrowSprites.drawAnchored(g, 
                320 - this.margin + GameUi.arrowSprites.getFrameWidth(spriteIndex), 
                this.barY, spriteIndex | 0x80000000, Graphics.TOP | Graphics.RIGHT);
            
            GameUi.arrowSprites.drawAnchored(g, 
                320 - this.margin - GameUi.arrowSprites.getFrameWidth(spriteIndex) 
                + GameUi.arrowSprites.getFrameWidth(8), 
                this.barY, 8 | 0x80000000, Graphics.TOP | Graphics.RIGHT);
        }
        
        // Draw icon sequence
        for (int i = 0; i <= this.iconCount; i++) {
            // Draws iconCount + 1 icons, one slot every iconSpacing pixels.
            GameUi.arrowSprites.draw(g, 
                this.iconX + i * this.iconSpacing, 
                this.iconY, barIconIds[i]);
            
            if (i == this.iconCount) {
                // The last drawn slot also gets the buffer region that fillBuffer prepared.
                GameUi.drawBufferRegion(g, 
                    this.iconX + this.iconCount * this.iconSpacing, 
                    this.iconY, this.iconSpacing, this.iconSpacing);
            }
        }
        
        // Reset clipping and draw border
        g.setClip(0, 0, 320, 240);
        // Border rows run across the full bar between the caps, whatever the fill.
        g.setColor(0x26E0FE);
        g.drawLine(barLeft, this.barY, barRight, this.barY);
        g.drawLine(barLeft, this.barY + 11, barRight, this.barY + 11);
        
        g.setColor(0x0E4644);
        g.drawLine(barLeft, this.barY + 1, barRight, this.barY + 1);
        g.drawLine(barLeft, this.barY + 10, barRight, this.barY + 10);
        
        // Draw fill progress
        int fillStart = this.margin + GameUi.arrowSprites.getFrameWidth(spriteIndex) - 0;
        
        // Fill rows start after the left cap and stop at barEnd, so their length follows the fill.
        g.setColor(0xB27F42);
        g.drawLine(fillStart, this.barY + 2, this.barEnd, this.barY + 2);
        
        g.setColor(0xFFEA96);
        g.drawLine(fillStart, this.barY + 3, this.barEnd, this.barY + 3);
        
        g.setColor(0xFFEA96);
        g.drawLine(fillStart, this.barY + 4, this.barEnd, this.barY + 4);
        
        g.setColor(0xEECA4E);
        g.drawLine(fillStart, this.barY + 5, this.barEnd, this.barY + 5);
        
        g.setColor(0xEECA4E);
        g.drawLine(fillStart, this.barY + 6, this.barEnd, this.barY + 6);
        
        g.setColor(0xEECA4E);
        g.drawLine(fillStart, this.barY + 7, this.barEnd, this.barY + 7);
        
        g.setColor(0xFFEA96);
        g.drawLine(fillStart, this.barY + 8, this.barEnd, this.barY + 8);
        
        g.setColor(0xFFA146);
        g.drawLine(fillStart, this.barY + 9, this.barEnd, this.barY + 9);
    }
    public String getText(int id) {
        // Ids inside sceneNames win first. Among 90..97, ids 93, 94 and 97 fall through to the
        // fallback text, and 96 gives an empty title.
        if (id >= 0 && id < GameText.sceneNames.length) {
            return GameText.sceneNames[id];
        } else if (id >= 90 && id <= 97) {
            switch (id) {
            case 90:
                return GameText.continueText;
            case 91:
                return GameText.quitText;
            case 92:
                return GameText.loadText;
            case 95:
                return GameText.backText;
            case 96:
                return "";
            default:
                break;
            }
        }
        // Any other id, including negatives and ids past 97 that are not scene names, gets this
        // fallback text.
        return "未知的异界";
    }
    /**
     * Resets the loading screen for a new load: picks the title and a random tip, places the bar
     * two text rows above the bottom, and sets the fill and icons back to zero.
     */
    public void layout() {
        // Get scene title and pick a random hint
        this.title = getText(GameData.getInstance().getSceneId());
        // Wrap width in characters is the screen width, less four characters and both margins,
        // divided by one character's width.
        this.helpLines = GameUi.splitIntoLines(
            GameText.hintTexts[GameUi.randomBelow(GameText.hintTexts.length, true)], 
            (320 - GameUi.fontCharWidth * 4 - 2 * this.margin) / GameUi.fontCharWidth);
        // The bar runs between the inner edges of its two end caps, and barWidth is the span
        // between them.
        this.barStart = this.margin + GameUi.arrowSprites.getFrameWidth(7) - 0;
        this.barRight = 320 - this.margin - GameUi.arrowSprites.getFrameWidth(7) + 0;
        // The bar's top is two text rows up from the bottom of the 240-pixel screen.
        this.barY = 240 - this.lineHeight * 2;
        this.barWidth = this.barRight - this.barStart;
        this.iconSpacing = 42;
        // Shift binds after subtraction, so (320 - 42 * 5) >> 1 = 55; the icons sit at x = 55, 97,
        // 139, 181 and 223 and span 55 to 265, centred on the screen.
        this.iconX = 320 - this.iconSpacing * 5 >> 1;
        this.iconY = this.barY - 50;
        this.iconCount = 0;
        slotOffset = 0;
        this.fillAmount = 0;
    }
    /**
     * Advances scene loading by one step per call and returns true when the caller should treat
     * this frame as drawn by the loader: phase 2 always returns true, and phase 1 returns true
     * when a stage range finishes.
     */
    public final boolean runPhase(Graphics g) {
        switch (this.phase) {
            case 0:
                // loadStep is reset so that stage loading in phase 1 starts from the beginning.
                this.selection = GameData.getInstance().getSceneId();
                FieldScene.loadStep = 0;
                // After an earlier load, the session is saved and the existing scene and battle
                // are resumed before the new stage loads.
                if (this.sceneLoaded) {
                    SessionManager.getInstance().saveSession();
                    scene.resume();
                    battle.startLevel();
                    phase = 1;
                    break;
                }
                phase = 1;
                break;
            case 1:
                // Scene 50 loads the steps from 39 to 51 and then takes its cached scene from id
                // 50.
                if (this.selection == 50) {
                    rangeStart = 50;
                    rangeEnd = 51;
                    if (stepLevel(39, 51)) {
                        return true;
                    }
                } else if (this.selection == 75 || this.selection == 77) {
                    // Scenes 75 and 77 share the steps from 75 to 77 and the cached scene stored
                    // under 75.
                    rangeStart = 75;
                    rangeEnd = 77;
                    if (stepLevel(75, 77)) {
                        return true;
                    }
                } else if (SceneScreen.runStage(this, this.selection)) {
                    // runStage returned true, meaning the stage is ready: it is entered, one frame
                    // is drawn, and the loader moves on to phase 2.
                    scene = SceneScreen.getInstance();
                    enterScene();
                    scene.tick();
                    scene.render(g);
                    GameMenu.getInstance();
                    phase = 2;
                }
                break;
            case 2:
                // progress is filled only by drawTips, so phase 2 waits on the loading bar even
                // after the scene is ready.
                if (progress >= 100) {
                    this.startGame();
                    scene.startFade();
                    phase = 0;
                    GameUi.playTune(3, -1);
                    clearKey();
                } else {
                    scene.tick();
                    scene.render(g);
                }
                return true;
            case 3:
                // Reached only from stepLevel; the scene cached under rangeStart becomes the
                // active one when the selected id is one of the range bounds.
                if (this.selection == rangeStart || this.selection == rangeEnd) {
                    scene = (FieldScene) GameConfig.getCachedObject(rangeStart);
                    enterScene();
                    GameMenu.getInstance();
                }
                phase = 2;
                break;
            default:
        }
        return false;
    }
    /**
     * Checks at most one stage id per call, from start to end; the range counts as done only once
     * every id has passed and the loading bar is full.
     */
    public boolean stepLevel(int start, int end) {
        // A counter below start is lifted to it; after a finished range it is 0, so the next range
        // begins at its own start.
        if (stepCounter < start) {
            stepCounter = start;
        }
        // The counter moves on only when checkTarget accepts the current id, so a failed check
        // retries the same id on the next call.
        if (stepCounter <= end && GameConfig.checkTarget(this, stepCounter)) {
            stepCounter++;
        }
        // With start 75 and end 77, three accepted calls take the counter to 78, and the range is
        // done once progress reaches 100.
        if (stepCounter > end && progress >= 100) {
            stepCounter = 0;
            phase = 3;
            return true;
        }
        return false;
    }
    /**
     * Sends menu action 8, which stops the music and switches to STATE_MENU.
     */
    public void flushPending() {
         if (this.pendingAction) {
            handleMenuAction(8);
         }

    }
    /**
     * The scene is loaded, game data is saved, and the scene is started, in that order; the flag
     * then makes later phase-0 passes resume instead of starting over.
     */
    private final void enterScene() {
        scene.loadScene();
        GameData.getInstance().save();
        scene.start();
        this.sceneLoaded = true;
    }
    public void resetUi() {
        GameUi.stopMusic();
     }
    public void onResume() {

    }
    /**
     * When the canvas is hidden, music stops, menu state 29 is given action 2, and the pause
     * screen is entered with the state it interrupted saved.
     */
    public void hideNotify() {
        resetUi();
        switch (menu.menuState) {
        case 29:
            menu.onAction(2);
            break;
        default:
            break;
        }
        showPauseScreen();
    }
    public void showNotify() {
        onResume();
    }
    public final boolean isNotPainting() {
        return !this.painting;
    }
    /**
     * The key is mapped once for the field scene and once more when the field scene does not take
     * it; a taken key leaves gameAction unchanged.
     */
    protected final void keyPressed(int keyCode) {
        // The field scene (also while it loads) may take the key first.
        SceneScreen field = SceneScreen.getInstance();
        if (field != null && field.handleKey(mapKey(keyCode), 1)) {
            return;
        }
        // Held until the key is released or clearKey runs, so each test sees the key on every
        // frame while it is held.
        gameAction = mapKey(keyCode);
    }
    /**
     * Any release clears the action, even when another key is still held.
     */
    protected final void keyReleased(int keyCode) {
        gameAction = KEY_NONE;
    }

    public final int currentAction() {
        return this.gameAction;
    }
    public final void clearKey() {
        this.gameAction = KEY_NONE;
    }
    /**
     * The switch is on the constant 6, so only mapKeyLayoutD runs, and the other layouts are never
     * reached from here.
     */
    private final int mapKey(int keyCode) {
        switch (6) {
        case 0:
        case 2:
        case 3:
            return mapKeyLayoutA(keyCode);
        case 1:
        case 5:
            return mapKeyLayoutB(keyCode);
        case 4:
            return mapKeyLayoutC(keyCode);
        case 6:
            return mapKeyLayoutD(keyCode);
        default:
            return 0;
        }
    }
    private final int mapKeyLayoutA(int keyCode) {
        int action = 0;
        switch (keyCode) {
            case -7:
                action = 131072;
                break;
            case -6:
                action = 65536;
                break;
            case -5:
            case 53:
                action = 4;
                break;
            case -4:
            case 5:
            case 54:
                action = 5;
                break;
            case -3:
            case 2:
            case 52:
                action = 3;
                break;
            case -2:
            case 6:
            case 56:
                action = 7;
                break;
            case -1:
            case 1:
            case 50:
                action = 1;
                break;
            case 35:
                action = 32;
                break;
            case 42:
                action = 64;
                break;
            case 48:
                action = 48;
                break;
            case 49:
                action = 0;
                break;
            case 51:
                action = 2;
                break;
            case 55:
                action = 6;
                break;
            case 57:
                action = 8;
                break;
            default:
                break;
        }
        return action;
    }
    private final int mapKeyLayoutB(int keyCode) {
        int action = 0;
        switch (keyCode) {
            case -22:
            case 22:
                action = 131072;
                break;
            case -21:
            case 21:
                action = 65536;
                break;
            case -20:
            case 20:
            case 53:
                action = 4;
                break;
            case -6:
            case 6:
            case 56:
                action = 7;
                break;
            case -5:
            case 5:
            case 54:
                action = 5;
                break;
            case -2:
            case 2:
            case 52:
                action = 3;
                break;
            case -1:
            case 1:
            case 50:
                action = 1;
                break;
            case 35:
                action = 32;
                break;
            case 42:
                action = 64;
                break;
            case 48:
                action = 48;
                break;
            case 49:
                action = 0;
                break;
            case 51:
                action = 2;
                break;
            case 55:
                action = 6;
                break;
            case 57:
                action = 8;
                break;
            default:
                break;
        }
        return action;
    }
    private final int mapKeyLayoutC(int keyCode) {
        int action = 0;
        switch (keyCode) {
            case -22:
            case -8:
            case -7:
            case 22:
                action = 131072;
                break;
            case -21:
            case -6:
            case 21:
                action = 65536;
                break;
            case -5:
            case 20:
            case 53:
                action = 4;
                break;
            case -4:
            case 5:
            case 54:
                action = 5;
                break;
            case -3:
            case 2:
            case 52:
                action = 3;
                break;
            case -2:
            case 6:
            case 56:
                action = 7;
                break;
            case -1:
            case 1:
            case 50:
                action = 1;
                break;
            case 35:
                action = 32;
                break;
            case 42:
                action = 64;
                break;
            case 48:
                action = 48;
                break;
            case 49:
                action = 0;
                break;
            case 51:
                action = 2;
                break;
            case 55:
                action = 6;
                break;
            case 57:
                action = 8;
                break;
            default:
                break;
        }
        return action;
    }
    /**
     * The only layout that returns KEY_NONE for unknown codes; the other layouts return 0, which
     * is also the action for a mapped key here.
     */
    private final int mapKeyLayoutD(int keyCode) {
        int action;
        switch (keyCode) {
            case -7:
                action = 131072;
                break;
            case -6:
                action = 65536;
                break;
            case -5:
            case 103:
                action = 4;
                break;
            case -4:
            case 104:
                action = 5;
                break;
            case -3:
            case 102:
                action = 3;
                break;
            case -2:
            case 98:
                action = 7;
                break;
            case -1:
            case 116:
                action = 1;
                break;
            case 106:
                action = 32;
                break;
            case 110:
                action = 8;
                break;
            case 114:
                action = 0;
                break;
            case 117:
                action = 64;
                break;
            case 118:
                action = 6;
                break;
            case 121:
                action = 2;
                break;
            default:
                // An unknown code therefore reads as no key instead of as action 0.
                action = KEY_NONE;
                break;
        }
        return action;
    }
    /**
     * With the constant 6, this is true for action 65536, the same value isCancelPressed checks.
     */
    public final boolean isSoftLeft() {
        switch (6) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 6:
            return this.gameAction == 65536;
        case 2:
        case 3:
            return this.gameAction == 131072;
        default:
            return false;
        }
    }
    public final boolean isSoftRight() {
        switch (6) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 6:
            return this.gameAction == 131072;
        case 2:
        case 3:
            return this.gameAction == 65536;
        default:
            return false;
        }
    }
    /**
     * True for action 4 or, with layout 6, for 65536.
     */
    public final boolean isConfirmPressed() {
        return isFirePressed() || isCancelPressed();
    }
    public final boolean isAcceptPressed() {
        return isAcceptKey();
    }
    /**
     * With the constant 6, this is true for action 131072, the same value as isSoftRight.
     */
    public boolean isAcceptKey() {
        switch (6) {
        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return this.gameAction == 131072;
        case 1:
            return this.gameAction == 65536;
        default:
            return false;
        }
    }
    public final boolean isFirePressed() {
        return this.gameAction == 4;
    }
    public final boolean isCancelPressed() {
        switch (6) {
        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return this.gameAction == 65536;
        case 1:
            return this.gameAction == 131072;
        default:
            return false;
        }
    }
    public final boolean isPoundPressed() {
        return this.gameAction == 32;
    }

    public final boolean isStarPressed() {
        return this.gameAction == 64;
    }

    public final boolean isAnyKey() {
        return this.gameAction != KEY_NONE;
    }

    /**
     * Every path the constant 6 can take returns 0.
     */
    public final int getLayoutIndex() {
        switch (6) {
        case 1:
            return 1;
        case 2:
        case 3:
            return 0;
        case 4:
            return 0;
        case 5:
        default:
        case 6:
            return 0;
        }
    }
    protected void pointerPressed(int x, int y) {
    }
    protected void pointerReleased(int x, int y) {
    }
    /**
     * Kept in whole seconds, so time shorter than a second between marks is dropped.
     */
    public void markStartTime() {
        this.startSeconds = GameFlags.currentMillis() / 1000L;
    }
    /**
     * Adds the seconds since the last mark and then marks again, so the same interval is never
     * counted twice.
     */
    public void accumulatePlayTime() {
        this.playSeconds += GameFlags.currentMillis() / 1000L
            - this.startSeconds;
        
        markStartTime();
    }
    /**
     * Packs play time as hours and minutes, dropping the seconds; 3725 seconds gives hours 1 and
     * minutes 62 % 60 = 2.
     */
    public byte[] encodeTime() {
        byte[] bytes = { 0, 0 };
        accumulatePlayTime();
        
        long seconds = playSeconds;
        // The byte cast keeps only the low 8 bits of the hour count.
        bytes[0] = (byte)(seconds / 60L / 60L);
        bytes[1] = (byte)(seconds / 60L % 60L);
        
        return bytes;
    }
    /**
     * Rebuilds seconds from hours and minutes, so {1, 2} gives (60 + 2) * 60 = 3720; seconds lost
     * in encodeTime stay lost.
     */
    public void restoreTime(int[] timeValues) {
        this.playSeconds = (timeValues[0] * 60 + timeValues[1]) * 60;
        markStartTime();
    }

    protected void createCache() {
        cache = new ObjectCache();
    }

    protected void destroyCache() {
        cache = null;
    }

    /**
     * Records experienceGained under tableId in the entry for the current scene, creating the
     * entry on first use and storing it again under the same scene id.
     */
    protected void storeLevelEntry(int tableId, int experienceGained) {
        // scene must already be loaded, because its id is the cache key.
        CacheEntry entry = (CacheEntry) cache.get(scene.sceneId);
        if (entry == null) {
            entry = new CacheEntry();
        }
        
        entry.set(tableId, experienceGained);
        cache.put(scene.sceneId, entry);
    }

    /**
     * True only when the level has an entry and that entry holds a value for tableId.
     */
    protected boolean hasEntry(int levelId, int tableId) {
        CacheEntry entry = (CacheEntry) cache.get(levelId);
        if (entry != null) {
            return entry.get(tableId) != null;
        }
        return false;
    }

    /**
     * Find which level group the current scene belongs to
     * @return group index (min 1) or -1 if not found
     */
    public static int findLevelGroup() {
        // Before any scene is loaded there is no group.
        if (scene == null) {
            return -1;
        }
        
        // Groups are scanned in order and the first match wins; for example, scene 96 gives 1 and
        // scene 10 gives 5.
        for (int i = 0; i < levelGroups.length; i++) {
            for (int j = 0; j < levelGroups[i].length; j++) {
                int stageId = levelGroups[i][j];
                if (scene.sceneId == stageId) {
                    // Groups are numbered from 1, so -1 is free to mean "not found".
                    return i + 1;
                }
            }
        }
        
        return -1;
    }
}
