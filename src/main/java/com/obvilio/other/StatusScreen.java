/*
 * Shows the attributes of one party member, with tabs for switching between the members the party
 * flags mark as present. buildSelection() builds the tab labels and the indices array that maps
 * each tab to a member. loadSelectedItem() turns the chosen member's level, experience,
 * attributes, HP, MP and morale into display strings and picks a sprite. updatePage() then splits
 * the attribute rows into a left column of three and a right column of two. The left and right
 * actions change tabs and reload the strings, and the right soft key returns to the menu.
 */
package com.obvilio.other;

import com.obvilio.engine.SpriteFrame;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameText;
import com.obvilio.game.PartyMember;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

public class StatusScreen implements Screen
{

    /**
     * The three-entry arrays hold the HP, MP and morale rows and their colours.
     */
    public StatusScreen(GameMenu menu)
    {
        statLabels = new String[3];
        statValues = new String[3];
        colors = new int[3];
        parent = menu;
        initLayout();
    }

    private void initLayout()
    {
        originX = 53;
        originY = 50;
        lineHeight = GameUi.hintY;
        listHeight = 172;
        // The number of attribute rows that fit in the 172-pixel list height.
        perPage = listHeight / lineHeight;
        pageLabels = new String[perPage];
        allNames = GameText.attributeLabels;
        allValues = new String[GameText.attributeLabels.length];
        items = new PartyMember[2];
        indices = new int[2];
        
        // The portrait is placed relative to the text origin: 30 pixels to the left and 100 pixels
        // down.
        spriteX = originX - 30;
        spriteY = originY + 100;
    }

    private void updatePage()
    {
        currentPage = selectedIndex / perPage + 1;
        if(itemCount % perPage == 0)
        {
            pageCount = itemCount / perPage;
            pageSize = perPage;
        } else
        {
            pageCount = itemCount / perPage + 1;
            pageSize = itemCount % perPage;
        }
        if(currentPage == pageCount)
            pageSize = pageSize;
        else
            pageSize = perPage;
        pageLabels = new String[pageSize];
        pageValues = new String[pageSize];
        int i = (currentPage - 1) * perPage;
        for(int j = 0; i < pageSize; i++)
        {
            pageLabels[j] = allNames[i];
            pageValues[j] = allValues[i];
            j++;
        }

        // The left column takes page rows 0 to 2 and the right column takes rows 3 and 4, so
        // pageLabels needs at least five entries.
        leftLabels = new String[3];
        leftValues = new String[3];
        rightLabels = new String[2];
        rightValues = new String[2];
        for(int k = 0; k < leftLabels.length; k++)
        {
            leftLabels[k] = pageLabels[k];
            leftValues[k] = pageValues[k];
        }

        for(int l = 0; l < rightLabels.length; l++)
        {
            rightLabels[l] = pageLabels[l + 3];
            rightValues[l] = pageValues[l + 3];
        }

    }

    private void loadSelectedItem()
    {
        // Attribute entries 1 to 3 fill value rows 2 to 4, while entries 4 and 6 give the maximums
        // shown after the slashes for HP and MP; morale is always shown out of 100.
        int stats[] = items[indices[selectedSlot]].getAttributes();
        allValues[0] = Integer.toString(items[indices[selectedSlot]].getLevel());
        allValues[1] = (new StringBuffer()).append(Integer.toString(items[indices[selectedSlot]].getExp())).append("/").append(items[indices[selectedSlot]].getMaxExp()).toString();
        allValues[2] = Integer.toString(stats[1]);
        allValues[3] = Integer.toString(stats[2]);
        allValues[4] = Integer.toString(stats[3]);
        statLabels = GameText.statusLabels;
        statValues[0] = (new StringBuffer()).append(items[indices[selectedSlot]].getHp()).append("/").append(stats[4]).toString();
        statValues[1] = (new StringBuffer()).append(items[indices[selectedSlot]].getMp()).append("/").append(stats[6]).toString();
        statValues[2] = (new StringBuffer()).append(items[indices[selectedSlot]].getMorale()).append("/").append(100).toString();
        colors[0] = 0xce2921;
        colors[1] = 0x5280f1;
        colors[2] = 0x5a602;
        int i;
        // Member 0 uses sprite 150; any other member uses sprite 151, with frame 4 when the save
        // flag is above 50.
        if(indices[selectedSlot] == 0)
        {
            i = 150;
            spriteFrame = 0;
        } else
        {
            i = 151;
            spriteFrame = 0;
            if(GameUi.getSaveFlag() > 50)
                spriteFrame = 4;
        }
        sprite = SpriteFrame.load(i, 2);
    }

