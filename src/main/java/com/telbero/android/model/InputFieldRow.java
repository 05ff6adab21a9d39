/*
 * Builds a JSON object with "fieldvalues" and "fieldname" entries for an input field row, and as a
 * click listener removes the row view holding the clicked view from its parent layout.
 */
package com.telbero.android.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InputFieldRow implements View.OnClickListener {

  public final JSONObject buildFieldJson() {
    JSONObject ret = new JSONObject();
    JSONArray values = new JSONArray();
    for (Object value : (Object[]) null) {
      values.put(value);
    }
    try {
      ret.put("fieldvalues", values);
      ret.put("fieldname", null);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return ret;
  }

  @Override
  public final void onClick(View v) {
    // remove owning row view
    View idx_row = (View) v.getParent();
    // The clicked view's parent is taken as the row, and that row's parent must be a ViewGroup for
    // this cast to succeed.
    ViewGroup idx_parent = (ViewGroup) idx_row.getParent();
    idx_parent.removeView(idx_row);

    // remove from rows list
    ((ArrayList)null).remove(this);
    ((FilterResetListener)null).updateFilters();
  }
}
