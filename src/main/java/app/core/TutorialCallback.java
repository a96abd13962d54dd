package app.core;

import app.core2.Callback2;

import app.holder.ItemViewHolder;

class TutorialCallback extends Callback2 {

    final TutorialHelper helper;

    TutorialCallback(TutorialHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onResult(ItemViewHolder holder) {
        // A failed draw means the helper was dismissed, so the scroll lock set for the list is
        // lifted here.
        if (!helper.performDrawTutorial()) {
            helper.enableListViewScroll();
        }
    }
}
