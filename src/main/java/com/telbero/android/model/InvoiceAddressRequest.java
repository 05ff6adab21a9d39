/*
 * Extends UserAddress for the invoice-address request. Both constructors pass
 * "/user_add_invoice_address" to setNotSetMessage. It reports zero addresses and adds parent_id to
 * the outgoing attribute map.
 */
package com.telbero.android.model;

import java.util.HashMap;

import org.json.JSONObject;

public final class InvoiceAddressRequest extends UserAddress {
    private String parentId = null;

    public InvoiceAddressRequest() {
        setNotSetMessage("/user_add_invoice_address");
    }

    public InvoiceAddressRequest(JSONObject jsonObject) {
        super(jsonObject);
        setNotSetMessage("/user_add_invoice_address");
    }

    @Override
    public final int getAddressCount() { return 0; }

    public final void setParentId(String parentId) { this.parentId = parentId; }

    @Override
    public final HashMap getAttributeMap() {
        HashMap attrMap = super.getAttributeMap();
        // parent_id is always put, and its value is null unless setParentId was called first.
        attrMap.put("parent_id", parentId);

        return attrMap;
    }
}
