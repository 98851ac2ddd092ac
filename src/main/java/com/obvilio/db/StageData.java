package com.obvilio.db;

/**
 * A battle stage: one enemy, its figures, the items it may use and what it leaves behind. The
 * stage table is kept here; GameDatabase.getStageData delegates to get.
 */
public class StageData {

    // -------------------------------------------------------------------------
    // Stage table, indexed by stage id (id 0 is no stage)
    // -------------------------------------------------------------------------

    /**
     * One row per stage: type id (the sprite), max health, attack, defense, level, power, limit
     * (item uses in a battle), critical chance (%), reward (money), drop count, experience.
     */
    private static final int[][] STAGES = { null,
            { 60, 40, 12, 3, 2, 6, 2, 40, 60, 1, 12 },
            { 67, 60, 14, 4, 3, 8, 1, 50, 90, 1, 18 } };

    /** Item slots of each stage; -1 is an empty slot. */
    private static final int[][] ITEMS = { null, { 1, -1, 3 }, { 1, 3 } };

    /** Weight of each item slot, in tenths of the roll. */
    private static final int[][] ITEM_WEIGHTS = { null, { 4, 0, 2 }, { 3, 2 } };

    /** Items a defeated enemy may leave. */
    private static final int[][] DROP_ITEMS = { null, { 1, 5 }, { 2, 4 } };

    /** Event ids: the item an enemy takes at once when an event fires. */
    private static final int[][] EVENT_IDS = { null, { 1, 3 }, { 1 } };

    /** Chance of each event in turn (%). */
    private static final int[][] EVENT_CHANCES = { null, { 30, 10 }, { 40 } };

    /** The stage of the given id, or null when there is none. */
    static StageData get(int id) {
        if (id <= 0 || id >= STAGES.length) {
            return null;
        }
        return new StageData(id);
    }

    private final int id;

    private StageData(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return STAGES[id][0];
    }

    public int getMaxHealth() {
        return STAGES[id][1];
    }

    public int getAttack() {
        return STAGES[id][2];
    }

    public int getDefense() {
        return STAGES[id][3];
    }

    public int getLevel() {
        return STAGES[id][4];
    }

    public int getPower() {
        return STAGES[id][5];
    }

    public int getLimit() {
        return STAGES[id][6];
    }

    public int getCriticalChance() {
        return STAGES[id][7];
    }

    public int getReward() {
        return STAGES[id][8];
    }

    public int getDropCount() {
        return STAGES[id][9];
    }

    public int getExperience() {
        return STAGES[id][10];
    }

    public int[] getItems() {
        return ITEMS[id];
    }

    public int[] getItemWeights() {
        return ITEM_WEIGHTS[id];
    }

    public int[] getDropItems() {
        return DROP_ITEMS[id];
    }

    public int[] getEventIds() {
        return EVENT_IDS[id];
    }

    public int[] getEventChances() {
        return EVENT_CHANCES[id];
    }
}
