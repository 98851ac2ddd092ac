package com.obvilio.game;

import com.obvilio.db.GameDatabase;
import com.obvilio.db.Item;
import com.obvilio.engine.SpriteFrame;
import com.obvilio.util.GameUi;

/**
 * A fighter of a Battle: a party member, or an Enemy. A
 * turn is: choose, act (performNormalAction, performSpecial or useItem), end the action
 * (endAction resolves it) and hand on the turn (nextTurn). An act leaves its outcome in
 * stateFlags[1]: 1 a phase (the special) must run first, 2 done, 4 missed.
 */
public class Fighter {

    /** The battle every fighter shares; its difficulty picks the layouts. */
    public static Battle battle;

    protected Battle context;

    public int health;
    public int maxHealth;
    public int attack;
    public int defense;
    public int level;
    /** Item uses allowed in a battle; the stage sets it each round. */
    public int limit;
    public int baseLimit;
    /** Added to the attack by the special. */
    public int power;
    public int reward;
    public int spawnRate;
    /** Chance (%) that a normal attack misses. */
    public int missRate;
    public int bonusTime;
    public int typeId;

    // Position in 22.10 fixed point, and the home position of the layout row
    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    /** 0 still, 3 leaving the field, 4 thrown back by a hit. */
    public int motionState;
    /** Pose: 0 standing, 1 attacking, 2 special, 3 item, 4 hurt. */
    public int actionState;
    private int[] layout = new int[3];
    private int motionTimer;
    private int motionStarted;

    /** [0] 0 fighting, 4 down; [1] outcome of the act; [2] 1 once cleared. */
    public int[] stateFlags = new int[3];
    public int eventIndex;
    public boolean eventTriggered;

    /** The fighters taking part in this fighter's phase, activeCount of them. */
    public Fighter[] party = new Fighter[3];
    public int activeCount;
    public int phaseTimer;

    public SpriteFrame spriteFrame;
    /** Four frames of each pose, four ticks each. */
    public int animFrame;

    private Fighter target;
    private int pendingDamage;
    private int itemsUsed;

    public Fighter(Battle ctx) {
        this.context = ctx;
        battle = ctx;
    }

    /** A fighter thrown back by a hit only moves until it stands again. */
    public boolean isStunned() {
        return this.motionState == 4;
    }

    public boolean isPaused() {
        return this.context.isPaused();
    }

    /** Down or cleared fighters take no part and can't be aimed at. */
    public boolean isBlocked() {
        return this.stateFlags[0] == 4 || this.health <= 0;
    }

    public boolean isReady() {
        return this.stateFlags[2] == 1;
    }

    /** True while item uses are left. */
    public boolean canAct() {
        return this.itemsUsed < this.limit;
    }

