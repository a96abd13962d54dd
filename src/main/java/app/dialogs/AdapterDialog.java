package app.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.listadapters.AdapterDelegate;

import app.viewholders.ItemViewHolder;

/**
 * Adapter delegate for dialog lists; it adds no behaviour of its own and hands every call to
 * AdapterDelegate.
 */
public class AdapterDialog extends AdapterDelegate{

    public AdapterDialog(BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent, View stubCommon) {
        return super.createViewHolder(parent, stubCommon);
    }

}
