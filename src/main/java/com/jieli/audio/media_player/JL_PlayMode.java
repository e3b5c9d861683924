package com.jieli.audio.media_player;

/**
 * Play modes. getValue is the mode's code on the device (ALL_LOOP 1, ONE_LOOP 4, ALL_RANDOM 8;
 * NONE 0, no loop).
 */
public enum JL_PlayMode {
    ALL_LOOP(1),
    ONE_LOOP(4),
    ALL_RANDOM(8),
    NONE(0);

    private final int value;

    JL_PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
