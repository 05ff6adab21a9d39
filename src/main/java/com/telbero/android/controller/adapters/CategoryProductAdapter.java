/*
 * Feeds a list or grid of shop rows: category rows followed by product rows in list layouts, and
 * product rows only in the grid layout. Pages of results are appended to the public products and
 * categories lists by addPage and addResults, each followed by notifyDataSetChanged, and clear
 * empties them and resets the first-image tracking. getView maps a position onto one of the two
 * lists, reuses or inflates a row through a view holder, then binds name, prices, reduced-price
 * strike, badge, availability, rating, image size and image. The first image URL handed out in
 * getView is remembered so that loadImage can invalidate the list once, when an image with that
 * URL is reported.
 */
package com.telbero.android.controller.adapters;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ReduceType;
import com.telbero.android.controller.callback.ImageViewCallback;
import com.telbero.android.controller.image.BaseSectionAdapter;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.SearchResult;
import com.telbero.android.view.BarcodePage;
import com.telbero.android.view.ProductList;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the row adapter and is also handed to the image fetcher as the listener for product
 * images, through its loadImage method.
 */
public final class CategoryProductAdapter extends BaseSectionAdapter implements ImageViewCallback, Cacheable
{
  /**
   * Tag for the warning logged when the first image triggers a redraw.
   */
  private String logTag = getClass().getSimpleName();

  /**
   * A single span instance, set on the price text of every product row whose price is struck
   * through.
   */
  private StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

  /**
   * Becomes true the first time any bound product row has non-empty price text and is never set
   * back to false, not even by clear; until then every basic price view is hidden.
   */
  private boolean priceVisible = false;
  private String imageWidth = "140"; // width substituted into the image URLs

  /**
   * Together with firstImageUrl, this limits loadImage to at most one invalidateViews call until
   * clear resets both fields.
   */
  private boolean firstImageLoaded = false;
  /** Used to invalidate gridView after first image was loaded */
  private AbsListView listView = null;
  /**
   * URL of the first image getView passes to the fetcher, either a category icon or a product
   * image; it is set only while it is still null.
   */
  private String firstImageUrl = null;

  /**
   * Both lists start empty and non-null; addPage returns without adding if either is null, and
   * addResults if products is null. getView casts their elements to AttributeMap.
   */
  public List products = new LinkedList();
  public List categories = new LinkedList();

  /**
   * Holds the activity's currency id, not the constructor argument, and is passed to every
   * PriceUtils.formatCents call.
   */
  private CharSequence title2;

  public CategoryProductAdapter(TelberoActivity activity, int itemLayout, CacheDatabase cacheDatabase, CharSequence title2, AbsListView listView)
  {
    super(activity, new ArrayList(), itemLayout, cacheDatabase, title2);
    // The title2 argument reaches only the base class; the field is overwritten here with the
    // currency id.
    this.title2 = activity.getCurrencyId();
    this.listView = listView;
  }

  /**
   * Appends one page of products, and of categories when the activity is a ProductList, then
   * notifies so getCount and getView see the new sizes.
   */
  public final void addPage(CategoryResult result)
  {
    if ((this.products == null) || (this.categories == null))
      return;

    LinkedList pages = result.getItems();
    this.products.addAll(pages);

    // Other activities collect no categories, so their rows are products only.
    if ((this.activity instanceof ProductList)) {
      LinkedList bafs = result.getCategories();
      this.categories.addAll(bafs);
    }
    notifyDataSetChanged();
  }

  /**
   * Same as addPage for search results, which add products only.
   */
  public final void addResults(SearchResult result) {
    if (this.products == null) {
      return;
    }
    ArrayList pages = result.getItems();
    this.products.addAll(pages);
    notifyDataSetChanged();
  }

  public final void clear()
  {
    // items is the base class list; it is emptied together with this adapter's own two lists.
    this.items.clear();
    this.categories.clear();
    this.products.clear();
    notifyDataSetChanged();

    // Resetting both fields lets the first image of the next fill trigger one more
    // invalidateViews.
    firstImageUrl = null;
    firstImageLoaded = false;
  }

  @Override
  public final int getCount()
  {
    // Example: 3 categories and 10 products give 13 rows in a list layout but 10 in the grid
    // layout, where categories are never shown.
    int cnt = this.products.size();
    if (this.itemLayout != R.layout.product_gridview_item)
    {
      cnt += this.categories.size();
    }
    return cnt;
  }

  /**
   * Left empty, so this adapter sets up no sort key.
   */
  @Override
  protected final void initSortKey()
  {
  }

