/*
 * Stand-in for the maker's sprite library (com.motionstudio), which no registry serves. It is
 * written from the game's own calls and holds only what they use: a position, an animation
 * (state) played one frame a tick from an AnimationResource, or one fixed frame chosen by
 * setImage, drawn from the resource's sheet.
 */
package com.motionstudio;

import javax.microedition.lcdui.Graphics;

public class Sprite {

    private AnimationResource resource;
    private int x;
    private int y;
    private int state;
    private int tick;
    /**
     * The frame chosen by setImage, or -1 while the state's animation plays.
     */
    private int image = -1;
    private boolean playedThrough;
    private int transform;

    public Sprite() {
    }

    public Sprite(AnimationResource resource) {
        this.resource = resource;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Picks an animation and plays it from its first frame.
     */
    public void setState(int state) {
        this.state = state;
        tick = 0;
        playedThrough = false;
    }

    /**
     * Shows one fixed frame, whatever the state.
     */
    public void setImage(int frame) {
        image = frame;
    }

    /**
     * Mirrors the frames left to right and top to bottom (the sprite transforms 2 and 1).
     */
    public void setFlags(boolean mirrorX, boolean mirrorY) {
        transform = (mirrorX ? 2 : 0) ^ (mirrorY ? 1 : 0);
    }

    /**
     * Steps the animation one tick; after its last frame it starts again.
     */
    public void update() {
        if (++tick >= resource.states[state].length) {
            tick = 0;
            playedThrough = true;
        }
    }

    /**
     * Whether the animation has played through since setState.
     */
    public boolean isFinished() {
        return playedThrough;
    }

    /**
     * Draws the current frame at the position plus (dx, dy), then steps the animation if asked.
     */
    public void draw(Graphics g, int dx, int dy, boolean step) {
        int[] f = resource.frames[image >= 0 ? image : resource.states[state][tick]];
        int ox = (transform & 2) != 0 ? -f[4] - f[2] : f[4];
        int oy = (transform & 1) != 0 ? -f[5] - f[3] : f[5];
        g.drawRegion(resource.image, f[0], f[1], f[2], f[3], transform, x + ox + dx, y + oy + dy,
                Graphics.TOP | Graphics.LEFT);
        if (step) {
            update();
        }
    }
}
