/*
 * Turns a CatalogList2 into row maps for a list that uses the catalog row layout and inherits its
 * image handling from ImageListAdapter. Each catalog becomes one HashMap holding its string
 * fields, a placeholder icon and two image flags. Each map is appended to the inherited items
 * list, and the view is told to refresh once after the loop.
 */
package com.telbero.android.controller.adapters;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.image.ImageListAdapter;
import com.telbero.android.model.CatalogList2;
import com.telbero.android.view.TelberoActivity;

import java.util.HashMap;
import java.util.List;

public final class CatalogListAdapter extends ImageListAdapter {

    public CatalogListAdapter(TelberoActivity context, List d, int resource, String[] from, int[] to, CacheDatabase cacheDatabase)
    {
        // The row layout is fixed here, and the resource argument is not passed on.
        super(context, d, R.layout.cataloglist_row_layout, from, to, cacheDatabase);
    }
    
    public final synchronized void addCatalogItems(CatalogList2 catalogList, CacheDatabase cacheDatabase)
    {

        for (int i=0; i<catalogList.size(); i++)
        {
            HashMap<String, Object> map = new HashMap();
            map.put("id", catalogList.getCatalog(i).getString("id"));
            map.put("name", catalogList.getCatalog(i).getString("name"));
            map.put("description", catalogList.getCatalog(i).getString("description"));
            map.put("is_orderable", catalogList.getCatalog(i).getString("is_orderable"));
            map.put("image_url_small", catalogList.getCatalog(i).getString("image_url_small"));
            map.put("image_url_small@2x", catalogList.getCatalog(i).getString("image_url_small@2x"));
            map.put("icon", R.drawable.no_logo_image_100x70);
            map.put("pagesCount", catalogList.getCatalog(i).getString("pages_count"));

            // image stuff
            map.put("image_loaded", false);
            map.put("image_in_cue", false);
            // When items is null the map is discarded, yet notifyDataSetChanged still runs after
            // the loop.
            if (items != null) items.add(map);
        }

        notifyDataSetChanged();
    }   
}
