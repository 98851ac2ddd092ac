package com.obvilio.game;

import com.obvilio.db.GameDatabase;
import com.obvilio.db.StageData;
import com.obvilio.engine.Sprite;
import com.obvilio.util.GameUi;
import java.util.Hashtable;

/**
 * Singleton that holds game-level difficulty and scoring configuration,
 * the stage queue and the shared object caches.
 *
 * Scoring tables are indexed by difficulty level.
 * The item ID mapping converts item identifiers to the resource IDs
 * used by the battle system.
 */
public class GameConfig {

    // -------------------------------------------------------------------------
    // Item ID mapping configuration
    // -------------------------------------------------------------------------

    /** Maps item IDs to remapped item/effect IDs. */
    private static final int[][]  ITEM_MAP             = { { 1, 150 }, { 2, 151 }, { 3, 152 }, { 4, 153 },
                                                            { 5, 154 }, { 6, 155 }, { 7, 156 }, { 8, 157 },
                                                            { 9, 158 }, { 10, 159 } };

    /** Second copy of the item mapping; not read by this class. */
    private static int[][] ITEM_MAP_COPY = { { 1, 150 }, { 2, 151 }, { 3, 152 }, { 4, 153 },
                                             { 5, 154 }, { 6, 155 }, { 7, 156 }, { 8, 157 },
                                             { 9, 158 }, { 10, 159 } };

    // -------------------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------------------

    /** Singleton instance */
    private static GameConfig _instance;

    /** Returns the singleton instance of GameConfig */
    public static final GameConfig getInstance() {
        // The instance is created lazily on the first call and then reused.
        if (_instance == null) {
            _instance = new GameConfig();
        }
        return _instance;
    }

    /** Private constructor for singleton */
    private GameConfig() {
    }

    // -------------------------------------------------------------------------
    // Scoring tables — indexed by difficulty
    // -------------------------------------------------------------------------

    /** Speed multiplier per difficulty, in tenths */
    private static final int[] SPEED_MUL    = { 23, 18 };

    /** Time cost multiplier per difficulty */
    private static final int[] COST_MUL     = { 9, 10 };

    /** Percentage applied to point values per difficulty */
    private static final int[] POINTS_MUL   = { 120, 150 };

    /** Power multiplier per difficulty, in tenths */
    private static final int[] AREA_MUL     = { 25, 20 };

    /** Range multiplier per difficulty */
    private static final int[] RANGE_MUL    = { 12, 8 };

    /** Spawn chance per difficulty (%) */
    private static final int[] SPAWN_CHANCE = { 95, 80, 90 };

    /** Count per difficulty */
    private static final int[] MAX_COUNT    = { 5, 3 , 5};

    /** Bonus per difficulty */
    private static final int[] BONUS_TIME   = { 3, 0 , 0};

    /** Extra bonus per difficulty */
    private static final int[] EXTRA_BONUS  = { 2, 0 , 0};

    /** Shared stat table, six rows of twelve values. */
    public static final int[][] STAT_TABLE = { { 10, 17, 19, 18, 16, 13, 10, 11, 12, 10, 15, 22 },
            { 10, 13, 15, 14, 12, 17, 10, 10, 11, 10, 16, 0 }, { 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0 },
            { 1, 1, 0, 1, 1, 3, 1, 1, 2, 1, 1, 1 } };

    // -------------------------------------------------------------------------
    // Scoring methods (each derives the scaled value from a base parameter)
    // -------------------------------------------------------------------------

    /** Returns the invert rate for the given difficulty: 100 - SPAWN_CHANCE[i] */
    public final int invertRate(int difficulty) {
        // For example, difficulty 1 gives 100 - 80 = 20.
        return 100 - SPAWN_CHANCE[difficulty];
    }

    /** Scales speed: speed * SPEED_MUL[diff] / 10 */
    public final int scaleSpeed(int difficulty, int speed) {
        // Integer division truncates the result. For example, scaleSpeed(0, 10) = 23 and
        // scaleSpeed(1, 3) = 54 / 10 = 5.
        return (speed * SPEED_MUL[difficulty]) / 10;
    }

    /** Scales time cost: time * COST_MUL[diff] */
    public final int scaleTime(int difficulty, int time) {
        return time * COST_MUL[difficulty];
    }

    /** Scales point value: POINTS_MUL[diff] * points / 100 */
    public final int scaleCost(int difficulty, int points) {
        // For example, scaleCost(1, 40) = 150 * 40 / 100 = 60.
        return POINTS_MUL[difficulty] * points / 100;
    }

    /** Scales power: area * AREA_MUL[diff] / 10 */
    public final int scalePower(int difficulty, int area) {
        // For example, scalePower(1, 7) = 140 / 10 = 14.
        return (area * AREA_MUL[difficulty]) / 10;
    }

    /** Returns spawn chance for the given difficulty */
    public final int getRate(int difficulty) {
        return SPAWN_CHANCE[difficulty];
    }

