package com.obvilio.test;

import unnamed.IntroScene;
import unnamed.MenuScreen;
import unnamed.GameMidlet;

/**
 * Supplies the instance, the menu screen and the intro scene to the holder; the instance is this
 * MIDlet itself.
 */
public class GMidlet extends GameMidlet {
    @Override
    protected final GameMidlet createInstance() {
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