    /**
     * One frame of the fighter's look and motion. A throw-back runs six frames out and six back
     * and stands the fighter home again; leaving the field stops after three frames.
     */
    public void updateAnimation() {
        this.animFrame = (this.animFrame + 1) % 16;
        if (this.motionState == 0) {
            return;
        }
        if (this.motionState != this.motionStarted) {
            this.motionStarted = this.motionState;
            this.motionTimer = 0;
        }
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        ++this.motionTimer;
        switch (this.motionState) {
            case 3:
                if (this.motionTimer >= 3) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.motionState = 0;
                    this.motionStarted = 0;
                }
                break;
            default:
                if (this.motionTimer == 6) {
                    this.velocityX = -this.velocityX;
                    this.velocityY = -this.velocityY;
                } else if (this.motionTimer >= 12) {
                    this.resetView();
                }
                break;
        }
    }

    /** Stands the fighter at home, still, in its standing pose. */
    public void resetView() {
        this.posX = this.layout[0] << 10;
        this.posY = this.layout[1] << 10;
        this.velocityX = 0;
        this.velocityY = 0;
        this.motionState = 0;
        this.motionStarted = 0;
        this.actionState = 0;
        this.animFrame = 0;
    }

    /** Copies the layout row [x, y, direction]: the row is GameConfig's shared buffer. */
    public void applyLayout(int[] stats) {
        System.arraycopy(stats, 0, this.layout, 0, this.layout.length);
    }

    /** Places the fighter on its layout row and keeps its health within 0..maxHealth. */
    public void refreshStats() {
        if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
        }
        if (this.health < 0) {
            this.health = 0;
        }
        this.resetView();
    }

    /** Clears what one battle leaves on the fighter; health stays. */
    public void reset() {
        this.stateFlags[0] = this.health > 0 ? 0 : 4;
        this.stateFlags[1] = 0;
        this.stateFlags[2] = 0;
        this.eventIndex = 0;
        this.eventTriggered = false;
        this.activeCount = 0;
        this.phaseTimer = 0;
        this.itemsUsed = 0;
        this.target = null;
        this.pendingDamage = 0;
        this.resetView();
    }

    /** Attacks the context's target for this fighter; missRate percent of attacks miss. */
    public void performNormalAction() {
        this.actionState = 1;
        this.target = this.context.pickTarget(this);
        if (this.target == null || GameUi.randomBelow(100, true) < this.missRate) {
            this.target = null;
            this.stateFlags[1] = 4;
        } else {
            this.pendingDamage = this.attack - this.target.defense;
            this.stateFlags[1] = 2;
        }
        this.context.onAction(this, 0, 0);
    }

    /** The special needs a phase: its blow falls when the phase ends. */
    public void performSpecial() {
        this.actionState = 2;
        this.stateFlags[1] = 1;
        this.context.onAction(this, 100, 0);
    }

    /**
     * Restores the item's effect in health to the fighter at index target of this fighter's side
     * (to this fighter when that one is down), or to the whole side for target type 2.
     */
    public void useItem(int id, int target) {
        this.actionState = 3;
        ++this.itemsUsed;
        this.stateFlags[1] = 2;
        Item item = GameDatabase.getInstance().getItem(id);
        if (item == null) {
            return;
        }
        Fighter[] side = this.context.sideOf(this);
        if (item.getTargetType() == 2) {
            for (int i = 0; i < side.length; ++i) {
                if (side[i] != null && !side[i].isBlocked()) {
                    side[i].heal(item.getEffect());
                }
            }
        } else {
            Fighter to = target >= 0 && target < side.length ? side[target] : null;
            if (to == null || to.isBlocked()) {
                to = this;
            }
            to.heal(item.getEffect());
        }
        this.context.onAction(this, id, item.getEffect());
    }

    private void heal(int amount) {
        this.health = Math.min(this.maxHealth, this.health + amount);
    }

    /** Starts the phase of the fighters in party: the context runs it until it ends. */
    public void startPhase() {
        for (int i = 0; i < this.activeCount; ++i) {
            this.party[i].actionState = 2;
        }
        this.context.startPhase(this);
    }

    /**
     * Resolves the act: a hit lands, a phase ends with every fighter of party striking each
     * opponent still standing; a miss or an item leaves nothing more to do.
     */
    public void endAction() {
        switch (this.stateFlags[1]) {
            case 1:
                for (int i = 0; i < this.activeCount; ++i) {
                    Fighter p = this.party[i];
                    Fighter[] foes = this.context.opponentsOf(p);
                    for (int j = 0; j < foes.length; ++j) {
                        if (foes[j] != null && !foes[j].isBlocked()) {
                            this.context.strike(p, foes[j], p.attack + p.power - foes[j].defense);
                        }
                    }
                }
                this.context.endPhase(this);
                break;
            case 2:
                if (this.target != null && !this.target.isBlocked()) {
                    this.context.strike(this, this.target, this.pendingDamage);
                }
                break;
        }
        this.stateFlags[1] = 0;
        this.target = null;
        this.pendingDamage = 0;
        if (this.motionState == 0) {
            this.actionState = 0;
        }
    }

    /** Hands the turn on; the next event may fire again. */
    public void nextTurn() {
        this.eventTriggered = false;
        this.context.nextTurn();
    }

    /** Fighters standing. */
    public static int countActive(Fighter[] fighters) {
        int n = 0;
        for (int i = 0; i < fighters.length; ++i) {
            if (fighters[i] != null && !fighters[i].isBlocked()) {
                ++n;
            }
        }
        return n;
    }

    /** Fighters cleared. */
    public static int countReady(Fighter[] fighters) {
        int n = 0;
        for (int i = 0; i < fighters.length; ++i) {
            if (fighters[i] != null && fighters[i].isReady()) {
                ++n;
            }
        }
        return n;
    }
}
