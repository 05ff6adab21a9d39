/*
 * Fills the shop terms dialog on the UI thread once its content is ready, holding the dialog only
 * through a weak reference. Message 15 turns each sorted content text into a button whose tag
 * holds the text. An accepted dialog shows a type "14" text in the impressum area instead of as a
 * button. Message 1000 builds three fixed buttons from shopData, and 53 removes dialog 66.
 * Afterwards the terms container is centred unless an impressum is shown.
 */
package com.telbero.android.view.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.view.TelberoActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final class TermsDialogHandler extends Handler {
	private final WeakReference activityRef;
	
	TermsDialogHandler(final ShopTermsDialog _activity) {
		activityRef = new WeakReference(_activity);
	}

	public final void handleMessage(Message msg) {
		ShopTermsDialog request = (ShopTermsDialog) activityRef.get();
		if (request != null) {
			switch (msg.what) {
			case 15:
				if (request.termsContent != null) {
					LinkedList<ContentTexts> texts = request.termsContent.getSortedTexts();
					
					// len is read once, so the loop covers the list exactly as it was sorted.
					int len = texts.size();
					for (int i = 0; i < len; i = i + 1) {
						ContentTexts item = texts.get(i);
						
						// inflate buttontext
						Button textbutton = (Button) View.inflate(request.activity, R.layout.shop_terms_dialog_button, null);
						// set layoutParams
						LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 
										PriceUtils.dpToPx(50, TelberoActivity.densityDpi));
						// Each button is 50 dp high, converted to pixels for the screen density,
						// with a 20 px bottom margin.
						params.setMargins(0, 0, 0, 20);
						
						textbutton.setLayoutParams(params);
						// set text
						textbutton.setOnClickListener(request.closeListener);
						textbutton.setText( item.getString("title") );
						// correct line wrapping
						String itemText = item.getString("text");
						// Windows line ends become plain newlines, e.g. "a\r\nb" becomes "a\nb".
						itemText = itemText.replace("\r\n", "\n");
						textbutton.setTag( itemText );
						
						// zeige text an
						String type = item.getString("type");
						// Only an accepted dialog routes a type "14" text to the impressum view.
						// Such a text that is empty or the string "null" is then dropped and gets
						// no button.
						if (request.accepted && texts != null && type.equalsIgnoreCase("14")) {
							if (itemText != null && itemText.length() > 0 && !itemText.equalsIgnoreCase("null")) {
								request.impressumText.setText( itemText );
								request.impressumContainer.setVisibility(View.VISIBLE);
								
								request.hasImpressum	= true;
							}
						} else {
							request.buttonContainer.addView(textbutton);
						}
					}
					request.progressBar.setVisibility(View.GONE);
					request.buttonContainer.setVisibility(View.VISIBLE);
				} else {
					// With no content loaded, the handler returns before the centring step below.
					return;
				}
				break;
			case 1000:
				if (request.shopData != null) {
					// inflate 3 buttons and set fixed texts
					for (int i = 0; i < 3; i++) {
						// inflate buttontext
						Button textbutton = (Button) View.inflate(request.activity, R.layout.shop_terms_dialog_button, null);
						
						// set layoutParams
						LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 
										PriceUtils.dpToPx(50, TelberoActivity.densityDpi));
						params.setMargins(0, 0, 0, 20);
						textbutton.setLayoutParams(params);
						// set text
						textbutton.setOnClickListener(request.closeListener);
						// Button 0 shows name with brand as tag, button 1 shows price with stock,
						// and button 2 shows description with image.
						switch (i) {
						case 0:
							textbutton.setText( request.shopData.name );
							textbutton.setTag( request.shopData.brand );
							break;
						case 1:
							textbutton.setText( request.shopData.price );
							textbutton.setTag( request.shopData.stock );
							break;
						default:
							textbutton.setText( request.shopData.description );
							textbutton.setTag( request.shopData.image );
							break;
						}

						request.buttonContainer.addView(textbutton);
					}
					
					request.progressBar.setVisibility(View.GONE);
					request.buttonContainer.setVisibility(View.VISIBLE);
				}
				break;
			case 53:
				((ShopTermsDialog) activityRef.get()).activity.removeDialog(66);
				break;
			default:
				break;
			}
			
			// hasImpressum stays set once true, so a later message does not re-centre a container
			// that shows an impressum.
			if (!request.hasImpressum) {
				((FrameLayout.LayoutParams) request.termsContainer.getLayoutParams()).gravity = Gravity.CENTER;
			}
		}
	}
}
