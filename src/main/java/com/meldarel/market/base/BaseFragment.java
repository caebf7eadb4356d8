/*
 * Builds each fragment's view through a fixed set of subclass steps and returns the root view that
 * the subclass inflated.
 */
package com.meldarel.market.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：onCreateView 中依次调用 setContentView、setFindViewById、setListener、setControl。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity is read again on each onCreateView, so mActivity refers to the activity the
        // fragment is attached to when its view is built.
        mActivity = getActivity();
        // The returned root is passed to setFindViewById, so subclasses look up views in it rather
        // than in the activity.
        View v = setContentView(inflater, container, savedInstanceState);
        setFindViewById(v);
        setListener();
        setControl();
        return v;
    }

    protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void setFindViewById(View view);

    protected abstract void setListener();

    protected abstract void setControl();
}
