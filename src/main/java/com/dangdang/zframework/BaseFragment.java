/*
 * Base fragment that forwards loading overlays and network requests to its host BaseActivity. It
 * records the containers it showed, so onDestroy can hide them and cancel the requests tagged with
 * this fragment before calling onFragmentDestroy. If the host is not a BaseActivity, or the
 * fragment is detached, the cast fails and the exception is printed instead of thrown. When a
 * custom animation resource is applied, its end is forwarded to the abstract onAnimationEnd.
 * onDetach clears the support library's private child fragment manager by reflection.
 */
package com.dangdang.zframework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dangdang.zframework.network.command.Request;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseFragment extends Fragment {
    /**
     * The containers this fragment has shown an overlay on. onDestroy hides each one.
     */
    protected HashSet<ViewGroup> loadingGroups = new HashSet<ViewGroup>();

    public abstract void onAnimationEnd();

    public abstract View createView(LayoutInflater inflater);

    /**
     * The container is removed from loadingGroups only after the activity call returns. If that
     * call throws, the set is left unchanged.
     */
    public final void hideLoading(ViewGroup loadingView) {
        try {
            ((BaseActivity) getActivity()).hideLoading(loadingView);
            loadingGroups.remove(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The container is recorded only after the activity call succeeds, so a failed show is not
     * hidden later.
     */
    public final void showLoading(ViewGroup loadingView, int backgroudColor) {
        try {
            ((BaseActivity) getActivity()).showLoading(loadingView, backgroudColor);
            loadingGroups.add(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is this fragment, which is what cancelRequest matches in onDestroy. Requests from
     * other fragments or the activity are untouched.
     */
    public final void sendRequest(Request<?> request) {
        try {
            ((BaseActivity) getActivity()).addRequest(request, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onFragmentDestroy();

    /**
     * Only the end event is forwarded. The start and repeat events are ignored.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            BaseFragment.this.onAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation a;
        // A nextAnim of 0 means there is no animation resource. The superclass result is then
        // returned without this listener, so onAnimationEnd is not called.
        if (nextAnim != 0) {
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            a.setAnimationListener(animationListener);
        } else {
            a = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container and the saved state are not passed on. Subclasses build their view from
        // the inflater alone.
        return createView(inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the requests added with this fragment as the tag.
        try {
            ((BaseActivity) getActivity()).cancelRequest(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // iterate over a copy, since hideLoading removes from loadingGroups
            Iterator<ViewGroup> iterator = new ArrayList<ViewGroup>(loadingGroups).iterator();
            while (iterator.hasNext()) {
                ViewGroup key = iterator.next();
                hideLoading(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the requests are cancelled and the overlays are removed, even if either of
        // those steps threw.
        onFragmentDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support library's private child manager so a later attach does not reuse
            // one tied to the old activity. A support library without that field has no child
            // manager to clear.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // nothing to clear
        } catch (IllegalAccessException e) {
            // Reached only if setting the field fails despite setAccessible(true). The checked
            // exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
