package com.obvilio.test;

import unnamed.IntroScene;
import unnamed.MenuScreen;
import unnamed.GameMidlet;

/**
 * Supplies the game object, the resource screen and the intro scene to the holder; the game is
 * this MIDlet itself.
 */
public class GMidlet extends GameMidlet {
    @Override
    protected final GameMidlet createGame() {
        return this;
    }

    @Override
    protected final MenuScreen createMenuScreen() {
        return new MenuScreen();
    }

    @Override
    protected final IntroScene createIntroScene() {
        // The intro scene draws at 240x320.
        return new IntroScene(240, 320, this);
    }
}
