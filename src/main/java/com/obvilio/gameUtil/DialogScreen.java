/*
 * Runs one singleton overlay on a 320 by 240 screen that draws one of several dialog layouts each
 * frame, chosen by state. Each show method stores its mode's text, arrays and layout values, sets
 * state and clears the key buffer. paint then draws the mode and either reads a GameCanvas action
 * or counts frames. Every close goes through commitChoice, which releases references unless input
 * is locked and passes selectedIndex to the listener set by the latest getInstance call. Several
 * fields are shared between modes (text, titleX, titleY, items, selectedIndex, elapsedFrames,
 * maxFrames), so an opener must set everything its mode reads.
 */
package com.obvilio.gameUtil;

import com.obvilio.effect.ScreenEffect;
import com.obvilio.engine.SpriteFrame;
import com.obvilio.engine.SpriteSheet;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameFlags;
import com.obvilio.game.GameText;
import com.obvilio.other.Navigator;
import com.obvilio.util.GameUi;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 对话/消息界面集合。
 *
 * <p>这个类不是一个，而是多种 UI 风格的集合。通过 state 字段切换渲染逻辑：
 * <ul>
 *   <li>state=0: 图标+逐字显示文本</li>
 *   <li>state=1: 分页文本</li>
 *   <li>state=2: 标题条</li>
 *   <li>state=3: 消息选项（多行文本+游标）</li>
 *   <li>state=4: 居中说明文本</li>
 *   <li>state=5: 选择列表</li>
 *   <li>state=6: 公告</li>
 *   <li>state=7: 动画序列</li>
 *   <li>state=8: 逐字展示/滚动文字</li>
 *   <li>state=9: 两列数据表</li>
 *   <li>state=10: 数值表格</li>
 * </ul>
 */
public final class DialogScreen {

    // ================================================================
    //  状态管理
    // ================================================================

    /** 当前显示模式编号 */
    private int state;

    /**
     * Created lazily by getInstance and kept afterwards, so the constructor's layout values are
     * computed only once, from the GameUi font metrics present at first use.
     */
    private static DialogScreen instance;
    /**
     * Replaced by every getInstance call and cleared by releaseResources; commitChoice calls it
     * directly, so a listener must be set before any mode closes.
     */
    private ActionListener listener;

    /** 通用倒计时帧数，超时自动关闭 */
    private int timeoutFrames = 0;
    /** 是否等待操作（确认键）才关闭 */
    private boolean waitForKey = false;

    // ================================================================
    //  通用
    // ================================================================

    /** 按当前 state 渲染并处理输入 */
    public final void paint(Graphics graphics) {
        // Each case draws first and updates second, so the frame on which a mode closes is still
        // drawn. States 7 and 9 read no keys and close only through frame counters inside their
        // draw methods. Closing never changes state.
        switch (state) {
            case 0:
                drawAll(graphics);
                updateWrap();
                break;
            case 1:
                drawPaged(graphics);
                updatePaged();
                break;
            case 2:
                drawTitleBar(graphics);
                pollNavigation();
                break;
            case 3:
                drawItems(graphics);
                handleKeys();
                break;
            case 4:
                drawCenteredText(graphics);
                pollNavigation();
                break;
            case 5:
                drawMenu(graphics);
                updateSelectKeys();
                break;
            case 6:
                drawBanner(graphics);
                updateTimedCaption();
                break;
            case 7:
                drawFrameList(graphics);
                break;
            case 8:
                paintIntro(graphics);
                updateIntro();
                break;
            case 9:
                drawScoreboard(graphics);
                break;
            case 10:
                drawRanking(graphics);
                updateRanking();
                break;
            default:
                break;
        }
    }

    /** 按键回调，关闭界面并通知监听器 */
    private final void commitChoice() {
        // releaseResources clears listener, so it is read into a local first. selectedIndex is not
        // cleared there, so onDialogClosed still receives the chosen index. While input is locked
        // nothing is released, but the listener is still called.
        ActionListener current = listener;
        releaseResources();
        current.onDialogClosed(selectedIndex);
    }

    /** 释放监听器、文本和数组引用 */
    public final void releaseResources() {
        // While input is locked every reference is kept; commitChoice still notifies the listener.
        if (GameFlags.isInputLocked()) {
            return;
        }
        // 释放引用
        listener = null;
        text = null;
        grid = null;
        segments = null;
        // 清空字符串数组中的所有元素
        for (int idx = 0; idx < 20; idx++) {
            wrapLines[idx] = null;
        }
        for (int idx = 0; idx < 30; idx++) {
            lines[idx] = null;
        }
        for (int idx = 0; idx < 5; idx++) {
            items[idx] = null;
        }
    }

    /** 当前选中项索引 */
    private int selectedIndex;

    /** 背景色 */
    private static final int BG_COLOR = 0xFDFDFD;

    /** 设置背景色与裁剪区 */
    private final void clearScreen(Graphics graphics) {
        // Sets only the color and a full-screen clip; nothing is filled here, and callers draw
        // their panels afterwards.
        graphics.setColor(BG_COLOR);
        graphics.setClip(0, 0, 320, 240);
    }

    /** 清空按键缓冲 */
    private final void syncInput() {
        // Forwards to GameCanvas.clearKey; every opener and most key handlers call it right after
        // reading currentAction.
        GameCanvas.getInstance().clearKey();
    }

    // ================================================================
    //  state=3: 消息选项
    // ================================================================

    private String[] items = new String[5];
    /**
     * Wrapped line count of each item, filled by layoutText and used by drawItems both to advance
     * y and to place the arrow.
     */
    private int[] itemLineCounts = new int[5];
    /**
     * Cursor moves are clamped to lastIndex - 1; showMessage stores itemCount - 1 here and
     * showMenu stores itemCount.
     */
    private int lastIndex;
    private int itemCount, scrollOffset;
    private int contentTop, panelWidth, contentHeight, textX, textTop;
    private int lineHeight, charsPerLine;

