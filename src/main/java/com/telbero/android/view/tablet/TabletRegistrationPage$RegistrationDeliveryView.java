/*
 * Empty RelativeLayout subclass whose only constructor passes a null context upward.
 */
package com.telbero.android.view.tablet;

import android.widget.RelativeLayout;

public class TabletRegistrationPage$RegistrationDeliveryView extends RelativeLayout {	
	
	protected TabletRegistrationPage$RegistrationDeliveryView() {
		super(null);
	}
}
