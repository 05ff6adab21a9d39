package com.telbero.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * A class to group custom radio buttons together.
 */
//CHECKSTYLE:OFF
public class CustomRadioGroup extends LinearLayout implements android.view.View.OnClickListener {

	private View.OnClickListener onClickListener = null;

	private ArrayList<RadioGroup> radioGroups = new ArrayList<RadioGroup>();

	@Override
	public void onClick(View v) {
		// A tagged button was already selected, so clicking it clears every group and leaves
		// nothing checked.
		if(v.getTag() != null) {
			clearAllRadioGroups();
		} else {
			clearAllRadioGroups();
			((RadioButton)v).setChecked(true);
			((RadioButton)v).setTag("Whatever");
		}
		// onClickListener starts as null; it is only called once it is set.
		if(onClickListener != null) {
			onClickListener.onClick(v);
		}
	}

	/**
	 * Clear all radio groups.
	 */
	public final void clearAllRadioGroups() {
		// Clearing every group keeps at most one button checked across all groups.
		for(RadioGroup group : radioGroups) {
			group.clearCheck();
			for(int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setTag(null);
			}
		}
	}

	protected CustomRadioGroup() {
		super(null);
	}

}
//CHECKSTYLE:ON
