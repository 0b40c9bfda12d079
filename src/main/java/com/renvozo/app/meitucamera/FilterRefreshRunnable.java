package com.renvozo.app.meitucamera;

/**
 * Posted task that runs FilterSelectorFragment.updateFilterList for the owner it was created with.
 */
final class FilterRefreshRunnable implements Runnable{

    private final FilterSelectorFragment owner;

    private FilterRefreshRunnable(FilterSelectorFragment owner){
        this.owner = owner;
    }

    public static Runnable create(FilterSelectorFragment owner){
        return new FilterRefreshRunnable(owner);
    }

    @Override
    public void run(){
        // Holds a strong reference, so the owner stays reachable until this runs.
        owner.updateFilterList();
    }
}
