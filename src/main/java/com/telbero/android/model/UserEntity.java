package com.telbero.android.model;

import org.json.JSONObject;

/**
 * Base class for users data like adresses, registrations etc.
 */
public abstract class UserEntity extends JsonModel implements AttributeMapSource {

	/**
	 * Set by subclasses during parsing and validation; false until then.
	 */
	private boolean complete = false;

	/**
	 * Returned as the "url" entry by getAttributeMap in subclasses; payment methods replace it
	 * with a path.
	 */
	private String notSetMessage = " - adresse nicht gesetzt! - ";

	public UserEntity() {
	}

	public UserEntity(JSONObject json) {
		super(json);
	}

	/**
	 * Declared final so subclasses cannot alter how values are stored or removed.
	 */
	@Override
	public final void setValue(String key, String value) {
		super.setValue(key, value);
	}

	@Override
	public final String removeValue(String key) {
		return super.removeValue(key);
	}

	/**
	 * @return true if the data is complete
	 */
	public final boolean isComplete() {
		return this.complete;
	}

	protected final void setComplete(boolean arg) {
		this.complete = arg;
	}

	/**
	 * @return the notSetMessage
	 */
	public final String getNotSetMessage() {
		return notSetMessage;
	}

	/**
	 * @param notSetMessage the notSetMessage to set
	 */
	public final void setNotSetMessage(String notSetMessage) {
		this.notSetMessage = notSetMessage;
	}

}