    /** Scales range: range * RANGE_MUL[diff] */
    public final int scaleRange(int difficulty, int range) {
        return range * RANGE_MUL[difficulty];
    }

    /** Returns the count for the given difficulty */
    public final int getCount(int difficulty) {
        return MAX_COUNT[difficulty];
    }

    /** Returns the bonus for the given difficulty */
    public final int getBonus(int difficulty) {
        return BONUS_TIME[difficulty];
    }

    /** Returns extra bonus for the given difficulty */
    public final int getExtra(int difficulty) {
        return EXTRA_BONUS[difficulty];
    }

    // -------------------------------------------------------------------------
    // Probability helpers
    // -------------------------------------------------------------------------

    /** Returns true if random(100) > threshold */
    public final boolean checkAbove(int threshold, boolean flag) {
        // The comparison is strict, so a roll equal to the threshold fails. The flag argument is
        // not used; randomBelow always receives true.
        return GameUi.randomBelow(100, true) > threshold;
    }

    /** Returns true if random(100) < threshold */
    public final boolean checkBelow(int threshold, boolean flag) {
        return GameUi.randomBelow(100, true) < threshold;
    }

    /** Returns true if random(100) < threshold */
    public final boolean checkChance(int threshold, boolean flag) {
        return GameUi.randomBelow(100, true) < threshold;
    }

    // -------------------------------------------------------------------------
    // Array helpers
    // -------------------------------------------------------------------------

    /** Returns true if no element in the array is a special ID */
    public final boolean allFailed(int[] arr) {
        // An empty array returns true.
        for (int i = 0; i < arr.length; i++) {
            if (isSpecialId(arr[i])) {
                return false;
            }
        }
        return true;
    }

    /** Returns true if id is in the special range (66-72) */
    public static final boolean isSpecialId(int id) {
        // The range 66 to 72 is inclusive, including 68.
        return id > 65 && id < 73;
    }

    // -------------------------------------------------------------------------
    // Layout helpers
    // -------------------------------------------------------------------------

    /** Returns scaled power: 150% of power. */
    public final int scaleBase(int power) {
        // The result truncates, so a power of 7 gives 1050 / 100 = 10.
        return 150 * power / 100;
    }

    /** Shared buffer returned by the fill methods. */
    private int[] resultBuffer = new int[3];

    /**
     * Copies the selected layout row into the shared result buffer.
     * Returns the filled buffer so caller can chain operations.
     */
    public final int[] fillResults(int direction, int difficulty) {
        int[] layout = buildLayout(true, direction, difficulty);
        // Only the first three values ([x, y, direction]) are copied. Each fill call overwrites
        // the buffer that earlier calls returned.
        System.arraycopy(layout, 0, resultBuffer, 0, resultBuffer.length);
        return resultBuffer;
    }

    // -------------------------------------------------------------------------
    // Coordinate merge / layout
    // -------------------------------------------------------------------------

    /**
     * Picks one row of the coordinate layout.
     * Each row is [x, y, direction].
     */
    public final int[] buildLayout(boolean isLeft, int direction, int difficulty) {
        int x  = 0;
        int y  = 0;
        // For example, isLeft false with direction 1 gives layoutLeft(84, 108)[1] = {168, 96, 1}.
        int rx = isLeft ? 252 : 84;
        int ry = isLeft ?  168 : 108;
        int[][] nested;
        if (isLeft) {
            // Difficulty is consulted only on this side. Difficulty 3 uses fixed rows that ignore
            // rx and ry.
            switch (difficulty) {
                case 3:
                    nested = layoutBottom(rx, ry);
                    break;
                default:
                    // layoutRight has only two rows, so direction must be 0 or 1 here. With rx 252
                    // and ry 168, row 0 is {231, 192, 0}.
                    nested = layoutRight(rx, ry);
                    break;
            }
        } else {
            nested = layoutLeft(rx, ry);
        }
        // direction is a row index. Values outside the chosen table's rows throw
        // ArrayIndexOutOfBoundsException.
        return nested[direction];
    }

    public int[][] layoutLeft(int rx, int ry) {
        return new int[][] {
                { rx, ry, 2 },
                { rx + 84, ry - 12, 1 },
                { rx - 21, ry + 36, 0 }
        };
    }

    public int[][] layoutRight(int rx, int ry) {
        return new int[][] {
                { rx - 21, ry + 24, 0 },
                { rx + 42, ry, 1 }
        };
    }

    public int[][] layoutBottom(int rx, int ry) {
        return new int[][] {
                { 273, 192, 2 },
                { 294, 156, 1 },
                { 231, 204, 0 }
        };
    }

    /**
     * Copies the selected stage layout row into the shared result buffer.
     * Returns the filled buffer.
     */
    public final int[] fillStageResults(int direction, int difficulty) {
        // difficulty has no effect on this path, and direction must be 0 to 2.
        int[] layout = buildLayout(false, direction, difficulty);
        System.arraycopy(layout, 0, resultBuffer, 0, resultBuffer.length);
        return resultBuffer;
    }

    // -------------------------------------------------------------------------
    // Stage data
    // -------------------------------------------------------------------------

