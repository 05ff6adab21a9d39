/*
 * Asks for a page number and makes the owning CatalogPageEXPERIMENTAL jump to it. setupViews must
 * run before the dialog is used, because it sets the layout, the buttons and the input field that
 * onClick and dismiss read. Both buttons close through the catalog page's removeDialog, and the
 * dismiss override hides the keyboard and clears focus on the way out.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.catalogView.CatalogPageEXPERIMENTAL;

/**
 * Dialog zur Eingabe einer Seitennummer, wird im EXPERIMENTAL Katalog geöffnet.
 */
public final class JumpToPageDialog extends Dialog implements View.OnClickListener, Cacheable {

	private InputMethodManager inputMethodManager;
	private EditText pageNumberInput;
	private Button cancelButton;
	private Button okButton;
	private CatalogPageEXPERIMENTAL catalogPage;

	/**
	 * Erzeugt den Dialog.
	 */
	public JumpToPageDialog(CatalogPageEXPERIMENTAL catalogPage) {
		super(catalogPage, R.style.DialogNoTitleTheme);
		this.catalogPage = catalogPage;
	}
	
	/**
	 * Reagiert auf Klicks auf Buttons.
	 */
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_ok:
				try {
					// parseInt throws a NumberFormatException for text like "" or "12a". The catch
					// only leaves the switch, and finally still closes the dialog, so OK closes it
					// whether or not the jump happened.
					int page = Integer.parseInt(pageNumberInput.getText().toString());
					catalogPage.jumpToPage(page);
				}
				catch (RuntimeException e) {
					break;
				}
				finally {
					closeDialog();
				}
				break;
			case R.id.button_cancel:
				closeDialog();
				break;
		}
	}
	
	/**
	 * Schließt den Dialog.
	 */
	@Override
	public final void dismiss() {
		// inputMethodManager is only set in setupViews; pageNumberInput below also requires
		// setupViews to have run.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(pageNumberInput.getWindowToken(), 0);
		}
        pageNumberInput.clearFocus();
        super.dismiss();
	}

	/**
	 * Instanziiert Elemente im Dialog.
	 */
	public final void setupViews() {
		setContentView(R.layout.dialog_jump_to_catalog_page);

		Window window = getWindow();
        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        pageNumberInput = (EditText) findViewById(R.id.editText_pageNumber);
        
        // Focus goes to the page field first, so the keyboard toggled on 406 serves it.
        pageNumberInput.requestFocus();
        
        inputMethodManager = (InputMethodManager) getContext().getSystemService(CatalogPageEXPERIMENTAL.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}
	
	/**
	 * Schließt den Dialog.
	 */
	private void closeDialog() {
		// Closes through the activity's managed-dialog removal under id 86, which dismisses this
		// instance and drops it, so a later showing builds a fresh dialog.
		catalogPage.removeDialog(86);
	}

}
