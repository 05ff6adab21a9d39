package com.telbero.android.view.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A RotatedBitmap is a {@link Bitmap} wrapper that adds a rotation to the bitmap.  
 */
public class RotatedBitmap {
    public RotatedBitmap(Bitmap b) {
        this.bitmap = b;
        this.rotation = 0;
    }

    private RotatedBitmap() {
    }

    private Bitmap bitmap;
    private int rotation;

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getRotation() {
        return rotation;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Moves the bitmap center to the origin, rotates, then moves it into a box of the rotated size
     * so its top-left lands at 0,0. With rotation 0 it returns the identity without reading the
     * bitmap.
     */
    public final Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Integer division happens before conversion, so odd sizes drop half a pixel: width
            // 101 gives -50.
            final float tx = -(bitmap.getWidth() / 2);
            final float ty = -(bitmap.getHeight() / 2);
            matrix.preTranslate(tx, ty);
            matrix.postRotate(rotation);
            matrix.postTranslate(getDisplayHeight() / 2, getDisplayWidth() / 2);
        }
        return matrix;
    }
    
    /**
     * Counts arrangements of blocks, combining binomial coefficients.
     * 
     * @param v an {@link Integer} array that has the number of blocks of each color
     * @param limit the threshold that the remaining counts are compared against
     * @param b enables the extra correction term
     * @return the number of arrangements
     */
    public static int countArrangements(int[] v, int limit, boolean b) {
        int n = v.length;
        int i, j, k;
        int result = 0, s, t;
        for (i = 0; i < n; i++) {
            result += v[i];
        }
        s = 0;
        t = 0;
        for (i = 0; i < n - 1; i++) {
            t |= 1 << i;
            for (j = 1; j < v[i]; j++) {
                k = binomial(result - j - 1, n - i - 2);
                if (b && t == 0) {
                    if (result - j - (n - i - 1) >= n - i - 1) {
                        k -= binomial(result - j - (n - i), n - i - 2);
                    }
                }
                if (n - i - 1 > 1) {
                    int sum = 0;
                    for (int m = result - j - (n - i - 2); m > limit; m--) {
                        sum += binomial(result - j - m - 1, n - i - 3);
                    }
                    k -= (n - 1 - i) * sum;
                } else {
                    if (result - j > limit) {
                        k--;
                    }
                }
                s += k;
                t &= ~(1 << i);
            }
            // j ends at v[i], or at 1 when v[i] is below 1.
            result -= j;
        }

        return s;
    }

    private boolean isQuarterTurned() {
        // 90 and 270 are quarter turns, 0 and 180 are not. Integer division truncates, so 45
        // counts as 0.
        boolean quarterTurned = (rotation / 90) % 2 != 0;
        return quarterTurned;
    }

    public final int getDisplayWidth() {
        // Bitmap height unless quarter-turned, which is the extent shown vertically.
        return isQuarterTurned() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public final int getDisplayHeight() {
        return isQuarterTurned() ? bitmap.getHeight() : bitmap.getWidth();
    }

    /**
     * 
     * @param n the number of elements
     * @param k the number of chosen elements
     * @return the binomial coefficient C(n, k)
     */
    private static int binomial(int n, int k) {
        // Multiplies the k smaller factors and divides by 1..k in step, so each division is exact.
        // Example: (5,2) gives 5, then 20/2 = 10. Intermediate products exceed the result by up to
        // a factor n, so int overflow can occur first.
        int d = 1, r = 1;
        int larger;

        if (n - k > k) {
            larger = n - k;
        } else {
            larger = k;
            k = n - k;
        }

        while (n > larger) {
            r *= n;
            if (d <= k) {
                r /= d;
                d++;
            }
            n--;
        }
        while (d <= k) {
            r /= d;
            d++;
        }

        return r;
    }

}
