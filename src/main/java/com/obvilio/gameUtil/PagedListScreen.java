/*
 * Runs a paged, tabbed item list and a small popup menu on a 320x240 screen, reporting the user's
 * choice or cancel to a MenuListener. open and openStates filter item ids by the current tab's
 * category into parallel arrays, refreshPage cuts those arrays into the visible page, and render,
 * called each frame, draws the active mode and then reads one key. Modes 0 (items with
 * quantities), 2 (items with states and colors) and 3 (popup) share the selection, count and
 * itemIds fields, so the latest open or show call decides what render works on. A choice or cancel
 * first clears the screen's popup data and listener, then calls the saved listener.
 */
package com.obvilio.gameUtil;

import com.obvilio.db.GameDatabase;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameFlags;
import com.obvilio.game.GameText;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class PagedListScreen
{

    /**
     * Each active mode draws first and then handles at most one key, so a change made by input
     * shows on the next frame. Mode 1 and any unknown mode draw nothing and ignore input.
     */
    public final void render(Graphics g)
    {
        switch (mode)
        {
        case 0:
            drawItems(g);
            handleInput();
            return;

        case 2:
            drawTab(g);
            handleNavigation();
            return;

        case 3:
            drawPopup(g);
            handlePopupInput();
            return;

        case 1:
        default:
            return;
        }
    }

    public final void choose(int state)
    {
        // The listener is saved before clear() because clear() sets the field to null; the
        // callback then runs on an already cleared screen, so anything it sets on this instance is
        // not wiped.
        MenuListener l = listener;
        clear();
        l.onChosen(state);
    }

    public final void cancel()
    {
        // Same order as choose: keep the listener, clear, then call reset on it.
        MenuListener l = listener;
        clear();
        l.reset();
    }

    /**
     * Drops the listener and popup data and puts the popup cursor back at 0; mode and the list
     * arrays are left untouched, so the next open or show call is what sets the mode again.
     */
    private final void clear()
    {
        listener = null;
        options = null;
        levels = null;
        selected = null;
        descriptions = null;
        label = null;
        caption = null;
        indexes = null;
        spareText = null;
        cursor = 0;
    }

    /**
     * Called at the end of open and openStates so the pending key is dropped before the first
     * render handles input.
     */
    private final void flushInput()
    {
        GameCanvas.getInstance().clearKey();
    }

    public final void layout()
    {
        width = 213;
        height = 102;
        // Centers a 213x102 box on the 320x240 screen: subtraction binds tighter than >>, so x =
        // (320 - 213) >> 1 = 53 and y = (240 - 102) >> 1 = 69.
        x = 320 - width >> 1;
        y = 240 - height >> 1;
        lineHeight = GameUi.lineHeight;
        int h = (lineHeight * 3) / 2;
        titleHeight = (lineHeight * 3) / 2;
        // itemsY sits one and a half lines above the box bottom; with lineHeight 20, h = 30 and
        // itemsY = 69 + 102 - 30 = 141. open and openStates later overwrite itemsY with 18.
        itemsY = (y + height) - h;
        h += lineHeight / 2 + 4;
        listY = y + 5;
    }

    public final void open(int itemIds[], int counts[])
    {
        mode = 0;
        ids = itemIds;
        quantities = counts;
        database = GameDatabase.getInstance();
        titleX = 88;
        titleY = 117;
        cellSize = GameUi.hintY;
        pageHeight = cellSize * 4;
        // rowsPerPage = (cellSize * 4) / cellSize, which is 4 for any positive cellSize;
        // pageLabels is a placeholder until refreshPage sizes it to the page.
        rowsPerPage = pageHeight / cellSize;
        pageLabels = new String[rowsPerPage];
        itemsX = 87;
        itemsY = 18;
        detailY = 45;
        tabIndex = 0;
        // loadTabItems must run before refreshPage, since refreshPage reads count and the filtered
        // arrays that loadTabItems builds.
        loadTabItems();
        refreshPage();
        flushInput();
    }

    /**
     * Each item id has a state in states at the same index. Only states 1 and 2 can be chosen,
     * and states of zero or below are drawn in the disabled color.
     */
    public final void openStates(int itemIds[], int states[])
    {
        mode = 2;
        // levels is kept unfiltered and aligned with itemIdsAll; loadItems copies the entries of
        // the current tab into states.
        levels = states;
        database = GameDatabase.getInstance();
        titleX = 88;
        titleY = 117;
        cellSize = GameUi.hintY;
        pageHeight = cellSize * 4;
        rowsPerPage = pageHeight / cellSize;
        pageLabels = new String[rowsPerPage];
        itemsX = 87;
        itemsY = 18;
        detailY = 45;
        rowInPage = 0;
        selectedIndex = 0;
        tabIndex = 0;
        itemIdsAll = itemIds;
        loadItems();
        refreshPage();
        flushInput();
    }


    public void showPopup(String downlist[],boolean isSelectable)
    {
        if(GameFlags.isPopupDisabled()){
        	return;
        }
        // When isSelectable is false, handlePopupInput returns at once, so the popup ignores every
        // key, cancel included.
        this.isSelectable = isSelectable;
        mode = 3;
        popupX = 160;
        popupY = 48;
        popupTextX = 160;
        // The text row and frame depend on the option count; a count outside 1 to 3 keeps the
        // values left by the previous popup.
        switch(downlist.length)
        {
        case 1:
            popupTextY = popupY + 30;
            iconOffset = 17;
            break;

        case 2:
            popupTextY = popupY + 30;
            iconOffset = 16;
            break;

        case 3:
            popupTextY = popupY + 30;
            iconOffset = 15;
            break;
        }
        this.options = downlist;
        count = options.length;
        pageIndex = 0;
        isImgDraw = false;
    }
    
    public void showPopupWithIds(String downlist[],int x,int y, int[] ids,boolean isImgDraw)
    {
    	if(GameFlags.isPopupDisabled()){
        	return;
        }
        this.isSelectable = true;
        mode = 3;
        popupX = x;
        popupY = y;
        // Option text is drawn 35 pixels right of the given x instead of at the screen center used
        // by showPopup.
        popupTextX = popupX + 35;
        switch(downlist.length)
        {
        case 1:
            popupTextY = popupY + 30;
            iconOffset = 17;
            break;

        case 2:
            popupTextY = popupY + 20;
            iconOffset = 20;
            break;

        case 3:
            popupTextY = popupY + 30;
            iconOffset = 15;
            break;
        }
        this.options = downlist;
        count = options.length;
        pageIndex = 0;
        // ids replaces the itemIds field shared with the list modes; with isImgDraw true,
        // confirming reports ids[cursor], so ids needs at least as many entries as downlist.
        this.itemIds = ids;
        this.isImgDraw = isImgDraw;
    }

    private final void setListener(MenuListener mediator)
    {
        listener = mediator;
    }

    private PagedListScreen()
    {
        init();
    }

    /**
     * One shared instance is created on first use, and every call replaces its listener, so the
     * most recent caller receives the next choice or cancel.
     */
    public static final PagedListScreen getInstance(MenuListener mediator)
    {
        if(instance == null)
            instance = new PagedListScreen();
        instance.setListener(mediator);
        return instance;
    }

    public int getCursor()
    {
        return cursor;
    }

    private void init()
    {
    }

    private final int index()
    {
        return pageIndex * columns + cursor;
    }

    private final void handleInput()
    {
        // Key handling for mode 0: confirm reports the selected item's id, the right soft key
        // cancels, and star or pound jump a page back or forward; each branch clears the key and
        // returns, so one frame handles one key.
        GameCanvas k = GameCanvas.getInstance();
        if(k.isConfirmPressed())
        {
            chooseCurrent();
            k.clearKey();
            return;
        }
        if(k.isSoftRight())
        {
            cancel();
            k.clearKey();
            return;
        }
        if(k.isStarPressed())
        {
            selectedIndex -= rowsPerPage;
            if(selectedIndex < 0)
                selectedIndex = count - 1;
            rowInPage = selectedIndex % rowsPerPage;
            refreshPage();
            GameUi.resetScrollPos();
            k.clearKey();
            return;
        }
        if(k.isPoundPressed())
        {
            selectedIndex += rowsPerPage;
            if(selectedIndex > count - 1)
                selectedIndex = 0;
            rowInPage = selectedIndex % rowsPerPage;
            refreshPage();
            GameUi.resetScrollPos();
            k.clearKey();
            return;
        }
        // Actions 1 and 7 step through items and 3 and 5 switch tabs; other actions are ignored.
        // The key is cleared before acting so it is not read again next frame.
        int key = k.currentAction();
        k.clearKey();
        switch(key)
        {
        case 1:
            if(count <= 0)
                return;
            prevItem();
            GameUi.resetScrollPos();
            break;

        case 5:
            tabIndex++;
            // Tabs wrap around the category name list; loadTabItems resets the selection to the
            // first item of the new tab.
            if(tabIndex > GameText.itemCategoryNames.length - 1)
                tabIndex = 0;
            loadTabItems();
            refreshPage();
            GameUi.resetScrollPos();
            break;

        case 7:
            if(count <= 0)
                return;
            nextItem();
            GameUi.resetScrollPos();
            break;

        case 2:
        case 4:
        case 6:
        default:
            break;

        case 3:
            tabIndex--;
            if(tabIndex < 0)
                tabIndex = GameText.itemCategoryNames.length - 1;
            loadTabItems();
            refreshPage();
            GameUi.resetScrollPos();
            break;
        }
    }

    public final void handlePopupInput()
    {
        if(!isSelectable)
            return;
        GameCanvas k = GameCanvas.getInstance();
        if(k.isConfirmPressed())
        {
        	// Popups opened with item ids report the id under the cursor; other popups report the
        	// cursor index itself.
        	if(isImgDraw){
        		choose(itemIds[cursor]);
        	}else
        	{
        		choose(cursor);
        	}
            k.clearKey();
            return;
        }
        if(k.isSoftRight())
        {
            cancel();
            k.clearKey();
            return;
        }
        int key = k.currentAction();
        k.clearKey();
        // Actions 1 and 7 move the cursor with wrap-around over the count options.
        switch(key)
        {
        case 1:
            cursor--;
            if(cursor < 0)
                cursor = count - 1;
            break;

        case 7:
            cursor++;
            if(cursor > count - 1)
                cursor = 0;
            break;
        }
    }

    public final void handleNavigation()
    {
        // Same keys as handleInput, but confirm goes through chooseItem's state check and tab
        // changes reload through loadItems.
        GameCanvas k = GameCanvas.getInstance();
        if(k.isConfirmPressed())
        {
            chooseItem();
            k.clearKey();
            return;
        }
        if(k.isSoftRight())
        {
            cancel();
            k.clearKey();
            return;
        }
        if(k.isStarPressed())
        {
            selectedIndex -= rowsPerPage;
            if(selectedIndex < 0)
                selectedIndex = count - 1;
            rowInPage = selectedIndex % rowsPerPage;
            refreshPage();
            GameUi.resetScrollPos();
            k.clearKey();
            return;
        }
        if(k.isPoundPressed())
        {
            selectedIndex += rowsPerPage;
            if(selectedIndex > count - 1)
                selectedIndex = 0;
            rowInPage = selectedIndex % rowsPerPage;
            refreshPage();
            GameUi.resetScrollPos();
            k.clearKey();
            return;
        }
        int key = k.currentAction();
        k.clearKey();
        switch(key)
        {
        case 1:
            prevItem();
            GameUi.resetScrollPos();
            break;

        case 5:
            nextTab();
            GameUi.resetScrollPos();
            break;

        case 7:
            nextItem();
            GameUi.resetScrollPos();
            break;

        case 3:
            prevTab();
            GameUi.resetScrollPos();
            break;
        }
    }

    private final void chooseCurrent()
    {
        if(count <= 0)
        {
            return;
        } else
        {
            // Reports the id of the selected item from the tab-filtered itemIds; does nothing on
            // an empty tab.
            choose(itemIds[selectedIndex]);
            return;
        }
    }

    private final void chooseItem()
    {
        if(count <= 0)
            return;
        // Only entries in state 1 or 2 can be chosen when states are given
        if(levels != null)
        {
            // states is the tab-filtered copy of levels, so selectedIndex indexes it directly.
            boolean isAccept = states[selectedIndex] == 2 || states[selectedIndex] == 1;
            if(!isAccept)
                return;
        }
        choose(itemIds[selectedIndex]);
    }

    private final void prevTab()
    {
        // Reloading the filtered lists resets the selection to the first item, and refreshPage
        // then rebuilds page 1.
        tabIndex--;
        if(tabIndex < 0)
            tabIndex = GameText.itemCategoryNames.length - 1;
        loadItems();
        refreshPage();
    }

    private final void nextTab()
    {
        tabIndex++;
        if(tabIndex > GameText.itemCategoryNames.length - 1)
            tabIndex = 0;
        loadItems();
        refreshPage();
    }

    private final void nextItem()
    {
        selectedIndex++;
        if(selectedIndex >= count)
            selectedIndex = 0;
        // Steps wrap at both ends, and rowInPage is the new index's position within its page, e.g.
        // index 5 with 4 rows per page is row 1 of page 2.
        rowInPage = selectedIndex % rowsPerPage;
        refreshPage();
    }

    private final void prevItem()
    {
        selectedIndex--;
        if(selectedIndex < 0)
            selectedIndex = count - 1;
        rowInPage = selectedIndex % rowsPerPage;
        refreshPage();
    }

    private final void drawItems(Graphics g)
    {
        // Labels are left-aligned at titleX and values right-aligned at the mirrored x, 320 -
        // titleX, so both columns share rows of height cellSize; the page text sits at bottom
        // center and the selected item's description scrolls in the detail area.
        GameUi.panelFrame.draw(g, 160, 40, 18, 0, 0);
        GameUi.panelFrame.draw(g, 160, 160, 19, 0, 0);
        GameUi.drawTabsWithWidth(g, tabIndex, GameText.itemCategoryNames, 61, 110, 42, 43);
        // An empty tab shows only the frames, tabs and emptyListText.
        if(count <= 0)
        {
            g.setColor(0);
            GameUi.drawStringAt(g, GameText.emptyListText, 160, 120, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        GameUi.drawMenuItems(g, titleX, titleY, pageLabels, cellSize, rowInPage, Graphics.TOP | Graphics.LEFT);
        GameUi.drawMenuItems(g, 320 - titleX, titleY, pageValues, cellSize, rowInPage, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0);
        GameUi.drawStringAt(g, pageText, 160, 235, Graphics.BOTTOM | Graphics.HCENTER);
        GameUi.drawScrollingText(g, subtexts[selectedIndex], itemsX, itemsY, cellSize, detailY, GameUi.fontCharWidth, 0);
    }

    private final void drawPopup(Graphics g)
    {
        drawPopupBox(g);
        drawPopupHint(g);
    }

    private void drawPopupBox(Graphics g)
    {
        // iconOffset, set by the show methods, picks which panelFrame frame is drawn behind the
        // options.
        GameUi.panelFrame.draw(g, popupX, popupY, iconOffset, 0, 0);
    }

    private final void drawTab(Graphics g)
    {
        GameUi.panelFrame.draw(g, 160, 40, 18, 0, 0);
        GameUi.panelFrame.draw(g, 160, 160, 19, 0, 0);
        GameUi.drawTabsWithWidth(g, tabIndex, GameText.itemCategoryNames, 61, 110, 42, 43);
        g.setClip(0, 0, 320, 240);
        if(count <= 0)
        {
            g.setColor(0);
            GameUi.drawStringAt(g, GameText.emptyListText, 160, 120, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Unlike mode 0, each row gets its own label and value colors, filled in by refreshPage.
        GameUi.drawColoredItems(g, titleX, titleY, pageLabels, cellSize, rowInPage, Graphics.TOP | Graphics.LEFT, pageColors);
        GameUi.drawColoredItems(g, 320 - titleX, titleY, pageValues, cellSize, rowInPage, Graphics.TOP | Graphics.RIGHT, pageTextColors);
        g.setColor(0);
        GameUi.drawStringAt(g, pageText, 160, 235, Graphics.BOTTOM | Graphics.HCENTER);
        GameUi.drawScrollingText(g, subtexts[selectedIndex], itemsX, itemsY, cellSize, detailY, GameUi.fontCharWidth, 0);
    }

    private void refreshPage()
    {

        // Pages count from 1: with 10 items, 4 rows per page and selectedIndex 5, currentPage is 5
        // / 4 + 1 = 2.
        currentPage = selectedIndex / rowsPerPage + 1;
        int num;
        // pageCount is the ceiling of count / rowsPerPage with a minimum of one, and num is the
        // size of the last page; 10 items give 3 pages and num 2.
        if(count % rowsPerPage == 0)
        {
            pageCount = count / rowsPerPage;
            if(count <= 0)
                pageCount = 1;
            num = rowsPerPage;
        } else
        {
            pageCount = count / rowsPerPage + 1;
            num = count % rowsPerPage;
        }
        pageText = (new StringBuffer()).append(currentPage).append("/").append(pageCount).toString();
        // Only the last page is short: with 10 items, page 2 holds 4 rows (indexes 4 to 7) and
        // page 3 holds 2 (indexes 8 and 9).
        if(currentPage == pageCount)
            pageItemCount = num;
        else
        	pageItemCount = rowsPerPage;
        // An empty list still gets the text 1/1 but keeps its previous page arrays, which the draw
        // methods skip because count is 0.
        if(count <= 0)
        {
            return;
        }
        pageLabels = new String[pageItemCount];
        pageValues = new String[pageItemCount];
        if(mode == 2)
        {
            pageTextColors = new int[pageItemCount];
            pageColors = new int[pageItemCount];
        }
        // Copies the page's slice of the filtered arrays; in mode 2 a state above 0 draws the
        // value in the item's color with label color 0, and any other state uses one disabled
        // color for both.
        int indexBeg = (currentPage - 1) * rowsPerPage;
        int indexEnd = indexBeg + pageItemCount;
        int i = indexBeg;
        for(int j = 0; i < indexEnd; j++)
        {
            pageLabels[j] = itemNames[i];
            pageValues[j] = itemValues[i];
            if(mode == 2)
                if(states[i] > 0)
                {
                    pageTextColors[j] = itemColors[i];
                    pageColors[j] = 0;
                } else
                {
                    pageTextColors[j] = 14602351;
                    pageColors[j] = 14602351;
                }
            i++;
        }

    }

    private void loadItems()
    {
        // Two passes over itemIdsAll: the first counts items whose category equals tabIndex + 1 to
        // size the arrays, the second fills them, so tab 0 shows category 1.
        int counter = 0;
        int pos = 0;
        selectedIndex = 0;
        rowInPage = 0;
        for(int i = 0; i < itemIdsAll.length; i++)
            if(database.getItem(itemIdsAll[i]).getCategory() == tabIndex + 1)
                counter++;

        itemNames = new String[counter];
        itemValues = new String[counter];
        itemColors = new int[counter];
        subtexts = new String[counter];
        states = new int[counter];
        itemIds = new int[counter];
        for(int i = 0; i < itemIdsAll.length; i++)
            if(database.getItem(itemIdsAll[i]).getCategory() == tabIndex + 1)
            {
                itemNames[pos] = database.getItem(itemIdsAll[i]).getName();
                // The value column shows the price when positive, else the cost when positive,
                // else the item count, each with its own color.
                if(database.getItem(itemIdsAll[i]).getPrice() > 0)
                {
                    itemValues[pos] = Integer.toString(database.getItem(itemIdsAll[i]).getPrice());
                    itemColors[pos] = 370178;
                } else
                if(database.getItem(itemIdsAll[i]).getCost() > 0)
                {
                    itemValues[pos] = Integer.toString(database.getItem(itemIdsAll[i]).getCost());
                    itemColors[pos] = 4356570;
                } else
                {
                    itemValues[pos] = Integer.toString(database.getItem(itemIdsAll[i]).getCount());
                    itemColors[pos] = 0;
                }
                subtexts[pos] = database.getItem(itemIdsAll[i]).getDescription();
                itemIds[pos] = itemIdsAll[i];
                // levels is read at the unfiltered position i, so each state stays with its item
                // after filtering; levels must be at least as long as itemIdsAll.
                states[pos] = levels[i];
                pos++;
            }

        count = itemNames.length;
    }

    private void loadTabItems()
    {
        // Mode 0 counterpart of loadItems: quantities is read at the unfiltered index, so it must
        // be parallel to ids, and no colors or states are built.
        int counter = 0;
        int pos = 0;
        selectedIndex = 0;
        rowInPage = 0;
        for(int i = 0; i < ids.length; i++)
        {
            if(database.getItem(ids[i]).getCategory() != tabIndex + 1)
                continue;
            counter++;
        }

        itemNames = new String[counter];
        itemValues = new String[counter];
        subtexts = new String[counter];
        itemIds = new int[counter];

        for(int i = 0; i < ids.length; i++)
        {

            if(database.getItem(ids[i]).getCategory() != tabIndex + 1)
                continue;
            itemNames[pos] = database.getItem(ids[i]).getName();
            itemValues[pos] = Integer.toString(quantities[i]);
            subtexts[pos] = database.getItem(ids[i]).getDescription();
            itemIds[pos] = ids[i];
            pos++;
        }

        count = itemNames.length;
    }

    private void drawPopupHint(Graphics g)
    {
    	g.setClip(0, 0, 320, 240);
        // Nothing is drawn once clear() has set options to null; rows are GameUi.hintY tall,
        // centered on popupTextX, with cursor passed as the selected row.
        if(options == null)
            return;
        GameUi.drawMenuItems(g, popupTextX, popupTextY, options, GameUi.hintY, cursor, Graphics.TOP | Graphics.HCENTER);
    }

    private int x;
    private int y;
    private int width;
    private int height;
    private int lineHeight;
    private int titleHeight;
    private int titleX;
    private int titleY;
    private int popupX;
    private int popupY;
    private int popupTextX;
    private int popupTextY;
    private int itemsX;
    private int itemsY;
    private int detailY;
    private int listY;
    private int columns;
    /**
     * ids and quantities are the parallel arrays given to open; itemIdsAll and levels are the
     * parallel arrays given to openStates.
     */
    private int ids[];
    private int quantities[];
    /**
     * Built per tab by loadItems or loadTabItems; all share the index selectedIndex.
     */
    private String itemNames[];
    private String itemValues[];
    private int itemColors[];
    String subtexts[];
    private int levels[];
    private int states[];
    /**
     * Holds the tab-filtered list ids, or the ids passed to showPopupWithIds.
     */
    private int itemIds[];
    private int pageHeight;
    /**
     * Index into the filtered arrays, from 0 to count - 1 when the tab is not empty; rowInPage is
     * its position within the current page.
     */
    private int selectedIndex;
    private int cellSize;
    private int currentPage;
    private int pageCount;
    private String pageText;
    private int rowsPerPage;
    /**
     * Number of items in the current tab, or the number of options while a popup is shown.
     */
    public int count;
    /**
     * Slices of the filtered arrays for the current page, rebuilt by refreshPage.
     */
    private String pageLabels[];
    private String pageValues[];
    private int pageTextColors[];
    private int pageColors[];
    private int pageItemCount;
    private int tabIndex;
    private int iconOffset;
    private static PagedListScreen instance;
    private MenuListener listener;
    private String caption;
    private String options[];
    private String spareText;
    private int indexes[];
    /**
     * Popup cursor, put back to 0 by clear().
     */
    public int cursor;
    private boolean selected[];
    private String descriptions[];
    private static final int keyCodes[] = {
        21, 19, 20, 22
    };
    private static final int offsets[][] = {
        {
            0, -20
        }, {
            -20, 0
        }, {
            20, 0
        }, {
            0, 20
        }
    };
    private static final int anchors[][] = {
        {
            25, 240
        }, {
            0, 260
        }, {
            25, 280
        }, {
            50, 260
        }
    };
    /**
     * 0 is the item list with quantities, 2 the item list with states, 3 the popup; render does
     * nothing for other values.
     */
    private int mode;
    private String label;
    private boolean isSelectable;
    private boolean isImgDraw = false;
    private boolean pressed[] = new boolean[5];
    private int spare0 = 0;
    private int spare1 = 0;
    private int itemIdsAll[] ;

    GameDatabase database;
    private int rowInPage;
    private int pageIndex;

}
