/*
 * Lists four frame sizes with int codes 0 to 3, and next() moves through them in the cycle NONE,
 * SMALL, MEDIUM, LARGE and back to NONE by switching on the stored code.
 */
package com.renvozo.puzzle.core;

/**
 * 拼图边框的样式
 */
public enum PuzzleFrame {
    /**
     * 无边框
     */
    NONE(0),

    /**
     * 小边框
     */
    SMALL(1),

    /**
     * 中边框
     */
    MEDIUM(2),

    /**
     * 大边框
     */
    LARGE(3);

    private PuzzleFrame(int frameType) {
        this.frameType = frameType;
    }

    /**
     * Package-private code read by next(); it matches the constant's declaration order.
     */
    int frameType;

    public PuzzleFrame next() {
        PuzzleFrame target;
        switch (frameType) {
            case 0: {
                target = SMALL;
                break;
            }

            case 1: {
                target = MEDIUM;
                break;
            }

            case 2: {
                target = LARGE;
                break;
            }

            case 3: {
                target = NONE;
                break;
            }

            // A code outside 0 to 3 falls back to NONE, restarting the cycle with no frame.
            default: {
                target = NONE;
            }
        }

        return target;
    }
}
