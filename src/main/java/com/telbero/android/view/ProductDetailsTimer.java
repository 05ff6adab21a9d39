/*
 * A countdown that runs once. When it ends, it shows bubble 2 on the product page with a fast
 * fade-out, if a bubble manager exists.
 */
package com.telbero.android.view;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telbero.android.app12535.R;

final class ProductDetailsTimer extends CountDownTimer {

    private ProductDetailsPage page;

    ProductDetailsTimer(ProductDetailsPage page, long millisInFuture, long countDownInterval) {
        // The length is fixed at 4000 ms with a 4001 ms interval, whatever values are passed to
        // the constructor.
        super(4000, 4001);
        this.page = page;
    }

    @Override
    public final void onFinish() {
        if (page.bubbleManager != null)
        {
            final Animation fadeOut = AnimationUtils.loadAnimation(page, R.anim.fade_out_fast);
            page.bubbleManager.show(2, fadeOut, null, null);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {  }
}
