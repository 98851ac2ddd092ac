package com.obvilio.game;

import com.obvilio.db.GameDatabase;
import com.obvilio.db.Item;
import com.obvilio.engine.SpriteFrame;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.gameUtil.MenuListener;
import com.obvilio.gameUtil.PagedListScreen;
import com.obvilio.util.GameUi;

import javax.microedition.lcdui.Graphics;

/**
 * The battle (GameCanvas STATE_BATTLE). load takes up to three enemies from the GameConfig stage
 * queue and the party from GameData; render, the only per-frame call, runs the turns, reads the
 * keys and draws. The party acts by command (attack, special, an item from a popup), each enemy
 * by Enemy.tick. Victory pays into GameData and shows the results; either end returns to
 * the field.
 */
public class Battle implements MenuListener, ActionListener {

    private static final int STATE_IDLE = 0;
    /** Between turns, so the last act can be seen. */
    private static final int STATE_WAIT = 1;
    private static final int STATE_COMMAND = 2;
    private static final int STATE_ITEM = 3;
    private static final int STATE_ENEMY = 4;
    private static final int STATE_PHASE = 5;
    private static final int STATE_RESULT = 6;
    private static final int STATE_DEFEAT = 7;

    private static final String[] COMMANDS = { "攻击", "特技", "物品" };
    /** MP a party member pays for the special. */
    private static final int SPECIAL_COST = 6;
    private static final int WAIT_FRAMES = 12;
    private static final int PHASE_FRAMES = 16;
    private static final int DEFEAT_FRAMES = 60;

    /** Picks the party's layout rows (GameConfig.fillResults). */
    public int difficulty = 1;
    private int sceneId;
    private int state;
    private boolean paused;

    private Enemy[] enemies = new Enemy[3];
    private Fighter[] fighters = new Fighter[3];
    private PartyMember[] members = new PartyMember[3];
    /** Whose turn: 0..2 the party, 3..5 the enemies. */
    private int current;
    private int waitFrames;
    private int cursor;
    private int targetIndex;
    private Fighter phaseOwner;
    private String message;
    private int resultStep;

    public static Battle init() {
        return new Battle();
    }

    /**
     * Starts the battle queued in GameConfig: sceneId names it (the level record of the victory),
     * param is the difficulty. With isGameStart false a battle already loaded just goes on.
     */
    public void load(int sceneId, int param, boolean isGameStart) {
        this.paused = false;
        if (!isGameStart && this.state != STATE_IDLE) {
            return;
        }
        this.sceneId = sceneId;
        this.difficulty = param;
        GameConfig cfg = GameConfig.getInstance();
        this.enemies = new Enemy[3];
        for (int i = 0; i < cfg.getStageCount(); ++i) {
            Enemy enemy = new Enemy(this);
            enemy.loadStage(i);
            enemy.reset();
            this.enemies[i] = enemy;
        }
        GameData data = GameData.getInstance();
        boolean[] joined = data.partyFlags();
        this.fighters = new Fighter[3];
        this.members = new PartyMember[3];
        int n = 0;
        for (int i = 0; i < data.memberCount() && n < this.fighters.length; ++i) {
            if (!joined[i]) {
                continue;
            }
            PartyMember member = data.getMember(i);
            int[] stats = member.getAttributes();
            Fighter fighter = new Fighter(this);
            fighter.maxHealth = stats[4];
            fighter.health = member.getHp();
            fighter.attack = stats[1];
            fighter.defense = stats[2];
            fighter.power = stats[3];
            fighter.level = member.getLevel();
            // Member 0 is drawn with sprite 150, the others with 151.
            fighter.typeId = i == 0 ? 150 : 151;
            fighter.spriteFrame = SpriteFrame.load(fighter.typeId, 2);
            fighter.applyLayout(cfg.fillResults(n, this.difficulty));
            fighter.refreshStats();
            fighter.reset();
            this.fighters[n] = fighter;
            this.members[n] = member;
            ++n;
        }
        this.phaseOwner = null;
        this.cursor = 0;
        this.targetIndex = 0;
        this.message = "遭遇敌人！";
        // The turn goes to the first fighter standing after the last enemy slot.
        this.current = 5;
        this.nextTurn();
    }

