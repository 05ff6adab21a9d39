/*
 * Spinner adapter that stores state codes as its items but shows a readable name for each one.
 * setStates refills the list with a prompt string followed by every key of a code-to-name map.
 * getView and getItem translate a position through that map, while getRawItem returns the stored
 * code itself.
 */
package com.telbero.android.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.view.TelberoActivity;

import java.util.Iterator;
import java.util.Map;

/**
 * ArrayAdapter for spinner to translate the state names for displaying them
 */
public final class StateSpinnerAdapter extends ArrayAdapter {
	
	/**
	 * Maps each code to its display name; a code missing from this map is shown as the code
	 * itself.
	 */
	private Map stateNames;
	private Context context;
	private int textSize;
	private int padding;

	public StateSpinnerAdapter(Context context, int textViewResourceId, int textSize, int padding) {
		super(context, R.layout.spinner_state_item);
		this.context = context;
        this.textSize = textSize;
        // Padding is scaled once for the screen density here, then applied to all four sides of
        // every label.
        this.padding = PriceUtils.scaleForDensity(padding, TelberoActivity.densityDpi);
	}
	
	/**
	 * A null map is ignored, leaving the earlier list and names in place. Otherwise the list is
	 * rebuilt with the prompt string first, then the keys in the map's own iteration order.
	 */
	public final void setStates(Map stateNames) {
		if (stateNames != null) {
			this.stateNames = stateNames;
			this.clear();
			super.add(context.getResources().getString(R.string.user_state));
			for (Iterator i = stateNames.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				super.add(key);
			}
		}
	}

    private String getDisplayName(int position) {
        String stateCode = (String) super.getItem(position);
        String preferredName = null;
        if (stateCode != null) {
            // A string with no entry in the map falls back to itself, so a code such as XX with no
            // mapping is shown as XX.
            preferredName = (String)stateNames.get(stateCode);
            if (preferredName == null) {
                preferredName = stateCode;
            }
        }
        return preferredName;
    }

    public final String getRawItem(int position) {
        return (String) super.getItem(position);
    }
	
	@Override
	public final Object getItem(int position) {
		return getDisplayName(position);
	}

	@Override
	public final View getView (int position, View container, ViewGroup parent) {
	
	    // optimizing listview/gridview by implementing ViewHolder pattern
		// recycle views
		StateViewHolder holder;
		if(container == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			container = layoutInflater.inflate(R.layout.spinner_state_item, null);
			holder = new StateViewHolder();
			holder.stateLabel = (TextView)container.findViewById(R.id.registration_state);
			container.setTag(holder);
		}
		else {
			holder = (StateViewHolder) container.getTag();
		}
		
		String stateName = getDisplayName(position);
	
		if(stateName != null) 
		{
			holder.stateLabel.setText(stateName);
            holder.stateLabel.setTextSize(textSize);
            holder.stateLabel.setPadding(padding, padding, padding, padding);
		}
		
		return container;
	}	

}
