/*
 * Listens to animations on list rows. At start it reads the Bundle stored as the view's tag and
 * hands its "id" to the MessageCallback in a way chosen by the type string. At end it hides the
 * row by setting a parent view to GONE.
 */
package com.telbero.android.controller;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.controller.image.Cacheable;

/**
 * Notifies the callback when the animation starts and hides
 * the surrounding row once it has ended.
 */
public final class ViewAnimationListener implements Animation.AnimationListener, Cacheable {

    private View view;

    private CharSequence typeString;

    private MessageCallback messageCallback;

    public ViewAnimationListener(View viewToHide, CharSequence type, MessageCallback callback) {

        this.view = viewToHide;
        this.typeString = type;
        this.messageCallback = callback;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // equals on a CharSequence matches only when type is a String with this text. "favorite"
        // hides the direct parent; every other type hides the grandparent.
        if (typeString.equals("favorite")) {
            ((View) this.view.getParent()).setVisibility(View.GONE);
        }  else {
            ((View) this.view.getParent().getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

        // repetitions are ignored

    }

    @Override
    public void onAnimationStart(Animation animation) {

        // The tag must be a Bundle. Any other tag type throws ClassCastException, and a null tag
        // throws NullPointerException for the product, coupon and favorite types.
        Bundle bundle = (Bundle) this.view.getTag();

        if (typeString.equals("product")) {
            if (bundle.containsKey("index")) {
                String id = bundle.getString("id");
                bundle.getInt("index");
                messageCallback.showMessage(id);
            } else {
                messageCallback.showMessage(bundle.getString("id"));
            }
        }

        if (typeString.equals("coupon")) {
            messageCallback.showTitle(bundle.getString("id"));
        }

        if (typeString.equals("favorite")) {
            String prodId = bundle.getString("id");
            // A missing id skips the callback for favorites, while products and coupons pass null
            // through.
            if (prodId != null) {
                messageCallback.showMessages(false, prodId);
            }
        }
    }

}
