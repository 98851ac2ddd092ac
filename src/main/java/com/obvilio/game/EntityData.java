package com.obvilio.game;

/**
 * Prepares the targets that GameCanvas.stepLevel walks for the scene ranges 50/51 and 75/77.
 */
public class EntityData {

    /**
     * Only the scene being entered has anything to prepare: it loads one SceneScreen.runStage step
     * per call, and once loaded it is kept in GameConfig.entryCache under the range start, where
     * runPhase phase 3 takes it. Every other target is ready at once.
     */
    public static boolean checkTarget(GameCanvas canvas, int id) {
        if (id != GameData.getInstance().getSceneId()) {
            return true;
        }
        if (!SceneScreen.runStage(canvas, id)) {
            return false;
        }
        GameConfig.entryCache.put(new Integer(GameCanvas.getRangeStart()), SceneScreen.getInstance());
        return true;
    }
}
