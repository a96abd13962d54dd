package app.core2;

import views.ItemViewHolder;

/**
 * Empty defaults, so subclasses override only the callbacks they need.
 */
public abstract class Callback2 implements ItemViewHolder.Callback {
    @Override
    public void onStart(ItemViewHolder itemViewHolder) {
    }

    @Override
    public void onCancel(ItemViewHolder itemViewHolder) {
    }

    @Override
    public void onRepeat(ItemViewHolder itemViewHolder) {
    }
}