    /** Current number of stages in the queue. */
    private int count;

    /** Stage ID queue (up to 3 entries). */
    private int[] stageIds = new int[3];

    /** Returns the current stage queue count. */
    public final int getStageCount() {
        return count;
    }

    /** Loads stage data for the given index from the database. */
    public final StageData loadStageData(int index) {
        // index must be below 3. Slots at or after count may hold ids left over from an earlier
        // setStageIds call.
        int id = stageIds[index];
        return GameDatabase.getInstance().getStageData(id);
    }

    /** Sets the stage IDs for the stage queue, skipping -1 entries. */
    public final void setStageIds(int[] ids) {
        int length = ids.length;
        count = 0;

        for (int i = 0; i < length; i++) {
            // A -1 entry is dropped and the entries after it shift forward. More than three kept
            // entries throw ArrayIndexOutOfBoundsException.
            if (ids[i] != -1) {
                stageIds[count++] = ids[i];
            }
        }
    }

    /** Party member indexes that the next field move takes. */
    private int[] members = new int[0];

    /** Sets the party member indexes that the next field move takes. */
    public final void setMembers(int[] indexes) {
        members = indexes;
    }

    public final int[] getMembers() {
        return members;
    }

    /** A move that takes the party's leader is an event move: the view follows it walking. */
    public final boolean isEventMove(int[] indexes) {
        int leader = GameData.getInstance().leaderIndex();
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == leader) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Stage type detection
    // -------------------------------------------------------------------------

    /**
     * Classifies an ID into categories.
     * Returns 5 = special ID (66-72), 3 = group B, 4 = group A, 2 = other; IDs up to 1 are returned unchanged.
     */
    public static final int classifyId(int id) {
        // Values of 1 or less, including negatives, pass through unchanged. This means 0 and 1
        // never collide with the codes 2 to 5.
        if (id <= 1) {
            return id;
        }

        // The special check runs first. For example, 68 gives 5, 57 gives 3, 51 gives 4, and 10
        // gives 2.
        if (isSpecialId(id)) {
            return 5;
        }

        if (isGroupB(id)) {
            return 3;
        }

        if (isGroupA(id)) {
            return 4;
        }

        return 2;
    }

    /** Returns false if id is 1 or 66, true otherwise */
    public static final boolean isNotBasic(int id) {
        switch (id) {
            case 1:
            case 66:
                return false;
        }
        return true;
    }

    /** Returns true if id is in group A (51 or 52) */
    public static final boolean isGroupA(int id) {
        switch (id) {
            case 51:
            case 52:
                return true;
        }
        return false;
    }

    /** Returns true if id is in group B (57) */
    public static final boolean isGroupB(int id) {
        switch (id) {
            case 57:
                return true;
        }
        return false;
    }

    /**
     * Maps an item ID to the remapped item ID.
     * Returns the mapped value, or -1 if not found in the mapping table.
     */
    public final int lookupId(int id) {
        int length = ITEM_MAP.length;

        // This is a linear search; the first matching pair wins. For example, 4 maps to 153, and
        // 11 is not found.
        for (int i = 0; i < length; i++) {
            if (ITEM_MAP[i][0] == id) {
                return ITEM_MAP[i][1];
            }
        }

        return -1;
    }

    // -------------------------------------------------------------------------
    // Static caches
    // -------------------------------------------------------------------------

    /** Cache for EntityData instances, keyed by entity ID. */
    public static Hashtable entryCache = new Hashtable();

    /** Returns the cached EntityData for the given ID, or null if not found. */
    public static final EntityData getEntry(int id) {
        // Keys are Integer wrappers, so a lookup matches by value. Storing anything other than
        // EntityData under an id makes this cast throw ClassCastException.
        return (EntityData) entryCache.get(new Integer(id));
    }

    /** Returns the cached object for the given ID. */
    public static final Object getCachedObject(int id) {
        return entryCache.get(new Integer(id));
    }

    /** Cache for engine sprites, keyed by entity ID. */
    public static Hashtable engineCache = new Hashtable();

    /** Returns the cached engine sprite for the given ID, or null if not found. */
    public static final Sprite getEngineEntry(int id) {
        // The same Integer keying applies. The cast requires that only Sprite values are stored in
        // engineCache.
        return (Sprite) engineCache.get(new Integer(id));
    }

    /** Returns the entity cache Hashtable. */
    public static Hashtable getEntryCache() {
        return entryCache;
    }

    /** Removes an entity from the entry cache. */
    public static void removeEntry(int id) {
        entryCache.remove(new Integer(id));
    }

    /** Removes an entity from the engine cache. */
    public static void removeEngineEntry(int id) {
        engineCache.remove(new Integer(id));
    }

    /** Returns the engine entity cache Hashtable. */
    public static Hashtable getEngineCache() {
        return engineCache;
    }

    /** Delegates the target check to EntityData. */
    public static boolean checkTarget(GameCanvas canvas, int id) {
        return EntityData.checkTarget(canvas, id);
    }
}
