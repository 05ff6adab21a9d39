/*
 * A horizontal two-thumb range selector that draws a grey track, a tinted span between two thumb
 * bitmaps, and reports the selected range to callbacks. Both thumbs are held as fractions from 0
 * to 1, with minNormalized never above maxNormalized. These fractions are mapped to pixels for
 * drawing and touch tests, and to values between absoluteMin and absoluteMax, either linearly or
 * along a square curve. A touch down picks the thumb within touchRadius of the finger, and moves
 * then drag that thumb. A release or cancel clears the pick and fires settingFinishedListener,
 * while changeListener fires during drags only when notifyWhileDragging is set.
 */
package com.telbero.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telbero.android.app12535.R;

public class RangeSeekBar extends ImageView {

  private final Paint   paint        = new Paint();
  private final Bitmap  thumbBitmap  = BitmapFactory.decodeResource(getResources(),
      R.drawable.button_gray_48);
  private final Bitmap  thumbPressedBitmap  = BitmapFactory.decodeResource(getResources(),
      R.drawable.button_gray_48);
  /**
   * All sizes derive from the thumb bitmap; for a 48 by 48 bitmap, thumbWidth is 96, touchRadius
   * 48, trackPadding 24, thumbHalfHeight 24 and trackHeight 16.8.
   */
  private final float   thumbWidth   = thumbBitmap.getWidth()*2;
  private final float   touchRadius  = thumbWidth*0.5f;
  private final float   thumbHalfHeight  = thumbBitmap.getHeight()*0.5f;
  private final float   trackHeight  = 0.7f * thumbHalfHeight;
  private final float   trackPadding = touchRadius*0.5f;
  private final double  absoluteMin;
  private final double  absoluteMax;
  private double        minNormalized        = 0d;
  private double        maxNormalized        = 1d;
  private EdgeState     pressedThumb         = null;
  private boolean       notifyWhileDragging  = false;
  private boolean		quadratic			 = true;
  private       ResultCallback changeListener;
  private       ResultCallback settingFinishedListener;
  private final NumberType converter;

  /**
   * The converter is chosen from absoluteMin, so the Number type of the minimum decides the type
   * of the reported values.
   */
  public RangeSeekBar(final Number absoluteMin, final Number absoluteMax, final Context context, boolean quadratic) {
    super(context);
    this.absoluteMin         = absoluteMin.doubleValue();
    this.absoluteMax         = absoluteMax.doubleValue();
    this.quadratic           = quadratic;
    this.converter      = NumberType.fromNumber(absoluteMin);
  }

  public void setNotifyWhileDragging(final boolean flag) { notifyWhileDragging = flag; }

  private Number getSelectedMinValue() { return normalizedToValue(minNormalized); }

  /**
   * The new minimum is clamped to the current maximum, so when moving a range upward the maximum
   * must be set first: with the range at 0.2 to 0.4, setting the minimum to 0.6 first leaves it at
   * 0.4.
   */
  public void setSelectedMinValue(Number value) {
    //in case absoluteMin == absoluteMax, avoid division by zero when normalizing.
    if (0 == (absoluteMax - absoluteMin)) {
      setNormalizedMin(0d);
    } else {
      setNormalizedMin(valueToNormalized(value));
    }
  }

  private Number getSelectedMaxValue() { return normalizedToValue(maxNormalized); }

  public void setSelectedMaxValue(Number value) {
    //in case absoluteMin == absoluteMax, avoid division by zero when normalizing.
    if (0 == (absoluteMax - absoluteMin)) {
      setNormalizedMax(1d);
    } else {
      setNormalizedMax(valueToNormalized(value));
    }
  }

  public void setOnRangeSeekBarChangeListener(final ResultCallback changeListener) {
    this.changeListener = changeListener;
  }

