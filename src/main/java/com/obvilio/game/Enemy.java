/*
 * Runs a battle enemy whose stats, item list and odds come from one StageData picked from the
 * stage queue by loadStage. Each tick either only animates a stunned enemy or, unless paused, runs
 * one round: advance the item slot, choose an action, act on the state flags, then animate. The
 * slot index is shared between advanceItemIndex and chooseAction, with -1 meaning no item this
 * round. Low health, at or below a fifth of maxHealth, both enables critical specials and, on
 * special stage types, keeps the limit at the value onHit set instead of reloading it from the
 * stage.
 */
package com.obvilio.game;

import com.obvilio.db.GameDatabase;
import com.obvilio.db.StageData;
import com.obvilio.engine.SpriteFrame;
import com.obvilio.util.GameUi;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Fighter {

    public StageData stageData;
    private int[] stageItems;
    private int currentIndex;
    private int lowThreshold;
    private int midThreshold;
    private int highThreshold;
    private int[] itemWeights;
    private int[] scratchBuffer = new int[3];

    protected void tick() {
        if(this.isStunned()) {
            this.updateAnimation();
        } else {
            this.processRound();
        }
    }

    /**
     * Order matters: the slot is advanced before chooseAction reads it, and the state flags the
     * action sets are handled in the same round.
     */
    private final void processRound() {
        if(this.isPaused()) {
        } else {
            this.prepareNext();
            this.chooseAction();
            this.dispatchState();
            this.updateAnimation();
        }
    }

    protected void onInit() {
    }

    /**
     * Integer percentages of maxHealth; with maxHealth 250 these give 75, 50 and 25. loadStage
     * calls this after maxHealth is set.
     */
    private final void computeThresholds() {
        if(GameFlags.primaryGuard()) {
        } else {
            this.highThreshold = this.maxHealth * 30 / 100;
            this.midThreshold = this.maxHealth * 20 / 100;
            this.lowThreshold = this.maxHealth * 10 / 100;
        }
    }

    /**
     * Only -1 marks an empty slot; a slot holding 0 counts as valid, but chooseAction then treats
     * it as the normal action.
     */
    private final boolean isSlotValid(int slot) {
        boolean result;
        if(GameFlags.primaryGuard()) {
            return false;
        } else {
            switch(slot) {
                case -1:
                    result = false;
                    break;
                default:
                    result = true;
                    break;
                case 0:
                    result = true;
            }

            return result;
        }
    }

    private final boolean isLowHealth() {
        // Integer division rounds the boundary down: maxHealth 250 gives 50, so health 50 already
        // counts as low; maxHealth 9 gives 1.
        int boundary = this.maxHealth * 20 / 100;
        return this.health <= boundary ? true : false;
    }

    private final void prepareNext() {
        if(this.isPaused()) {
        } else {
            this.advanceItemIndex();
        }
    }

    // Moves to the next valid item slot, or -1 when the list is exhausted.
    private final void advanceItemIndex() {
        // With items {5,-1,7} and the index at -1, successive calls land on 0, then skip slot 1 to
        // reach 2, then reset to -1; the next call starts over at 0. An empty list keeps the index
        // at -1 because -1 >= -1.
        boolean good;
        do {
            if(this.currentIndex >= this.stageItems.length - 1) {
                this.currentIndex = -1;
                return;
            }

            good = this.isSlotValid(this.stageItems[++this.currentIndex]);
        } while(!good);

    }

    public final void resetLimit() {
        this.limit = 40;
    }

    public final void loadStageData() {
        this.limit = this.stageData.getLimit();
        this.defense = this.stageData.getDefense();
    }

    // 100 selects the special action, 0 the normal one, anything else is an item id.
    private final void chooseAction() {
        if(this.isPaused()) {
        } else {
            int result;
            // When needsWarning is true, limit and defense are left as they are, so the 40 that
            // onHit set survives.
            if(!this.needsWarning()) {
                this.loadStageData();
            }

            if(this.rollCritical()) {
                result = 100;
            } else {
                int rand;
                // A weight of 3 gives the item only when the roll is under 30; with no slot or
                // when canAct fails, the normal action is used.
                if(this.currentIndex != -1 && this.canAct()) {
                    rand = GameUi.randomBelow(100, true);
                    if(rand < this.itemWeights[this.currentIndex] * 10) {
                        result = this.stageItems[this.currentIndex];
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }
            }

            switch(result) {
                case 0:
                    this.performNormalAction();
                    break;
                case 100:
                    this.triggerSpecial();
                    break;
                default:
                    this.useItem(result, 0);
                    break;
            }

        }
    }

    private void triggerSpecial() {
        this.performSpecial();
    }

    /**
     * stateFlags[0] of 4 means down and nothing happens. Otherwise stateFlags[1] picks the path: 2
     * or 4 ends the turn, and 1 starts a new phase.
     */
    private final void dispatchState() {
        if(this.isDown()) {
        } else if(this.isActResolved()) {
            this.endAction();
            this.nextTurn();
        } else if(this.isPhasePending()) {
            this.beginPhase();
        } else {
            // This ends the action and turn the same way as the isActResolved branch.
            this.finishTurn();
        }
    }

    /**
     * The enemy becomes the only active party member. phaseTimer is zeroed after startPhase, so it
     * overrides anything startPhase left in it.
     */
    private final void beginPhase() {
        this.party[0] = this;
        this.activeCount = 1;
        this.startPhase();
        this.phaseTimer = 0;
    }

    private final void finishRound() {
        this.endAction();
        this.nextTurn();
    }

    private final void finishTurn() {
        this.finishRound();
    }

    private final boolean isPhasePending() {
        return this.stateFlags[1] == 1;
    }

    private final boolean isActResolved() {
        return this.stateFlags[1] != 4 && this.stateFlags[1] != 2 ? false : true;
    }

    protected boolean canRetreat() {
        return false;
    }

    protected boolean needsWarning() {
        if(this.isSpecialStage()) {
        } else {
            return false;
        }

        if(this.isLowHealth()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Types 66, 67 and 69 to 72 qualify, but 68 does not, unlike GameConfig.isSpecialId, which
     * accepts every value from 66 to 72.
     */
    public boolean isSpecialStage() {
        switch(this.stageData.getTypeId()) {
            case 66:
            case 67:
            case 69:
            case 70:
            case 71:
            case 72:
                return true;
            default:
                return false;
        }
    }

    private final boolean isDown() {
        if(GameFlags.primaryGuard()) {
        } else {
            return this.stateFlags[0] == 4? true : false;
        }

        return false;
    }

    protected final void syncState() {
        this.activeCount = countActive(this.party);
    }

    protected final void syncCount() {
        this.activeCount = countReady(this.party);
    }

    protected boolean isNotBlocked() {
        return !isBlocked();
    }

    protected void setFinalState() {
        this.stateFlags[0] = 5;
    }

    protected int getDropCount() {
        if(this.isReady()) {
        } else {
            return 0;
        }

        return this.stageData.getDropCount();
    }

    /**
     * The speeds are negated thirds of the bound helpers. With posX 2048, velocityX is -(2048 +
     * 10240) / 3 = -4096.
     */
    public void startFalling() {
        this.velocityX = -this.getHalfWidth() / 3;
        this.velocityY = -this.getOriginY() / 3;
        this.motionState = 3;
    }

    /**
     * Returns null when not ready or when the stage has no drop items. Otherwise it returns the
     * stage's own array, not a copy.
     */
    protected int[] getItemList() {
        if(this.isReady()) {
        } else {
            return null;
        }

        GameDatabase db = GameDatabase.getInstance();
        int[] items = this.stageData.getDropItems();
        if(items == null) {
            return null;
        } else {
            try {
                for(int i = 0; i < items.length; ++i) {
                    if(items[i] > 0 && db.getItem(items[i]) == null) {
                        ;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return items;
        }
    }

    protected int getExperience() {
        if(this.isReady()) {
        } else {
            return 0;
        }

        return this.stageData.getExperience();
    }

    // Fires at most once per call sequence, using the chance for the current event index.
    protected int tryTriggerEvent() {
        int[] labels = this.stageData.getEventIds();
        int[] probs = this.stageData.getEventChances();
        // labels must hold at least as many entries as probs, because the returned label uses the
        // same index.
        if(this.eventIndex > probs.length - 1) {
            return -1;
        } else {
            int rand = GameUi.randomBelow(100, true);
            // A roll equal to the chance still fires, so a chance of 40 fires on rolls up to 40.
            // Once eventTriggered is set, every later call returns -1 until something outside this
            // class clears it.
            if(rand > probs[this.eventIndex]) {
                return -1;
            } else if(this.eventTriggered) {
                return -1;
            } else {
                ++this.eventIndex;
                this.eventTriggered = true;
                return labels[this.eventIndex - 1];
            }
        }
    }

    protected boolean hasExtra() {
        return false;
    }

    protected String[][] getLabels(int index) {
        return null;
    }

    /**
     * 3 reloads attack, 4 reloads baseLimit and 5 reloads defense from the stage data. Any other
     * id changes nothing.
     */
    protected final void applyStat(int id) {
        switch(id) {
            case 3:
                this.attack = this.stageData.getAttack();
                break;
            case 4:
                this.baseLimit = this.stageData.getLimit();
                break;
            case 5:
                this.defense = this.stageData.getDefense();
        }

    }

    public void restart() {
        this.reset();
    }

    protected int getRightBound() {
        // The bounds are fixed offsets from the position: 0x6400 is 25600, 0x3200 is 12800 and
        // 0x2800 is 10240.
        return this.posX + 0x6400;
    }

    protected int getCenterY() {
        if(GameFlags.secondaryGuard()) {
        } else {
            return this.posY + 0x3200;
        }

        return 0;
    }

    protected int getHalfWidth() {
        return this.posX + 0x2800;
    }

    protected int getOriginY() {
        return this.posY;
    }

    protected int getLeftBound() {
        return this.posX - 0x6400;
    }

    protected int getTopBound() {
        return this.posY - 0x6400;
    }

    protected void resetPosition() {
        this.velocityX = 0;
        this.velocityY = 0;
        resetView();
    }

    public boolean isEnabled() {
        if(GameFlags.primaryGuard()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean rollCritical() {
        if(this.isLowHealth()) {
            int rand = GameUi.randomBelow(100, true);
            if(rand < this.stageData.getCriticalChance()) {
                return true;
            }
        }

        return false;
    }

    protected boolean canAutoRun() {
        return true;
    }

    protected void onFinish() {
        resetView();
    }

    protected void drawItem(Graphics g, int count, int index) {
    }

    protected void drawOverlay(Graphics g) {
    }

    /**
     * id is an index into GameConfig's stage queue, not a database stage id.
     */
    public void loadStage(int id) {
        GameConfig cfg;
        if(GameFlags.primaryGuard()) {
        } else {
            cfg = GameConfig.getInstance();
            this.stageData = cfg.loadStageData(id);
            // The enemy keeps its own copy of the item ids.
            this.stageItems = new int[this.stageData.getItems().length];
            System.arraycopy(this.stageData.getItems(), 0, this.stageItems, 0, this.stageItems.length);
            this.itemWeights = this.stageData.getItemWeights();
            int spriteId = this.stageData.getTypeId();
            this.typeId = spriteId;
            this.spriteFrame = SpriteFrame.load(spriteId, 2);
            this.maxHealth = this.stageData.getMaxHealth();
            this.defense = this.stageData.getDefense();
            this.level = this.stageData.getLevel();
            this.attack = this.stageData.getAttack();
            // These rate values use GameConfig's difficulty index 1: a count of 3, a rate of 80, a
            // miss rate of 100 - 80 = 20 and a bonus of 0.
            this.limit = cfg.getCount(1);
            this.spawnRate = cfg.getRate(1);
            this.missRate = cfg.invertRate(1);
            this.bonusTime = cfg.getBonus(1);
            this.power = this.stageData.getPower();
            // health is set to full before computeThresholds runs, and the index starts at -1, so
            // the first round picks slot 0.
            this.health = this.maxHealth;
            this.computeThresholds();
            this.currentIndex = -1;
            this.baseLimit = this.stageData.getLimit();
            // The id picks one row of GameConfig's left-side layout, such as {84, 108, 2} for 0,
            // and the difficulty does not affect this path. The returned array is GameConfig's
            // shared result buffer, so the overrides below write into it, and applyLayout must use
            // it before the next fill call.
            int[] stats = cfg.fillStageResults(id, Enemy.battle.difficulty);
            switch(this.typeId) {
                default:
                    break;
                case 69:
                case 70:
                    // Types 69 and 70 take x 126 and y 120, type 71 takes x 126 and y 96, and the
                    // third entry keeps its layout value.
                    stats[0] = 0x7e;
                    stats[1] = 120;
                    break;
                case 71:
                    stats[0] = 0x7e;
                    stats[1] = 0x60;
            }

            this.applyLayout(stats);
            this.refreshStats();
            this.reward = this.stageData.getReward();
        }

    }

    /**
     * After this, any method that reads stageData needs loadStage to run again first.
     */
    public final void releaseStage() {
        this.stageData = null;
        this.spriteFrame = null;
    }

    protected int getStartScore() {
        return 0;
    }

    boolean canUseSkill(int id) {
        return false;
    }

    protected int getPower() {
        if(GameFlags.primaryGuard()) {
            return 0;
        } else {
            return this.power;
        }
    }

    public void onHit() {
        // The knockback pushes the enemy left at 2048 per step. On a special stage at low health,
        // the limit also drops back to 40.
        this.actionState = 4;
        this.motionState = 4;
        this.velocityX = -2048;
        if(this.needsWarning()) {
            this.resetLimit();
        }

    }

    public void markCleared() {
        this.stateFlags[2] = 1;
    }

    public Enemy(Battle ctx) {
        super(ctx);
    }
}
