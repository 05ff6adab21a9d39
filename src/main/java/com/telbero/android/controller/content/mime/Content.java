package com.telbero.android.controller.content.mime;

import java.io.OutputStream;

/**
 * A generic resource with a MIME type, an encoding and a length.
 */
public interface Content {

    /**
     * Returns the file name of this {@link Content}.
     *
     * @return the file name
     */
    String getFileName();

    /**
     * Returns the total length of the content that is written by {@link #writeTo(OutputStream)}.
     *
     * @return length of generated content
     */
    long getLength();

    /**
     * Returns the MIME type of the content.
     *
     * @return A string represention of the MIME type
     */
    String getMimeType();

    /**
     * Writes the contents of this {@link Content} to the stream.
     *
     * @param out
     *            the stream
     */
    void writeTo(OutputStream out);

    /**
     * Returns the encoding of the content.
     *
     * @return the encoding of the content
     */
    String getEncoding();

}