    /**
     * Opens the message list against the bottom edge (alignment 2). names may hold at most five
     * entries, the size of items, or System.arraycopy throws.
     */
    public final void showMessage(String[] names) {
        openMessage(names, 2);
    }

    private final void openMessage(String[] names, int alignment) {
        state = 3;
        selectedIndex = 0;
        itemCount = names.length;
        lastIndex = itemCount - 1;
        System.arraycopy(names, 0, items, 0, names.length);
        // layoutText measures items[0 .. itemCount - 1], so both must be set before it runs.
        layoutText(alignment);
        GameUi.fillBuffer(3550053, 64);
        syncInput();
    }

    private final void layoutText(int alignment) {
        // Characters per line across the width minus a 12 pixel margin on each side; with 12 pixel
        // characters, (320 - 24) / 12 = 24.
        charsPerLine = (320 - (12 << 1)) / GameUi.fontCharWidth;
        textX = 25;
        lineHeight = GameUi.lineHeight;
        for (int idx = 0; idx < itemCount; idx++) {
            // Ceiling division: a 50 character item at 24 per line gives 2 with remainder 2, so 3
            // lines. An empty item gets 0 lines and no height.
            itemLineCounts[idx] = items[idx].length() / charsPerLine;
            if (items[idx].length() % charsPerLine != 0) {
                itemLineCounts[idx]++;
            }
        }
        int total = 0;
        for (int idx = 0; idx < itemCount; idx++) {
            total += itemLineCounts[idx];
        }
        int totalHeight = total * lineHeight;
        scrollOffset = 0;
        panelWidth = 320;
        // The panel is the wrapped text plus one tab gap above and one below; textTop starts one
        // gap below contentTop.
        contentHeight = totalHeight + (GameUi.getTabCount() << 1);
        contentTop = computeOffsetY(alignment, contentHeight);
        textTop = contentTop + GameUi.getTabCount();
    }

    /**
     * Returns the top y for a block of this height: 0 is the top, 1 centers it, 2 puts it against
     * the bottom, and other values act as 0. For height 100, case 1 gives (240 - 100) >> 1 = 70,
     * because subtraction binds tighter than the shift, and case 2 gives 140.
     */
    private final int computeOffsetY(int alignment, int height) {
        switch (alignment) {
            case 0:
                return 0;
            case 1:
                return 240 - height >> 1;
            case 2:
                return 240 - height;
            default:
                return 0;
        }
    }

    private final void drawItems(Graphics graphics) {
        drawBackdrop(graphics);
        int y = textTop;
        for (int idx = 0; idx < itemCount; idx++) {
            GameUi.drawTextClipped(graphics, textX, y, GameUi.fontCharWidth, lineHeight, items[idx], 0, charsPerLine, itemLineCounts[idx], BG_COLOR);
            y += itemLineCounts[idx] * lineHeight;
        }
        int total = 0;
        // The arrow's y adds up the line counts of items 0 through selectedIndex inclusive, plus
        // half a line. With counts {2, 1}, lineHeight 16 and selectedIndex 0, it lands at textTop
        // + 32 + 8.
        for (int idx = 0; idx < selectedIndex + 1; idx++) {
            total += itemLineCounts[idx];
        }
        GameUi.drawRightArrow(graphics, textX, textTop + total * lineHeight + (lineHeight >> 1));
    }

    /** 按键 1/7 移动游标，按键 4 确认 */
    private final void handleKeys() {
        // The action is read before the buffer is cleared, so each press is handled once.
        int key = GameCanvas.getInstance().currentAction();
        syncInput();
        switch (key) {
            case 1:
                // The pre-decrement writes the field first and Math.max then restores 0, so moving
                // up from the first item stays at 0.
                selectedIndex = Math.max(0, --selectedIndex);
                break;
            case 4:
                commitChoice();
                break;
            case 7:
                // The lower limit of the range depends on what the opener stored in lastIndex.
                selectedIndex = Math.min(lastIndex - 1, ++selectedIndex);
                break;
        }
    }


    /**
     * The menu's handler checks the input lock, the left soft key and cancel before the ordinary
     * actions that handleKeys also uses.
     */
    private final void updateSelectKeys() {
        if (GameFlags.isInputLocked()) {
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isSoftLeft()) {
            // The left soft key jumps to lastIndex - 1, which in a menu is the last entry, and
            // commits it; cancel commits the current selection.
            selectedIndex = lastIndex - 1;
            commitChoice();
        } else if (canvas.isCancelPressed()) {
            commitChoice();
        }
        int key = canvas.currentAction();
        syncInput();
        switch (key) {
            case 1:
                selectedIndex = Math.max(0, --selectedIndex);
                break;
            case 4:
                commitChoice();
                break;
            case 7:
                selectedIndex = Math.min(lastIndex - 1, ++selectedIndex);
                break;
        }
    }

    // ================================================================
    //  state=6: 公告（可选倒计时自动关闭）
    // ================================================================

    /**
     * 无超时公告，按键 4 确认后关闭。
     */
    public final void showCaption(String text) {
        // With timeout 0 and waitForKey set, updateTimedCaption ignores the counter; only action 4
        // or the left soft key closes the caption.
        timeoutFrames = 0;
        waitForKey = true;
        state = 6;
        setText(text);
        syncInput();
    }

    /**
     * 定时公告（倒计时结束自动关闭）。
     */
    public final void showTimedCaption(String text, int timeout) {
        // The counter drops once per painted frame, and the caption closes when it goes below
        // zero, so a timeout of 3 closes on the fourth frame (2, 1, 0, -1).
        this.timeoutFrames = timeout;
        waitForKey = false;
        state = 6;
        setText(text);
        syncInput();
    }

    // ================================================================
    //  state=7: 动画序列
    // ================================================================