  /**
   * Each of the three reads is guarded separately, so a value that throws becomes null while the
   * others are still passed to detectReduceType; a null product yields NO_REDUCE.
   */
  private static ReduceType resolveReduce(AttributeMap product)
  {
    if (product != null) {
      String amount = null;
      String oldAmount = null;
      String msrpAmount = null;
      try {
        amount = product.getString("unit_amount_display");
      } catch (RuntimeException ex) {
      }
      try {
        oldAmount = product.getString("unit_amount_display_old");
      } catch (RuntimeException ex) {
      }
      try {
        msrpAmount = product.getString("msrp");
      } catch (RuntimeException ex) {
      }
      return PriceUtils.detectReduceType(amount, oldAmount, msrpAmount);
    }
    return ReduceType.NO_REDUCE;
  }

  /**
   * Builds each product's image URL exactly as getView does and passes it to recycleImage; a
   * product with no map or no image_base_url passes null.
   */
  public final void applyImageUrls()
  {
    for (Iterator i = this.products.iterator(); i.hasNext(); ) {
      AttributeMap product = (AttributeMap)i.next();
      String imgUrl = null;
      if (product != null) {
        String imageBaseUrl = product.getString("image_base_url");
        if (imageBaseUrl != null) {
          // Example: a template "img_%imgnr%_%width%.jpg" becomes "img_0_140.jpg" with image
          // number 0 and the default width.
          imgUrl = imageBaseUrl.toString().replace("%imgnr%", "0").replace("%width%", this.imageWidth);
        }
      }

      this.imageFetcher.recycleImage(imgUrl);
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View v = null;

    // Categories take the first positions only in list layouts; in the grid layout every position
    // is a product.
    if ((position < this.categories.size()) && (this.itemLayout != R.layout.product_gridview_item))
    {
      AttributeMap data_cat = (AttributeMap)this.categories.get(position);

      ItemViewHolder view_catItem = null;
      // Category and product rows share recycled views, so a view is reused here only when its tag
      // is a category holder; otherwise a new category row is inflated.
      if ((convertView == null) || (!(convertView.getTag() instanceof ItemViewHolder))) {
        v = this.inflater.inflate(R.layout.shop_category_list_row_layout, null);

        view_catItem = new ItemViewHolder();

        view_catItem.titleView = ((TextView)v.findViewById(R.id.name));
        view_catItem.priceView = ((TextView)v.findViewById(R.id.text_view_item_count));
        view_catItem.imageView = ((ImageView)v.findViewById(R.id.categorieIcon));

        v.setTag(view_catItem);
      }
      else {
        v = convertView;
        view_catItem = (ItemViewHolder)v.getTag();
      }

      if ((data_cat != null) && (data_cat.hasKey("name")))
      {
        view_catItem.titleView.setText(data_cat.getString("name"));
      }
      String countItems = data_cat.getString("count_items");
      // The count is hidden for null, empty, "null" or "0" text; for example "12" is shown as 12.
      if ((countItems == null) || (countItems.length() <= 0) || (countItems.trim().equalsIgnoreCase("null")) || (countItems.trim().equalsIgnoreCase("0")))
      {
        // 8 is View.GONE and 0 is View.VISIBLE, as in every setVisibility call below.
        view_catItem.priceView.setVisibility(8);
      }
      else {
        view_catItem.priceView.setText(countItems);

        view_catItem.priceView.setVisibility(0);
      }

      // Style is reapplied on every bind: 20 sp bold, vertically centred (Gravity 16) and dark
      // gray.
      view_catItem.titleView.setTextSize(20.0F);
      view_catItem.titleView.setTypeface(Typeface.DEFAULT_BOLD);
      view_catItem.titleView.setGravity(16);
      view_catItem.titleView.setTextColor(this.activity.getResources().getColor(R.color.list_darkgray));

      String image_url = data_cat.getString("image_url");

      // No icon is shown for a null, empty or "null" URL.
      if ((image_url == null) || (image_url.length() <= 0) || (image_url.equalsIgnoreCase("null")))
      {
        view_catItem.imageView.setVisibility(8);
      } else {
        // The first category icon with a URL becomes the URL loadImage waits for; later icons
        // never overwrite it.
        if (this.firstImageUrl == null) {
          this.firstImageUrl = image_url;
          String logmsg = "save url of first cat image/getView call => firstImageUrl is: " + this.firstImageUrl;

        }

        // Category icons go through displayImage, without this adapter as listener.
        this.imageFetcher.displayImage(image_url, view_catItem.imageView);
        view_catItem.imageView.setVisibility(0);
      }
    } else {
      if (this.itemLayout != R.layout.product_gridview_item) {
        // Shifts past the category rows: with 3 categories, position 5 maps to products index 2.
        position -= this.categories.size();
      }

      AttributeMap data_prod = (AttributeMap)this.products.get(position);
      ListItemViewHolder view_prodItem = null;

      // Same reuse rule as for categories, keyed on ListItemViewHolder.
      if ((convertView == null) || (!(convertView.getTag() instanceof ListItemViewHolder))) {
        v = this.inflater.inflate(this.itemLayout, null);
        view_prodItem = new ListItemViewHolder();

        view_prodItem.imageView = ((ImageView)v.findViewById(R.id.icon));
        view_prodItem.titleView = ((TextView)v.findViewById(R.id.bezeichnung));
        view_prodItem.brandView = ((TextView)v.findViewById(R.id.manufacturer));
        view_prodItem.priceView = ((TextView)v.findViewById(R.id.price));
        view_prodItem.basicPriceView = ((TextView)v.findViewById(R.id.basic_price_textview));
        view_prodItem.ratingBar = ((RatingBar)v.findViewById(R.id.ratingBar5));
        view_prodItem.countView = ((TextView)v.findViewById(R.id.reviewScoreCount));
        view_prodItem.oldPriceView = ((TextView)v.findViewById(R.id.price_reduced));

        view_prodItem.availabilityView = ((TextView)v.findViewById(R.id.available_textview));

        view_prodItem.propertiesContainer = ((ViewGroup)v.findViewById(R.id.badgeIndicatorContainer));

        v.setTag(view_prodItem);
      }
      else
      {
        v = convertView;
        view_prodItem = (ListItemViewHolder)v.getTag();
      }
      if (data_prod != null)
      {
        CharSequence tmpRating;
        // Name, manufacturer, price and basic price are each set on every bind, and a missing key
        // leaves that field empty, so a recycled view never keeps text from its previous product.
        view_prodItem.titleView.setText(data_prod.hasKey("name") ? data_prod.getString("name") : "");
        view_prodItem.brandView.setText(data_prod.hasKey("manufacturer") ? data_prod.getString("manufacturer") : "");

        tmpRating = data_prod.hasKey("unit_amount_display") ? PriceUtils.formatCents(data_prod.getString("unit_amount_display"), this.title2) : "";

        view_prodItem.priceView.setText(tmpRating);

        view_prodItem.basicPriceView.setText(data_prod.hasKey("basic_price") ? TelberoActivity.formatBasePrice((CharSequence)data_prod.getString("basic_price")) : "");

        // The score is halved for the rating bar, so 7 shows as 3.5 stars; zero or below hides the
        // bar.
        if (data_prod.hasKey("review_average_score")) {
          float ratingScore = data_prod.getFloat("review_average_score");
          if ((ratingScore > 0.0F) && (view_prodItem.ratingBar != null)) {
            view_prodItem.ratingBar.setRating(ratingScore / 2.0F);

            view_prodItem.ratingBar.setVisibility(0);
          } else {
            view_prodItem.ratingBar.setVisibility(8);
          }
        }
        else {
          view_prodItem.ratingBar.setVisibility(8);
        }

        if (view_prodItem.countView != null)
        {
          // "(n)" is shown only when both review keys exist, the average is above zero and the
          // count is not blank; otherwise the view is hidden and emptied so a recycled row keeps
          // no old count.
          if ((!data_prod.hasKey("review_score_count")) || (!data_prod.hasKey("review_average_score"))) {
            view_prodItem.countView.setVisibility(8);
            view_prodItem.countView.setText("");
          }
          else {
            String countScore = data_prod.getString("review_score_count");

            float avgScore = data_prod.getFloat("review_average_score");

            if ((avgScore > 0.0F) && (countScore != null) && (countScore.trim().length() > 0))
            {
              view_prodItem.countView.setVisibility(0);
              view_prodItem.countView.setText("(" + countScore + ")");
            }
            else {
              view_prodItem.countView.setVisibility(8);
              view_prodItem.countView.setText("");
            }
          }
        }
      }

      // Reduced prices, badges, availability and image sizing are applied only under ProductList
      // or BarcodePage; other activities keep the layout's defaults for these views.
      if ((v != null) && (((this.activity instanceof ProductList)) || ((this.activity instanceof BarcodePage))))
      {
        ReduceType redAmount = null;

        redAmount = resolveReduce(data_prod);

        // For a reduction, oldPriceView gets unit_amount_display and priceView gets the comparison
        // amount, unit_amount_display_old for AMOUNT_REDUCE or msrp for MSRP_REDUCE, struck
        // through.
        if (redAmount != ReduceType.NO_REDUCE) {
          String old_price = "";
          String akt_price = "";
          if (redAmount == ReduceType.AMOUNT_REDUCE) {
            old_price = data_prod.getString("unit_amount_display");
            akt_price = data_prod.getString("unit_amount_display_old");

            old_price = PriceUtils.formatCents(old_price, this.title2);

            akt_price = PriceUtils.formatCents(akt_price, this.title2);
          }
          else if (redAmount == ReduceType.MSRP_REDUCE) {
            old_price = data_prod.getString("unit_amount_display");

            akt_price = data_prod.getString("msrp");

            old_price = PriceUtils.formatCents(old_price, this.title2);

            akt_price = PriceUtils.formatCents(akt_price, this.title2);
          }
          view_prodItem.oldPriceView.setText(old_price);
          view_prodItem.priceView.setText(akt_price);
          // Setting the text again as SPANNABLE makes getText return a Spannable, so the cast and
          // setSpan on the next line work; 33 is SPAN_EXCLUSIVE_EXCLUSIVE over the whole text.
          view_prodItem.priceView.setText(view_prodItem.priceView.getText(), TextView.BufferType.SPANNABLE);
          ((Spannable)view_prodItem.priceView.getText()).setSpan(this.strikethroughSpan, 0, view_prodItem.priceView.getText().length(), 33);
          view_prodItem.oldPriceView.setVisibility(0);
        } else if (this.itemLayout == R.layout.product_gridview_item) {
          view_prodItem.oldPriceView.setVisibility(0);
          view_prodItem.oldPriceView.setText("");
        } else {
          view_prodItem.oldPriceView.setVisibility(8);
        }

        if (data_prod != null) {
          // On-sale products pass their three amounts to updateBadge; every other case hides the
          // badge container.
          if (data_prod.isOnSale()) {
            String sell = data_prod.getString("unit_amount_display");

            String old_sell = data_prod.getString("unit_amount_display_old");

            String msrp = data_prod.getString("msrp");

            TelberoActivity.updateBadge(view_prodItem.propertiesContainer, sell, old_sell, msrp, true);
          } else {
            view_prodItem.propertiesContainer.setVisibility(8);
          }
        } else {
          view_prodItem.propertiesContainer.setVisibility(8);
        }

        try
        {
          // parseInt throws NumberFormatException for null or non-numeric values; the catch below
          // then hides the availability view.
          int isAvailable = Integer.parseInt(data_prod.getString("is_available"));

          String availableText = data_prod.getString("available_text");

          // The text is rendered from HTML in green only when is_available is 1 and the text is
          // non-empty and not "null".
          if ((isAvailable == 1) && (availableText != null) && (!availableText.equals(new String())) && (!availableText.trim().equalsIgnoreCase("null")))
          {
            view_prodItem.availabilityView.setText(Html.fromHtml(availableText));
            view_prodItem.availabilityView.setTextColor(this.activity.getResources().getColor(R.color.productlist_green));

            view_prodItem.availabilityView.setVisibility(0);
          } else if (this.itemLayout == R.layout.product_gridview_item) {
            view_prodItem.availabilityView.setVisibility(0);
            view_prodItem.availabilityView.setText("");
          } else {
            view_prodItem.availabilityView.setVisibility(8);
          }
        } catch (RuntimeException e) {
          view_prodItem.availabilityView.setVisibility(8);
        }
        // If a holder's view does not carry the expected id, it is looked up again in the row
        // before its layout params are changed.
        if (view_prodItem.imageView.getId() != R.id.icon) {
          view_prodItem.imageView = ((ImageView)v.findViewById(R.id.icon));
        }

        // The cast requires the icon's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view_prodItem.imageView.getLayoutParams();
        if (view_prodItem.titleView.getId() != R.id.bezeichnung) {
          view_prodItem.titleView = ((TextView)v.findViewById(R.id.bezeichnung));
        }

        // size the image (and the grid title) by screen size and density
        switch (this.activity.getResources().getConfiguration().screenLayout & 0xF)
        {
        // screenLayout & 0xF is the size class: 1 small, 2 normal, 3 large, 4 xlarge. Sizes are in
        // pixels: density up to 160 gives 105, up to 240 gives 175, above that 245. For example, a
        // large screen at 240 gives a 175 by 175 icon; in the grid the title gets the same width
        // and wrap-content height (-2).
        case 3:
          if (TelberoActivity.densityDpi <= 160) {
            lp.width = 105;
            lp.height = 105;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 105;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else if (TelberoActivity.densityDpi <= 240) {
            lp.width = 175;
            lp.height = 175;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 175;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else {
            lp.width = 245;
            lp.height = 245;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 245;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          }
          break;
        // Extra-large screens always get 245 pixels, whatever the density.
        case 4:
          lp.width = 245;
          lp.height = 245;
          view_prodItem.imageView.setLayoutParams(lp);
          if (this.itemLayout == R.layout.product_gridview_item) {
            RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
            lpt.width = 245;
            lpt.height = -2;
            view_prodItem.titleView.setLayoutParams(lpt);
          }
          break;
        // Same density tiers as for large screens.
        case 2:
          if (TelberoActivity.densityDpi <= 160) {
            lp.width = 105;
            lp.height = 105;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 105;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else if (TelberoActivity.densityDpi <= 240) {
            lp.width = 175;
            lp.height = 175;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 175;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else {
            lp.width = 245;
            lp.height = 245;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 245;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          }
          break;
        // Same density tiers again for small screens.
        case 1:
          if (TelberoActivity.densityDpi <= 160) {
            lp.width = 105;
            lp.height = 105;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 105;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else if (TelberoActivity.densityDpi <= 240) {
            lp.width = 175;
            lp.height = 175;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 175;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else {
            lp.width = 245;
            lp.height = 245;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 245;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          }
          break;
        // Any other size class, including undefined, falls back to the same density tiers.
        default:
          if (TelberoActivity.densityDpi <= 160) {
            lp.width = 105;
            lp.height = 105;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 105;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else if (TelberoActivity.densityDpi <= 240) {
            lp.width = 175;
            lp.height = 175;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 175;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          } else {
            lp.width = 245;
            lp.height = 245;
            view_prodItem.imageView.setLayoutParams(lp);
            if (this.itemLayout == R.layout.product_gridview_item) {
              RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)view_prodItem.titleView.getLayoutParams();
              lpt.width = 245;
              lpt.height = -2;
              view_prodItem.titleView.setLayoutParams(lpt);
            }
          }
          break;
        }

      }

      // Runs for every activity, not only the two checked above.
      String image_base_url = data_prod.getString("image_base_url");

      if (image_base_url != null) {
        String image_url = image_base_url.toString().replace("%imgnr%", "0").replace("%width%", this.imageWidth);

        // Example: a title "Shoes" and URL u give the key "Shoes&image_url=u".
        String cacheKey = this.title.toString() + "&image_url=" + image_url;

        // Taken only if no category icon or earlier product image has already been recorded.
        if (this.firstImageUrl == null) {
          this.firstImageUrl = image_url.toString();
          String logmsg = "save url of first product image/getView call => firstImageUrl is: " + this.firstImageUrl;

        }

        // This adapter is passed as the listener; its loadImage compares the URL it receives with
        // firstImageUrl.
        this.imageFetcher.displayImageWithTextAndListener(image_url.toString(), cacheKey, view_prodItem.imageView, this);
      }

      // Once a non-empty price other than "null" has been seen, the flag stays set and is not
      // checked again.
      if (!this.priceVisible) {
        CharSequence bPriceText = view_prodItem.priceView.getText();
        if ((bPriceText != null) && (!bPriceText.equals("null")) && (!bPriceText.equals(""))) {
          this.priceVisible = true;
        }
      }

      // The basic price is hidden when its view has an unexpected id or no price has been seen
      // yet.
      if ((view_prodItem.basicPriceView.getId() != R.id.basic_price_textview) || (!this.priceVisible))
        view_prodItem.basicPriceView.setVisibility(8);
      else {
        view_prodItem.basicPriceView.setVisibility(0);
      }
    }

    return v;
  }

  /**
   * Compares each reported URL with firstImageUrl; on the first match it redraws all visible rows
   * through invalidateViews and sets firstImageLoaded, so later calls change nothing until clear
   * resets the tracking.
   */
  @Override
  public final void loadImage(ImageView view, String url)
  {
    if (!this.firstImageLoaded) {
      // Nothing happens while listView, firstImageUrl or url is null, or while url differs from
      // firstImageUrl.
      if ((this.listView != null) && (this.firstImageUrl != null) && (url != null) && (url.equals(this.firstImageUrl))) {
        Log.w(this.logTag, "first imageLoaded loaded with url: '" + url + "'" + " => call invalidateViews()");

        this.listView.invalidateViews();
        this.firstImageLoaded = true;
      } else {
        String logmsg = "checkInvalidateViews() with url: " + url;

      }

    }
    else{
      String logmsg = "imageLoaded() with url: " + url;
    }
    
  }
}
