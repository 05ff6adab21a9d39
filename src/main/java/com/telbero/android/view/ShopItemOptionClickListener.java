/*
 * Opens a ProductOptionDialog when an option or attribute button of a ShopItemValuesView is
 * clicked, passing the view as the callback target. The clicked button's tag must be a Bundle. A
 * buttonType of "optionButton" stores optionID as selectedIndex and lists that option's name and
 * values; any other type stores attributeID as counter and lists the product's distinct values for
 * that attribute. Both dialogs are skipped while the activity is finishing.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ItemCollection;
import com.telbero.android.view.dialog.ProductOptionDialog;

import java.util.ArrayList;

final class ShopItemOptionClickListener
        implements View.OnClickListener
{
    private ShopItemValuesView view = null;

    ShopItemOptionClickListener(ShopItemValuesView view)
    {
        this.view = view;
    }

    /**
     * The parameter is the clicked button; this.view is the ShopItemValuesView.
     */
    public final void onClick(View view)
    {
        // A plain Dialog with option_dialog is created and stored on the view on every click,
        // before the finishing check.
        this.view.dialog = new Dialog(this.view.activity);
        this.view.dialog.setContentView(R.layout.option_dialog);

        Bundle buttonExtras = (Bundle)view.getTag();
        String buttonType = buttonExtras.getString("buttonType");

        if (buttonType.equals("optionButton")) {
            this.view.selectedIndex = buttonExtras.getInt("optionID");

            if (!this.view.activity.isFinishing())
            {
                ProductOptionDialog optionDialog = new ProductOptionDialog(this.view.activity, this.view.editable);
                optionDialog.show();
                optionDialog.showOptionList(this.view.variant, ((ItemCollection)this.view.options.get(this.view.selectedIndex)).getString("name"), (ArrayList)this.view.optionValues.get(this.view.selectedIndex), this.view.selectedOptions, this.view.sourceId, this.view);
            }
        }
        else
        {
            this.view.counter = buttonExtras.getInt("attributeID");

            if (!this.view.activity.isFinishing())
            {
                ProductOptionDialog optionDialog = new ProductOptionDialog(this.view.activity, this.view.editable);
                optionDialog.show();
                // Product attributes are numbered from one, so counter 0 reads attribute_1.
                optionDialog.showAttributeOptions(this.view.product, this.view.counter, this.view.product.getDistinctValues("attribute_" + (this.view.counter + 1)), this.view.attributeValues, buttonExtras.getCharSequence("attributeValue"), this.view);
            }
        }
    }
}
