/*
 * A loading indicator made of six circular gradient dots in two overlaid rows of three. The first
 * three are static, and the last three sit exactly on top of them, start fully transparent and are
 * the only ones animated. The constructor reads size, colors, stroke and speed from XML
 * attributes, builds fade-in and fade-out animations that share one PointsAnimationListener, and
 * places each dot to the right of the one before by its fixed id. LoadingAnimationStep drives the
 * cycle through the package-visible dots, animations and animationStep, and LoadingPointsStarter
 * runs that step on the UI thread.
 */
package com.telbero.android.view.tablet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbero.android.app12535.R;
import com.telbero.android.resources.Styleable;

public class TabletLoadingPoints extends RelativeLayout {

	/**
	 * These helpers receive this view during field initialisation, while the dots and animations
	 * are still null, so they must not touch those until the constructor has finished.
	 */
	LoadingPointsHandler stepCallback = new LoadingPointsHandler(this);
	PointsAnimationListener animationListener = new PointsAnimationListener(this);
	Runnable animationRunnable = new LoadingAnimationStep(this);

	private ImageView firstDot, secondDot, thirdDot;
	/**
	 * These are package-visible so LoadingAnimationStep can animate them directly.
	 */
	ImageView fourthDot, fifthDot, sixthDot;
	private boolean running = false;
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
	/**
	 * The position in the six-step cycle, from 0 to 5, which LoadingAnimationStep moves forward.
	 */
	int animationStep = 0;

	public TabletLoadingPoints(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Defaults for attributes that are absent: size 0 (so the dots take no space), gradient
		// colors -1, user colors black, no stroke, gray stroke color and 50 ms per fade.
		int dotSize = 0, color1 = -1, color2 = -1, user1Color = Color.BLACK,
				user2Color = Color.BLACK, strokeWidth = 0, strokeColor = Color.GRAY, animationSpeed = 50;

		TypedArray a = context.obtainStyledAttributes(attrs,
				Styleable.TabletLoadingPoints);
		// Only attributes actually set in XML are visited, so unset ones keep the defaults above.
		final int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			final int attr = a.getIndex(i);
			// The cases match the index within Styleable.TabletLoadingPoints that getIndex
			// returns, so their numbering must follow that array's order.
			switch (attr) {
			case 0: // dot size
				dotSize = a.getDimensionPixelSize(attr, 0);

				break;

			case 1: // gradient start
				color1 = a.getColor(attr, -1);
				break;

			case 2: // gradient end
				color2 = a.getColor(attr, -1);
				break;

			case 3: // first user color
				user1Color = a.getColor(attr, Color.BLACK);
				break;

			case 4: // second user color
				user2Color = a.getColor(attr, Color.BLACK);
				break;

			case 5: // stroke width
				strokeWidth = a.getDimensionPixelSize(attr, 0);
				break;

			case 6: // stroke color
				strokeColor = a.getColor(attr, Color.GRAY);
				break;

			case 7: // animation speed
				animationSpeed = a.getInt(attr, 50);
				break;
			}
		}

		this.fadeInAnimation = AnimationUtils
				.loadAnimation(context, R.anim.fade_in);
		// Both animations get the same duration and listener. The listener learns the dot and
		// target alpha from fields that LoadingAnimationStep sets before each start.
		this.fadeInAnimation.setDuration(animationSpeed);
		this.fadeInAnimation.setAnimationListener(this.animationListener);

		this.fadeOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.fade_out);
		this.fadeOutAnimation.setDuration(animationSpeed);
		this.fadeOutAnimation.setAnimationListener(this.animationListener);

		this.firstDot = new ImageView(context);
		// Fixed ids let later dots be placed RIGHT_OF earlier ones: 1111 to 3333 chain the static
		// row and 4444 to 6666 the animated row.
		this.firstDot.setId(1111);

		this.secondDot = new ImageView(context);
		this.secondDot.setId(2222);

		this.thirdDot = new ImageView(context);
		this.thirdDot.setId(3333);

		this.fourthDot = new ImageView(context);
		this.fourthDot.setId(4444);

		this.fifthDot = new ImageView(context);
		this.fifthDot.setId(5555);

		this.sixthDot = new ImageView(context);
		this.sixthDot.setId(6666);

		// All three static dots share this one drawable, which runs from the first to the second
		// gradient color, top-left to bottom-right.
		final int[] gradientColors = { color1, color2 };

		final GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, gradientColors);
		gradientDrawable.setShape(GradientDrawable.OVAL);

		// Each animated dot gets its own drawable, though all three use the same two user colors.
		final int[] user1GradientColors = { user1Color, user2Color };

		final GradientDrawable gradientUserDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, user1GradientColors);
		gradientUserDrawable.setShape(GradientDrawable.OVAL);

		final GradientDrawable gradientUser2Drawable = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, user1GradientColors);
		gradientUser2Drawable.setShape(GradientDrawable.OVAL);

		final GradientDrawable gradientUser3Drawable = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, user1GradientColors);
		gradientUser3Drawable.setShape(GradientDrawable.OVAL);

		// A stroke is only applied for a positive width, and then to all four drawables alike.
		if (strokeWidth > 0) {
			gradientDrawable.setStroke(strokeWidth, strokeColor);
			gradientUserDrawable.setStroke(strokeWidth, strokeColor);
			gradientUser2Drawable.setStroke(strokeWidth, strokeColor);
			gradientUser3Drawable.setStroke(strokeWidth, strokeColor);
		}

		// Each dot is dotSize square. For example, with dotSize 12 and the 3 px right margins, a
		// row spans 12+3+12+3+12 = 42 px, since the third dot has no margin.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(dotSize,
				dotSize);
		layoutParams.setMargins(0, 0, 3, 0);
		this.firstDot.setLayoutParams(layoutParams);
		this.firstDot.setImageDrawable(gradientDrawable);

		this.addView(this.firstDot);

		layoutParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 1111);
		layoutParams.setMargins(0, 0, 3, 0);
		this.secondDot.setLayoutParams(layoutParams);
		this.secondDot.setImageDrawable(gradientDrawable);

		this.addView(this.secondDot);

		layoutParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 2222);
		this.thirdDot.setLayoutParams(layoutParams);
		this.thirdDot.setImageDrawable(gradientDrawable);
		this.addView(this.thirdDot);

		// the animated dots lie invisible over the static ones
		layoutParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
		// The fourth dot has no RIGHT_OF rule, so it lands at the top-left like the first dot. The
		// fifth and sixth follow it the way the second and third follow the first, so each
		// animated dot covers one static dot.
		layoutParams.setMargins(0, 0, 3, 0);
		this.fourthDot.setLayoutParams(layoutParams);
		this.fourthDot.setImageDrawable(gradientUserDrawable);
		// Alpha 0 hides the animated row until a fade-in step sets a dot's alpha to 1.
		this.fourthDot.setAlpha(0f);
		this.addView(this.fourthDot);

		layoutParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 4444);
		layoutParams.setMargins(0, 0, 3, 0);
		this.fifthDot.setLayoutParams(layoutParams);
		this.fifthDot.setImageDrawable(gradientUser2Drawable);

		this.fifthDot.setAlpha(0f);
		this.addView(this.fifthDot);

		layoutParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 5555);
		this.sixthDot.setLayoutParams(layoutParams);
		this.sixthDot.setImageDrawable(gradientUser3Drawable);

		this.sixthDot.setAlpha(0f);
		this.addView(this.sixthDot);
	}

}
