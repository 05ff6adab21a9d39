/*
 * A Runnable that moves the loading indicator one step per run through a six-step cycle kept in
 * the points view's animationStep. Steps 0 to 2 fade in the fourth, fifth and sixth dot in turn,
 * and steps 3 to 5 fade them out in the same order. Before each animation it tells the shared
 * animation listener which dot is moving and which alpha that dot should end at.
 */
package com.telbero.android.view.tablet;

final class LoadingAnimationStep implements Runnable {

	private TabletLoadingPoints loadingPoints;
	
	LoadingAnimationStep(final TabletLoadingPoints points) {
		super();
		this.loadingPoints = points;
	}

	@Override
	public final void run() {

		switch (this.loadingPoints.animationStep) {
		case 0:
			// One listener serves both animations, so its alpha and view must be set before
			// startAnimation for that dot.
			this.loadingPoints.animationListener.alpha = 1;
			this.loadingPoints.animationListener.view = this.loadingPoints.fourthDot;
			// The fade-in cases raise the dot's own alpha to 1 first, while the fade-out cases
			// leave it unchanged here.
			this.loadingPoints.fourthDot.setAlpha(1f);
			this.loadingPoints.fourthDot.startAnimation(this.loadingPoints.fadeInAnimation);
			this.loadingPoints.animationStep++;
			break;
		case 1:
			this.loadingPoints.animationListener.alpha = 1;
			this.loadingPoints.animationListener.view = this.loadingPoints.fifthDot;
			this.loadingPoints.fifthDot.setAlpha(1f);
			this.loadingPoints.fifthDot.startAnimation(this.loadingPoints.fadeInAnimation);
			this.loadingPoints.animationStep++;
			break;
		case 2:
			this.loadingPoints.animationListener.alpha = 1;
			this.loadingPoints.animationListener.view = this.loadingPoints.sixthDot;
			this.loadingPoints.sixthDot.setAlpha(1f);
			this.loadingPoints.sixthDot.startAnimation(this.loadingPoints.fadeInAnimation);
			this.loadingPoints.animationStep++;
			break;
		case 3:
			this.loadingPoints.animationListener.alpha = 0;
			this.loadingPoints.animationListener.view = this.loadingPoints.fourthDot;
			this.loadingPoints.fourthDot.startAnimation(this.loadingPoints.fadeOutAnimation);
			this.loadingPoints.animationStep++;
			break;
		case 4:
			this.loadingPoints.animationListener.alpha = 0;
			this.loadingPoints.animationListener.view = this.loadingPoints.fifthDot;
			this.loadingPoints.fifthDot.startAnimation(this.loadingPoints.fadeOutAnimation);
			this.loadingPoints.animationStep++;
			break;
		case 5:
			this.loadingPoints.animationListener.alpha = 0;
			this.loadingPoints.animationListener.view = this.loadingPoints.sixthDot;
			this.loadingPoints.sixthDot.startAnimation(this.loadingPoints.fadeOutAnimation);
			// This wraps to 0 instead of counting up, so the steps run 0, 1, 2, 3, 4, 5, 0 and on.
			// A value outside 0 to 5 matches no case and does nothing.
			this.loadingPoints.animationStep = 0;
			break;
		}

	}
}
