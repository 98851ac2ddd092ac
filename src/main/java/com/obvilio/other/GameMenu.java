package com.obvilio.other;

import com.obvilio.db.GameDatabase;
import com.obvilio.game.FieldScene;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameData;
import com.obvilio.game.GameText;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

/**
 * The game menu that the field's menu key opens. Its root list is drawn over the field; an entry
 * opens a screen, the inventory or the equipment list, or saves the game. Screens come back to the
 * list through returnToMenu, and close resumes play.
 */
public class GameMenu implements MenuListener, ActionListener {
    /** The root entries, by the index show takes. */
    private static final String[] entryNames = {
        "状态", "仙术", "物品", "装备", "合成", "任务", "设置", "存档"
    };
    private static final int ENTRY_ITEMS = 2;
    private static final int ENTRY_EQUIPMENT = 3;
    private static final int ENTRY_SAVE = 7;
    /** The category of equipment: itemCategoryNames' last tab. */
    private static final int EQUIPMENT = 4;
    /** The save slot the title menu's load reads. */
    private static final int SAVE_SLOT = 0;

    private static GameMenu instance;

    /** The screen of each entry; null where the entry is a list or the save. */
    private Screen[] screens;
    private Screen current;
    private PagedListScreen list;
    private DialogScreen dialog;
    private int cursor;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;

    /**
     * GameCanvas first asks for the host after start-up, so the screens are built once the text,
     * the data and the sprites are loaded.
     */
    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
        }
        return instance;
    }

    private GameMenu() {
        screens = new Screen[] {
            new StatusScreen(this), new SkillScreen(this), null, null,
            new CraftingScreen(this), new InfoPanel(this), new OptionPanel(this), null
        };
        menuWidth = GameUi.fontCharWidth * 2 + 40;
        menuHeight = entryNames.length * GameUi.hintY + 16;
        menuX = 160 - menuWidth / 2;
        menuY = 120 - menuHeight / 2;
    }

    /**
     * The open screen draws and then reads its keys; without one, the list or the root menu does.
     */
    public final void draw(Graphics g) {
        if (current != null) {
            // Screens lay their frame art over the whole display.
            g.setClip(0, 0, 320, 240);
            g.setColor(0xFFF4C8);
            g.fillRect(0, 0, 320, 240);
            current.drawScreen(g, 0, 0);
            current.update();
            return;
        }
        if (list != null) {
            list.render(g);
            return;
        }
        drawMenu(g);
        if (dialog != null) {
            dialog.paint(g);
            return;
        }
        handleInput();
    }

    private void drawMenu(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0xFFF4C8);
        g.fillRect(menuX, menuY, menuWidth, menuHeight);
        for (int i = 0; i < GameUi.panelColors.length; i++) {
            g.setColor(GameUi.panelColors[i]);
            g.drawRect(menuX - i, menuY - i, menuWidth + i * 2, menuHeight + i * 2);
        }
        GameUi.drawMenuItems(g, 160, menuY + 8, entryNames, GameUi.hintY, cursor,
                Graphics.TOP | Graphics.HCENTER);
        GameUi.drawSoftKeys(g, 0);
    }

    private void handleInput() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isConfirmPressed()) {
            canvas.clearKey();
            show(cursor);
            return;
        }
        if (canvas.isSoftRight()) {
            canvas.clearKey();
            close();
            return;
        }
        int key = canvas.currentAction();
        canvas.clearKey();
        switch (key) {
            case 1:
                cursor--;
                if (cursor < 0) {
                    cursor = entryNames.length - 1;
                }
                break;
            case 7:
                cursor++;
                if (cursor > entryNames.length - 1) {
                    cursor = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reopens the current screen after a pause, so it shows the game's state again.
     */
    public final void open() {
        if (current != null) {
            current.open();
        }
        GameCanvas.getInstance().clearKey();
    }

    /**
     * Opens root entry index: its screen, the inventory, the equipment list, or the save.
     */
    public final void show(int index) {
        cursor = index;
        switch (index) {
            case ENTRY_ITEMS:
                openItems();
                break;
            case ENTRY_EQUIPMENT:
                openEquipment();
                break;
            case ENTRY_SAVE:
                // The game loads back where the leader stands.
                FieldScene scene = GameCanvas.getScene();
                GameData.getInstance().setDestination(scene.sceneId, scene.player().posX >> 10,
                        scene.player().posY >> 10);
                GameUi.saveSlot(SAVE_SLOT);
                dialog = DialogScreen.getInstance(this);
                dialog.showCaption(GameText.messages[2]);
                break;
            default:
                current = screens[index];
                current.open();
                break;
        }
    }

    /**
     * The items and equipment the party holds, with how many of each.
     */
    private void openItems() {
        GameData data = GameData.getInstance();
        GameDatabase database = GameDatabase.getInstance();
        int count = 0;
        for (int id = 1; database.getItem(id) != null; id++) {
            if (held(data, id) > 0) {
                count++;
            }
        }
        int[] ids = new int[count];
        int[] counts = new int[count];
        count = 0;
        for (int id = 1; database.getItem(id) != null; id++) {
            if (held(data, id) > 0) {
                ids[count] = id;
                counts[count] = held(data, id);
                count++;
            }
        }
        list = PagedListScreen.getInstance(this);
        list.open(ids, counts);
    }

    /**
     * Every piece of equipment of the game: state 1 when the party holds it, else 0 (disabled).
     */
    private void openEquipment() {
        GameData data = GameData.getInstance();
        GameDatabase database = GameDatabase.getInstance();
        int count = 0;
        for (int id = 1; database.getItem(id) != null; id++) {
            if (database.getItem(id).getCategory() == EQUIPMENT) {
                count++;
            }
        }
        int[] ids = new int[count];
        int[] states = new int[count];
        count = 0;
        for (int id = 1; database.getItem(id) != null; id++) {
            if (database.getItem(id).getCategory() == EQUIPMENT) {
                ids[count] = id;
                states[count] = held(data, id) > 0 ? 1 : 0;
                count++;
            }
        }
        list = PagedListScreen.getInstance(this);
        list.openStates(ids, states);
    }

    private static int held(GameData data, int id) {
        return data.getItemCount(id) + data.getEquipmentCount(id);
    }

    /**
     * True while the root menu or a list shows, which leave the field visible around them.
     */
    public final boolean isActive() {
        return current == null;
    }

    public final void returnToMenu() {
        current = null;
        list = null;
        dialog = null;
    }

    public final void close() {
        returnToMenu();
        GameCanvas.getInstance().closePopup();
    }

    /**
     * A choice in the inventory or equipment list ends the list, as back does: the list forgets
     * its listener and the item states once it reports.
     */
    @Override
    public void onChosen(int id) {
        list = null;
    }

    /**
     * Back from the inventory or equipment list.
     */
    @Override
    public void reset() {
        list = null;
    }

    /**
     * The save message was closed.
     */
    @Override
    public void onDialogClosed(int index) {
        dialog = null;
    }
}
