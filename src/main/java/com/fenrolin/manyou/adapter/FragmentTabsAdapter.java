/*
 * Ties a RadioGroup to a list of fragments by position: the child at index i of mainRadioGroup
 * selects fragments.get(i), so both must be in the same order. Checking a button calls
 * onCheckedChanged, which finds the button's index, runs showTab and then calls the optional extra
 * listener.
 */
package com.fenrolin.manyou.adapter;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenrolin.manyou.mvc.MainsView;

import java.util.List;

/**
 * Shows the fragment whose index matches the checked tab button and hides the others.
 */
public class FragmentTabsAdapter implements RadioGroup.OnCheckedChangeListener {
    private FragmentActivity activity;
    private List<Fragment> fragments;
    private int containerId;
    private RadioGroup rgs;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabsAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, MainsView mainView, int currentIndex) {
        this.activity = activity;
        this.fragments = fragments;
        this.containerId = containerId;
        this.rgs = mainView.mainRadioGroup;
        rgs.setOnCheckedChangeListener(this);
        // setChecked(true) on a button that is already checked fires no change, so that case calls
        // showTab directly; otherwise the listener registered above does it. The extra listener
        // can only be set after construction, so this first selection never reaches it.
        RadioButton button = (RadioButton) rgs.getChildAt(currentIndex);
        if (button.isChecked()) {
            showTab(currentIndex);
        } else {
            button.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // A checkedId of -1, as after the group is cleared, matches no child and changes
            // nothing.
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
                break;
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Fragments are added once and afterwards only shown or hidden, never removed. For three
        // fragments and index 1, fragments 0 and 2 are hidden if already added, and fragment 1 is
        // added or shown.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                if (fragment.isAdded()) {
                    ft.show(fragment);
                } else {
                    ft.add(containerId, fragment);
                }
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        }
    }
}
