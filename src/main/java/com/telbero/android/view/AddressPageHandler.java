/*
 * Applies background results to the address page on the handler's thread, chosen by message code.
 * Code 15 rebuilds the screen for the page's pageType: new-address forms get their save button
 * wired, the invoice view lists the default address's entries, and other types list the
 * addressManager's entries. Each list ends with a new-address box, an edit button when entries
 * exist, and a terms link. Code 45 reads the reply that AddressFetchThread left in addressData,
 * code 1 reports its failure, 43 and 44 toggle the save button and 77 fills the city field.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.InvoiceAddressRequest;
import com.telbero.android.model.UserAddress;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * handles addressList and address data updates of the address page.
 */
final class AddressPageHandler extends Handler {
	/**
	 * Held weakly so that queued messages do not keep a closed page alive; once the page is
	 * collected, every message is dropped.
	 */
	private WeakReference addressPageRef;
	
	AddressPageHandler(AddressPage addressPage) {
        addressPageRef = new WeakReference(addressPage);
	}
	
	@Override
    public final void handleMessage(final Message msg) {
		AddressPage page = (AddressPage) addressPageRef.get();
		if (page == null) return;
        switch (msg.what) {
            case 1:
        		// Posted by AddressFetchThread when the delete call returned null; the activity
        		// handler gets code 4 and then code 1.
        		page.activityHandler.sendEmptyMessage(4);
        		page.activityHandler.sendEmptyMessage(1);
                break;
                
        	// Every pageType branch below leads to activity code 4 after the switch, including the
        	// invoice branch that finishes the page.
        	case 15:
				switch (page.pageType) {
					case invoice_add: {
		        		
			        					// add label
		        						page.headlineView.setText(R.string.addresses_invoice_new);
					        			page.setActionBarTitle(page.getString(R.string.addresses_invoice_new));
					        			
					        			Button sendNewAdressButton_inv = (Button) page.findViewById(R.id.buttonSaveNewAddress);
					        			sendNewAdressButton_inv.setOnClickListener(page);
					        			// The Bundle tag names the form for the page's click
					        			// handler; the invoice form also carries the default
					        			// address id as parentID, so getDefaultAddress must not
					        			// return null in this form.
					        			Bundle addPageTag_inv = new Bundle();
					        			addPageTag_inv.putCharSequence("type", "invoice_add");
					        			addPageTag_inv.putCharSequence("parentID", page.addressManager.getDefaultAddress().getId());
					        			sendNewAdressButton_inv.setTag(addPageTag_inv);
					        			
										break;
					}
										
					case shipping_add: {
		        		
                						// add label
		        						page.headlineView.setText(R.string.addresses_delivery_new);
					        			page.setActionBarTitle(page.getString(R.string.addresses_delivery_new));
                						
					        			Button sendNewAdressButton_ship = (Button) page.findViewById(R.id.buttonSaveNewAddress);
					        			sendNewAdressButton_ship.setOnClickListener(page);
					        			// Shipping forms carry only the type, with no parentID.
					        			Bundle addPageTag_ship = new Bundle();
					        			addPageTag_ship.putCharSequence("type", "shipping_add");
					        			sendNewAdressButton_ship.setTag(addPageTag_ship);
					        			
										break;
					}
										
					case invoice: {
		        			
		        			// add label
							page.headlineView.setText(R.string.addresses_invoice);
		        			page.setActionBarTitle(page.getString(R.string.addresses_invoice));
		        			
		                	// Clearing first keeps a rebuild from appending a second copy of the
		                	// list.
		                	if ( page.addressListBox.getChildCount() > 0 ) {
		                		page.addressListBox.removeAllViews();
		                	}
		

		                	ShippingAddress invoiceAdr = page.addressManager.getDefaultAddress();
		                	// Without a default address there is nothing to list, so the page
		                	// closes with RESULT_CANCELED and builds no boxes.
		                	if (invoiceAdr==null) {
		            			page.setResult(Activity.RESULT_CANCELED);
		    					page.finish();
		                		
		                	} else {
		                		// The counter takes the full entry count of the default address,
		                		// including null entries that the loop skips.
		                		page.addressEntryCounter = invoiceAdr.getAddressCount();
		
		                        String counterMsg = "read new addressEntryCounter - addressEntryCounter: "+ page.addressEntryCounter + ", paymentMethodCountDebitAndCC: " + page.paymentMethodCounter;
		                        
		        				for (int i = 0; i < invoiceAdr.getAddressCount(); i++) {
		
		                            String entryMsg = "loadDefaultData(invoice): Adresse " + i + " von " + invoiceAdr.getAddressCount();
		                            
		        					InvoiceAddressRequest thisInvoiceAddress = invoiceAdr.getAddress(i);
		        					
		        					// A null entry is logged and adds no box, but it still uses up
		        					// its index i.
		        					if (thisInvoiceAddress==null) {
			                        	Log.w("AddressPage", "Got an empty Invoice Address in loadDefaultData -> skip!");
			                            
			                        } else {
	
			                            View.inflate(page.baseContext, R.layout.address_box, page.addressListBox);
			                            // the new box is the last child, skipped entries add none
				                        ViewGroup entryLayout = (ViewGroup)page.addressListBox.getChildAt(page.addressListBox.getChildCount() - 1);
	
		                            	// Entry ids must be decimal integer strings; parseInt
		                            	// turns "1042" into 1042, which is stored under the
		                            	// R.id.productId key.
		                            	entryLayout.setTag(R.id.productId, Integer.valueOf(Integer.parseInt(thisInvoiceAddress.getId())));
		                            	// The keyed tag and the plain tag are separate slots, so
		                            	// the "invoiceAddress" marker does not replace the id.
		                            	entryLayout.setTag("invoiceAddress");
	
		                            	entryLayout.setClickable(true);
		                                entryLayout.setOnLongClickListener(new AddressPageLongClickListener(this, page));
		                                entryLayout.setOnClickListener(page);
			                        	
			                            // check, if current address is selected
			        					ImageView arrowArea = (ImageView) entryLayout.getChildAt(1);
			        					// The address_box layout must hold the address container,
			        					// the arrow image and the edit image as children 0, 1 and
			        					// 2, or these casts fail.
			        					ImageView entryEditButton = (ImageView) entryLayout.getChildAt(2);
			        					
			        					// The edit button stores the loop index i, meaning the
			        					// position in the default address's list; this differs
			        					// from the view position once an entry has been skipped.
			        					entryEditButton.setTag(Integer.valueOf(i));
			        					entryEditButton.setOnClickListener(page);
			        					
			        					// Only the default entry shows the accept icon; every
			        					// other entry shows the forward arrow.
			        					if (thisInvoiceAddress.isDefault()) {
			        						arrowArea.setImageResource(R.drawable.navigation_accept);
			        					} else {
			        						arrowArea.setImageResource(R.drawable.navigation_forward);
			        					}
			                            
			                        	// Adressdaten darstellen
			        					ViewGroup addressLayout = (ViewGroup)entryLayout.getChildAt(0);
			        					// editAddressView is replaced on each pass, so after the
			        					// loop it refers to the view of the last bound entry.
			        					page.editAddressView = new AddressView(page);
			        					addressLayout.addView(page.editAddressView);
			        					
			        					page.editAddressView.setAddress(thisInvoiceAddress);
			        					
			        					page.editAddressView.bindAddress();
		        					}
		            			}
		                        
		                        // add "new address" button
		                		View.inflate(page.baseContext, R.layout.button_new_address, page.addressListBox);
	                			page.headerView = (TextView) page.findViewById(R.id.newAddressButtonText);
	                			page.headerView.setText(R.string.addresses_invoice_new);

	                			// The list was cleared at the start of the rebuild, so only one
	                			// new-address box exists and this lookup finds it.
	                			ViewGroup entryLayout = (ViewGroup) page.addressListBox.findViewById(R.id.buttonAddNewAddress);
			                	// The tag matches the name of the invoice_add branch above.
			                	entryLayout.setTag("invoice_add");
			                	entryLayout.setOnClickListener(page);
							        	    				
			                	// add "edit address" button
			                	if (invoiceAdr!=null && invoiceAdr.getAddressCount()>0) {
	                                // The edit button is added only when at least one entry
	                                // exists, and it gets AddressPageActionClickListener, whereas
	                                // the shipping list uses AddressPageClickListener.
	                                View.inflate(page.baseContext, R.layout.edit_address_button, page.addressListBox);
	            					page.editButtonView = (Button) page.findViewById(R.id.editButton);
	        						page.editButtonView.setOnClickListener(new AddressPageActionClickListener(this, page));
	            				}
		            			
					        	// add terms of trade link 
					        	page.addTermsLinkBox(page.addressListBox);
		                	}
			        					
							break;
					}
					
					// Any pageType not handled above lists the addressManager's own entries in the
					// same box layout.
					default: {
		                	if ( page.addressListBox.getChildCount() > 0 ) {
		                		page.addressListBox.removeAllViews();
		                	}
		
		                	// The counter takes the manager's full count, null entries included.
		                	page.addressEntryCounter = page.addressManager.getAddressCount();

		                    String counterMsg = "read new addressEntryCounter - addressEntryCounter: "+ page.addressEntryCounter + ", paymentMethodCountDebitAndCC: " + page.paymentMethodCounter;
		                    
		                    for (int i = 0; i < page.addressManager.getAddressCount(); i++)	{
		
		                        String entryMsg = "loadDefaultData(shipping): Adresse " + i + " von " + page.addressManager.getAddressCount();
		                        
		        				UserAddress thisAdr = page.addressManager.getAddressAt(i);
		        				
		                        // As in the invoice list, a null entry adds no box but still uses
		                        // up its index i, which is the index the edit button stores.
		                        if (thisAdr==null) {
		                            Log.w("AddressPage", "Got an empty Shipping Address in loadDefaultData!");
		         
		                        } else {

		                            View.inflate(page.baseContext, R.layout.address_box, page.addressListBox);
		                            // the new box is the last child, skipped entries add none
			                        ViewGroup entryLayout = (ViewGroup)page.addressListBox.getChildAt(page.addressListBox.getChildCount() - 1);

		                        	// The same id rule holds here: getId must parse as an int.
		                        	entryLayout.setTag(R.id.productId, Integer.valueOf(Integer.parseInt(thisAdr.getId())));
	                            	entryLayout.setTag("shippingAddress");

                	            	entryLayout.setClickable(true);
		                            // Shipping entries get AddressPageItemLongClickListener, while
		                            // invoice entries get AddressPageLongClickListener.
		                            entryLayout.setOnLongClickListener(new AddressPageItemLongClickListener(this, page));
		                            entryLayout.setOnClickListener(page);
			                        	
			                        // check, if current address is selected
			        				ImageView arrowArea = (ImageView) entryLayout.getChildAt(1);
			        				ImageView entryEditButton = (ImageView) entryLayout.getChildAt(2);
			        					
			        				entryEditButton.setTag(Integer.valueOf(i));
			        				entryEditButton.setOnClickListener(page);
			        					
			        				if (thisAdr.isDefault()) {
			        					arrowArea.setImageResource(R.drawable.navigation_accept);
			        				} else {
			        					arrowArea.setImageResource(R.drawable.navigation_forward);
			        				}
		                            
		                        	// Addressdaten darstellen
		        					ViewGroup addressLayout = (ViewGroup)entryLayout.getChildAt(0);
		        					// selectedAddressView also ends up on the last bound entry's
		        					// view.
		        					page.selectedAddressView = new AddressView(page);
			        				addressLayout.addView(page.selectedAddressView);
			        				page.selectedAddressView.setAddress(thisAdr);
		        					
			        				page.selectedAddressView.bindAddress();
		                    	}
		                    }
		
                            // add "new address" button
                    		View.inflate(page.baseContext, R.layout.button_new_address, page.addressListBox);
                			page.headerView = (TextView) page.findViewById(R.id.newAddressButtonText);
                			page.headerView.setText(R.string.addresses_delivery_new);

                			// This lookup finds one box only because the list was cleared at the
                			// start.
                			ViewGroup entryLayout = (ViewGroup) page.addressListBox.findViewById(R.id.buttonAddNewAddress);
        	            	// The tag matches the name of the shipping_add branch above.
        	            	entryLayout.setTag("shipping_add");
        	            	entryLayout.setOnClickListener(page);
		        	    				
		                	// add "edit address" button
			                if (page.addressManager != null && page.addressManager.getAddressCount() > 0) {
                                View.inflate(page.baseContext, R.layout.edit_address_button, page.addressListBox);
            					page.editButtonView = (Button) page.findViewById(R.id.editButton);
		        				page.editButtonView.setOnClickListener(new AddressPageClickListener(this, page));
            				}
			        					
			        		// add terms of trade link 
					        page.addTermsLinkBox(page.addressListBox);
		                		
            				break;
					}
				}
        	
				// This is sent after every code 15 rebuild, whichever branch ran.
				page.activityHandler.sendEmptyMessage(4);
        		break;

	        // Codes 43 and 44 need the form layout that contains buttonSaveNewAddress to be shown.
	        case 43:
	        	((Button) page.findViewById(R.id.buttonSaveNewAddress)).setEnabled(true);
	            break;
	            
	        case 44:
	        	((Button) page.findViewById(R.id.buttonSaveNewAddress)).setEnabled(false);
	            break;
	   
	        case 45:
	        	// The reply from AddressFetchThread is a non-null JSON object in addressData; the
	        	// edit button is reset before the reply is read.
	        	AddressPage.resetEditButton(page, false);
	        	
				switch (page.pageType) {
				
					case payment:

	                    try {
	                    	// A nonzero error shows the message only when error_message is
	                    	// present, and nothing further happens without it; error 0 resets the
	                    	// payment selection.
	                    	if (page.addressData.getInt("error") != 0) {
	                            if (page.addressData.has("error_message")) {
	                            	page.activityHandler.sendEmptyMessage(4);
	                                page.showErrorMessage(page.addressData.getString("error_message"));
	                            }
	                        } else {
	                        	page.resetPaymentSelection();
	                        }

	                    } catch (JSONException ex) {
	                        // A missing or non-numeric error field throws JSONException, and the
	                        // reply is then ignored.
	                        ex.getMessage();
	                    }

	                    break;
	                    
					// Address pages follow the same error rules, but success calls
					// selectDefaultAddress instead.
					default:

		                try {
		                    if (page.addressData.getInt("error") != 0) {
	                            if (page.addressData.has("error_message")) {
	                            	page.activityHandler.sendEmptyMessage(4);
	                                page.showErrorMessage(page.addressData.getString("error_message"));
	                            }
		                    } else {
		                    	page.selectDefaultAddress();
		                    }
		                } catch (JSONException ex) {
		                    ex.getMessage();
		                }
		                
	                    break;
				}

                break;
                
	        case 77:
	        	// The sender must put the city into obj as a String, or the cast throws
	        	// ClassCastException.
	        	page.cityInput.setText((String) msg.obj);
	        	break;

	        // Unknown codes are ignored.
	        default:

	            break;
        }
        
    }
}
