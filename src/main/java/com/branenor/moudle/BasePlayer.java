package com.branenor.moudle;

/**
 * VideoPlayer builds its player and opens the current url in onInit.
 */
public abstract class BasePlayer {
    /** Initialization for your player */
    abstract void onInit();
}
