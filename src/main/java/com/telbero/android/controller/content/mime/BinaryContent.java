package com.telbero.android.controller.content.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A content body holding binary data.
 */
public final class BinaryContent extends MimeContent implements Content {

    /**
     * data to be transmitted.
     */
    private final byte[] bytes;

    /**
     * File name of the content.
     */
    private final String fileName;

    /**
     * Constructs a content body of MIME type application/octet stream.
     *
     * @param bytes
     *            byte[] - data to be transmitted
     * @param fileName
     *            String - the name of the file
     */
    public BinaryContent(final byte[] bytes, final String fileName) {
        // Every instance gets this fixed type, because the three-argument constructor is private.
        this(bytes, "application/octet-stream", fileName);
    }

    /**
     * Constructs a binary body with the specified byte[] and MIME type.
     *
     * @param bytes
     *            byte[] - data to be transmitted
     * @param mimeType
     *            the MIME type of the data being posted
     * @param fileName
     *            the name of the file (maybe null)
     */
    private BinaryContent(final byte[] bytes, final String mimeType, final String fileName) {
        // The super constructor runs first, so the MIME type is checked before the byte array.
        super(mimeType);

        // A null array is rejected here, so getLength() and writeTo() never meet a null array.
        if (bytes == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        }
        this.bytes = bytes;
        // A null file name is accepted and returned as is by getFileName().
        this.fileName = fileName;
    }

    @Override
    public final String getFileName() {
        return fileName;
    }

    @Override
    public final void writeTo(final OutputStream out) {
        try {
            // The whole array is written in one call; the stream is neither flushed nor closed
            // here.
            out.write(bytes);
        } catch (final IOException e) {
            // rethrown without declaring it
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final String getEncoding() {
        return "binary";
    }

    @Override
    public final long getLength() {
        // The length is the full array length; for example, a 1024-byte array reports 1024.
        return bytes.length;
    }

    /**
     * T is inferred as an unchecked type at the call site, so the checked IOException leaves
     * writeTo() without a throws clause. The return type only lets callers write "throw"; the
     * method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
