/*
 * Callback contract with one method that receives the clicked view.
 */
package com.telbero.android.controller;

import android.view.View;

public interface LayoutListener
{
    abstract void onViewClicked (View v);
}
