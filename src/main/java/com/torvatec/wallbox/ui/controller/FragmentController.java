/*
 * Hands out the fragments shown in the single fragment_container and swaps them in, tagging each
 * by its class's simple name so that an existing instance can be found and reused. Each getter
 * first looks up that tag and builds a new instance only on a miss. replace and replaceWithStack
 * then install the fragment under the same tag, and replaceWithStack also records a back-stack
 * entry.
 */
package com.torvatec.wallbox.ui.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvatec.wallbox.R;
import com.torvatec.wallbox.fragments.ChargingViewFragment;
import com.torvatec.wallbox.fragments.DeviceInfoFragment;
import com.torvatec.wallbox.fragments.HelpFragment;

import rx.functions.Func0;

public class FragmentController {

    private FragmentManager mFragmentManager;

    public FragmentController(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    //ChargingViewFragment
    public ChargingViewFragment getChargingFragment() {
        return getFragment(ChargingViewFragment.class, () -> new ChargingViewFragment());
    }

    //DeviceInfoFragment
    public DeviceInfoFragment getDeviceInfoFragment() {
        return getFragment(DeviceInfoFragment.class, () -> new DeviceInfoFragment());
    }

    //HelpFragment
    public HelpFragment getHelpFragment() {
        return getFragment(HelpFragment.class, () -> new HelpFragment());
    }

    /**
     * Running the pending transactions right after commit makes the swap synchronous, so
     * getCurrentFragment and the tag lookups see the new fragment at once.
     */
    public void replace(Fragment f) {
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, f, nameFromClass(f.getClass()))
                .commit();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * The back-stack entry is named after the simple class name, and hasFragmentOnStack reports
     * whether any such entry remains.
     */
    public void replaceWithStack(Fragment f) {
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, f, nameFromClass(f.getClass()))
                .addToBackStack(nameFromClass(f.getClass()))
                .commit();
        mFragmentManager.executePendingTransactions();
    }

    public boolean hasFragmentOnStack() {
        return mFragmentManager.getBackStackEntryCount() > 0;
    }

    public Fragment getCurrentFragment() {
        return mFragmentManager.findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the fragment already registered under the type's simple name (for example the tag
     * "HelpFragment"), or else a fresh, unattached one from constructFunc.
     */
    private <T extends Fragment> T getFragment(final Class<T> typeClass, Func0<T> constructFunc) {
        T fragment = (T)findFragment(typeClass);
        if (fragment == null) {
            fragment = constructFunc.call();
        }
        return fragment;
    }

    private <T extends Fragment> Fragment findFragment(final Class<T> typeClass) {
        return mFragmentManager.findFragmentByTag(nameFromClass(typeClass));
    }

    private <T extends Fragment> String nameFromClass(final Class<T> typeClass) {
        return typeClass.getSimpleName();
    }
}