    public final void drawScreen(Graphics graphics, int i, int j)
    {
        graphics.setClip(0, 0, 320, 240);
        GameUi.drawDialogFrame(graphics, false, false, true, countText, "");
        GameUi.drawTabs(graphics, selectedSlot, buttonLabels);
        sprite.draw(graphics, spriteX, spriteY, spriteFrame, 0, 0);
        // Labels start at their x and values end at theirs.
        GameUi.drawTextLines(graphics, originX + 80, originY + lineHeight, statLabels, lineHeight, -1, Graphics.TOP | Graphics.LEFT);
        // The values are right-aligned at 320 minus originX plus one and a half character widths,
        // so they end near the right edge while the labels start at originX + 80.
        GameUi.drawColoredLines(graphics, (320 - originX) + (3 * GameUi.fontCharWidth) / 2, originY + lineHeight, statValues, lineHeight, -1, Graphics.TOP | Graphics.RIGHT, colors);
        GameUi.drawTextLines(graphics, 20, originY + 5 * lineHeight, leftLabels, lineHeight, -1, Graphics.TOP | Graphics.LEFT);
        GameUi.drawTextLines(graphics, 150, originY + 5 * lineHeight, leftValues, lineHeight, -1, Graphics.TOP | Graphics.RIGHT);
        GameUi.drawTextLines(graphics, 170, originY + 5 * lineHeight, rightLabels, lineHeight, -1, Graphics.TOP | Graphics.LEFT);
        GameUi.drawTextLines(graphics, 300, originY + 5 * lineHeight, rightValues, lineHeight, -1, Graphics.TOP | Graphics.RIGHT);
        GameUi.drawSoftKeys(graphics, 1);
    }

    /**
     * On the first open, indices still holds zeros from initLayout, so loadSelectedItem() shows
     * member 0 before buildSelection() fills in the tab mapping.
     */
    public final void open()
    {
        gameState = GameData.getInstance();
        items = gameState.getMembers();
        selectedSlot = 0;
        itemCount = allNames.length;
        pageCount = itemCount / perPage;
        loadSelectedItem();
        updatePage();
        buildSelection();
        // The party's money is shown as the frame's heading text.
        countText = String.valueOf(gameState.getMoney());
    }

    /**
     * If neither party flag is set, flag 0 is switched on so at least one tab exists. Each set
     * flag adds a tab and records its member index: flags {false, true} give one tab with
     * indices[0] = 1.
     */
    private void buildSelection()
    {
        boolean flags[] = gameState.partyFlags();
        if(!flags[0] && !flags[1])
            flags[0] = true;
        int i = 0;
        for(int j = 0; j < items.length; j++)
            if(gameState.partyFlags()[j])
                i++;

        if(i <= 0)
            i = 1;
        buttonLabels = new String[i];
        int k = 0;
        for(int l = 0; l < items.length; l++)
            if(flags[l])
            {
                if(GameUi.getSaveFlag() > 50)
                    buttonLabels[k] = labelsHighlight[l];
                else
                    buttonLabels[k] = labelsPlain[l];
                indices[k++] = l;
            }

    }

    /**
     * The right soft key is checked first. Action 3 selects the previous tab and action 5 the
     * next; each reloads the member's values and the columns.
     */
    public final void update()
    {
        GameCanvas canvas = GameCanvas.getInstance();
        if(canvas.isSoftRight())
        {
            closeScreen();
            canvas.clearKey();
            return;
        }
        switch(canvas.currentAction())
        {
        case 3:
            selectPrevious();
            loadSelectedItem();
            updatePage();
            canvas.clearKey();
            break;

        case 5:
            selectNext();
            loadSelectedItem();
            updatePage();
            canvas.clearKey();
            break;

        case 1:
        case 2:
        case 4:
        default:
            break;
        }
    }

    /**
     * Both selection methods wrap around the number of tabs built by buildSelection().
     */
    private final void selectPrevious()
    {
        selectedSlot--;
        if(selectedSlot < 0)
            selectedSlot = buttonLabels.length - 1;
    }

    private final void selectNext()
    {
        selectedSlot++;
        if(selectedSlot > buttonLabels.length - 1)
            selectedSlot = 0;
    }

    private final void closeScreen()
    {
        parent.returnToMenu();
    }

    GameMenu parent;
    public static final String labelsPlain[] = {
        GameText.firstMemberName, GameText.secondMemberName
    };
    public static final String labelsHighlight[] = {
        GameText.firstMemberName, GameText.secondMemberName
    };
    GameData gameState;
    private String countText;
    private PartyMember items[];
    private int indices[];
    private int originX;
    private int originY;
    private String pageLabels[];
    private String pageValues[];
    private String leftLabels[];
    private String leftValues[];
    private String rightLabels[];
    private String rightValues[];
    private String allNames[];
    private String allValues[];
    private int lineHeight;
    /**
     * selectedIndex is never assigned in this class, so it stays 0 and updatePage() always lays
     * out the first page.
     */
    private int selectedIndex;
    private int listHeight;
    private int perPage;
    private int itemCount;
    private int pageCount;
    private int currentPage;
    private int pageSize;
    /**
     * One label per present member; its position is the tab index that indices maps to a member.
     */
    private String buttonLabels[];
    private int selectedSlot;
    private int colors[];
    private SpriteFrame sprite;
    private int spriteFrame;
    private String statLabels[];
    private String statValues[];
    private int spriteX;
    private int spriteY;


}
