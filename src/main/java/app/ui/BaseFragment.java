/*
 * Base fragment that reports when its enter animation has ended and keeps child fragments drawn
 * while a parent is removed. onCreateAnimation posts dispatchEnterAnimEnded after the animation's
 * duration; that calls onEnterAnimEnded here and onEnterAnimationEnd on each BaseFragment child.
 * onDestroyView cancels a pending post, and the ended flag survives state saves.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    private Handler animationHandler;
    private boolean enterAnimEnded = false;

    /**
     * Reads Fragment's private mNextAnim field by reflection to get a parent's animation resource;
     * it returns null when the field or the resource is missing, and the caller then falls back to
     * 500 ms.
     */
    private static Animation loadNextAnimation(Fragment fragment) {
        try {
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimId = nextAnimField.getInt(fragment);
            return AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimId);
        } catch (NoSuchFieldException
                |IllegalAccessException
                |Resources.NotFoundException e) {
            Log.w("BaseFragment", "Unable to load next animation from parent.", e);
            return null;
        }
    }

    public void dispatchEnterAnimEnded(boolean dispatch) {
        if (dispatch) {
            this.enterAnimEnded = true;
            onEnterAnimEnded();
        }

        // Children get the flag through propagateEnterAnimEnded, which does nothing for false.
        if (isAdded() && getChildFragmentManager().getFragments() != null) {
            for (Fragment childFragment : getChildFragmentManager().getFragments()) {
                if (childFragment instanceof BaseFragment){
                    ((BaseFragment) childFragment).propagateEnterAnimEnded(dispatch);
                }
            }
        }
    }

    public void onEnterAnimEnded() {

    }

    public void propagateEnterAnimEnded(boolean enterEnd) {
        if (enterEnd) {
            onEnterAnimationEnd();
        }
    }

    public void onEnterAnimationEnd() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Fragment parentFragment = getParentFragment();

        animationHandler = new Handler();
        // A nextAnim of 0 means no animation resource, so no end notice is posted.
        if (nextAnim > 0 ) {
            Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (a != null) {
                final boolean enterEnd = enter;

                animationHandler.postDelayed(() -> dispatchEnterAnimEnded(enterEnd), a.getDuration());
            }
        }

        // While the parent is being removed, the child exits with a 1-to-1 alpha animation that
        // changes nothing visible but lasts as long as the parent's animation, or 500 ms when that
        // can't be loaded.
        if (!enter && parentFragment != null && parentFragment.isRemoving()) {
            Animation parentAnim = loadNextAnimation(parentFragment);
            Animation animationHack = new AlphaAnimation(1f, 1f);
            animationHack.setDuration(parentAnim != null ? parentAnim.getDuration() : 500L);
            return animationHack;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the posted end notice so it cannot fire after the view is gone.
        if (animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("enterAnimEnded", enterAnimEnded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            this.enterAnimEnded = savedInstanceState.getBoolean("enterAnimEnded");
        }
    }
}