    private int[] frameCounts;  // 每个选项的显示帧计数
    /**
     * Counts how often each item has been visited; an item shows only once this exceeds its row
     * times 3.
     */
    private int[] itemElapsed; // 每个选项已播放帧数
    private int[] itemSprites; // 每个选项的动画帧索引
    private int revealCounter;
    private String[] choices;
    private int selectMode, cursor;
    private int maxFrames; // 最大播放帧数
    private int elapsedFrames; // 已过帧数
    /**
     * Counted only in batch mode, to decide when the first batch gives way to the rest.
     */
    private int startFrame;
    private int revealThreshold; // 切换到后续批次的帧阈值
    private int scrollMode; // 首批显示的选项数

    /**
     * 显示选项动画序列。
     *
     * @param names  选项标签数组
     * @param scroll 首批选项数（0=一次显示全部，>0=分批显示）
     */
    public final void showFrameList(String[] names, int scroll) {
        // Opens a column of panels, one per name, each starting 3 frames after the one above and
        // showing for 14 frames; the run closes after maxFrames. A null name ends the list, and
        // the loop stops at the first null.
        state = 7;
        revealCounter = 0;

        // 初始化所有选项的动画状态
        frameCounts = new int[names.length];
        itemElapsed = new int[names.length];
        itemSprites = new int[names.length];
        for (int idx = 0; idx < frameCounts.length; idx++) {
            frameCounts[idx] = 15;
            itemElapsed[idx] = 0;

            if (scroll > 0) { // 分批显示模式
                // In batch mode the first five sprite slots are written on every pass, so names
                // must have at least five entries or this throws ArrayIndexOutOfBoundsException.
                itemSprites[0] = 5;
                itemSprites[1] = 6;
                itemSprites[2] = 7;
                itemSprites[3] = 5;
                itemSprites[4] = 5;
                if (names[idx] == null) {
                    if (idx == 0) {
                        maxFrames = 0;
                        break;
                    }
                    if (idx < 4 && idx > 0) {
                        // A null at index 1 to 3 gives 15 + (idx - 1) * 3; for example, a null at
                        // index 2 gives 18 frames.
                        maxFrames = 15 + (idx - 1) * 3;
                        break;
                    }
                    // A null at index 5 gives 30 + 12 = 42. Five names with no null end at idx 4
                    // and also give 42.
                    maxFrames = 30 + (idx - 1) * 3;
                    break;
                }
                // With no null name the run is as long as if a null followed the last name.
                maxFrames = 30 + idx * 3;
            } else { // 全显模式（一次性显示要显示的）
                // In all-at-once mode every name present uses sprite 6.
                itemSprites[idx] = 6;
                if (names[idx] == null) {
                    if (idx == 0) {
                        maxFrames = 0;
                        break;
                    }
                    maxFrames = 15 + (idx - 1) * 3;
                    break;
                }
                // Without a null the last index decides: one name gives 20 frames, and four names
                // give 15 + 2 * 3 = 21.
                if (idx == 0) {
                    maxFrames = 20;
                } else {
                    maxFrames = 15 + (idx - 1) * 3;
                }
            }

        }
        startFrame = 0;
        elapsedFrames = 0;
        // The batch switch frame is 15 plus 3 per first-batch item, so scroll 2 gives 21. Reading
        // frameCounts[0] needs names to be non-empty.
        revealThreshold = frameCounts[0] + scroll * 3;
        defaultFrames = 15;
        dimDelay = defaultFrames;
        fadeDelay = defaultFrames;
        blinkDelay = defaultFrames;
        wipeDelay = defaultFrames;
        // The array is kept by reference and read every frame, so later changes to it change what
        // is drawn.
        choices = names;
        selectMode = 2;
        cursor = 0;
        scrollMode = scroll;
    }

    private int defaultFrames, dimDelay, fadeDelay, blinkDelay, wipeDelay;

    /** 渲染选项动画帧。 */

    private void drawFrameList(Graphics graphics) {
        // Before startFrame passes revealThreshold, only indices below scrollMode are drawn. After
        // that, only scrollMode onward are drawn, renumbered from row 0, so the second batch
        // reuses the top rows. With scrollMode 0, every index is drawn from the first frame.
        int first = 0;
        int limit = scrollMode;
        if (scrollMode > 0) {
            if (++startFrame > revealThreshold) {
                first = scrollMode;
                limit = frameCounts.length;
            }
        } else {
            limit = frameCounts.length;
        }
        int idx = first;
        while (idx < limit) {
            if (choices[idx] != null) {
                int row;
                if (first > 0) {
                    row = idx - first;
                } else {
                    row = idx;
                }
                // Because of the short-circuit, frameCounts only starts dropping once the
                // post-incremented count was above row * 3. Row 0 first shows on its second visit
                // and row 2 on its eighth. Rows are spaced 53 pixels apart.
                if (itemElapsed[idx]++ > row * 3 && --frameCounts[idx] > 0) {
                    GameUi.panelFrame.draw(graphics, 160, 80 + row * 53, itemSprites[idx], 0, 0);
                    graphics.setClip(0, 0, 320, 240);
                                        GameUi.drawStringAt(graphics, choices[idx], 160, 70 + row * 53, Graphics.TOP | Graphics.HCENTER);
                }
                idx++;
                continue;
            }
            // A null first name leaves nothing to show, so the dialog closes at once; a later null
            // only ends this frame's loop.
            if (idx == 0) {
                commitChoice();
                return;
            }
            break;
        }
        // Every painted frame counts, whatever the batch, so maxFrames 21 closes on the 22nd
        // frame.
        if (++elapsedFrames > maxFrames) {
            commitChoice();
        }
    }

    // ================================================================
    //  state=2: 标题条
    // ================================================================

    private String text;
    /**
     * titleX and titleY are shared by the banner, title bar and description modes; each opener
     * sets them itself.
     */
    private int bannerFrame, titleX, titleY, bannerX, bannerY, maxChars;

