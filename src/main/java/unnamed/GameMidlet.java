/*
 * Builds the Game canvas, gives it the intro and menu screens from the subclass hooks, and starts
 * a thread whose loop calls tick and repaints. startApp shows the canvas, pauseApp forwards to
 * hideNotify, and destroyApp clears running so the loop stops.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base class that bootstraps the game lifecycle.
 */
public abstract class GameMidlet extends MIDlet implements Runnable {

    private static GameMidlet instance;

    /**
     * Volatile because destroyApp sets it on the system thread while run reads it on the game
     * thread.
     */
    private volatile boolean running;

    private Game canvas;
    private Display display;

    /**
     * True when the platform property contains either of the two model strings checked in the
     * constructor; run then uses the loop that also calls serviceRepaints.
     */
    private boolean isNokia;

    private static int frame;
    private static boolean initialized = false;

    public static GameMidlet getInstance() {
        return instance;
    }

    protected abstract IntroScene createIntroScene();

    protected abstract MenuScreen createMenuScreen();

    protected abstract GameMidlet createInstance();

    public GameMidlet() {
        // The instance comes from the subclass hook rather than from this, so getInstance returns
        // whatever createInstance builds.
        instance = createInstance();
        // Set before the thread starts, or run would find it false and exit at once.
        running = true;
        display = Display.getDisplay(this);
        canvas = new Game(display);
        canvas.setScreens(createIntroScene(), createMenuScreen());
        String platform;
        // When the property is absent, isNokia stays false and run uses the general loop.
        if ((platform = System.getProperty("microedition.platform")) != null) {
            isNokia = platform.indexOf("N72") >= 0 || platform.indexOf("N70") >= 0;
        }
        // The loop starts here, before startApp, so ticks can run before the canvas is current.
        Thread thread = new Thread(this);
        thread.start();
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        display.setCurrent(null);
    }

    /**
     * Both loops cap the rate at one frame per 80 ms, about 12.5 fps, and they sleep only when
     * tick returns true. The loops run until destroyApp; any exception ends the thread.
     */
    public void run() {
        if (isNokia) {
            try {
                long lastTime = System.currentTimeMillis();
                frame = 0;
                System.currentTimeMillis();
                while (running) {
                    if (canvas.tick()) {
                        long elapsed;
                        // Example: a tick ending 30 ms after the last frame sleeps 50 ms; past 80
                        // ms there is no sleep.
                        if ((elapsed = System.currentTimeMillis() - lastTime) < 80L) {
                            Thread.sleep(80L - elapsed);
                        }
                        canvas.repaint();
                        // serviceRepaints blocks until the queued paint has run, so the next tick
                        // does not overlap painting.
                        canvas.serviceRepaints();
                        lastTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        try {
            long lastTime = System.currentTimeMillis();
            frame = 0;
            System.currentTimeMillis();
            while (running) {
                if (canvas.tick()) {
                    long elapsed;
                    if ((elapsed = System.currentTimeMillis() - lastTime) < 80L) {
                        Thread.sleep(80L - elapsed);
                    }
                    // Without serviceRepaints the paint is only queued, so the next tick can run
                    // while it is still pending.
                    canvas.repaint();
                    lastTime = System.currentTimeMillis();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
}
