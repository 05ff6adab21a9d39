/*
 * Holds integer tables and index constants: five filled int arrays plus one empty array, and for
 * each filled array a set of named indexes into it. Each constant's value is a position in the
 * array sharing its name prefix, e.g. ScrollLayout_childHeight = 3 selects the fourth of
 * ScrollLayout's four entries. Constants are listed alphabetically, so their values are not in
 * order.
 */
package com.telbero.android.resources;

public final class Styleable {
  /**
   * Indexes 0 to 5 cover the six MyBitmapDrawable entries; src = 0 takes the first.
   */
  public static final int MyBitmapDrawable_antialias = 1;
  public static final int MyBitmapDrawable_dither = 3;
  public static final int MyBitmapDrawable_filter = 2;
  public static final int MyBitmapDrawable_gravity = 4;
  public static final int MyBitmapDrawable_src = 0;
  public static final int MyBitmapDrawable_tileMode = 5;
  public static final int ScrollLayout_childHeight = 3;
  public static final int ScrollLayout_childWidth = 2;
  public static final int ScrollLayout_labelerClass = 0;
  public static final int ScrollLayout_labelerFormat = 1;
  /**
   * Indexes 0 to 13 cover all fourteen SlidingMenu entries; SlidingMenu_selectorDrawable = 13 is
   * the last.
   */
  public static final int SlidingMenu_behindOffset = 3;
  public static final int SlidingMenu_behindScrollScale = 5;
  public static final int SlidingMenu_behindWidth = 4;
  public static final int SlidingMenu_fadeDegree = 11;
  public static final int SlidingMenu_fadeEnabled = 10;
  public static final int SlidingMenu_mode = 0;
  public static final int SlidingMenu_selectorDrawable = 13;
  public static final int SlidingMenu_selectorEnabled = 12;
  public static final int SlidingMenu_shadowDrawable = 8;
  public static final int SlidingMenu_shadowWidth = 9;
  public static final int SlidingMenu_touchModeAbove = 6;
  public static final int SlidingMenu_touchModeBehind = 7;
  public static final int SlidingMenu_viewAbove = 1;
  public static final int SlidingMenu_viewBehind = 2;
  /**
   * Indexes 0 to 7 match the eight TabletLoadingPoints entries.
   */
  public static final int TabletLoadingPoints_animationTime = 7;
  public static final int TabletLoadingPoints_fixedPointEndColor = 2;
  public static final int TabletLoadingPoints_fixedPointStartColor = 1;
  public static final int TabletLoadingPoints_movingPointEndColor = 4;
  public static final int TabletLoadingPoints_movingPointStartColor = 3;
  public static final int TabletLoadingPoints_pointSize = 0;
  public static final int TabletLoadingPoints_strokeColor = 6;
  public static final int TabletLoadingPoints_strokeSize = 5;
  public static final int VerticalLabelView_text = 0;
  public static final int VerticalLabelView_textColor = 1;
  public static final int VerticalLabelView_textSize = 2;
  /**
   * MyBitmapDrawable and SlidingMenu are blank finals, so the static block must assign each
   * exactly once.
   */
  public static final int[] MyBitmapDrawable;
  public static final int[] ScrollLayout = { 2130771968, 2130771969, 2130771970, 2130771971 };
  public static final int[] SlidingMenu;
  public static final int[] TabletLoadingPoints = { 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002 };
  public static final int[] VerticalLabelView = { 2130771972, 2130771973, 2130771974 };
  /**
   * No index constant refers to ViewfinderView, which is an empty array.
   */
  public static final int[] ViewfinderView;

  static
  {
    // Filled slot by slot and then published, so MyBitmapDrawable is assigned only once, after all
    // six entries are set.
    int[] myBitmapDrawableAttrs = new int[6];
    myBitmapDrawableAttrs[0] = 2130771975;
    myBitmapDrawableAttrs[1] = 2130771976;
    myBitmapDrawableAttrs[2] = 2130771977;
    myBitmapDrawableAttrs[3] = 2130771978;
    myBitmapDrawableAttrs[4] = 2130771979;
    myBitmapDrawableAttrs[5] = 2130771980;
    MyBitmapDrawable = myBitmapDrawableAttrs;
    int[] slidingMenuAttrs = new int[14];
    slidingMenuAttrs[0] = 2130771981;
    slidingMenuAttrs[1] = 2130771982;
    slidingMenuAttrs[2] = 2130771983;
    slidingMenuAttrs[3] = 2130771984;
    slidingMenuAttrs[4] = 2130771985;
    slidingMenuAttrs[5] = 2130771986;
    slidingMenuAttrs[6] = 2130771987;
    slidingMenuAttrs[7] = 2130771988;
    slidingMenuAttrs[8] = 2130771989;
    slidingMenuAttrs[9] = 2130771990;
    slidingMenuAttrs[10] = 2130771991;
    slidingMenuAttrs[11] = 2130771992;
    slidingMenuAttrs[12] = 2130771993;
    slidingMenuAttrs[13] = 2130771994;
    SlidingMenu = slidingMenuAttrs;
    // An empty array rather than null, so reading its length gives 0.
    ViewfinderView = new int[0];
  }
}
