/*
 * Plain holder for the views of one cart row, together with that row's list position and its
 * AttributeMap data. It has no behaviour, and its fields are package-visible so that adapters in
 * this package can fill and read them directly.
 */
package com.telbero.android.controller.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbero.android.model.AttributeMap;

final class CartItemViewHolder {
    TextView manufacturerView;
    ImageView itemImage;
    ViewGroup actionContainer;
    TextView nameView;
	TextView priceView;
    TextView countView;
    Button deleteButton;
    ViewGroup priceContainer;
    View badgeView;
    TextView availabilityView;
    View rowView;
    int position;
    TextView basicPriceView;
    AttributeMap itemData;
}
