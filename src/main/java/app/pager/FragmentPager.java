/*
 * Controls which one of a fixed list of fragments is visible inside a single container.
 * Construction adds every fragment to the container in a hidden state, then shows the first. After
 * that, showFragment shows the fragment at the given index and hides all the others.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentPager {
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * Raw list: each element is cast to Fragment, so any other element type throws
     * ClassCastException.
     */
    private ArrayList fragments;
    private int currentIndex;

    public FragmentPager(FragmentManager fragmentManager, int containerId, ArrayList fragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
        attachFragments();
    }

    private void attachFragments() {
        Iterator iter = fragments.iterator();
        while (iter.hasNext()) {
            Fragment fragment = (Fragment)iter.next();
            // Each add-and-hide goes in its own committed transaction, queued ahead of the
            // transactions from showFragment(0).
            fragmentManager.beginTransaction().add(containerId, fragment).hide(fragment).commit();
        }
        showFragment(0);
    }

    /**
     * Commits one transaction per fragment. An index outside the list hides every fragment, and an
     * empty list commits nothing.
     */
    public void showFragment(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = (Fragment) fragments.get(i);
            if (i == index) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentIndex = index;
    }
}
