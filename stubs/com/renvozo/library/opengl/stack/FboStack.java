package com.renvozo.library.opengl.stack;

import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;

import java.util.ArrayList;

/**
 * Stand-in for the maker's GL undo stack (GL editor SDK): it counts the brush steps (the GL
 * frame buffers themselves don't exist here).
 */
public class FboStack {

    private final ArrayList<AbsBaseScrawlGroup.ScrawlMode> steps = new ArrayList<>();

    public void addSteps(AbsBaseScrawlGroup.ScrawlMode mode) {
        steps.add(mode);
    }

    public int getCurrentStep() {
        return steps.size();
    }

    public boolean canUndo() {
        return !steps.isEmpty();
    }

    public boolean undo() {
        return canUndo() && steps.remove(steps.size() - 1) != null;
    }

    public boolean hasProcess() {
        return !steps.isEmpty();
    }
}
