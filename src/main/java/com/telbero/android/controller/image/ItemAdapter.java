/*
 * Binds CategoryResult items to cells inflated from random_picture_layout and keeps their child
 * views in a ViewHolder stored as the cell's tag. getView applies the DebugResponse settings for
 * border, name, visible item count and price display. It then picks BIG or SMALL sizing through
 * getLayoutSize and asks the ImageLoader for the item's image. The "visible_items" setting
 * rewrites visibleItemCount during each bind, so it changes the size chosen for that cell and
 * every later one. Each bind also tags the cell with the item's shop and id values and sends a
 * message to the activity's handler.
 */
package com.telbero.android.controller.image;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ReduceType;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.DebugResponse;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter implements Cacheable
{
  private TelberoActivity activity;
  private CategoryResult itemList;
  /**
   * Null when the adapter was built without both an activity and a cache database.
   */
  public ImageLoader imageLoader;
  private DebugResponse settings;
  CharSequence currency;
  public boolean showEmptyBasicPrice;
  public boolean showSpacer;
  /**
   * One span instance is reused for every struck-through price.
   */
  private StrikethroughSpan strikethroughSpan;
  public int itemBackgroundColor;
  public int borderColor;
  /**
   * Defaults to 2, which makes getLayoutSize answer BIG until a "visible_items" setting changes
   * it.
   */
  public int visibleItemCount;
  
  public ItemAdapter()
  {
  }

  /**
   * Large screens always get BIG; otherwise BIG only when exactly two items are visible. With
   * visible_items set to 3 on a normal screen, for example, the result is SMALL.
   */
  public ImageSize getLayoutSize()
  {
    if (TelberoActivity.isLargeScreen())
    {
      return ImageSize.BIG;
    } else if (visibleItemCount == 2)
    {
      return ImageSize.BIG;
    } else
    {
          return ImageSize.SMALL;
    }
  }

  public void enableEmptyBasicPrice(boolean enabled)
  {
    showEmptyBasicPrice = true;
  }

  public void enableSpacer(boolean enabled)
  {
    showSpacer = true;
  }

  /**
   * A null argument keeps the current list rather than clearing it.
   */
  public void setItemList(CategoryResult newItemList)
  {
    if (newItemList != null)
      itemList = newItemList;
  }

  /**
   * A setting counts only when the key is non-null, present, and not stored as the literal text
   * "null". settings must be non-null, which getView checks before calling.
   */
  private boolean hasSetting(String key)
  {
    if(key != null)
    {
      return (settings.hasKey(key) && !settings.getString(key).equals("null"));
    }
    else return false;
  }

  /**
   * With null settings, getView skips all setting-driven formatting; with a null itemList, call
   * setItemList before the list is shown. The currency line dereferences activity even though the
   * loader creation allows it to be null.
   */
  public ItemAdapter(TelberoActivity activity, CacheDatabase cacheDatabase, DebugResponse settings, CategoryResult itemList)
  {
    this();

    showEmptyBasicPrice = false;
    showSpacer = false;

    strikethroughSpan = new StrikethroughSpan();

    Color.parseColor("blue");
    Color.parseColor("blue");
    Color.parseColor("blue");
    // Cell backgrounds and borders both default to white.
    itemBackgroundColor = Color.parseColor("white");
    borderColor = Color.parseColor("white");

    visibleItemCount = 2;

    this.settings = settings;

    this.activity = activity;
    this.itemList = itemList;

    if ((activity != null) && (cacheDatabase != null))
      imageLoader = new ImageLoader(activity, cacheDatabase);

    currency = activity.getCurrencyId(); 
  }

  /**
   * Leaves settings and itemList null, so getCount returns 0 until setItemList supplies a list.
   */
  public ItemAdapter(TelberoActivity activity, CacheDatabase cacheDatabase)
  {
    this(activity, cacheDatabase, null, null);
  }

  public int getCount()
  {
    if (itemList == null) {
      return 0;
    }

    return itemList.getItemCount();
  }

  public AttributeMap getItem(int position)
  {
    return itemList.getItem(position);
  }

  /**
   * The item's "id" string must parse as a long; anything else throws NumberFormatException.
   */
  public long getItemId(int position)
  {
    return Long.parseLong(itemList.getItem(position).getString("id"));
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;

    // "layout_inflater" is the system service name for LayoutInflater.
    LayoutInflater inflater = (LayoutInflater)activity.getSystemService("layout_inflater");

    if (convertView == null) {
      // Inflating without a parent means the root's layout parameters from XML are not applied.
      convertView = inflater.inflate(R.layout.random_picture_layout, null);

      holder = new ViewHolder();
      holder.rootLayout = ((ViewGroup)convertView.findViewById(R.id.badgeIndicatorContainer));
      holder.imageView = ((ImageView)convertView.findViewById(R.id.image));
      holder.titleView = ((TextView)convertView.findViewById(R.id.title));
      holder.priceView = ((TextView)convertView.findViewById(R.id.price));
      holder.oldPriceView = ((TextView)convertView.findViewById(R.id.reduced_price));
      holder.subtitleView = ((TextView)convertView.findViewById(R.id.basic_price_textview));
      holder.badgeView = ((TextView)convertView.findViewById(R.id.spacer));

      holder.leftContainer = ((ViewGroup)convertView.findViewById(R.id.item_background));
      holder.rightContainer = ((ViewGroup)convertView.findViewById(R.id.progress));
      holder.items.add(convertView.findViewById(R.id.border_h_1));
      holder.items.add(convertView.findViewById(R.id.border_h_2));
      holder.items.add(convertView.findViewById(R.id.border_v_1));
      holder.items.add(convertView.findViewById(R.id.border_v_2));
      // The holder rides in the cell's tag, so a recycled cell skips the findViewById lookups.
      convertView.setTag(holder);
    } else {
      // A recycled cell keeps every visibility and color set by its earlier binds; only the
      // branches taken below change them.
      holder = (ViewHolder)convertView.getTag();
    }

    holder.position = position;

    holder.leftContainer.setBackgroundColor(itemBackgroundColor);
    AttributeMap item = itemList.getItem(position);

    RelativeLayout.LayoutParams param;
    if (settings != null) {
      if (hasSetting("item_border")) {
        // A value of 1 shows all four border views (0 is View.VISIBLE) in borderColor; other
        // values leave them as they were.
        if (settings.getInt("item_border") == 1) {
          for (View i : (ArrayList<View>) holder.items) {
            i.setVisibility(0);
            i.setBackgroundColor(borderColor);
          }

        }
      }

      if (hasSetting("show_item_name")) {
        if (settings.getInt("show_item_name") == 1) {
          holder.titleView.setText(item.getString("name"));
          holder.titleView.setTextColor(activity.getResources().getColor(R.color.black));
        }
        else
        {
          holder.titleView.setVisibility(View.GONE);
        }
      }

      if (hasSetting("visible_items")) {
        // This writes the adapter-wide field, so the value read here also drives getLayoutSize for
        // this cell below.
        visibleItemCount = settings.getInt("visible_items");
      }

      if (hasSetting("show_price")) {
        if (settings.getInt("show_price") == 1) {
          ReduceType reduceType = PriceUtils.detectReduceType(
        		  item.getString("unit_amount_display"), 
        		  item.getString("unit_amount_display_old"), 
        		  item.getString("msrp"));

          // With no reduction only the current amount is shown, and the badge view appears only
          // when showSpacer is set.
          if (reduceType == ReduceType.NO_REDUCE) {
            holder.priceView.setText(PriceUtils.formatCents(item.getString("unit_amount_display"), currency));
            holder.priceView.setTextColor(activity.getResources().getColor(R.color.black));

            holder.priceView.setSelected(true);

            holder.oldPriceView.setVisibility(View.GONE);
            
            if(showSpacer)
            {
              holder.badgeView.setVisibility(View.VISIBLE);
            }
          } else {
            // priceView gets msrp or unit_amount_display_old and is struck through below, while
            // oldPriceView gets the current unit_amount_display in red.
            if (reduceType == ReduceType.MSRP_REDUCE) {
              holder.priceView.setText(PriceUtils.formatCents(item.getString("msrp"), currency));
              holder.oldPriceView.setText(PriceUtils.formatCents(item.getString("unit_amount_display"), currency));
            }
            else if (reduceType == ReduceType.AMOUNT_REDUCE) {
              holder.priceView.setText(PriceUtils.formatCents(item.getString("unit_amount_display_old"), currency));
              holder.oldPriceView.setText(PriceUtils.formatCents(item.getString("unit_amount_display"), currency));
            }
            holder.badgeView.setVisibility(View.GONE);
            
            holder.oldPriceView.setVisibility(View.VISIBLE);
            holder.oldPriceView.setTextColor(activity.getResources().getColor(R.color.red));

            holder.priceView.setTextColor(activity.getResources().getColor(R.color.black));
            // Setting the text again as SPANNABLE makes getText return a Spannable, which the cast
            // below needs.
            holder.priceView.setText(holder.priceView.getText(), TextView.BufferType.SPANNABLE);

            // strike through the former price
            Spannable spannable = (Spannable)holder.priceView.getText();
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end would not be
            // struck through.
            spannable.setSpan(strikethroughSpan, 0, holder.priceView.getText().length(), 33);

            holder.oldPriceView.setSelected(true);
          }

          // bindPriceInfo runs only when show_price is 1.
          bindPriceInfo(holder, item);

          CharSequence basicPrice = item.getString("basic_price");

          // A basic_price that is null, the text "null" or empty counts as missing;
          // showEmptyBasicPrice then keeps a blank line visible instead of removing it.
          if ((basicPrice != null) && (!basicPrice.equals("null")) && (basicPrice.length() > 0)) {
            holder.subtitleView.setText(TelberoActivity.formatBasePrice(basicPrice));
            holder.subtitleView.setTextColor(activity.getResources().getColor(R.color.black));
            holder.subtitleView.setSelected(true);
            holder.subtitleView.setVisibility(View.VISIBLE);
          } else if (showEmptyBasicPrice){
            holder.subtitleView.setText("");
            holder.subtitleView.setVisibility(View.VISIBLE);
          } else {
            holder.subtitleView.setText("");
            holder.subtitleView.setVisibility(View.GONE);
          }
        }
        else {
          holder.priceView.setVisibility(View.GONE);
        }
      }

    }

        if (getLayoutSize() == ImageSize.BIG) {
            // Sizes here are raw pixels, not scaled for screen density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            holder.imageView.setLayoutParams(params);

            String image_base_url = item.getString("image_base_url").toString();
            // The URL template's %imgnr% becomes 0 and %width% becomes 140, so a template ending
            // "img%imgnr%_w%width%" yields "img0_w140".
            image_base_url = image_base_url.replace("%imgnr%", "0");
            image_base_url = image_base_url.replace("%width%", "140");
            // The base URL is appended as is, without URL encoding, after "&image_url=".
            String image_url = activity.getImageGeneratorUrl()+"&image_url="+image_base_url;
            imageLoader.displayImageWithTextPlaceholder(image_base_url.toString(), image_url, R.drawable.no_item_image, holder.imageView, 150);
        } else {
            // SMALL cells hide the title whatever show_item_name says.
            holder.titleView.setVisibility(View.GONE);

            // Screens narrower than 300 get a 70-pixel image and a width-70 URL; wider ones use
            // the same 150 and 140 values as BIG.
            if(TelberoActivity.screenWidth < 300) {
                param = new RelativeLayout.LayoutParams(70, 70);
                holder.imageView.setLayoutParams(param);

                String image_base_url = item.getString("image_base_url").toString();
                image_base_url = image_base_url.replace("%imgnr%", "0");
                image_base_url = image_base_url.replace("%width%", "70");
                String image_url = activity.getImageGeneratorUrl()+"&image_url="+image_base_url;
                imageLoader.displayImageWithTextPlaceholder(image_base_url.toString(), image_url, R.drawable.no_item_image, holder.imageView, 70);

            } else {
                param = new RelativeLayout.LayoutParams(150, 150);
                holder.imageView.setLayoutParams(param);

                String image_base_url = item.getString("image_base_url").toString();
                image_base_url = image_base_url.replace("%imgnr%", "0");
                image_base_url = image_base_url.replace("%width%", "140");
                String image_url = activity.getImageGeneratorUrl()+"&image_url="+image_base_url;
                imageLoader.displayImageWithTextPlaceholder(image_base_url.toString(), image_url, R.drawable.no_item_image, holder.imageView, 150);
            }

            // Only SMALL cells center the price horizontally at wrap-content size.
            param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            holder.priceView.setLayoutParams(param);
        }

    holder.leftContainer.setVisibility(View.VISIBLE);
    // On every bind the image area is shown and the container with the progress id is hidden.
    holder.rightContainer.setVisibility(View.GONE);
    holder.imageView.setTag("loaded");
    
    // Stores shop_id and id under these tag ids so code holding only the cell can read them.
    convertView.setTag(R.id.ShopInfo, item.getString("shop_id"));
    convertView.setTag(R.id.product_description, item.getString("id"));

    // Runs on every bind, recycled cells included.
    activity.handler.sendEmptyMessage(4);

    return convertView;
  }

  protected void bindPriceInfo(ViewHolder holder, AttributeMap item)
  {
    // A null item or one not on sale hides the badge container; otherwise updateBadge fills it
    // from the three price strings.
    if ((item == null) || (!item.isOnSale()))
      holder.rootLayout.setVisibility(View.GONE);
    else
      TelberoActivity.updateBadge(holder.rootLayout, item.getString("unit_amount_display"), item.getString("unit_amount_display_old"), item.getString("msrp"), true);
  }

  /**
   * Builds a cell exactly as getView's first branch does but binds no item data, and it inflates a
   * new view on each call.
   */
  public View createViewHolder(int position, View convertView)
  {

    View viewHolder = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(R.layout.random_picture_layout, null);
    ViewHolder h = new ViewHolder();
    h.rootLayout = ((ViewGroup)viewHolder.findViewById(R.id.badgeIndicatorContainer));
    h.imageView = ((ImageView)viewHolder.findViewById(R.id.image));
    h.titleView = ((TextView)viewHolder.findViewById(R.id.title));
    h.priceView = ((TextView)viewHolder.findViewById(R.id.price));
    h.oldPriceView = ((TextView)viewHolder.findViewById(R.id.reduced_price));
    h.subtitleView = ((TextView)viewHolder.findViewById(R.id.basic_price_textview));
    h.badgeView = ((TextView)viewHolder.findViewById(R.id.spacer));
    h.leftContainer = ((ViewGroup)viewHolder.findViewById(R.id.item_background));
    h.rightContainer = ((ViewGroup)viewHolder.findViewById(R.id.progress));
    h.items.add(viewHolder.findViewById(R.id.border_h_1));
    h.items.add(viewHolder.findViewById(R.id.border_h_2));
    h.items.add(viewHolder.findViewById(R.id.border_v_1));
    h.items.add(viewHolder.findViewById(R.id.border_v_2));
    viewHolder.setTag(h);
    h.position = position;
    
    return viewHolder;
  }
}
