/*
 * Lists the recipes the party knows, a page at a time, and lets the player craft one by spending
 * two materials. The screen has two modes: 0 for browsing the list and 1 for a two-option popup
 * that shows how many of each material the party holds. open() must run before update() or
 * drawScreen(), because it loads the game state, the recipe arrays and the current page. Choosing
 * the first popup option reaches synthesize() through onChosen(). That method checks the material
 * counts, removes the materials, adds the result and shows a caption dialog, which
 * onDialogClosed() clears again.
 */
package com.obvilio.other;

import com.obvilio.db.GameDatabase;
import com.obvilio.db.Item;
import com.obvilio.db.Recipe;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameFlags;
import com.obvilio.game.PartyMember;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class CraftingScreen implements Screen, MenuListener, ActionListener
{

    /**
     * Works out the layout only; gameState and the recipe arrays stay unset until open() runs.
     */
    public CraftingScreen(GameMenu owner)
    {
        this.owner = owner;
        initLayout();
    }

    private void initLayout()
    {
      // While GameFlags.isLocked() is true, the method returns before setting anything, so every
      // layout field keeps its default value.
      if (GameFlags.isLocked())  return ;
        panelX = 64;
        panelY = 37;
        this.lineHeight = GameUi.hintY;
        this.listHeight = 105;
        // Integer division sets the number of rows that fit in the 105-pixel list; for example, a
        // line height of 20 gives 5 rows.
        this.perPage = this.listHeight / this.lineHeight;
        pageNames = new String[this.perPage];
        this.titleLabels = craftLabels;
        database = GameDatabase.getInstance();
        
        itemX = 32;
        itemY = 177;
        // The height left for the wrapped detail text, from its start at itemY down to the bottom
        // of the 240-pixel screen, less a 5-pixel margin and one line.
        detailY = 240 - itemY - 5 - GameUi.lineHeight;
        enabled = new boolean[2];
        items = new PartyMember[2];
        indices = new int[2];
    }

    private void loadRecipes()
    {
        selectedIndex = 0;
        selectedSlot = 0;
        recipeIds = gameState.getRecipeIds();
        recipeNames = new String[recipeIds.length];  
        recipeDescs = new String[recipeIds.length]; 
        itemNames = new String[recipeIds.length];   
        // If any lookup throws, the remaining entries stay null, but itemCount is still set to the
        // full array length below.
        try
        {
            for(int i = 0; i < recipeIds.length; i++)
            {
                recipeNames[i] = database.getRecipe(recipeIds[i]).getName();
                // itemNames holds each recipe's description, which drawScreen shows under the list
                // for the selected recipe.
                itemNames[i] = database.getRecipe(recipeIds[i]).getDescription();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        itemCount = recipeNames.length;
    }

    private void updatePage()
    {
        // Page numbers start at 1: with perPage 5, selectedIndex 7 is on page 2.
        currentPage = selectedIndex / perPage + 1;
        int i;
        // Example: 12 recipes at 5 per page gives 3 pages with 2 rows on the last; 10 recipes
        // gives 2 full pages; 0 recipes gives a single page and returns before the page arrays are
        // rebuilt.
        if(itemCount % perPage == 0)
        {
            pageCount = itemCount / perPage;
            if(itemCount <= 0)
                pageCount = 1;
            i = perPage;
        } else
        {
            pageCount = itemCount / perPage + 1;
            i = itemCount % perPage;
        }
        pageText = (new StringBuffer()).append(currentPage).append("/").append(pageCount).toString();
        if(currentPage == pageCount)
            pageSize = i;
        else
            pageSize = perPage;
        if(itemCount <= 0)
            return;
        pageNames = new String[pageSize];
        pageDescs = new String[pageSize];
        // j is the index in the full recipe arrays of the first row on the current page; l counts
        // page rows from 0.
        int j = (currentPage - 1) * perPage;
        int k = j + pageSize;
        for(int l = 0; j < k; l++)
        {
            pageNames[l] = recipeNames[j];
            pageDescs[l] = recipeDescs[j];
            j++;
        }

    }

    public final void drawScreen(Graphics graphics, int i, int j)
    {
        graphics.setClip(0, 0, 320, 240);
        GameUi.drawDialogFrame(graphics, true, true, false, "", pageText);
        GameUi.drawTabs(graphics, titleIndex, titleLabels);
        // With no recipes, only the frame, tabs, a placeholder message and the soft keys are
        // drawn.
        if(itemCount <= 0)
        {
            graphics.setColor(0);
            GameUi.drawStringAt(graphics, "暂时没有物品", 160, 120, Graphics.BOTTOM | Graphics.HCENTER);
            GameUi.drawSoftKeys(graphics, 51);
            return;
        }
        GameUi.drawMenuItems(graphics, panelX, panelY, pageNames, lineHeight, selectedSlot, Graphics.TOP | Graphics.LEFT);
        // The list highlight uses the row number within the page, but the detail text is taken
        // from the full array at selectedIndex.
        GameUi.drawWrappedScrollText(graphics, itemNames[selectedIndex], itemX, itemY, lineHeight, detailY, GameUi.fontCharWidth, 0);
        switch(mode)
        {
        case 0:
            // In browse mode the soft keys are drawn here only when no dialog is open, because the
            // dialog branch below draws its own.
            if(dialog == null)
                GameUi.drawSoftKeys(graphics, 51);
            break;

        case 1:
            drawMaterials(graphics);
            menu.render(graphics);
            GameUi.drawSoftKeys(graphics, 5);
            break;

        }
        if(dialog != null)
        {
            dialog.paint(graphics);
            GameUi.drawSoftKeys(graphics, 51);
        }
    }

    /**
     * The order matters: gameState must be set before loadRecipes() reads the recipe ids, and
     * updatePage() relies on the itemCount that loadRecipes() sets.
     */
    public final void open()
    {
        titleIndex = 0;
        gameState = GameData.getInstance();
        items = gameState.getMembers();
        loadRecipes();
        updatePage();
        itemCount = recipeNames.length;
        pageCount = itemCount / perPage;
        mode = 0;
    }

    public final void update()
    {
        switch(mode)
        {
        case 0:
            handleMainInput();
            break;

        case 1:
            handleMenuInput();
            break;

        }
    }

    /**
     * Called with the chosen popup option: option 0 crafts the selected recipe, and any other
     * option goes back to browse mode.
     */
    public void onChosen(int i)
    {
      if (GameFlags.isLocked())  return ;
        menu = null;
        switch(mode)
        {
        case 1:
            if(i == 0)
                synthesize(selectedIndex);
            else
                mode = 0;
            break;
        }
    }

    public void reset()
    {
        menu = null;
        closeMenu();
    }

    /**
     * Checks confirm, right soft key, star and pound in that order; each clears the key and
     * returns, so only one of them acts per update.
     */
    private final void handleMainInput()
    {
        GameCanvas canvas = GameCanvas.getInstance();
        if(canvas.isConfirmPressed())
        {
            if(itemCount <= 0)
                return;
            openSynthesisMenu();
            canvas.clearKey();
            return;
        }
        if(canvas.isSoftRight())
        {
            returnToOwner();
            canvas.clearKey();
            return;
        }
        if(canvas.isStarPressed())
        {
            // Star goes back one page, wrapping to the last recipe when the index goes below zero.
            // Example: 12 recipes, 5 per page, index 3 becomes -2, then 11, which is row 1 of its
            // page.
            selectedIndex -= perPage;
            if(selectedIndex < 0)
                selectedIndex = itemCount - 1;
            selectedSlot = selectedIndex % perPage;
            updatePage();
            GameUi.resetScrollPos();
            canvas.clearKey();
            return;
        }
        if(canvas.isPoundPressed())
        {
            // Pound goes forward one page; past the end it wraps to recipe 0, not to the same row.
            // Example: 12 recipes, index 8 becomes 13, then 0.
            selectedIndex += perPage;
            if(selectedIndex > itemCount - 1)
                selectedIndex = 0;
            selectedSlot = selectedIndex % perPage;
            updatePage();
            GameUi.resetScrollPos();
            canvas.clearKey();
            return;
        }
        int i = canvas.currentAction();
        canvas.clearKey();
        // Action 1 moves the selection up and action 7 moves it down; other actions do nothing.
        switch(i)
        {
        case 1:
            if(itemCount <= 0)
                return;
            selectPrevious();
            updatePage();
            GameUi.resetScrollPos();
            break;

        case 7:
            if(itemCount <= 0)
                return;
            selectNext();
            updatePage();
            GameUi.resetScrollPos();
            break;

        case 3:
        case 5:
        case 6:
        default:
            break;
        }
    }

    /**
     * Handles input while the popup is open: confirm passes the current cursor to menu.choose, the
     * right soft key returns to browse mode, and actions 1 and 7 move the cursor.
     */
    private final void handleMenuInput()
    {
        GameCanvas canvas = GameCanvas.getInstance();
        if(canvas.isConfirmPressed())
        {
            menu.choose(menu.cursor);
            canvas.clearKey();
            return;
        }
        if(canvas.isSoftRight())
        {
            closeMenu();
            menu.cancel();
            canvas.clearKey();
            return;
        }
        int i = canvas.currentAction();
        canvas.clearKey();
        switch(i)
        {
        case 1:
            moveMenuUp();
            break;

        case 7:
            moveMenuDown();
            break;

        }
    }

    private final void closeMenu()
    {
      if (GameFlags.isLocked())  return ;
        mode = 0;
    }

    private final void returnToOwner()
    {
      if (GameFlags.isLocked())  return ;
        owner.returnToMenu();
    }

    /**
     * Draws the popup panel with a centred heading and one line for each material, using the texts
     * prepared in openSynthesisMenu().
     */
    private void drawMaterials(Graphics graphics)
    {
        GameUi.panelFrame.draw(graphics, 160, 110, 21, 0, 0);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        GameUi.drawStringAt(graphics, "现有材料", 160, 120 - GameUi.lineHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
        GameUi.drawStringAt(graphics, leftText, 160, 110, Graphics.BOTTOM | Graphics.HCENTER);
        GameUi.drawStringAt(graphics, rightText, 160, 120 + GameUi.lineHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void selectPrevious()
    {
        selectedIndex--;
        if(selectedIndex < 0)
            selectedIndex = itemCount - 1;
        // The remainder turns the index into a row within its page: index 7 with 5 per page is row
        // 2.
        selectedSlot = selectedIndex % perPage;
    }

    public void selectNext()
    {
        selectedIndex++;
        if(selectedIndex >= itemCount)
            selectedIndex = 0;
        selectedSlot = selectedIndex % perPage;
    }

    /**
     * Switches to popup mode and builds the two material lines, each the item name followed by "x"
     * and the count held. Only the first two material ids are read.
     */
    public void openSynthesisMenu()
    {
        String actionLabels[] = {
            "合成", "返回"
        };
        mode = 1;
        menu = PagedListScreen.getInstance(this);
        menu.showPopup(actionLabels, true);
        int materials[] = database.getRecipe(recipeIds[selectedIndex]).getMaterials();
        Item item0 = database.getItem(materials[0]);
        Item item1 = database.getItem(materials[1]);
        int holding0 = gameState.getItemCount(materials[0]);
        int holding1 = gameState.getItemCount(materials[1]);
        leftText = (new StringBuffer()).append(item0.getName()).append("x").append(holding0).toString();
        rightText = (new StringBuffer()).append(item1.getName()).append("x").append(holding1).toString();
    }

    public void moveMenuUp()
    {
        // The cursor wraps between 0 and 1, matching the two popup options.
        menu.cursor--;
        if(menu.cursor < 0)
            menu.cursor = 1;
    }

    public void moveMenuDown()
    {
        menu.cursor++;
        if(menu.cursor > 1)
            menu.cursor = 0;
    }

    /**
     * Crafting succeeds only if the party holds enough of both materials. Both are removed first;
     * then type 2 adds the result as an item, type 5 adds it as equipment, and any other type only
     * uses up the materials.
     */
    private void synthesize(int recipeIdx)
    {
        Recipe recipe = database.getRecipe(recipeIds[recipeIdx]);
        
        int mat[] = recipe.getMaterials();
        int matNum[] = recipe.getMaterialCounts();
        int count1 = gameState.getItemCount(mat[0]);
        int count2 = gameState.getItemCount(mat[1]);
        if(count1 >= matNum[0] && count2 >= matNum[1])
        {
            gameState.removeItem(mat[0], matNum[0]);
            gameState.removeItem(mat[1], matNum[1]);
            switch(recipe.getType())
            {
            case 2:
                gameState.addItem(recipe.getResultId());
                break;

            case 5:
                gameState.addEquipment(recipe.getResultId());
                break;

            case 1:
            case 3:
            case 4:
            default:
                break;
            }
            dialog = DialogScreen.getInstance(this);
            dialog.showCaption("合成成功");
        } else
        {
            dialog = DialogScreen.getInstance(this);
            String errStr = "";
            // Each missing material adds its name followed by the shortfall: needing 3 and holding
            // 1 adds the name and "2".
            if(matNum[0] - count1 > 0)
                errStr = (new StringBuffer()).append(errStr).append(database.getItem(mat[0]).getName()).append(matNum[0] - count1).toString();
            if(matNum[1] - count2 > 0)
                errStr = (new StringBuffer()).append(errStr).append(database.getItem(mat[1]).getName()).append(matNum[1] - count2).toString();
            dialog.showCaption("缺少材料" + errStr);
        }
        // The screen returns to browse mode after either outcome.
        mode = 0;
    }

    /**
     * Clearing the dialog lets drawScreen draw the browse soft keys again.
     */
    public void onDialogClosed(int i)
    {
        if(dialog != null)
            dialog = null;
    }

    private static final String craftLabels[] = {
        "合成"
    };
    /**
     * 0 means browsing the list; 1 means the popup is open.
     */
    private int mode;
    private PartyMember items[];
    boolean enabled[];
    private int indices[];
    private GameMenu owner;
    private PagedListScreen menu;
    private DialogScreen dialog;
    private int panelX;
    private int panelY;
    private int itemX;
    private int itemY;
    private int detailY;
    private String pageNames[];
    private String pageDescs[];
    private String recipeNames[];
    private String recipeDescs[];
    private int lineHeight;
    /**
     * selectedIndex points into the full recipe arrays; selectedSlot is the highlighted row on the
     * current page.
     */
    private int selectedIndex;
    private int selectedSlot;
    private int listHeight;
    private int perPage;
    private int itemCount;
    private int pageCount;
    private int currentPage;
    private int pageSize;
    private String pageText;
    private String titleLabels[];
    private int titleIndex;
    private static final String headerLabels[] = { 
        "名称", "数量", "使用成功", "", "请选择", "血量：", "精力：", "／", "  "
    };
    GameDatabase database;
    GameData gameState;
    /**
     * Recipe ids from the game state, read again on each open().
     */
    byte recipeIds[];
    String itemNames[];
    private String leftText;
    private String rightText;

}