    private final void drawTitleBar(Graphics graphics) {
        GameUi.drawTextClipped(graphics, titleX, titleY, GameUi.fontCharWidth, GameUi.lineHeight, text, 0, maxChars, textLength, BG_COLOR);
    }

    /**
     * Closes states 2 and 4 on action 4 only; syncInput drops any other action.
     */
    private final void pollNavigation() {
        int key = GameCanvas.getInstance().currentAction();
        syncInput();
        if (key == 4) {
            commitChoice();
        }
    }

    // ================================================================
    //  state=6 (续): 公告渲染
    // ================================================================

    /** 渲染公告文本 */
    private final void drawBanner(Graphics graphics) {
        // While input is locked the banner is not drawn, but updateTimedCaption still runs and its
        // countdown continues.
        if (GameFlags.isInputLocked()) {
            return;
        }
        GameUi.panelFrame.draw(graphics, bannerX, bannerY, bannerFrame, 0, 0);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0); // 黑色文本
        GameUi.drawStringAt(graphics, text, titleX, titleY, Graphics.TOP | Graphics.HCENTER);
    }

    private int textLength;

    /**
     * The left soft key closes either kind of caption; the action read afterwards is still handled
     * in the same call.
     */
    private final void updateTimedCaption() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isSoftLeft()) {
            commitChoice();
        }
        int key = canvas.currentAction();
        syncInput();
        // The untimed path waits for key 4.
        if (waitForKey) {
            // 无超时模式：等待确认键
            if (key == 4) {
                commitChoice();
            }
        } else {
            if (--timeoutFrames < 0) {
                timeoutFrames = 0;
                commitChoice();
            }
        }

    }

    private void setText(String s) {
        text = s;
        // The banner's panel frame: up to 5 characters gives 5, 6 to 8 gives 6, longer gives 7.
        if (s.length() > 5 && s.length() <= 8) {
            bannerFrame = 6;
        } else if (s.length() > 8) {
            bannerFrame = 7;
        } else {
            bannerFrame = 5;
        }
        bannerX = 160;
        bannerY = 80;
        titleX = 160;
        // The text is centered on the same x as the panel and starts 9 pixels above the panel's y,
        // at 71.
        titleY = bannerY - 9;
    }

    /**
     * Runs from the constructor. If the game is paused then, maxChars stays 0, and showDescription
     * and drawTitleBar later read it.
     */
    private final void initBanner() {
        if (GameFlags.isPaused()) {
            return;
        }
        maxChars = 8;
    }

    // ================================================================
    //  state=9: 两列数据表
    // ================================================================

    private String headline;
    private int centerX, headerY, column1X, column3X, column4X, column2X;
    private int rowY;
    private String[] optionLabels = new String[4], optionValues = new String[4];
    private int rowStep;
    private String footnote;

    /**
     * Fixed columns: titles at 100, labels at 140, a sprite at 175 and values at 205. Rows start
     * at y 98 and step by GameUi.hintY.
     */
    private void initLayout() {
        centerX = 160;
        headerY = 48;
        column1X = 100;
        column3X = column1X + 40;
        column2X = column1X + 75;
        column4X = column1X + 105;
        rowY = headerY + 50;
        rowStep = GameUi.hintY;
    }

    /**
     * 显示两列数据表。
     * names[0] 为标题，names[1..4] 与 names[5..8] 为两列内容，names[9] 为可选脚注。
     */
    public final void showScoreboard(String[] names) {
        // names needs at least nine entries: the title, four labels in names[1..4] and four values
        // in names[5..8]. A tenth entry becomes the footnote.
        state = 9;
        footnote = null;
        elapsedFrames = 0;
        // Shares elapsedFrames and maxFrames with the frame list; the table closes itself on its
        // 19th painted frame without a key.
        maxFrames = 18;
        headline = names[0];
        for (int idx = 0; idx < optionLabels.length; idx++) {
            optionLabels[idx] = names[idx + 1];
        }
        for (int idx = 0; idx < optionValues.length; idx++) {
            optionValues[idx] = names[idx + 1 + optionLabels.length];
        }
        if (names.length > 9) {
            footnote = names[9];
        }
        syncInput();
    }

    private final void drawScoreboard(Graphics graphics) {
        clearScreen(graphics);
        int y = rowY;
        // The lower panel uses frame 4 when there is a footnote and frame 25 otherwise.
        GameUi.panelFrame.draw(graphics, 160, headerY + 8, 5, 0, 0);
        if (footnote != null) {
            GameUi.panelFrame.draw(graphics, 160, rowY + 38, 4, 0, 0);
        } else {
            GameUi.panelFrame.draw(graphics, 160, rowY + 38, 25, 0, 0);
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        GameUi.drawStringAt(graphics, headline, centerX, headerY, Graphics.TOP | Graphics.HCENTER);
        // The row count comes from GameText.rowTitles.length, but optionLabels and optionValues
        // hold only four entries, so rowTitles must not be longer than four.
        for (int idx = 0; idx < GameText.rowTitles.length; idx++) {
            GameUi.dialogSprites.drawAnchored(graphics, column2X, y, 11, Graphics.TOP | Graphics.LEFT);
            GameUi.drawOutlinedText(graphics, GameText.rowTitles[idx], column1X, y, Graphics.TOP | Graphics.LEFT, 0, 16777215);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            GameUi.drawStringAt(graphics, optionLabels[idx], column3X, y, Graphics.TOP | Graphics.LEFT);
            GameUi.drawStringAt(graphics, optionValues[idx], column4X, y, Graphics.TOP | Graphics.LEFT);
            y += rowStep;
        }
        // After the loop, y is already one row past the last entry, so the footnote sits on the
        // next line.
        if (footnote != null) {
            GameUi.drawStringAt(graphics, footnote, column1X, y, Graphics.TOP | Graphics.LEFT);
        }
        if (++elapsedFrames > maxFrames) {
            commitChoice();
        }
    }

    private final void drawPaged(Graphics graphics) {
        drawPagedLines(graphics);
    }

    // ================================================================
    //  state=1: 分页文本
    // ================================================================

    private String[] lines = new String[30];
    private int lineCount, pageIndex, pageCount, scrollBase, scrollProgress;
    private int panelHeight, linesPerPage, lineSpacing, textStartY;
    private boolean hasTitle;

    private final void drawPagedLines(Graphics graphics) {
        // Nothing is drawn while paused; updatePaged still runs in the same frame.
        if (GameFlags.isPaused()) {
            return;
        }
        clearScreen(graphics);
        int y = textStartY;
        int perPage = linesPerPage;
        if (pageIndex == 0 && hasTitle) {
            // A titled first page fits fewer lines, (panelHeight - 12) / lineSpacing; panelHeight
            // 120 with lineSpacing 18 gives 6.
            perPage = (panelHeight - 12) / lineSpacing;
        }
        // Page p shows lines from p * perPage up to lineCount. Later pages compute this with
        // linesPerPage, so page 1 starts at linesPerPage whatever the titled page held.
        int first = pageIndex * perPage;
        int end = Math.min(first + perPage, lineCount);
        if (pageIndex == 0 && hasTitle) {
            // The two steps net out to lineHeight / 2, moving the titled first page down by half a
            // line.
            y -= 5;
            y += GameUi.lineHeight / 2 + 5;
        }
        GameUi.panelFrame.draw(graphics, 160, 160, 4, 0, 0);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0); // 黑色字体
        for (; first != end; first++) {
            GameUi.drawStringAt(graphics, lines[first], 160, y, Graphics.TOP | Graphics.HCENTER);
            y += lineSpacing;
        }
    }

    private final void updatePaged() {
        if (GameFlags.isInputLocked()) {
            return;
        }
        int key = GameCanvas.getInstance().currentAction();
        syncInput();
        if (key != 4) {
            return;
        }
        // Each action 4 turns one page; pressing on the last page makes pageIndex equal pageCount
        // and closes. Because paint draws before this update, a new page first appears on the next
        // frame.
        if (++pageIndex == pageCount) {
            commitChoice();
        }
    }

    // ================================================================
    //  state=4: 居中说明文本
    // ================================================================

    private int boxWidth, panelX, barHeight, barTop;

    /**
     * drawCenteredText reads only text and titleY and centers at x 160; the other values set here
     * are layout for the description box.
     */
    public final void showDescription(String text) {
        state = 4;
        boxWidth = 160;
        panelX = (320 - boxWidth) / 2;
        // Centers maxChars characters in the 160 pixel box. With maxChars 8 and 12 pixel
        // characters, (160 - 96) / 2 = 32, so titleX = 80 + 32 = 112.
        int offset = (boxWidth - maxChars * GameUi.fontCharWidth) / 2;
        titleX = panelX + offset;
        barHeight = GameUi.lineHeight * 3;
        // Half a line above the screen's vertical middle, y 120.
        titleY = 120 - GameUi.lineHeight / 2;
        barTop = 240 - barHeight >> 1;
        this.text = text;
        syncInput();
    }

    // ================================================================
    //  state=0: 图标+滚动文本（长文本逐字显示）
    // ================================================================

    public final void showIconLine(int id, String titleText, String body, int frame, int align) {
        state = 0;
        iconId = id;
        title = titleText.trim();
        iconFrame = frame;
        // Alignments 1 and 2 map to left (2), and 3 and 4 to right (4); any other value keeps the
        // previous alignMode.
        switch (align) {
            case 1:
            case 2:
                alignMode = 2;
                break;
            case 3:
            case 4:
                alignMode = 4;
                break;
        }
        SpriteFrame.load(iconId, 2);
        // The body is chunked with charsPerRow and linesCapacity from initMetrics before resetWrap
        // selects chunk 0.
        wrapText(body);
        resetWrap();
        syncInput();
        // Clears busy so keys can advance the text. While input is locked this is skipped and the
        // earlier busy value carries over.
        setBusy(false);
    }

    private int iconId, iconFrame, alignMode;
    private String title;
    private String[] wrapLines = new String[20];
    private int wrapCount, wrapIndex, charReveal;
    private boolean lineDone;
    private int marginLeft, panelTop, panelInnerWidth, panelHeightFull;
    private int charsPerRow, textColumnX, bodyY, bodyBottomY, linesCapacity;
    private int headerHeight, titleColumnX;

    private final void resetWrap() {
        // Starting at -1 lets nextWrap's increment land on chunk 0 with charReveal and lineDone
        // reset.
        wrapIndex = -1;
        nextWrap();
    }

    private final boolean hasMoreWrap() {
        // True while another chunk follows; with three chunks it holds at indexes 0 and 1.
        return wrapIndex < wrapCount - 1;
    }

    private final void nextWrap() {
        wrapIndex++;
        charReveal = 0;
        lineDone = false;
    }

    private final void wrapText(String source) {
        // Highlight markers are removed first, so they do not count toward a chunk's length.
        String stripped = GameUi.stripHighlightMarkers(source);
        wrapCount = 0;
        int length = stripped.length();
        // Each chunk fills the panel, charsPerRow times linesCapacity characters. With 24 per row
        // and 2 rows, a 100 character body splits into 48, 48 and 4.
        int chunk = charsPerRow * linesCapacity;
        int start = 0;
        // The do-while gives even an empty body one empty chunk, so wrapLines[0] always exists.
        // More than 20 chunks do not fit wrapLines.
        do {
            int end = Math.min(start + chunk, length);
            wrapLines[wrapCount++] = stripped.substring(start, end);
            start = end;
        } while (start < length);
    }

    private final void initMetrics() {
        try {
            int margin = 2;
            // Three lines plus fixed padding: 3 * lineHeight + 15. With lineHeight 16 that is 63,
            // which puts panelTop at 177.
            panelHeightFull = GameUi.lineHeight * 3 + 6 + margin * 2 + 5;
            panelTop = 240 - panelHeightFull;
            panelInnerWidth = 320;
            marginLeft = 0;
            headerHeight = 3 + GameUi.lineHeight;
            titleColumnX = marginLeft + GameUi.fontCharWidth;
            bodyY = panelTop + margin;
            // Body lines that fit under the header; with lineHeight 16, (63 - 19 - 4) / 16 = 2.
            linesCapacity = (panelHeightFull - headerHeight - 4) / GameUi.lineHeight;
            bodyBottomY = panelTop + headerHeight + margin;
            textColumnX = titleColumnX + 5;
            // Text spans the width minus textColumnX on both sides; with 12 pixel characters
            // textColumnX is 17, so (320 - 34) / 12 = 23.
            charsPerRow = (320 - textColumnX * 2) / GameUi.fontCharWidth;
        } catch (Exception ex) {
            // A zero lineHeight or fontCharWidth throws ArithmeticException above; it is printed,
            // and the fields not yet assigned keep their defaults.
            ex.printStackTrace();
        }
    }

    /**
     * Background first, then icon and title, then the body on top.
     */
    private final void drawAll(Graphics graphics) {
        drawBackdrop(graphics);
        drawIcon(graphics);
        drawWrapped(graphics);
    }

    private void drawCenteredText(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0); // 黑色文本
        GameUi.drawStringAt(graphics, text, 160, titleY, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawMenu(Graphics graphics) {
        // The header panel sits at iconX, iconY, which showMenu sets to 160, 48.
        GameUi.panelFrame.draw(graphics, iconX, iconY, 15, 0, 0);
        graphics.setClip(0, 0, 320, 240);
        int y = textTop;
        for (int idx = 0; idx < itemCount; idx++) {
            if (selectedIndex == idx) { // 选中项带彩色描边
                GameUi.drawOutlinedText(graphics, items[idx], 160, y, Graphics.TOP | Graphics.HCENTER, 16740864, 16777215);
            } else { // 非选中项黑色文字
                graphics.setColor(0);
                GameUi.drawStringAt(graphics, items[idx], 160, y, Graphics.TOP | Graphics.HCENTER);
            }
            y += lineHeight;
        }
    }

    // ================================================================
    //  通用渲染辅助
    // ================================================================

    /** 绘制底部信息面板背景（七条横线与边角图块）。 */
    private final void drawBackdrop(Graphics graphics) {
        // Starts with GameUi.drawBufferRegion over the panel rectangle. Six lines are then stacked
        // just above panelTop and one on the bottom row, each inset 12 pixels from both sides.
        GameUi.drawBufferRegion(graphics, 0, panelTop, 320, panelHeightFull);
        graphics.setClip(0, 0, 320, 240);
        int margin = 12;
        int offset = 6;
        graphics.setColor(1254966);
        graphics.drawLine(margin, panelTop - 1, 320 - margin, panelTop - 1);
        graphics.setColor(11067135);
        graphics.drawLine(margin, panelTop - 2, 320 - margin, panelTop - 2);
        graphics.setColor(1254966);
        graphics.drawLine(margin, panelTop - 3, 320 - margin, panelTop - 3);
        graphics.setColor(4356570);
        graphics.drawLine(margin, panelTop - 4, 320 - margin, panelTop - 4);
        graphics.setColor(11067135);
        graphics.drawLine(margin, panelTop - 5, 320 - margin, panelTop - 5);
        graphics.setColor(1254966);
        graphics.drawLine(margin, panelTop - 6, 320 - margin, panelTop - 6);
        graphics.setColor(11067135);
        graphics.drawLine(margin, 239, 320 - margin, 239);
        SpriteSheet sheet = SpriteSheet.load(125, 2);
        // Six corner tiles from sheet 125, three per side, placed using frame 4's width and
        // height; the bottom pair sits at y 244.
        sheet.draw(graphics, sheet.getFrameWidth(4), panelTop - offset, -2147483644);
        sheet.draw(graphics, sheet.getFrameWidth(4), panelTop + sheet.getFrameHeight(4) - offset, -2147483643);
        sheet.draw(graphics, sheet.getFrameWidth(4), 244, -1073741820);
        sheet.draw(graphics, 320 - sheet.getFrameWidth(4), panelTop - offset, 4);
        sheet.draw(graphics, 320 - sheet.getFrameWidth(4), panelTop - offset + sheet.getFrameHeight(4), 5);
        sheet.draw(graphics, 320 - sheet.getFrameWidth(4), 244, 1073741828);
    }

    private final void drawIcon(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        // An iconId of -1 hides only the icon; the title below is still drawn.
        if (iconId != -1) {
            SpriteFrame frame = SpriteFrame.load(iconId, 2);
            switch (alignMode) {
                case 2:
                    frame.draw(graphics, 3, panelTop - 5, iconFrame, 0, 0);
                    break;
                case 4:
                    // Right alignment anchors the icon at the right edge with Integer.MIN_VALUE
                    // or'ed into the frame. The title is right-anchored at the same inset
                    // the left case uses.
                    frame.draw(graphics, 320, panelTop - 5, iconFrame | Integer.MIN_VALUE, 0, 0);
                    break;
            }
        }
        switch (alignMode) {
            case 2:
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16550916);
                GameUi.drawStringAt(graphics, title, titleColumnX, bodyY, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16550916);
                GameUi.drawStringAt(graphics, title, 320 - titleColumnX, bodyY, Graphics.TOP | Graphics.RIGHT);
                break;
        }
    }

    /**
     * The helper's boolean result becomes lineDone, which updateWrap needs before it moves on.
     * Left and right alignment (2 and 4) both draw the body at bodyBottomY; only the icon and
     * title differ.
     */
    private final void drawWrapped(Graphics graphics) {
        int x = textColumnX;
        switch (alignMode) {
            case 1:
                lineDone = GameUi.drawHighlightedText(graphics, x, 80 - (240 - bodyBottomY), GameUi.fontCharWidth, GameUi.lineHeight, wrapLines[wrapIndex], charReveal, charsPerRow, BG_COLOR, wrapIndex);
                break;
            case 2:
                lineDone = GameUi.drawHighlightedText(graphics, x, bodyBottomY, GameUi.fontCharWidth, GameUi.lineHeight, wrapLines[wrapIndex], charReveal, charsPerRow, BG_COLOR, wrapIndex);
                break;
            case 3:
                lineDone = GameUi.drawHighlightedText(graphics, x, 80 - (240 - bodyBottomY), GameUi.fontCharWidth, GameUi.lineHeight, wrapLines[wrapIndex], charReveal, charsPerRow, BG_COLOR, wrapIndex);
                break;
            case 4:
                lineDone = GameUi.drawHighlightedText(graphics, x, bodyBottomY, GameUi.fontCharWidth, GameUi.lineHeight, wrapLines[wrapIndex], charReveal, charsPerRow, BG_COLOR, wrapIndex);
                break;
        }
    }

    /**
     * 逐帧逐字推进对话。按确认键时快进或翻到下一行；
     * 最后一段播放完毕后再按键则关闭对话。
     */
    private final void updateWrap() {
        if (GameFlags.isInputLocked()) {
            return;
        }
        // charReveal grows by one every frame even while busy, so text keeps appearing when keys
        // are blocked.
        charReveal++;
        if (busy) {
            return;
        }
        switch (GameCanvas.getInstance().currentAction()) {
            case 4:
                // Action 4 adds five more to charReveal. A press moves on only if lineDone was
                // already true from the last draw: a press on a partial chunk speeds it up, and a
                // press on a finished chunk turns to the next one or closes after the last.
                charReveal += 5;
                if (lineDone) {
                    if (hasMoreWrap()) {
                        nextWrap();
                    } else {
                        commitChoice();
                    }
                }
                break;
        }
    }

    // ================================================================
    //  忙状态
    // ================================================================

    /** 为 true 时不处理按键 */
    private boolean busy;

    /**
     * Ignored while input is locked, like releaseResources.
     */
    public final void setBusy(boolean value) {
        if (GameFlags.isInputLocked()) {
            return;
        }
        busy = value;
    }

    /** 获取单例实例，更新监听器引用 */
    public static final DialogScreen getInstance(ActionListener listener) {
        if (instance == null) {
            instance = new DialogScreen();
        }
        // Every call replaces the listener, so only the latest caller receives onDialogClosed.
        instance.setListener(listener);
        return instance;
    }

    private final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    // ================================================================
    //  state=5: 选择列表
    // ================================================================

    /**
     * 显示选择列表。
     */
    public final void showMenu(String[] names, int extra) {
        // Opens a centered list under a header panel. lastIndex equals itemCount here, so the
        // cursor can reach every entry. At most five names fit in items.
        state = 5;
        selectedIndex = 0;
        itemCount = names.length;
        lastIndex = itemCount;
        System.arraycopy(names, 0, items, 0, names.length);
        textX = 160;
        // Rows start at y 78 and step by GameUi.hintY.
        lineHeight = GameUi.hintY;
        textTop = 78;
        iconX = 160;
        iconY = 48;
        syncInput();
    }

    private int iconX, iconY;

    /**
     * Layout values are computed once here; maxChars depends on the pause flag at this moment.
     */
    private DialogScreen() {
        initMetrics();
        initBanner();
        initLayout();
    }

    /** 按逗号分割字符串，构建 Vector 后转 String 数组 */
    public String[] splitCsv(String source) {
        // Splits on each comma that is not the first character of what remains: "a,b,c" gives a, b
        // and c, while "a,,b" gives "a" and ",b". Input with no comma, including the empty string,
        // gives a single element.
        Vector<String> vector = new Vector<>();
        while (source.indexOf(",") > 0) {
            String part = source.substring(0, source.indexOf(","));
            source = source.substring(part.length() + 1, source.length());
            vector.addElement(part);
        }
        vector.addElement(source);
        String[] parts = new String[vector.size()];
        vector.copyInto(parts);
        return parts;
    }


    // ================================================================
    //  state=8: 逐字展示 / 滚动文字
    // ================================================================

    private int slideX;
    private int scrollY;
    private int mode, frameCount;
    private String[] segments;
    private int[][] grid;
    private boolean flip;
    private ScreenEffect effect;

    /** 文字逐字展示（state=8, mode=0）。 */
    public final void showIntro(String text) {
        // Opens the text intro. Segments come from a comma list, the sliding start lies left of
        // the screen by two character widths per segment, and a full-screen effect is created. Six
        // or fewer segments are shown as vertical columns instead.
        frameCount = 0;
        state = 8;
        flip = false;
        segments = splitCsv(text);
        slideX = -segments.length * GameUi.fontCharWidth * 2;
        scrollY = 30;
        mode = 0;
        effect = ScreenEffect.create(320, 240, 0, 0);
        GameUi.fillBuffer(3550053, 85);
    }

    /** mode=1 图块行展示。 */
    public final void showGrid(int[][] grid) {
        // Keeps any effect left by an earlier showIntro and leaves segments untouched; paintIntro
        // takes the grid path only when segments is null or has more than six entries.
        frameCount = 0;
        state = 8;
        flip = false;
        mode = 1;
        this.grid = grid;
        slideX = 240;
        scrollY = 21;
    }

    public final void paintIntro(Graphics graphics) {
        if (effect != null) {
            GameUi.drawBufferRegion(graphics, 0, 0, 320, 240);
            effect.render(graphics);
            effect.setOrigin(0, 0);
        }
        // Six or fewer segments take the vertical column path; otherwise mode chooses between grid
        // rows and a sliding line.
        if (segments == null || segments.length > 6) {
            if (mode == 1) {
                int x = slideX;
                // One row completes every 35 frames. The counter stops growing once flip is set,
                // so from then on frameCount / 35 equals grid.length and every row is drawn whole.
                // With 3 rows, flip comes at frame 105.
                if (!flip && ++frameCount / 35 > grid.length - 1) {
                    flip = true;
                }
                for (int idx = 0; idx < frameCount / 35; idx++) {
                    GameUi.drawSpriteList(graphics, grid[idx], x, scrollY, Graphics.TOP | Graphics.RIGHT, 35);
                    // Rows run right to left, each shifted by twice the width of frame 0 of sheet
                    // 127.
                    x -= SpriteSheet.load(127).getFrameWidth(0) * 2;
                }
                if (!flip) {
                    // The row in progress is drawn with frameCount % 35 as its progress.
                    GameUi.drawSpriteList(graphics, grid[frameCount / 35], x, scrollY, Graphics.TOP | Graphics.RIGHT, frameCount % 35);
                }
            } else {
                int x = slideX;
                int offset = GameUi.fontCharWidth;
                // The line moves 2 pixels per frame. Once it passes 320, flip is set and x jumps
                // back to the start, so updateIntro closes on that frame.
                if (slideX > 320) {
                    flip = true;
                    slideX = -segments.length * GameUi.fontCharWidth * 2;
                } else {
                    slideX += 2;
                }
                // Segments are drawn last first, each two character widths further right, so the
                // first segment ends up rightmost.
                for (int idx = segments.length - 1; idx >= 0; idx--) {
                    GameUi.drawChars(graphics, segments[idx].toCharArray(), x + offset, 30);
                    offset += GameUi.fontCharWidth * 2;
                }
            }
        } else {
            // Columns start at x 270 and move left by two character widths, each taking 35 frames;
            // three segments finish at frame 105.
            int x = 270;
            if (!flip && ++frameCount / 35 > segments.length - 1) {
                flip = true;
            }
            for (int idx = 0; idx < frameCount / 35; idx++) {
                GameUi.drawCharsVertical(graphics, segments[idx].toCharArray(), x, scrollY, 35);
                x -= GameUi.fontCharWidth * 2;
            }
            if (!flip) {
                GameUi.drawCharsVertical(graphics, segments[frameCount / 35].toCharArray(), x, scrollY, frameCount % 35);
            }
        }
        graphics.setClip(0, 0, 320, 240);
        // The hint text goes in the bottom-right corner in every submode.
        GameUi.drawOutlinedText(graphics, GameText.hintText, 320, 240, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 255);
    }

    private final void updateIntro() {
        switch (GameCanvas.getInstance().currentAction()) {
            // Action 131072 closes at any time. Text modes also close once flip is set, while grid
            // mode closes only on this action.
            case 131072: {
                commitChoice();
                syncInput();
                break;
            }
        }
        if (flip && mode != 1) {
            commitChoice();
        }
    }


    // ================================================================
    //  state=10: 数值表格
    // ================================================================

    private int labelX, valueX, valueX2, rowTop, rowSpacing;
    private String[] rowLabels;
    private int[] values, secondValues, secondColors;
    private int iconX2;

    /**
     * 显示数值属性表（双数值列）。
     * secondColors 为第二数值列每行的颜色。
     */
    public void showRanking(String[] names, int[] values, int[] secondValues, int[] secondColors) {
        // Fixed columns: labels at 90, first values at 130, a sprite at 170 and second values at
        // 210. Rows start at y 50 and step by GameUi.hintY.
        state = 10;
        labelX = 90;
        valueX = labelX + 40;
        valueX2 = labelX + 120;
        rowTop = 50;
        rowSpacing = GameUi.hintY;
        rowLabels = names;
        this.values = values;
        this.secondValues = secondValues;
        iconX2 = labelX + 80;
        this.secondColors = secondColors;
    }

    private final void drawRanking(Graphics graphics) {
        if (GameFlags.isPaused()) {
            return;
        }
        clearScreen(graphics);
        int y = rowTop;
        // Background panel frame 24, centered at y 140; nothing is drawn while paused.
        GameUi.panelFrame.draw(graphics, 160, rowTop + 90, 24, 0, 0);
        graphics.setClip(0, 0, 320, 240);
        for (int idx = 0; idx < rowLabels.length; idx++) {
            GameUi.dialogSprites.drawAnchored(graphics, iconX2, y, 11, Graphics.TOP | Graphics.LEFT);
            GameUi.drawOutlinedText(graphics, rowLabels[idx], labelX, y, Graphics.TOP | Graphics.LEFT, 0, 16777215);
            graphics.setColor(0);
            // values, secondValues and secondColors each need at least rowLabels.length entries.
            GameUi.drawStringAt(graphics, String.valueOf(values[idx]), valueX, y, Graphics.TOP | Graphics.LEFT);
            // First values are drawn in black; second values take their row's color from
            // secondColors.
            graphics.setColor(secondColors[idx]);
            GameUi.drawStringAt(graphics, String.valueOf(secondValues[idx]), valueX2, y, Graphics.TOP | Graphics.LEFT);
            y += rowSpacing;
        }
    }

    /**
     * Action 4 closes the table and action 131072 calls Navigator.exitToMenu, both after the
     * buffer is cleared; nothing is handled while input is locked.
     */
    private final void updateRanking() {
        if (GameFlags.isInputLocked()) {
            return;
        }
        int key = GameCanvas.getInstance().currentAction();
        syncInput();
        if (key == 4) {
            commitChoice();
        }
        if (key == 131072) {
            Navigator.exitToMenu();
        }
    }


}
