package com.telbero.android.controller.content.mime;

/**
 * Abstract generic MIME content.
 * Takes care of propagating the MIME type.
 */
public abstract class MimeContent implements Content {

    /** MIME type of this content. */
    private final String mimeType;

    /**
     * Constructs a new MIME content.
     *
     * @param mimeType
     *            MIME type of this content
     */
    public MimeContent(final String mimeType) {
        // A null MIME type is rejected here, so getMimeType() never returns null.
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;

        // type and subtype are split off but not kept
        final int separator = mimeType.indexOf('/');
        if (separator != -1) {
            mimeType.substring(0, separator);
            mimeType.substring(separator + 1);
        }
    }

    /**
     * Final, so subclasses cannot report a type other than the one given to the constructor.
     */
    @Override
    public final String getMimeType() {
        return mimeType;
    }

}
