package com.telbero.android.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.view.TelberoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides helper methods for formatting prices and positioning views.
 * 
 */
public final class PriceUtils implements Cacheable {

	private static StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

	/**
	 * Formats a String price value and adds a specific currency symbol
	 * depending on the currency code selected by the user.
	 * 
	 * @param price
	 *            The price as a String.
	 * @param currencyCode
	 *            The currency code as a String.
	 * @param asteriskMarkingEnabled
	 *            Whether an asterisk is appended to the result.
	 * @return The formated price as a specific String depending on the transmitted currency code.
	 */
	public static String formatCentsMarked(final String price, final CharSequence currencyCode, final boolean asteriskMarkingEnabled) {
		double data = 0.0d;
		double out = 0.0d;
		
		// Null and "0" both become "000", which parses to zero, so they format as a zero amount.
		String json =
				price == null
						|| (price != null && price.equals("0")) ? "000" : price;
		
		try {
			// Rounding drops fractional cents, e.g. "1999.6" becomes 2000 and formats as 20.00. A
			// parse failure leaves data at 0.
			data = (double) Math.round(Double.parseDouble(json));
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Cents to currency units, e.g. 1999 becomes 19.99.
		out = data / 100.0d;
		
		// The asterisk goes after the whole formatted string, including any trailing currency
		// symbol.
		return asteriskMarkingEnabled ? formatAmount(out, currencyCode) + "*" : formatAmount(out, currencyCode);
	}

	/**
	 * Formats a String price value and adds a specific currency symbol
	 * depending on the currency code selected by the user.
	 * 
	 * @param price
	 *            The price as a String.
	 * @param currencyCode
	 *            The currency code as a String.
	 * @return The formated price as a specific String depending on the transmitted currency code.
	 */
	public static String formatCents(final String price, final CharSequence currencyCode) {
		return formatCentsMarked(price, currencyCode, false);
	}
	
	/**
	 * Adds the given amounts in cents to a base value in cents and formats the sum.
	 * 
	 * @param msrp
	 *            The base amount in cents as a string.
	 * @param amounts
	 *            The amounts in cents to be added.
	 * @return The formatted sum depending on the currency code.
	 */
	public static String sumAmounts(String msrp,
			final LinkedList<String> amounts, final CharSequence currencyCode) {
		
		// Same null and "0" rule as formatCentsMarked.
		if (msrp == null || (msrp != null && msrp.equals("0"))) {
			msrp = "000";
		}
		// There is no catch here, so a non-numeric msrp throws NumberFormatException.
		double price = Double.parseDouble(msrp) / 100.0d;
		
		for (int i = 0; i < amounts.size(); i++) {
			
			// Elements are not rounded, and a null or non-numeric element throws. Example: "1000"
			// plus "250" and "99" gives 13.49.
			double cents = Double.parseDouble(amounts.get(i)) / 100.0d;
			price = price + cents;
		}
		
		return formatAmount(price, currencyCode);
	}
	
	/**
	 * Multiplies a price in cents by a count and formats the result.
	 * 
	 * @param amount
	 *            The amount of money in cents as a string.
	 * @param count
	 *            The amount of product of the same kind.
	 * @return The formatted overall price.
	 */
	public static String formatTotal(String amount, final int count, 
			final CharSequence currencyCode) {
		
		amount =
				amount == null
						|| (amount != null && amount.equals("0")) ? "000"
						: amount;
		
		// Rounds to whole cents before multiplying, e.g. "1250" with count 3 gives 37.50. Invalid
		// input throws NumberFormatException.
		double cents = Math.round(Double.parseDouble(amount));
		double price = cents / 100.0d;
		price = price * count;
		
		return formatAmount(price, currencyCode);
	}
	
	/** Formats the currency string (removes cents) */
	public static String formatCurrencyWhole(final String value, final CharSequence currencyCode) {
		
		String json =
				value == null
						|| (value != null && value.equals("0")) ? "000" : value;
		
		double data = 0.0d;
		
		try {
			data = Double.parseDouble(json);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		double out = data / 100.0d;
		// "%.0f" rounds to whole units, e.g. 12999 cents becomes 129.99 and then "130".
		String formattedValue =  String.format("%.0f", out);

		// A null code throws NullPointerException here, unlike formatAmount, and a name with no
		// enum constant throws IllegalArgumentException.
		switch(CurrencyCode.valueOf(currencyCode.toString())) {
			// ARS is prefixed with the dollar symbol of the US locale.
			case ARS: return Currency.getInstance(Locale.US).getSymbol() + formattedValue;
			case GBP: return Currency.getInstance(Locale.UK).getSymbol() + formattedValue;
			case USD: return Currency.getInstance(Locale.US).getSymbol() + formattedValue;
			case RON: return formattedValue+" L.";
			case PLN: return formattedValue+" zł";
			case CHF: return formattedValue+" SFr.";
			case AUD: return formattedValue+" A$";
			case CAD: return formattedValue+" C$";
			// Every other code, EUR included, gets the German locale's symbol after the number.
			default : return formattedValue+" "+Currency.getInstance(Locale.GERMANY).getSymbol();
		}
	}

	private static String formatAmount(final Double amount,
			CharSequence currencyCode) {

		// A null code falls back to EUR, which takes the default branch.
		if(currencyCode == null ) {
			currencyCode = "EUR";
		}

		switch(CurrencyCode.valueOf(currencyCode.toString())) {
			// The grouping and decimal separators come from the default locale, e.g. 1234.5
			// becomes "1,234.50" in an English locale.
			case ARS: return new DecimalFormat(",##0.00").format(amount)+" $";
			case GBP: return NumberFormat.getCurrencyInstance(Locale.UK).format(amount);
			case USD: return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
			case RON: return new DecimalFormat(",##0.00").format(amount)+" L.";
			case PLN: return new DecimalFormat(",##0.00").format(amount)+" zł";
			case CHF: return new DecimalFormat(",##0.00").format(amount)+" SFr.";
			case AUD: return new DecimalFormat(",##0.00").format(amount)+" A$";
			case CAD: return new DecimalFormat(",##0.00").format(amount)+" C$";
			// German currency format puts the symbol last with comma decimals, e.g. "1.234,50 €".
			default : return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(amount);
		}
	}
	
	/**
	 * Converts the dpi to pixel.
	 * 
	 * @param dp
	 *            The dpi as a float.
	 * @return The pixel value as an int.
	 */
	public static int dpToPx(final float dp, final int density) {
		// density is a dpi value, and 0 is treated as 240 (scale 1.5). Example: 10 dp at density
		// 320 gives 20 px.
		final float displayDensity = ((float) ((density == 0) ? 240 : density)) / 160f;
		return Math.round(dp * displayDensity);
	}

	public static int scaleForDensity(final int value, final int density) {
		// Same scaling as dpToPx for an int value.
		final float displayDensity = ((float) ((density == 0) ? 240 : density)) / 160f;
		return Math.round(value * displayDensity);
	}
	
	/**
	 * Converts pixel to dpi.
	 * 
	 * @param px
	 *            The pixel value as a float.
	 * @return The dpi value as an int.
	 */
	public static int pxToDp(final float px, final float density) {
		// Unlike the methods above, the raw dpi is the divisor here, with 0 treated as 240.
		// Example: 30 px at 240 gives 20 dp.
		final float displayDensity = (density == 0) ? 240 : density;
		return Math.round((160.0f * px) / displayDensity);
	}
	

	/** Picks an image width bucket for the given width in dip. */
	public static int chooseWidthBucket(final int widthInDip) {
		// Below 300 gives 140, 300 to 320 gives 300, 321 to 480 gives 440, 481 to 1024 gives 640,
		// and above 1024 gives 1024.
		int minWidth = 300;
		
		if (widthInDip < 300) {
			minWidth = 140;
		}
		else if (widthInDip > 320) {
			minWidth = 440;
			
			if (widthInDip > 480) {
				
				minWidth = 640;
				if (widthInDip > 1024) {
					minWidth = 1024;
				}
			}
		}
		
		return minWidth;
	}

    /** Get product reduction in percent (0-100). */
    public static int reductionPercent(final  String amount, final String amountWithoutDiscount, final String msrp) {
        int percent = 0;

        // Calculate percent (0-100)
        ReduceType reductionType = PriceUtils.detectReduceType(amount, amountWithoutDiscount, msrp);
        // detectReduceType already returns NO_REDUCE for an unparseable amount, so the return
        // inside the catch below is only a guard.
        if (reductionType != ReduceType.NO_REDUCE) {

            int amountValue = 0;
            try {
                amountValue = Integer.parseInt(amount);
            } catch (RuntimeException ignore) { return percent; }

            int amountWithoutDiscountValue = 0;
            try {
                amountWithoutDiscountValue = Integer.parseInt(amountWithoutDiscount);
            } catch (RuntimeException ignore) {}

            int msrpValue = 0;
            try {
                msrpValue = Integer.parseInt(msrp);
            } catch (RuntimeException ignore) {}


            // Price reduction detected
            if (reductionType == ReduceType.AMOUNT_REDUCE) {
                // The divisor is non-zero because AMOUNT_REDUCE requires an old amount above 0.
                // Example: 8000 against 10000 gives 20.
                percent = Math.round(((float)amountWithoutDiscountValue - (float)amountValue)/(float)amountWithoutDiscountValue * 100f);
            } else {
                // MSRP_REDUCE requires msrp above 0 and above amount. Example: 1999 against 2999
                // gives 33.34, which rounds to 33.
                percent = Math.round((((float)msrpValue - (float)amountValue)/(float)msrpValue) * 100f) ;
            }
        }
        return percent;
    }

    /** Get product reduction label. */
    public static String discountLabel(final int percent) {
        String label = "";
        // Values of 100 or more also fall into the last branch.
        if (percent <= 0) {

            // No discount
            label = "";

        } else if (percent > 0 && percent < 10) {

            // 1-9 Percent discount, gap
            label = "- " + String.valueOf(percent) + "%";
        } else {

            // 10-99 Percent discount
            label = "-" + String.valueOf(percent) + "%";
        }
        return label;
    }

    /** Bind the price, old price and strike-trough line  */
    public static void bindReducedPrice( final OrderSummary model, final CharSequence currencyId,
                                         final TextView oldPriceLabelView, final TextView priceLabelView, final boolean asteriskMarkingEnabled) {

        // When any input is missing, both views are left as they are.
        if (model == null || model.getAttributeNames() == null || currencyId == null || oldPriceLabelView == null || priceLabelView == null) {
            return;
        }

        ReduceType reductionType = PriceUtils.getReduceType(model);
        if (reductionType != ReduceType.NO_REDUCE) {

            HashMap<String, String> attributeList = model.getAttributeNames();
            String unitAmountWithTaxStr = new String();
            String unitOldAmountWithTaxStr = new String();

            if (reductionType == ReduceType.AMOUNT_REDUCE) {
                // Only the current price can carry the asterisk; the old price never does.
                unitAmountWithTaxStr = PriceUtils.formatCentsMarked(model.getString("unit_amount_display"), currencyId, asteriskMarkingEnabled);
                unitOldAmountWithTaxStr = PriceUtils.formatCentsMarked(attributeList.get("old_unit_amount_with_tax"), currencyId, false);
            } else if (reductionType == ReduceType.MSRP_REDUCE) {
                unitAmountWithTaxStr = PriceUtils.formatCentsMarked(model.getString("unit_amount_display"), currencyId, asteriskMarkingEnabled);
                unitOldAmountWithTaxStr = PriceUtils.formatCentsMarked(attributeList.get("msrp"), currencyId, false);
            }

            priceLabelView.setText(unitAmountWithTaxStr);
            oldPriceLabelView.setText(unitOldAmountWithTaxStr);

            // Re-setting the text as SPANNABLE makes getText() return a Spannable, which the cast
            // below needs.
            oldPriceLabelView.setText(oldPriceLabelView.getText(), TextView.BufferType.SPANNABLE);
            ((Spannable) oldPriceLabelView.getText()).setSpan(strikethroughSpan, 0,
                    oldPriceLabelView.getText().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only the current-price view's visibility is changed in either branch.
            priceLabelView.setVisibility(View.VISIBLE);
        } else {
            priceLabelView.setVisibility(View.GONE);
        }

    }

    /** Check the model attributes for a reduced price. */
    private static ReduceType getReduceType(final OrderSummary model) {

        if (model == null || model.getAttributeNames() == null) {
            return ReduceType.NO_REDUCE;
        }

        HashMap<String, String> attributeList = model.getAttributeNames();
        String unitAmountWithTaxStr = null;
        try {
            unitAmountWithTaxStr = model.getString("unit_amount_display");
        } catch (RuntimeException ignore) {}
        String unitOldAmountWithTaxStr = null;
        try {
            unitOldAmountWithTaxStr = attributeList.get("old_unit_amount_with_tax");
        } catch (RuntimeException ignore) {}
        String msrpStr = null;
        try {
            msrpStr = attributeList.get("msrp");
        } catch (RuntimeException ignore) {}

        // Values that cannot be read stay null, and detectReduceType treats them as absent.
        return PriceUtils.detectReduceType(unitAmountWithTaxStr, unitOldAmountWithTaxStr, msrpStr);
    }


    /** Return reduce type. */
    public static ReduceType detectReduceType(final String amount, final String oldAmount, final String msrp) {

        int amountValue = 0;
        try {
            // A null or non-integer amount, e.g. "19.99", means no reduction. Missing old or msrp
            // values count as 0.
            amountValue = Integer.parseInt(amount);
        } catch (RuntimeException ignore) { return ReduceType.NO_REDUCE; }

        int oldAmountValue = 0;
        try {
            oldAmountValue = Integer.parseInt(oldAmount);
        } catch (RuntimeException ignore) {}

        int msrpValue = 0;
        try {
            msrpValue = Integer.parseInt(msrp);
        } catch (RuntimeException ignore) {}

        // All three equal means the price is unchanged.
        if ((amountValue == oldAmountValue) && (amountValue == msrpValue)) {
            return ReduceType.NO_REDUCE;
        }
        if (oldAmountValue <= 0 && msrpValue <= 0) {
            return ReduceType.NO_REDUCE; // old amount and msrp not found
        }

        // Price reduction detected
        if (oldAmountValue > 0 && (amountValue < oldAmountValue)) {

            // The old amount is checked before msrp, so amount 800, old 1000 and msrp 1200 gives
            // AMOUNT_REDUCE.
            return ReduceType.AMOUNT_REDUCE;

        } else if (msrpValue > 0 && (amountValue < msrpValue)) {

            // Used only when the old amount is absent or not above amount.
            return ReduceType.MSRP_REDUCE;
        }

        // The amount is equal to or above every reference price.
        return ReduceType.NO_REDUCE;
    }

    /** Sort a HashMap by value (String). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Map sortByValue(final Map map) {

        // Values must be non-null Strings for EntryValueComparator. The sort is stable, so equal
        // values keep their entry-set order.
        final List list = new LinkedList(map.entrySet());
        Collections.sort(list, new EntryValueComparator());

        @SuppressWarnings("rawtypes")
        final Map result = new LinkedHashMap();
        for (final Iterator it = list.iterator(); it.hasNext();) {
            @SuppressWarnings("rawtypes")
            final Map.Entry entry = (Map.Entry) it.next();

            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /** Inserts a line break after roughly 20 characters, at a word boundary. */
    public static String wrapText(final String text) {
        // A null text throws NullPointerException on length().
        String textOut = text;

        // Wrap text
        if (textOut.length() > 20) {
            // Splits on single spaces, so consecutive spaces produce empty words.
            String[] partsSplitted = text.split(" ");

            int length = 0;
            int words = 0;
            final int wordsMax = 20;
            String tmpText = "";

            // Each word counts its length plus one, and whole words are taken until the count
            // reaches 20, so the first line can exceed 20. Two 9-letter words count 20, and the
            // break comes after them.
            while (length < wordsMax && words < partsSplitted.length) {
                length += partsSplitted[words].length() + 1;
                tmpText += partsSplitted[words] + " ";
                words++;
            }
            // If every word fit, the text ends with a trailing space and a newline.
            tmpText += "\n";

            while (words < partsSplitted.length) {
                tmpText += partsSplitted[words] + " ";
                words++;
            }
            textOut = tmpText;
        }

        return textOut;
    }

    /** View position API >= 11; direction 0 is x, 1 is y. */
    public static void setViewPosition(final View view, final int direction, final float value) {
        // On API 11 and above, setX/setY are used. A direction other than 0 or 1 still takes the
        // margin path, where it acts as y.
        if (TelberoActivity.isApiLevelAtLeast(11) && direction == 0) {
            view.setX(value);
        } else if (TelberoActivity.isApiLevelAtLeast(11) && direction == 1) {
            view.setY(value);
        } else {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)lp;
                if (direction == 0) {
                    params.leftMargin = (int)value;
                } else {
                    params.topMargin = (int)value;
                }
                // TOP gravity replaces any other gravity, so topMargin is measured from the
                // parent's top.
                params.gravity = Gravity.TOP;
            } else if (lp instanceof LinearLayout.LayoutParams) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lp;
                if (direction == 0) {
                    params.leftMargin = (int)value;
                } else {
                    params.topMargin = (int)value;
                }
            } else if (lp instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lp;
                if (direction == 0) {
                    params.leftMargin = (int)value;
                } else {
                    params.topMargin = (int)value;
                }
            }

            // Other LayoutParams types are set back unchanged, which still requests a layout.
            view.setLayoutParams(lp);
        }
    }

    /** View position API >= 11; direction 0 is x, 1 is y. */
    public static float getViewPosition(final View view, final int direction) {
        if (TelberoActivity.isApiLevelAtLeast(11) && direction == 0) {

            return view.getX();
        } else if (TelberoActivity.isApiLevelAtLeast(11) && direction == 1) {

            return view.getY();
        }  else {
            // This fallback returns screen coordinates, not parent-relative ones like getX/getY.
            final int[] location = new int[2];
            view.getLocationOnScreen(location);
            return (direction == 0) ? location[0] : location[1];
        }
    }
    
    /** Fetch a webserver image and transform into Bitmap. */
	public static Bitmap loadBitmapFromUrl(final String src) {
		Bitmap bitmap = null;
		InputStream input = null;
		HttpURLConnection connection = null;
		
		try {
			// A malformed URL throws MalformedURLException, an IOException, so the method returns
			// null. Android forbids this network call on the main thread.
			final URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			
			// decodeStream returns null when the data is not a decodable image.
			bitmap = BitmapFactory.decodeStream(input);
			
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
			
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}
    
}
