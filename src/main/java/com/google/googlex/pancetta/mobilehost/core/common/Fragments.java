/*
 * Wraps one FragmentManager and a fixed container view id so callers can replace, remove and look
 * up fragments without building transactions themselves. Every change method begins a new
 * transaction and commits it at once, and the back-stack methods pass straight through to the same
 * manager.
 */
package com.google.googlex.pancetta.mobilehost.core.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.google.common.base.Preconditions;

/**
 * Common fragment operations lifted out into a unit testable class.
 */
public class Fragments {
  /**
   * Required at construction; a null manager fails fast in the constructor rather than at the
   * first transaction.
   */
  private final FragmentManager fragmentManager;
  private final int containerViewId;
  
  public Fragments(FragmentManager fragmentManager, int containerViewId) {
    this.fragmentManager = Preconditions.checkNotNull(fragmentManager);
    this.containerViewId = containerViewId;
  }

  public void replaceFragment(Fragment fragment, String tag) {
    fragmentManager.beginTransaction()
      .replace(containerViewId, fragment, tag)
      .commit();
  }
  
  public void replaceFragmentIntoBackStack(Fragment fragment) {
    replaceFragmentIntoBackStack(fragment, null);
  }
  
  /**
   * The tag names both the fragment and its back-stack entry, so the one-argument overload adds an
   * unnamed entry and an untagged fragment.
   */
  public void replaceFragmentIntoBackStack(Fragment fragment, String tag) {
    fragmentManager.beginTransaction()
      .replace(containerViewId, fragment, tag)
      .addToBackStack(tag)
      .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
      .commit();
  }
  
  public void removeFragment(Fragment fragment) {
    fragmentManager.beginTransaction()
      .remove(fragment)
      .commit();
  }
  
  public void popBackStack() {
    fragmentManager.popBackStack();
  }
  
  public int getBackStackEntryCount() {
    return fragmentManager.getBackStackEntryCount();
  }
  
  public Fragment findFragmentByTag(String tag) {
    return fragmentManager.findFragmentByTag(tag);
  }
}
