/*
 * Wires a RadioGroup to a list of fragments. The constructor shows the first tab and then
 * registers itself. Later checks map the checked button id to its child index, switch the visible
 * fragment in one transaction, and then notify the optional extra listener. currentTab and the
 * added flags are the only state, and showTab keeps them in step with the transactions it commits.
 */
package com.alsavex.yaoyaoclient.business.start;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches the fragments of a RadioGroup's tabs in one container. The fragment at index i belongs
 * to the group's i-th child. A tab's fragment is added the first time the tab is shown; after
 * that it is only hidden and shown again, so it stays alive and keeps receiving broadcasts.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private List<Fragment> fragments;
    private RadioGroup rgs;
    private FragmentActivity fragmentActivity;
    private int fragmentContentId;
    /**
     * Starts at -1, so the constructor's first showTab call is never skipped as a repeat.
     */
    private int currentTab = -1;
    /**
     * Which fragments were added already; isAdded() stays false until the transaction has run.
     */
    private boolean[] added;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    /**
     * Shows the tab of the button that is checked now (the first one if none is).
     */
    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
                              int fragmentContentId, RadioGroup rgs) {
        this.fragmentActivity = fragmentActivity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        added = new boolean[fragments.size()];
        // getCheckedRadioButtonId returns -1 when nothing is checked. That matches no child, so
        // tab 0 is shown, though its button stays unchecked.
        int index = indexOf(rgs.getCheckedRadioButtonId());
        showTab(index < 0 ? 0 : index);
        // Registered after the first tab is shown, and the extra listener cannot be set yet, so
        // the start fires no callback.
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int index = indexOf(checkedId);
        // An id that matches no direct child is ignored, for example -1 when the group is cleared.
        if (index < 0) {
            return;
        }
        showTab(index);
        if (onRgsExtraCheckedChangedListener != null) {
            // Called after the switch and given both the button id and its index.
            onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
        }
    }

    private int indexOf(int checkedId) {
        for (int i = 0; i < rgs.getChildCount(); i++) {
            // Only direct children are counted, so the fragment order must match the group's child
            // order.
            if (rgs.getChildAt(i).getId() == checkedId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the fragment at idx if it was never shown, shows it and hides the others.
     */
    public void showTab(int idx) {
        // Checking the tab already shown does nothing, so no empty transaction is committed.
        if (idx == currentTab) {
            return;
        }
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == idx) {
                if (added[i]) {
                    ft.show(fragment);
                } else {
                    ft.add(fragmentContentId, fragment);
                    added[i] = true;
                }
            } else if (added[i]) {
                // Tabs never added are skipped. With three tabs, showing 0 then 2 first adds 0,
                // then hides 0 and adds 2, and tab 1 is never touched.
                ft.hide(fragment);
            }
        }
        // The "send" broadcast switches tabs while the home screen is in the background, after
        // its state was saved.
        ft.commitAllowingStateLoss();
        // Updated after the commit is queued. The transaction itself runs later, which is why
        // added is tracked here.
        currentTab = idx;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
