/*
 * Wraps a BaseAdapter in the library's swing-in-from-bottom list animation; the getAnimator
 * override only passes through to the parent, so each row animates exactly as the library defines.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import com.nineoldandroids.animation.Animator;

public class AdapterDialog extends SwingBottomInAnimationAdapter{

    public AdapterDialog(BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public Animator getAnimator(ViewGroup parent, View stubCommon) {
        return super.getAnimator(parent, stubCommon);
    }

}
