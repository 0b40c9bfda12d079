package com.renvozo.app.meitucamera;

/**
 * Posted task that runs FilterSelectorFragment.applyDownloadedFilter for the owner it was created with.
 */
final class FilterUpdateRunnable implements Runnable{

    private final FilterSelectorFragment owner;

    private FilterUpdateRunnable(FilterSelectorFragment owner){
        this.owner = owner;
    }

    public static Runnable create(FilterSelectorFragment owner){
        return new FilterUpdateRunnable(owner);
    }

    @Override
    public void run(){
        owner.applyDownloadedFilter();
    }
}
