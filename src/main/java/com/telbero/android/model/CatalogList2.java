package com.telbero.android.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalog list model, provides access to the catalog data extracted from a response.
 */
public final class CatalogList2 extends JsonModel {

  /**
   * List of extracted Catalog models.
   */
  private ArrayList catalogs = new ArrayList();

  public CatalogList2() {
    super();
  }

  public CatalogList2(JSONObject catalog_list) {
    super();
    parseCatalogs(catalog_list);
  }

  /**
   * Parsing method.
   * @param catalogs_list Response containing the <code>catalogs</code> array
   */
  private void parseCatalogs(JSONObject catalogs_list) {
    Iterator<String> keys = catalogs_list.keys();
    String key;
    JSONArray catalog_array;
    int array_length;

    try {
      while (keys.hasNext()) {
        key = keys.next();

        // array matches
        if (key.equals("catalogs") && (catalogs_list.get(key) instanceof JSONArray)) {
          catalog_array = catalogs_list.getJSONArray(key);

          try {
            array_length = catalog_array.length();

            for (int i = 0; i < array_length; i++) {
              catalogs.add(new SimpleResponse(catalog_array.getJSONObject(i).getJSONObject("Catalog")));
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } // after this: other generic pairs
        else {
          // Other keys are stored as strings. A failure here stops the remaining keys.
          setValue(key, catalogs_list.getString(key));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final int size() {
    return catalogs.size();
  }

  public final SimpleResponse getCatalog(int num) {
    return (SimpleResponse) catalogs.get(num);
  }

  /**
   * @return A filtered copy of <code>this</code> containing only catalog models for which the flag <code>is_highlight</code> is set.
   */
  public final CatalogList2 getHighlightedCatalogs() {
    // The new list shares the catalog objects themselves, not copies. Every catalog needs a
    // numeric "is_highlight" value, or getInt throws.
    CatalogList2 ar = new CatalogList2();
    SimpleResponse tmpCat;

    for (int i = 0; i < catalogs.size(); i++) {
      tmpCat = (SimpleResponse) catalogs.get(i);

      if (tmpCat.getInt("is_highlight") == 1) {
        ar.catalogs.add(tmpCat);
      }
    }

    return ar;
  }
}
