package com.renvozo.image_process;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.image_process.types.CacheIndex;

import java.util.ArrayList;

/**
 * The undo and redo history of an ImageProcessProcedure: the cache indexes of the earlier (undo)
 * and later (redo) pictures. At most capacity undo entries are kept; when the oldest is dropped
 * the original picture can no longer be reached.
 */
public class UndoRedoCacheIndexStack implements Parcelable {

    private final int capacity;
    private final boolean redoAble;
    private final ArrayList<CacheIndex> undoEntries = new ArrayList<>();
    private final ArrayList<CacheIndex> redoEntries = new ArrayList<>();
    private boolean originalDropped;

    public UndoRedoCacheIndexStack(int capacity, String cacheDir, boolean redoAble) {
        this.capacity = Math.max(1, capacity);
        this.redoAble = redoAble;
    }

    /** Records the picture before a new step; the redo entries of the old branch are dropped. */
    public synchronized void push(CacheIndex cacheIndex) {
        if (cacheIndex == null) {
            return;
        }
        undoEntries.add(cacheIndex);
        clearEntries(redoEntries);
        while (undoEntries.size() > capacity) {
            undoEntries.remove(0).clear();
            originalDropped = true;
        }
    }

    /** Steps back from current: returns the previous picture, or null when there is none. */
    public synchronized CacheIndex undo(CacheIndex current) {
        if (undoEntries.isEmpty()) {
            return null;
        }
        if (redoAble && current != null) {
            redoEntries.add(current);
        }
        return undoEntries.remove(undoEntries.size() - 1);
    }

    /** Steps forward from current: returns the next picture, or null when there is none. */
    public synchronized CacheIndex redo(CacheIndex current) {
        if (redoEntries.isEmpty()) {
            return null;
        }
        if (current != null) {
            undoEntries.add(current);
        }
        return redoEntries.remove(redoEntries.size() - 1);
    }

    public synchronized boolean hasUndo() {
        return !undoEntries.isEmpty();
    }

    public synchronized boolean hasRedo() {
        return !redoEntries.isEmpty();
    }

    public synchronized boolean isEmpty() {
        return undoEntries.isEmpty();
    }

    /** True once the original picture has left the history. */
    public synchronized boolean isAtOriginal() {
        return originalDropped;
    }

    /** The flags of all undo entries, ORed. */
    public synchronized int getFlags() {
        int flags = 0;
        for (CacheIndex entry : undoEntries) {
            flags |= entry.getFlags();
        }
        return flags;
    }

    public synchronized boolean hasFlag(int flag) {
        return (getFlags() & flag) == flag;
    }

    /** Drops the whole history and its cache files. */
    public synchronized void clear() {
        clearEntries(undoEntries);
        clearEntries(redoEntries);
        originalDropped = false;
    }

    private static void clearEntries(ArrayList<CacheIndex> entries) {
        for (CacheIndex entry : entries) {
            entry.clear();
        }
        entries.clear();
    }

    protected UndoRedoCacheIndexStack(Parcel in) {
        capacity = in.readInt();
        redoAble = in.readByte() != 0;
        originalDropped = in.readByte() != 0;
        in.readTypedList(undoEntries, CacheIndex.CREATOR);
        in.readTypedList(redoEntries, CacheIndex.CREATOR);
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(capacity);
        dest.writeByte((byte) (redoAble ? 1 : 0));
        dest.writeByte((byte) (originalDropped ? 1 : 0));
        dest.writeTypedList(undoEntries);
        dest.writeTypedList(redoEntries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UndoRedoCacheIndexStack> CREATOR = new Creator<UndoRedoCacheIndexStack>() {
        @Override
        public UndoRedoCacheIndexStack createFromParcel(Parcel in) {
            return new UndoRedoCacheIndexStack(in);
        }

        @Override
        public UndoRedoCacheIndexStack[] newArray(int size) {
            return new UndoRedoCacheIndexStack[size];
        }
    };
}
