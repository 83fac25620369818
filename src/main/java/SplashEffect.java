import javax.microedition.lcdui.Graphics;

import com.motionstudio.AnimationResource;
import com.motionstudio.Sprite;

/**
 * The sinking scene's effect: state 0 plays the ship blast once, then state 1 loops the sinking
 * hull, which follow() moves down with the ship.
 */
final class SplashEffect extends Sprite {

    byte state;

    SplashEffect(AnimationResource shipBlast, int x, int y, byte state) {
        super(shipBlast);
        setPosition(x, y);
        this.state = state;
    }

    void start(byte state) {
        this.state = state;
        setState(state);
    }

    public void update() {
        super.update();
        if (state == 0 && isFinished()) {
            start((byte) 1);
        }
    }

    void follow(int x, int y) {
        setPosition(x, y);
    }

    void paint(Graphics g) {
        draw(g, 0, 0, false);
    }
}
