/*
 * Fills a sectioned shop list from a ShopListResult, listing its sectors when it has them and its
 * shops otherwise. Each entry becomes a HashMap of ids, name, description, image URLs, a
 * placeholder icon and two image flags. The maps are appended to the inherited items list, and the
 * view is refreshed after the loop. A flag set beforehand makes the description slot show the
 * activation date instead, and the section sort key is the name field.
 */
package com.telbero.android.controller.adapters;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.image.BaseSectionAdapter;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.ShopListResult;
import com.telbero.android.view.TelberoActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class ShopListAdapter extends BaseSectionAdapter {

    /**
     * This flag is read only while addShopItems builds rows, so it has to be set before that call
     * to take effect.
     */
    private boolean showActivationDate = false;
           
    public ShopListAdapter (TelberoActivity context, List d, int resource, String[] from, int[] to, CacheDatabase cacheDatabase)
    {
        super(context, d, R.layout.shoplist_row_layout, from, to, cacheDatabase);
    }

    public final synchronized void addShopItems(ShopListResult shop_list_result, CacheDatabase cacheDatabase)
    {
        LinkedList listEntries;
        if (shop_list_result.hasSectors)
            listEntries = shop_list_result.getSectors();
        else 
            listEntries = shop_list_result.getShops();

        for (int i=0; i<listEntries.size(); i++)
        {
            HashMap<String, Object> map = new HashMap();

            AttributeMap entry = (AttributeMap) listEntries.get(i);
            map.put("id", entry.getString("id"));
            map.put("shop_number", entry.getString("shop_number"));
            map.put("name", entry.getString("name"));
            map.put("description", entry.getString("description"));
            // With the flag on, the description value is overwritten, so the row shows
            // activation_date in the description slot.
            if (showActivationDate)
                map.put("description", entry.getString("activation_date"));
            map.put("image_url_small", entry.getString("image_url_small"));
            map.put("image_url_small@2x", entry.getString("image_url_small@2x"));
            map.put("icon", R.drawable.no_logo_image_100x70);
            // image stuff
            map.put("image_loaded", false);
            map.put("image_in_cue", false);
            // Rows are dropped without notice when items is null, but the refresh below still
            // runs.
            if (items != null) items.add(map);
        }

        notifyDataSetChanged();
    }   
    
    public final void setShowActivationDate(boolean showActivationDate)
    {
        this.showActivationDate = showActivationDate;
    }
    
    @Override
    protected final void initSortKey()
    {
        sortKey = "name";
    }
}
