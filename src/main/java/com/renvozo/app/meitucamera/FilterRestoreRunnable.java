package com.renvozo.app.meitucamera;

/**
 * Posted task that runs FilterSelectorFragment.restoreSelection for the owner it was created with.
 */
final class FilterRestoreRunnable implements Runnable{

    private final FilterSelectorFragment owner;

    private FilterRestoreRunnable(FilterSelectorFragment owner){
        this.owner = owner;
    }

    public static Runnable create(FilterSelectorFragment owner){
        return new FilterRestoreRunnable(owner);
    }

    @Override
    public void run(){
        owner.restoreSelection();
    }
}
