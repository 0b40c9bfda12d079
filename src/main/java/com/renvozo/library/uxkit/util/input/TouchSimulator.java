/*
 * Injects a synthetic two-finger gesture through Instrumentation. Both fingers go down at p1 and
 * p1End, optionally move in equal steps toward p2 and p2End, then the second finger lifts and the
 * first follows. Each event is sent synchronously, so the call blocks until it is dispatched.
 * Every event shares startTime as its down time while event times advance by intervalTime.
 */
package com.renvozo.library.uxkit.util.input;

import android.app.Instrumentation;
import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Simulate touch input by injecting touch events
 */
public class TouchSimulator {
    private static final String TAG = TouchSimulator.class.getSimpleName();

    public static void simulateSwipe(Instrumentation instrumentation, long startTime, boolean needMove,
                                     Point p1, Point p1End, Point p2, Point p2End,
                                     int swipeDuration, int intervalTime) {
        // Since && binds tighter than ||, a missing p2 aborts only when a move was requested.
        if (instrumentation == null || p1 == null || needMove && p2 == null) {
            return;
        }

        float x1 = p1.x;
        float y1 = p1.y;
        float x2 = p1End.x;
        float y2 = p1End.y;

        // Ids 0 and 1 identify the two fingers in every event, and they equal the array indexes;
        // these property and coordinate arrays are reused by each obtain call.
        MotionEvent.PointerProperties pp0 = new MotionEvent.PointerProperties();
        pp0.id = 0;
        pp0.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerProperties pp1 = new MotionEvent.PointerProperties();
        pp1.id = 1;
        pp1.toolType = MotionEvent.TOOL_TYPE_FINGER;

        MotionEvent.PointerProperties[] pps = { pp0, pp1 };

        MotionEvent.PointerCoords pc0 = new MotionEvent.PointerCoords();
        pc0.x = x1;
        pc0.y = y1;
        pc0.pressure = 1;
        pc0.size = 1;
        MotionEvent.PointerCoords pc1 = new MotionEvent.PointerCoords();
        pc1.x = x2;
        pc1.y = y2;
        pc1.pressure = 1;
        pc1.size = 1;
        MotionEvent.PointerCoords[] pcs = { pc0, pc1 };

        // Pointer count 1 makes this DOWN use only the first entry of each array, the finger at
        // p1.
        MotionEvent event = MotionEvent.obtain(startTime, startTime, MotionEvent.ACTION_DOWN,
                1, pps, pcs, 0, 0, 1, 1, 0, 0,
                0, 0);
        instrumentation.sendPointerSync(event);

        // The pointer index goes in the action's upper bits: with id 1 this is (1 << 8) + 5 = 261,
        // marking the second entry as the finger going down.
        int secondPointerDown = (pp1.id << MotionEvent.ACTION_POINTER_ID_SHIFT) +
                MotionEvent.ACTION_POINTER_DOWN;
        event = MotionEvent.obtain(startTime, startTime, secondPointerDown,
                2, pps, pcs, 0, 0, 1, 1, 0, 0,
                0, 0);
        instrumentation.sendPointerSync(event);

        long eventTime = startTime;

        if (needMove) {
            int x1Distance = p2.x - p1.x;
            int y1Distance = p2.y - p1.y;
            int x2Distance = p2End.x - p1End.x;
            int y2Distance = p2End.y - p1End.y;

            // Example: swipeDuration 300 and intervalTime 50 give 6 moves; a 100-pixel distance
            // then steps 16 pixels, reaching 96 before the closing events.
            int stepsCount = swipeDuration / intervalTime;
            // integer division: step sizes are whole pixels
            float x1Step = x1Distance / stepsCount;
            float y1Step = y1Distance / stepsCount;
            float x2Step = x2Distance / stepsCount;
            float y2Step = y2Distance / stepsCount;

            for (int i = 0; i < stepsCount; ++i) {
                eventTime += intervalTime;
                x1 += x1Step;
                y1 += y1Step;
                x2 += x2Step;
                y2 += y2Step;

                pc0.x = x1;
                pc0.y = y1;
                pc1.x = x2;
                pc1.y = y2;
                pcs[0] = pc0;
                pcs[1] = pc1;

                // Each MOVE keeps startTime as its down time and carries both fingers' current
                // positions.
                event = MotionEvent.obtain(startTime, eventTime, MotionEvent.ACTION_MOVE,
                        2, pps, pcs, 0, 0, 1, 1, 0, 0,
                        0, 0);
                instrumentation.sendPointerSync(event);
            }
        }

        // The closing events use the exact end points when given, which covers any gap left by
        // the whole-pixel steps.
        if (p2 != null) {
            pc0.x = (float) p2.x;
            pc0.y = (float) p2.y;
        }
        if (p2End != null) {
            pc1.x = (float) p2End.x;
            pc1.y = (float) p2End.y;
        }
        pcs[0] = pc0;
        pcs[1] = pc1;
        // The second finger lifts one interval after the last move, and the final UP comes one
        // interval after that.
        eventTime += intervalTime;

        int secondPointerUp = (pp1.id << MotionEvent.ACTION_POINTER_ID_SHIFT)
                + MotionEvent.ACTION_POINTER_UP;
        event = MotionEvent.obtain(startTime, eventTime, secondPointerUp,
                2, pps, pcs, 0, 0, 1, 1, 0, 0,
                0, 0);
        instrumentation.sendPointerSync(event);

        // Count 1 reports only the first finger, which is the last one still down.
        event = MotionEvent.obtain(startTime, eventTime + intervalTime, MotionEvent.ACTION_UP,
                1, pps, pcs, 0, 0, 1, 1, 0, 0,
                0, 0);
        instrumentation.sendPointerSync(event);
    }
}
