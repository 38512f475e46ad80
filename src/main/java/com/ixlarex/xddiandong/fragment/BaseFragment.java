/*
 * Gives subclasses the Context passed to onAttach. The field stays null until the fragment is
 * attached.
 */
package com.ixlarex.xddiandong.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
