import javax.microedition.lcdui.Graphics;

import com.motionstudio.AnimationResource;
import com.motionstudio.Sprite;

/**
 * A shot at one board cell. launch() plays the water blast's hit animation (kind 0) or its miss
 * animation (kind 1) on that cell, and the shot is finished once the animation has played through.
 */
final class Projectile extends Sprite {

    byte kind;

    Projectile(AnimationResource blast, int row, int col, byte kind) {
        super(blast);
        this.kind = kind;
        // The cell's tile, as drawGrid lays it: rows 8 px apart from y 42, odd rows 16 px right.
        setPosition(col * 32 + (row % 2) * 16, 42 + row * 8);
    }

    void launch() {
        setState(kind);
    }

    void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        draw(g, 0, 0, false);
    }
}