    /** Leaves a battle still loaded when a new level is entered. */
    public void startLevel() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] != null) {
                this.enemies[i].releaseStage();
            }
        }
        this.enemies = new Enemy[3];
        this.state = STATE_IDLE;
    }

    /** Holds the battle until a key is pressed. */
    public void pause() {
        this.paused = true;
        GameCanvas.getInstance().clearKey();
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void render(Graphics g) {
        this.update();
        this.draw(g);
    }

    private void update() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (this.paused) {
            if (canvas.isAnyKey()) {
                this.paused = false;
                canvas.clearKey();
            }
            return;
        }
        Fighter acting = this.state == STATE_ENEMY ? this.fighterAt(this.current) : null;
        for (int i = 0; i < 6; ++i) {
            Fighter f = this.fighterAt(i);
            if (f != null && f != acting) {
                f.updateAnimation();
            }
        }
        switch (this.state) {
            case STATE_WAIT:
                if (--this.waitFrames <= 0) {
                    this.state = this.current < 3 ? STATE_COMMAND : STATE_ENEMY;
                    this.cursor = 0;
                    canvas.clearKey();
                }
                break;
            case STATE_COMMAND:
                this.readCommand(canvas);
                break;
            case STATE_ENEMY:
                ((Enemy) acting).tick();
                break;
            case STATE_PHASE:
                if (++this.phaseOwner.phaseTimer >= PHASE_FRAMES) {
                    Fighter owner = this.phaseOwner;
                    owner.endAction();
                    owner.nextTurn();
                }
                break;
            case STATE_DEFEAT:
                if (--this.waitFrames <= 0 || canvas.isConfirmPressed()) {
                    canvas.clearKey();
                    this.state = STATE_IDLE;
                    // The event's script stops at the lost battle.
                    ScriptPlayer.getInstance().load(null, null);
                    SceneScreen.getInstance().restoreParty();
                    canvas.startGame();
                }
                break;
        }
    }

    private void readCommand(GameCanvas canvas) {
        if (canvas.isConfirmPressed()) {
            canvas.clearKey();
            this.command(this.cursor);
            return;
        }
        int key = canvas.currentAction();
        canvas.clearKey();
        switch (key) {
            case 1:
                this.cursor = (this.cursor + COMMANDS.length - 1) % COMMANDS.length;
                break;
            case 7:
                this.cursor = (this.cursor + 1) % COMMANDS.length;
                break;
            case 3:
            case 5:
                // Left and right step the target over the enemies standing.
                int step = key == 5 ? 1 : this.enemies.length - 1;
                for (int i = 1; i <= this.enemies.length; ++i) {
                    int t = (this.targetIndex + step * i) % this.enemies.length;
                    if (this.enemies[t] != null && !this.enemies[t].isBlocked()) {
                        this.targetIndex = t;
                        break;
                    }
                }
                break;
        }
    }

    /** The command of the party member whose turn it is: 0 attack, 1 special, 2 item. */
    private void command(int index) {
        Fighter fighter = this.fighters[this.current];
        PartyMember member = this.members[this.current];
        switch (index) {
            case 0:
                fighter.performNormalAction();
                this.dispatch(fighter);
                break;
            case 1:
                if (member.getMp() < SPECIAL_COST) {
                    this.message = GameText.notEnoughText;
                    return;
                }
                member.setMp(member.getMp() - SPECIAL_COST);
                fighter.performSpecial();
                this.dispatch(fighter);
                break;
            case 2:
                this.openItems();
                break;
        }
    }

    /** As Enemy.tick does: a phase starts, or the act ends and the turn passes. */
    private void dispatch(Fighter fighter) {
        if (fighter.stateFlags[1] == 1) {
            fighter.party[0] = fighter;
            fighter.activeCount = 1;
            fighter.startPhase();
            fighter.phaseTimer = 0;
        } else {
            fighter.endAction();
            fighter.nextTurn();
        }
    }

    /** The items held that restore health, at most three, in a popup. */
    private void openItems() {
        GameDatabase db = GameDatabase.getInstance();
        GameData data = GameData.getInstance();
        int[] ids = new int[3];
        String[] names = new String[3];
        int n = 0;
        for (int id = 1; db.getItem(id) != null && n < ids.length; ++id) {
            Item item = db.getItem(id);
            if (data.getItemCount(id) > 0 && item.getEffect() > 0) {
                ids[n] = id;
                names[n] = item.getName() + " x" + data.getItemCount(id);
                ++n;
            }
        }
        if (n == 0) {
            this.message = GameText.emptyListText;
            return;
        }
        String[] list = new String[n];
        System.arraycopy(names, 0, list, 0, n);
        this.state = STATE_ITEM;
        PagedListScreen.getInstance(this).showPopupWithIds(list, 125, 60, ids, true);
    }

    /** The item chosen in the popup: the member whose turn it is uses it on itself. */
    public void onChosen(int id) {
        this.state = STATE_COMMAND;
        GameData.getInstance().removeItem(id, 1);
        Fighter fighter = this.fighters[this.current];
        fighter.useItem(id, this.current);
        this.dispatch(fighter);
    }

    /** The popup was closed without a choice. */
    public void reset() {
        this.state = STATE_COMMAND;
    }

    /** The results dialog closed: the scoreboard gives way to the party table, then the field. */
    public void onDialogClosed(int index) {
        if (this.resultStep == 0) {
            this.resultStep = 1;
            int n = 0;
            while (n < this.fighters.length && this.fighters[n] != null) {
                ++n;
            }
            String[] names = new String[n];
            int[] levels = new int[n];
            int[] hps = new int[n];
            int[] colors = new int[n];
            for (int i = 0; i < n; ++i) {
                names[i] = this.members[i].getName();
                levels[i] = this.members[i].getLevel();
                hps[i] = this.members[i].getHp();
                colors[i] = this.fighters[i].isBlocked() ? 0xCE2921 : 0x28C61F;
            }
            DialogScreen.getInstance(this).showRanking(names, levels, hps, colors);
        } else {
            this.state = STATE_IDLE;
            GameCanvas.getInstance().startGame();
        }
    }

    private Fighter fighterAt(int index) {
        return index < 3 ? this.fighters[index] : this.enemies[index - 3];
    }

    private String nameOf(Fighter f) {
        for (int i = 0; i < 3; ++i) {
            if (this.fighters[i] == f) {
                return this.members[i].getName();
            }
            if (this.enemies[i] == f) {
                return "敌人" + (i + 1);
            }
        }
        return "";
    }

    /** The fighters on the side of f. */
    Fighter[] sideOf(Fighter f) {
        return f instanceof Enemy ? this.enemies : this.fighters;
    }

    Fighter[] opponentsOf(Fighter f) {
        return f instanceof Enemy ? this.fighters : this.enemies;
    }

    /** An enemy aims at a party member standing, by chance; the party at the chosen enemy. */
    Fighter pickTarget(Fighter f) {
        Fighter[] foes = this.opponentsOf(f);
        int standing = Fighter.countActive(foes);
        if (standing == 0) {
            return null;
        }
        if (!(f instanceof Enemy) && foes[this.targetIndex] != null
                && !foes[this.targetIndex].isBlocked()) {
            return foes[this.targetIndex];
        }
        int pick = f instanceof Enemy ? GameUi.randomBelow(standing, true) : 0;
        for (int i = 0; i < foes.length; ++i) {
            if (foes[i] != null && !foes[i].isBlocked() && pick-- == 0) {
                return foes[i];
            }
        }
        return null;
    }

    /** The log line of an act: kind 0 an attack, 100 the special, else the item used. */
    void onAction(Fighter f, int kind, int value) {
        switch (kind) {
            case 0:
                this.message = nameOf(f) + (f.stateFlags[1] == 4 ? "的攻击落空了" : "发起攻击");
                break;
            case 100:
                this.message = nameOf(f) + "施展特技！";
                break;
            default:
                this.message = nameOf(f) + "使用" + GameDatabase.getInstance().getItem(kind).getName()
                        + "，恢复" + value;
                break;
        }
    }

    /**
     * A blow of at least 1. A fighter brought to 0 is down (an enemy leaves the field); an enemy
     * that stands is thrown back and may answer at once with its event item.
     */
    void strike(Fighter attacker, Fighter target, int damage) {
        if (damage < 1) {
            damage = 1;
        }
        target.health -= damage;
        this.message = nameOf(target) + "受到" + damage + "点伤害";
        if (target.health <= 0) {
            target.health = 0;
            target.stateFlags[0] = 4;
            this.message = nameOf(target) + "倒下了";
            if (target instanceof Enemy) {
                ((Enemy) target).startFalling();
            } else {
                target.actionState = 4;
            }
            return;
        }
        if (target instanceof Enemy) {
            Enemy enemy = (Enemy) target;
            enemy.onHit();
            int event = enemy.tryTriggerEvent();
            if (event >= 0) {
                for (int i = 0; i < this.enemies.length; ++i) {
                    if (this.enemies[i] == enemy) {
                        enemy.useItem(event, i);
                    }
                }
            }
        } else {
            target.actionState = 4;
            target.motionState = 4;
            target.velocityX = 2048;
        }
    }

    void startPhase(Fighter owner) {
        this.phaseOwner = owner;
        this.state = STATE_PHASE;
    }

    void endPhase(Fighter owner) {
        this.phaseOwner = null;
    }

    /** The battle ends when one side has nobody standing; else the next one standing acts. */
    void nextTurn() {
        if (Fighter.countActive(this.enemies) == 0) {
            this.victory();
            return;
        }
        if (Fighter.countActive(this.fighters) == 0) {
            this.defeat();
            return;
        }
        do {
            this.current = (this.current + 1) % 6;
        } while (this.fighterAt(this.current) == null || this.fighterAt(this.current).isBlocked());
        if (this.enemies[this.targetIndex] == null || this.enemies[this.targetIndex].isBlocked()) {
            this.targetIndex = (this.targetIndex + 1) % this.enemies.length;
            while (this.enemies[this.targetIndex] == null || this.enemies[this.targetIndex].isBlocked()) {
                this.targetIndex = (this.targetIndex + 1) % this.enemies.length;
            }
        }
        this.waitFrames = WAIT_FRAMES;
        this.state = STATE_WAIT;
    }

    /**
     * Pays the reward in money, the drops in items and the bonus in experience of every member,
     * writes the party's health back, records the experience against sceneId and shows the
     * results.
     */
    private void victory() {
        GameData data = GameData.getInstance();
        GameDatabase db = GameDatabase.getInstance();
        int money = 0;
        int exp = 0;
        String drops = "";
        for (int i = 0; i < this.enemies.length; ++i) {
            Enemy enemy = this.enemies[i];
            if (enemy == null) {
                continue;
            }
            enemy.markCleared();
            money += enemy.reward;
            exp += enemy.getExperience();
            int[] items = enemy.getItemList();
            for (int k = 0; items != null && items.length > 0 && k < enemy.getDropCount(); ++k) {
                int id = items[GameUi.randomBelow(items.length, true)];
                if (db.getItem(id) != null) {
                    data.addItem(id, 1);
                    drops = drops + db.getItem(id).getName() + " ";
                }
            }
            enemy.releaseStage();
        }
        data.setMoney(data.getMoney() + money);
        for (int i = 0; i < this.fighters.length; ++i) {
            if (this.fighters[i] != null) {
                this.members[i].setHp(Math.max(1, this.fighters[i].health));
                this.members[i].addExp(exp);
            }
        }
        GameCanvas.getInstance().storeLevelEntry(this.sceneId, exp);
        this.message = "战斗胜利";
        this.state = STATE_RESULT;
        this.resultStep = 0;
        // Rows follow GameText.rowTitles: experience, money, items, reward.
        String[] names = { "战斗胜利", "+" + exp, "" + data.getMoney(), drops.length() > 0 ? drops : "-",
                "+" + money, "Lv" + this.members[0].getLevel(), "", "", "" };
        DialogScreen.getInstance(this).showScoreboard(names);
    }

    /** Nobody of the party stands: the enemies go, the party is restored and play goes on. */
    private void defeat() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] != null) {
                this.enemies[i].releaseStage();
            }
        }
        this.message = "全军覆没……";
        this.waitFrames = DEFEAT_FRAMES;
        this.state = STATE_DEFEAT;
    }

    private void draw(Graphics g) {
        g.setClip(0, 0, 320, 240);
        GameUi.fillColorRect(g, 0, 0, 320, 240, 0x3C5A2A);
        if (this.state == STATE_IDLE) {
            return;
        }
        for (int i = 0; i < 6; ++i) {
            Fighter f = this.fighterAt(i);
            if (f == null || f.spriteFrame == null || (f instanceof Enemy && f.isBlocked() && f.motionState == 0)) {
                continue;
            }
            int x = f.posX >> 10;
            int y = f.posY >> 10;
            f.spriteFrame.draw(g, x, y, f.actionState * 4 + (f.animFrame >> 2), 0, 0);
            if (f instanceof Enemy) {
                GameUi.drawGaugeBar(g, x - 16, y + 24, f.health, f.maxHealth, 1);
                if (this.state == STATE_COMMAND && i - 3 == this.targetIndex) {
                    g.setClip(0, 0, 320, 240);
                    g.setColor(0xFFEA96);
                    g.fillTriangle(x - 5, y - 30, x + 5, y - 30, x, y - 24);
                }
            }
        }
        g.setClip(0, 0, 320, 240);
        for (int i = 0; i < this.fighters.length; ++i) {
            if (this.fighters[i] == null) {
                continue;
            }
            String line = this.members[i].getName() + " " + this.fighters[i].health + "/"
                    + this.fighters[i].maxHealth + " MP" + this.members[i].getMp();
            GameUi.drawOutlinedText(g, line, 316, 24 + i * GameUi.hintY,
                    Graphics.TOP | Graphics.RIGHT, this.current == i ? 0xFF7200 : 0x111, 0xFCFCEC);
        }
        if (this.message != null) {
            GameUi.drawOutlinedText(g, this.message, 160, 4, Graphics.TOP | Graphics.HCENTER, 0x111,
                    0xFCFCEC);
        }
        switch (this.state) {
            case STATE_COMMAND:
                GameUi.drawMenuItems(g, 16, 240 - COMMANDS.length * GameUi.hintY - 8, COMMANDS,
                        GameUi.hintY, this.cursor, Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_ITEM:
                PagedListScreen.getInstance(this).render(g);
                break;
            case STATE_PHASE:
                if ((this.phaseOwner.phaseTimer & 2) != 0) {
                    GameUi.fillColorRect(g, 0, 0, 320, 240, 0xFFFFFF);
                }
                break;
            case STATE_RESULT:
                DialogScreen.getInstance(this).paint(g);
                break;
        }
        if (this.paused) {
            GameUi.drawOutlinedText(g, "暂停", 160, 120, Graphics.TOP | Graphics.HCENTER, 0x111,
                    0xFCFCEC);
        }
    }
}
