/*
 * Shows a paged list of one party member's skills, with one tab per party member whose flag is
 * set, and lets the player cast a healing skill on members. open loads the members, the item rows
 * and the tabs. loadItems fills full-length name, value, colour and description arrays, and
 * updatePage copies the current page's slice into the columns that drawScreen paints. update is a
 * small state machine: state 0 browses the list, state 1 picks a target row after
 * confirmSelection, and state 2 runs down flashTimer while a healed amount floats upward. dialog,
 * when set, is drawn over the list and cleared by onDialogClosed.
 */
package com.obvilio.other;

import com.obvilio.db.GameDatabase;
import com.obvilio.engine.SpriteFrame;
import com.obvilio.game.ActorSprite;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameFlags;
import com.obvilio.game.GameText;
import com.obvilio.game.PartyMember;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class SkillScreen implements Screen, ActionListener {
    GameDatabase database;
    GameData session;
    private int listHeight;
    private int pageSize;
    private PartyMember[] slots;
    boolean[] selected;
    /**
     * Holds slot indices. loadCategories stores the tab-to-member mapping here, and
     * confirmSelection rebuilds it from the party flags in the same order, with -1 in unused
     * entries.
     */
    private int[] selectedIndices;
    private GameMenu owner;
    private int selectedCount;
    private int[] itemIds;
    private String[] nameColumn;
    private String[] valueColumn;
    private String[] allNames;
    private String[] allValues;
    private int[] allColors;

    private int cursor;
    private int cursorInPage;
    private int currentPage;
    private int pageItemCount;

    private int itemCount;
    private int pageCount;
    private int state;

    private int category;
    private DialogScreen dialog;
    private int listX;
    private int listY;
    private int lineHeight;
    private String pageLabel;
    private String[] categoryNames;

    String[] labels;
    private int detailY;
    private int detailX;
    private int detailHeight;
    private SpriteFrame[] icons;
    private ActorSprite[] itemSprites;
    private int rowSpacing;
    private int centerX;
    private int startY;
    private int iconX;
    private int firstRowY;
    private int statRowGap;
    /**
     * For each drawn member: current HP, MP and morale at 0 to 2, and their maxima at 3 to 5
     * (attribute 4, attribute 6 and a fixed 100).
     */
    private int[][] statValues;
    private int titleX;
    private int titleY;
    private int[] valueColors;
    private int selectedSlot;
    private int flashTimer = 0;
    /**
     * Number of frames a popup lasts; the popup's rise is measured from this, at 4 pixels per
     * elapsed frame.
     */
    private static int hideFrames = 15;
    private int activeCount = 0;
    private int popupX;
    private int popupY;
    private int popupShift;
    private int popupValue;
    private int popupType;
    private int popupColor;

    private void initFields() {
        listX = 64;
        lineHeight = GameUi.hintY;
        listY = 37;
        listHeight = 105;
        // Rows per page; listHeight 105 with a hintY of 15 gives 7.
        pageSize = listHeight / lineHeight;
        nameColumn = new String[pageSize];
        database = GameDatabase.getInstance();
        detailX = 32;
        detailY = 177;
        detailHeight = 240 - detailY - 5;
        selected = new boolean[2];
        slots = new PartyMember[2];
        selectedIndices = new int[2];
    }

    private void updatePage() {
        // cursor is the absolute index, so this is the 1-based page; cursor 6 with 3 rows per page
        // gives page 3.
        currentPage = cursor / pageSize + 1;
        int lastPageSize;
        // With 7 items and 3 rows per page the count is not divisible, so pageCount is 3 and the
        // last page holds 1. With 6 items it is 2 full pages. With 0 items pageCount is forced to
        // 1, so the label reads 1/1.
        if (itemCount % pageSize == 0) {
            pageCount = itemCount / pageSize;
            if (itemCount <= 0) {
                pageCount = 1;
            }
            lastPageSize = pageSize;
        } else {
            pageCount = itemCount / pageSize + 1;
            lastPageSize = itemCount % pageSize;
        }
        pageLabel = new StringBuffer().append(currentPage).append("/").append(pageCount)
                .toString();
        if (currentPage == pageCount) {
            pageItemCount = lastPageSize;
        } else {
            pageItemCount = pageSize;
        }
        // With no items the columns keep their old contents; drawScreen shows the empty-list text
        // instead.
        if (itemCount <= 0) {
            return;
        }
        nameColumn = new String[pageItemCount];
        valueColumn = new String[pageItemCount];
        this.valueColors = new int[pageItemCount];
        // Copies the slice from first up to first + pageItemCount of the full arrays; on page 3 of
        // the example above that is only index 6.
        int first = (currentPage - 1) * pageSize;
        int end = first + pageItemCount;
        int src = first;
        int dst = 0;
        while (src < end) {
            nameColumn[dst] = allNames[src];
            valueColumn[dst] = allValues[src];
            valueColors[dst] = allColors[src];
            src++;
            dst++;
        }
    }

    private void loadItems() {
        cursor = 0;
        cursorInPage = 0;
        // The member is picked through the tab mapping, so selectedIndices must already hold an
        // entry for the current category.
        itemIds = slots[selectedIndices[category]].getSkillIds();
        allNames = new String[itemIds.length];
        allValues = new String[itemIds.length];
        allColors = new int[itemIds.length];
        labels = new String[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            allNames[i] = database.getItem(itemIds[i]).getName();
            // Value column priority: a positive price is shown in green, otherwise a positive cost
            // in blue, otherwise the count in black.
            if (database.getItem(itemIds[i]).getPrice() > 0) {
                allValues[i] = Integer.toString(database.getItem(itemIds[i]).getPrice());
                allColors[i] = 0x05A602;
            }
            else if (database.getItem(itemIds[i]).getCost() > 0) {
                allValues[i] = Integer.toString(database.getItem(itemIds[i]).getCost());
                allColors[i] = 0x4279DA;
            } else {
                allValues[i] = Integer.toString(database.getItem(itemIds[i]).getCount());
                allColors[i] = 0x0;
            }
            labels[i] = database.getItem(itemIds[i]).getDescription();
        }
        itemCount = allNames.length;
    }

    private void loadCategories() {
        // Counts flagged entries among the first slots.length party flags, raising the count to 1
        // when none are set so the tab array has a length of at least 1.
        boolean[] unlocked = session.partyFlags();
        int count = 0;
        for (int slot = 0; slot < slots.length; slot++) {
            if (session.partyFlags()[slot]) {
                count++;
            }
        }
        if (count <= 0) {
            count = 1;
        }
        categoryNames = new String[count];
        int k = 0;
        for (int index = 0; index < slots.length; index++) {
            if (unlocked[index]) {
                // The tab name comes from one of two tables, chosen by whether
                // GameUi.getSaveFlag() exceeds 50.
                if (GameUi.getSaveFlag() > 50) {
                    categoryNames[k] = GameText.categoryNames[index];
                } else {
                    categoryNames[k] = GameText.categoryNamesAlt[index];
                }
                // Tab k maps to a member index; with only member 1 flagged, tab 0 maps to slot 1.
                selectedIndices[k++] = index;
            }
        }
    }

    @Override
    public final void drawScreen(Graphics graphics, int x, int y) {
        if (GameFlags.isLocked()) {
            return;
        }
        GameUi.drawDialogFrame(graphics, true, true, false, "", pageLabel);
        GameUi.drawTabs(graphics, category, categoryNames);
        if (itemCount <= 0) {
            graphics.setColor(0x000000);
            GameUi.drawStringAt(graphics, GameText.emptyListText, 160, 120,
                    Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }

        GameUi.drawMenuItems(graphics, listX, listY, nameColumn, lineHeight, cursorInPage,
                Graphics.LEFT | Graphics.TOP);

        // Values are right-aligned at x 256, the mirror of listX, so each name and its value share
        // a row.
        GameUi.drawColoredItems(graphics, 320 - listX, listY, valueColumn, lineHeight,
                cursorInPage,
                Graphics.RIGHT | Graphics.TOP, valueColors);
        // The description is indexed by the absolute cursor, not the position within the page.
        GameUi.drawScrollingText(graphics, labels[cursor], detailX, detailY, lineHeight, detailHeight, GameUi.fontCharWidth, 0);
        switch (this.state) {
            case 1:
                drawSelectedItems(graphics);
                break;
            case 2:
                drawSelectedItems(graphics);
                break;
            default:
                break;
        }
        if (this.dialog != null) {
            this.dialog.paint(graphics);
            return;
        }
        GameUi.drawSoftKeys(graphics, 4);
    }

    @Override
    public final void open() {
        this.category = 0;
        this.session = GameData.getInstance();
        this.slots = this.session.getMembers();
        // loadItems runs before loadCategories here, so it uses whatever tab mapping
        // selectedIndices already holds (all zeros on the first open).
        loadItems();
        updatePage();
        itemCount = allNames.length;
        // pageLabel was already built by updatePage, so this value does not change the label until
        // updatePage runs again.
        pageCount = itemCount / pageSize;
        this.state = 0;
        loadCategories();
    }

    @Override
    public final void update() {
        switch (state) {
            case 0:
                this.handleInput();
                break;
            case 1:
                this.handleConfirmInput();
                break;
            case 2:
                // flashTimer starts at hideFrames, so with 15 the screen returns to state 0 after
                // 16 updates, once the timer reaches -1. Resetting it to 0 lets useItem tell
                // whether a new popup was started.
                flashTimer--;
                if (flashTimer < 0) {
                    this.state = 0;
                    flashTimer = 0;
                }
                break;
            default:
                break;
        }

    }

    public void handleKey(int key) {
        switch (this.state) {
            case 1:
                this.useItem(key);
                break;
            default:
        }
    }

    private void resetState() {
        this.setIdleMode();
    }

    private final void handleInput() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isConfirmPressed()) {
            // With no items, confirm returns here without clearing the key.
            if (itemCount <= 0) {
                return;
            }
            this.confirmSelection();
            canvas.clearKey();
            return;
        }
        if (canvas.isSoftRight()) {
            this.closePanel();
            canvas.clearKey();
            return;
        }
        if (canvas.isStarPressed()) {
            // Jumps back one page; going below 0 wraps to the very last item, not to the same row
            // of the last page. With 7 items and 3 per page, cursor 1 becomes 6.
            this.cursor = this.cursor - pageSize;
            if (this.cursor < 0) {
                this.cursor = itemCount - 1;
            }
            this.cursorInPage = this.cursor % pageSize;

            updatePage();
            GameUi.resetScrollPos();
            canvas.clearKey();
            return;
        }
        if (canvas.isPoundPressed()) {
            // Jumps forward one page; passing the end wraps to item 0. For example, cursor 5 plus
            // 3 is 8, which is past index 6, so the cursor becomes 0.
            cursor += pageSize;
            if (cursor > itemCount - 1) {
                cursor = 0;
            }
            cursorInPage = cursor % pageSize;
            updatePage();
            GameUi.resetScrollPos();
            canvas.clearKey();
            return;
        }

        int key = canvas.currentAction();
        canvas.clearKey();
        switch (key) {
            case 7:
                if (itemCount <= 0) {
                    return;
                }
                this.nextItem();
                updatePage();
                GameUi.resetScrollPos();
                break;
            case 1:
                if (itemCount <= 0) {
                    return;
                }
                this.prevItem();

                updatePage();
                GameUi.resetScrollPos();

                break;
            case 3:
                // Changing tab reloads the member's skills, which resets the cursor, and then the
                // page is rebuilt.
                this.prevCategory();
                GameUi.resetScrollPos();
                loadItems();
                updatePage();
                break;
            case 5:
                this.nextCategory();

                GameUi.resetScrollPos();
                loadItems();
                updatePage();
                break;
            default:
                break;
        }
    }

    private final void handleConfirmInput() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isConfirmPressed()) {
            // refreshSlots runs after the use so that statValues show the new HP and the popup
            // position is reset for the new number.
            this.handleKey(selectedSlot);
            this.refreshSlots();
            canvas.clearKey();
            return;
        }
        if (canvas.isSoftRight()) {
            this.setIdleMode();
            this.resetState();
            canvas.clearKey();
            return;
        }
        int key = canvas.currentAction();
        canvas.clearKey();
        switch (key) {
            case 1:
                this.prevSlot();
                break;
            case 7:
                this.nextSlot();
                break;
            default:
                break;
        }
    }

    private final void setIdleMode() {
        this.state = 0;
    }

    private final void prevCategory() {
        // A left tab change is ignored while GameFlags reports a lock.
        if (GameFlags.isLocked()) {
            return;
        }
        category--;
        if (category < 0) {
            category = categoryNames.length - 1;
        }
    }

    private final void nextCategory() {
        category++;
        if (category > categoryNames.length - 1) {
            category = 0;
        }
    }

    private final void closePanel() {
        this.owner.close();
    }

    private void drawSelectedItems(Graphics graphics) {
        // Uses one frame style when more than one member row is shown, and a shorter, higher one
        // for a single member.
        if (activeCount > 1) {
            GameUi.panelFrame.draw(graphics, 160, 120, 22, 0, 0);
        } else {
            GameUi.panelFrame.draw(graphics, 160, 82, 23, 0, 0);
        }
        // items of target type 2 apply to every member, so both rows are marked
        if (database.getItem(itemIds[cursor]).getTargetType() != 2) {
            GameUi.dialogSprites.draw(graphics, titleX, titleY + selectedSlot * rowSpacing,
                    11);
        } else {
            GameUi.dialogSprites.draw(graphics, titleX, titleY, 11);
            GameUi.dialogSprites.draw(graphics, titleX, titleY + rowSpacing, 11);
        }

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                itemSprites[i].paint(graphics, 0, 0, 0);
                itemSprites[i].nextFrame();

                // Each flagged member gets three current/maximum pairs stacked statRowGap pixels
                // apart: HP, MP, then morale out of 100, with rows offset by member index.
                GameUi.drawFormattedNumber(graphics, iconX,
                        firstRowY + i * rowSpacing,
                        statValues[i][0], statValues[i][3], 0, 31,
                        2);
                GameUi.drawFormattedNumber(graphics, iconX,
                        firstRowY + i * rowSpacing + statRowGap,
                        statValues[i][1], statValues[i][4], 0, 31,
                        0);
                GameUi.drawFormattedNumber(graphics, iconX,
                        firstRowY + i * rowSpacing + statRowGap * 2,
                        statValues[i][2], statValues[i][5], 10,
                        31, 0);
            }
        }

        // floating number rising while the flash timer runs down
        if (this.popupValue > 0 && this.popupShift <= 30) {
            // The number rises 4 pixels per elapsed frame: at flashTimer 12 it is drawn 12 pixels
            // above popupY.
            GameUi.drawFormattedNumber(graphics, this.popupX,
                    this.popupY - (hideFrames - flashTimer) * 4,
                    -1, this.popupValue, popupColor, 31
                    , popupType);
            // popupShift adds up the offsets, so with one paint per update it goes 0, 4, 12, 24,
            // 40, and the number stops after five paints.
            popupShift += (hideFrames - flashTimer) * 4;
        }

    }

    public void prevItem() {
        if (GameFlags.isLocked()) {
            return;
        }
        cursor--;
        if (cursor < 0) {
            cursor = itemCount - 1;
        }
        cursorInPage = this.cursor % pageSize;
    }

    public void nextItem() {
        cursor++;
        if (cursor >= itemCount) {
            this.cursor = 0;
        }
        cursorInPage = this.cursor % pageSize;
    }

    public void confirmSelection() {
        // Skills outside canUse do nothing. An unaffordable skill opens a dialog with the
        // not-enough caption and stays in state 0.
        if (!this.canUse()) {
            return;
        }
        if (!this.canAfford()) {
            this.dialog = DialogScreen.getInstance(this);
            this.dialog.showCaption(GameText.notEnoughText);
            return;
        }

        int nameIndex = 0;
        // Every flagged party member becomes a target, in the same order as loadCategories builds
        // the tabs.
        selected = this.session.partyFlags();
        for (int i = 0; i < 2; i++) {
            selectedIndices[i] = -1;
        }
        selectedCount = 0;
        for (int i = 0; i < slots.length; i++) {
            if (selected[i]) {
                selectedIndices[selectedCount] = i;
                selectedCount++;
            }
        }
        String[] names = new String[selectedCount];
        for (int i = 0; i < slots.length; i++) {
            if (selected[i]) {
                names[nameIndex] = slots[i].getName();
                nameIndex++;
            }
        }

        // Entering state 1 before refreshSlots builds the sprites and stat rows for the target
        // picker; setting popupValue to 0 hides any earlier number.
        this.state = 1;
        this.refreshSlots();
        this.popupValue = 0;
    }

    public void prevSlot() {
        selectedSlot--;
        if (selectedSlot < 0) {
            // Wraps to the last target; with two targets, 0 moves to 1.
            selectedSlot = selectedCount - 1;
        }
    }

    public void nextSlot() {
        selectedSlot++;
        if (selectedSlot > selectedCount - 1) {
            selectedSlot = 0;
        }

    }

    public void useItem(int index) {
        if (itemIds == null || itemIds.length == 0) {
            return;
        }
        this.applyItem();
        if (flashTimer > 0) {
            this.state = 2;
        }
    }

    public void applyItem() {
        // The heal amount is the item's effect plus attribute 7 of the chosen target; effect 40
        // with attribute 10 gives 50. The MP cost is paid by the member on the current tab.
        int amount = database.getItem(itemIds[cursor]).getEffect() + slots[selectedIndices[selectedSlot]].getAttributes()[7];
        int need = database.getItem(itemIds[cursor]).getCost();
        int kind = database.getItem(itemIds[cursor]).getTargetType();
        int changed = 0;
        int stock = slots[selectedIndices[category]].getMp();
        // With a zero amount or too little MP nothing changes and no popup starts, so useItem
        // leaves the screen in state 1.
        if (stock < need || amount == 0) {
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            // Target type 2 heals every member in slots; other types heal only the chosen one.
            // Members already at full HP are skipped.
            if (kind != 2 && i != selectedIndices[selectedSlot]) {
                continue;
            }
            int maxHp = slots[i].getAttributes()[4];
            int hp = slots[i].getHp();
            if (hp == maxHp) {
                continue;
            }
            // HP is capped at attribute 4: hp 70, max 100 and amount 50 give 100, and the popup
            // shows the 30 actually gained. When several members are healed, each call replaces
            // the popup value, so the last one is shown.
            this.slots[i].setHp(Math.min(maxHp, hp + amount));
            changed = 1;
            this.showPopup(Math.min(maxHp - hp, amount), 2, 0, 0);
        }
        // MP is spent once per use, only when someone was healed, and never goes below 0.
        if (changed != 0) {
            this.slots[selectedIndices[category]].setMp(Math.max(0, stock - need));
        }
    }

    private boolean canUse() {
        if (GameFlags.isUseLocked()) {
            return false;
        }
        // only these item ids can be used from this screen
        int id = itemIds[cursor];
        return id == 8 || id == 12 || id == 13 || id == 14 || id == 69 || id == 70 || id == 71;
    }

    private void refreshSlots() {
        activeCount = 0;
        // Keeps the target row within the current targets; with one target, a previous row 1
        // becomes 0.
        this.selectedSlot = Math.min(selectedSlot, this.selectedCount - 1);
        int length = selected.length;
        itemSprites = new ActorSprite[length];
        icons = new SpriteFrame[length];
        for (int i = 0; i < length; i++) {
            // Reuses a cached frame set when SpriteFrame.get returns one, and otherwise loads it.
            icons[i] = SpriteFrame.get(i);
            if (icons[i] == null) {
                icons[i] = SpriteFrame.load(i, 2);
            }
            itemSprites[i] = new ActorSprite(i, icons[i]);
        }
        centerX = 120;
        startY = 100;
        this.titleX = centerX - 40;
        this.titleY = startY - 30;
        int rowY = startY;
        rowSpacing = 65;
        statRowGap = 18;
        this.iconX = centerX + 90;
        this.firstRowY = 52;
        this.popupX = iconX + 30;
        // The popup appears beside the chosen row: y 52 for row 0, and y 117 for any later row.
        if (this.selectedSlot > 0) {
            this.popupY = firstRowY + rowSpacing;
        } else {
            this.popupY = firstRowY;
        }
        this.popupShift = 0;
        this.statValues = new int[length][6];
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                PartyMember slot = this.session.getMember(i);
                this.statValues[i][0] = slot.getHp();
                this.statValues[i][1] = slot.getMp();
                this.statValues[i][2] = slot.getMorale();
                this.statValues[i][3] = slot.getAttributes()[4];
                this.statValues[i][4] = slot.getAttributes()[6];
                this.statValues[i][5] = 100;
                // positions are in 22.10 fixed point
                this.itemSprites[i].setPosition(centerX << 10, rowY << 10, -2147483640);
                this.itemSprites[i].visible = true;
                // Sprite rows advance only for flagged members, and activeCount counts them for
                // the frame choice in drawSelectedItems.
                rowY += rowSpacing;
                activeCount++;
            }
        }

        if (this.itemSprites[1] != null) {
            if (GameUi.animTick > 50) {
                this.itemSprites[1].facing = 1;
            }
        }

    }

    private void showPopup(int value, int type, int color, int shift) {
        // Restarting flashTimer at hideFrames is also the signal useItem checks before entering
        // state 2; applyItem passes a shift of 0, so popupY is unchanged.
        this.flashTimer = hideFrames;
        this.popupValue = value;
        this.popupType = type;
        this.popupColor = color;
        this.popupY += shift;
    }

    private boolean canAfford() {
        // A cost of 12 against 10 MP fails; equal values pass.
        return database.getItem(itemIds[cursor]).getCost() <= this.slots[selectedIndices[this.category]]
                .getMp();
    }

    public SkillScreen(GameMenu host) {
        this.owner = host;
        // initFields must run before open, because open reads database and divides by pageSize.
        initFields();
    }

    @Override
    public void onDialogClosed(int choice) {
        if (GameFlags.isLocked()) {
            return;
        }
        this.dialog = null;
    }

}
