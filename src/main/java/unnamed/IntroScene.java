/*
 * Paints a two-stage intro: each paintStage call clears the screen to white, the first call
 * creates a splash, and later calls render it until it finishes, after which paintStage returns
 * true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IntroScene {
    public IntroScene(int width, int height, GameMidlet app) {
        this.app = app;
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public final boolean paintStage(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // The creating call does not render the splash, so that frame shows only white.
        if (this.stage == 0) {
            this.splash = SplashScreen.create(3, this, 1,
                    this.screenWidth, this.screenHeight, this.app);
            this.stage++;
        } else if (this.stage == 1) {
            this.splash.render(g);
            if (this.splash.isFinished()) {
                this.splash = null;
                this.stage++;
            }
        }

        // Stage only moves 0→1→2, so once true this stays true.
        return this.stage >= 2;
    }

    private int screenWidth = 240;
    private int screenHeight = 320;
    private int stage = 0;
    private GameMidlet app;
    private SplashScreen splash;
}