  public void setOnRangeSettingFinishedListener(final ResultCallback settingFinishedListener) {
    this.settingFinishedListener = settingFinishedListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          final float x = event.getX();
          // Both thumbs are tested, because they can sit within touchRadius of each other.
          final boolean minThumbPressed = isNearThumb(x, minNormalized);
          final boolean maxThumbPressed = isNearThumb(x, maxNormalized);
          if (minThumbPressed && maxThumbPressed) {
            //both thumbs are close, so decide which one to press based on the position on the
            //screen, minThumb is pressed on the right side and max is pressed on the left side.
            pressedThumb = (x / getWidth() > 0.5f) ? EdgeState.MIN : EdgeState.MAX;
          }
          else if (minThumbPressed) {
            pressedThumb = EdgeState.MIN;
          }
          else if (maxThumbPressed) {
            pressedThumb = EdgeState.MAX;
          }
          else {
            // A touch away from both thumbs leaves nothing to drag, so later moves are ignored,
            // but the release still reports the unchanged range.
            pressedThumb = null;
          }
          invalidate();
          break;
        case MotionEvent.ACTION_MOVE:
          if (pressedThumb != null) {
            if (EdgeState.MIN.equals(pressedThumb))
              setNormalizedMin(pixelToNormalized(event.getX()));
            else if (EdgeState.MAX.equals(pressedThumb))
              setNormalizedMax(pixelToNormalized(event.getX()));
            if (notifyWhileDragging && changeListener != null)
              changeListener.onResult(getSelectedMinValue(), getSelectedMaxValue());
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          pressedThumb = null;
          invalidate();
          if (settingFinishedListener != null)
            settingFinishedListener.onResult(getSelectedMinValue(), getSelectedMaxValue());

          break;
        default:
          break;
      }
      // Returning true for every action keeps the move and up events of the gesture coming to this
      // view.
      return true;
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    //We fix the height
    final int height = thumbBitmap.getHeight(),
        width        = (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
            ? View.MeasureSpec.getSize(widthMeasureSpec)
            : 200;

    // The height is the thumb bitmap height, cut down to the offered size when the parent sets a
    // limit; an unconstrained width falls back to 200 pixels.
    setMeasuredDimension(width, (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) ? Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec)) : height);
  }

  @Override protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    final RectF rect = new RectF(trackPadding, (getHeight() - trackHeight) * 0.5f, getWidth() - trackPadding, (getHeight() + trackHeight) * 0.5f);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.GRAY);
    canvas.drawRect(rect, paint);

    // The same rect keeps its track top and bottom and is narrowed to the selected span before the
    // tinted fill is drawn over the grey track.
    rect.left  = normalizedToPixel(minNormalized);
    rect.right = normalizedToPixel(maxNormalized);

    paint.setColor(getResources().getColor(R.color.iconTinting));
    canvas.drawRect(rect, paint);

    float fMinX = normalizedToPixel(minNormalized);
    // Each thumb is centred vertically and shifted left of its position by a fraction of
    // touchRadius.
    canvas.drawBitmap(EdgeState.MIN.equals(pressedThumb) ? thumbPressedBitmap : thumbBitmap,
    								 fMinX - (touchRadius*0.5f),
    								 getHeight()*0.5f - thumbHalfHeight,
                     paint);

    float fMaxX = normalizedToPixel(maxNormalized);
    canvas.drawBitmap(EdgeState.MAX.equals(pressedThumb) ? thumbPressedBitmap : thumbBitmap,
    								 fMaxX - (touchRadius*0.7f),
                     getHeight()*0.5f - thumbHalfHeight,
                     paint);
  }

  /**
   * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
   *
   * @param screenCoord The x-coordinate in screen space to check.
   * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
   * @return true if x-coordinate is in thumb range, false otherwise.
   */
  private boolean isNearThumb(float screenCoord, double normalizedThumbValue) {
    return Math.abs(screenCoord - normalizedToPixel(normalizedThumbValue)) <= touchRadius;
  }

  private void setNormalizedMin(double minNormalized) {
    // Clamping to maxNormalized before the 0 to 1 bounds keeps the thumbs from crossing: with the
    // maximum at 0.4, a request of 0.7 becomes 0.4.
    this.minNormalized = Math.max(0d, Math.min(1d, Math.min(minNormalized, maxNormalized)));
    invalidate();
  }

  private void setNormalizedMax(double maxNormalized) {
    // Mirrors setNormalizedMin: the maximum can never fall below the current minimum, and is then
    // held within 0 to 1.
    this.maxNormalized = Math.max(0d, Math.min(1d, Math.max(maxNormalized, minNormalized)));
    invalidate();
  }

  private Number normalizedToValue(double normalized) {
  	if(quadratic)
  	{
  		// The fraction is squared, giving finer steps at the low end: from 0 to 100, a fraction of
  		// 0.5 gives 25, where the linear branch gives 50.
  		return converter.toNumber(absoluteMin + ((normalized * normalized) * (absoluteMax - absoluteMin)));
  	}
  	else
  	{
  		return converter.toNumber(absoluteMin + (normalized * (absoluteMax - absoluteMin)));
  	}
  }

  private double valueToNormalized(Number value) {
    // Apart from keeping the square root defined, the result is not clamped here. Out-of-range
    // values are clamped by setNormalizedMin/Max.
    if (0 != absoluteMax - absoluteMin) {
      double linear = (value.doubleValue() - absoluteMin)
          / (absoluteMax - absoluteMin);
      // This is the inverse of the square curve: 25 from a 0 to 100 range is linear 0.25, and its
      // root 0.5 maps back to 25.
      return quadratic ? Math.sqrt(Math.max(0d, linear)) : linear;
    }
    return 0d;
  }

  private float normalizedToPixel(double normalized) {
    // Track padding is kept free at both ends: with width 300 and padding 24, a fraction of 0.5
    // gives 24 + 252 × 0.5 = 150.
    return (float) (trackPadding + ((getWidth() - 2 * trackPadding) * normalized));
  }

  private double pixelToNormalized(float screenCoord) {
    final int width = getWidth();
    // A view no wider than both paddings has no track to divide by, so every touch maps to 0.
    if (width <= trackPadding * 2) {
      return 0d;
    }
    else {
      return Math.min(1d, Math.max(0d, (screenCoord - trackPadding) / (width - 2 * trackPadding)));
    }
  }

}
