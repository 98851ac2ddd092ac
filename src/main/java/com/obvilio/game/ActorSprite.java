package com.obvilio.game;

import com.obvilio.engine.SpriteFrame;

import javax.microedition.lcdui.Graphics;

/**
 * A character drawn from its frame set at a 22.10 fixed-point position. The action is a frame word
 * (bit 31 mirrors); the animation steps between the action's frame and the one after it.
 */
public class ActorSprite {
    /** Updates spent on one animation frame. */
    private static final int FRAME_TICKS = 4;
    private static final int MIRROR = 0x80000000;

    public boolean visible;
    /** 1 faces the other way: the action's mirror bit is turned over. */
    public int facing;
    private final int id;
    private final SpriteFrame frames;
    private int posX;
    private int posY;
    private int action;
    private int tick;

    public ActorSprite(int id, SpriteFrame frames) {
        this.id = id;
        this.frames = frames;
    }

    public void setPosition(int x, int y, int action) {
        this.posX = x;
        this.posY = y;
        this.action = action;
        this.tick = 0;
    }

    public void nextFrame() {
        tick = (tick + 1) % (FRAME_TICKS * 2);
    }

    /**
     * Draws the current frame centred on the position, shifted left by x, up by y and raised by
     * the height z.
     */
    public void paint(Graphics g, int x, int y, int z) {
        if (!visible || frames == null) {
            return;
        }
        int frame = action + tick / FRAME_TICKS;
        if (facing == 1) {
            frame ^= MIRROR;
        }
        frames.draw(g, (posX >> 10) - x, (posY >> 10) - y - z, frame, 0, 0);
    }
}
