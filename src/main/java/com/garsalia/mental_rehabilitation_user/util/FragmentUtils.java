/*
 * Replaces whatever fragment is in a container view with a new fragment and commits the change at
 * once. The overloads differ only in their activity type and in whether a commit after state
 * saving is allowed.
 */
package com.garsalia.mental_rehabilitation_user.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils
{

    /**
     * AppCompatActivity extends FragmentActivity, so this more specific overload wins for
     * AppCompatActivity arguments; both overloads behave the same.
     */
    public static void replaceFragment(int containerViewId, Fragment fragment, AppCompatActivity moBaseActivity)
    {
        FragmentTransaction transaction = moBaseActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public static void replaceFragment(int containerViewId, Fragment fragment, FragmentActivity moBaseActivity)
    {
        FragmentTransaction transaction = moBaseActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public static void replaceFragmentAllowingStateLoss(int containerViewId, Fragment fragment,
                                                        AppCompatActivity moBaseActivity)
    {
        FragmentTransaction transaction = moBaseActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        // Unlike commit, commitAllowingStateLoss does not throw when the activity has already
        // saved its state, but the replacement can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
