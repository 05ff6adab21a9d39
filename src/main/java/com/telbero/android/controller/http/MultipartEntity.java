/*
 * Builds a multipart/form-data body in memory from Content parts added with addPart, each stored
 * as a header list paired by index with its content. For each part, writeTo emits the boundary
 * line, the headers, a blank line, the content and a CRLF, and it ends with the closing boundary.
 * getContentLength adds up the same pieces without writing them, and getContent serialises through
 * writeTo into a byte array. The random boundary is fixed at construction and advertised in the
 * Content-Type header.
 */
package com.telbero.android.controller.http;

import com.telbero.android.controller.content.mime.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body: one part per {@link Content}, each with its own headers.
 * In {@link ParseMode#BROWSER_COMPATIBLE} mode (the default) a part carries only the
 * Content-Disposition and Content-Type headers, as browsers send them.
 */
public class MultipartEntity extends AbstractHttpEntity {

	private static final char[] BOUNDARY_CHARS =
			"-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final ParseMode mode;
	private final String boundary;
	private final List<HeaderList> partHeaders = new ArrayList<HeaderList>();
	private final List<Content> partContents = new ArrayList<Content>();

	public MultipartEntity() {
		this(ParseMode.BROWSER_COMPATIBLE);
	}

	public MultipartEntity(ParseMode mode) {
		super();
		this.mode = mode;
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		// The bound is drawn again on each pass, so the boundary ends up with at least 30 and at
		// most 40 characters from BOUNDARY_CHARS.
		for (int i = 0; i < 30 + random.nextInt(11); i++) {
			sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		this.boundary = sb.toString();
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, Content content) {
		HeaderList headers = new HeaderList();
		// partHeaders and partContents must grow together, because writeTo and getContentLength
		// pair them by index.
		String disposition = "form-data; name=\"" + name + "\"";
		if (content.getFileName() != null) {
			disposition += "; filename=\"" + content.getFileName() + "\"";
		}
		headers.addHeader(new HttpHeader("Content-Disposition", disposition));
		headers.addHeader(new HttpHeader("Content-Type", content.getMimeType()));
		// Only STRICT mode adds Content-Transfer-Encoding; the default browser-compatible mode
		// leaves it out.
		if (mode == ParseMode.STRICT) {
			headers.addHeader(new HttpHeader("Content-Transfer-Encoding", content.getEncoding()));
		}
		partHeaders.add(headers);
		partContents.add(content);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public long getContentLength() {
		long length = 0;
		for (int i = 0; i < partContents.size(); i++) {
			long partLength = partContents.get(i).getLength();
			// One part of unknown (negative) length makes the whole body's length unknown,
			// reported as -1.
			if (partLength < 0) {
				return -1;
			}
			// Mirrors writeTo: the header block, the content, then the 2-byte CRLF that follows
			// it.
			length += headerBytes(partHeaders.get(i)).length + partLength + 2;
		}
		// The closing line is ASCII, so its character count equals its byte count.
		return length + ("--" + boundary + "--\r\n").length();
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole body is buffered, so memory use grows with the total size of all parts.
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < partContents.size(); i++) {
			out.write(headerBytes(partHeaders.get(i)));
			partContents.get(i).writeTo(out);
			out.write("\r\n".getBytes(Charsets.usAscii));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(Charsets.usAscii));
		out.flush();
	}

	/** The boundary line and the part's headers, each line ended by CRLF, then an empty line. */
	private byte[] headerBytes(HeaderList headers) {
		// No CRLF precedes this boundary; the CRLF written after the previous part's content
		// serves as that delimiter.
		StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n");
		for (HttpHeader header : headers) {
			sb.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
		}
		sb.append("\r\n");
		return sb.toString().getBytes(Charsets.usAscii);
	}
}
