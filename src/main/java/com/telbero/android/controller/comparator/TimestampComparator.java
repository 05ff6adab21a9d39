package com.telbero.android.controller.comparator;

import com.telbero.android.model.UserAccount;

import java.util.Comparator;

/**
 * Sorts order groups (<code>UserAccount</code>) by their "created" time, newest first.
 */
public final class TimestampComparator implements Comparator {

  @Override
  public int compare(Object arg0, Object arg1) {
    // The arguments are swapped so the newer time comes first.
    return ((UserAccount) arg1).getCreatedTime().compareTo(((UserAccount) arg0).getCreatedTime());
  }
}
