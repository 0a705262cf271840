/*
 * Carries a request body as an InputStream plus content type, encoding and length fields;
 * subclasses fill these in, and writeTo copies the stream into a byte buffer. The setters only
 * store values, so nothing derives the length or type from the stream itself.
 */
package com.welvalor.sdk.volley.http;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * HttpEntity
 * 
 * Holds the content stream of a request body together with its type and length.
 */
public class HttpEntity {
	/**
	 * Size of each chunk read in writeTo.
	 */
	protected static final int BUFFER_SIZE = 4096;

	public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";

	public static final String CONTENT_TYPE_ATOM = "application/atom+xml";

	public static final String CONTENT_TYPE_JSON = "application/json";

	public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

	public static final String CONTENT_TYPE_SVG = "application/svg+xml";

	public static final String CONTENT_TYPE_XHTML = "application/xhtml+xml";

	public static final String CONTENT_TYPE_XML = "application/xml";

	public static final String CONTENT_TYPE_MULTIPART_FORM = "multipart/form-data";

	public static final String CONTENT_TYPE_HTML = "text/html";

	public static final String CONTENT_TYPE_PLAIN = "text/plain";

	public static final String CONTENT_TYPE_TEXT_XML = "text/xml";

	public static final String CONTENT_TYPE_ANY = "*/*";

	// 默认编码方式
	protected static String ENCODING = "UTF-8";

	private InputStream content;

	private String contentType;

	private String contentEncoding;

	private int contentLength;

	public static String withCharset(String mimeType, String charset) {
		// Example: withCharset("text/plain", "UTF-8") gives "text/plain; charset=UTF-8".
		return mimeType + "; charset=" + charset;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	/**
	 * Sets the same field as setContent; both replace the stream without closing the previous one.
	 */
	public void setContentStream(InputStream content) {
		this.content = content;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	/**
	 * The stored int is widened to long; it stays 0 unless setContentLength is called.
	 */
	public long getContentLength() {
		return contentLength;
	}

	public InputStream getContentStream() throws IOException {
		return content;
	}

	/**
	 * Closes the content stream.
	 */
	public void close() {
		if (content != null) {
			try {
				content.close();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Writes the entity content and closes the content stream afterwards.
	 * 
	 * @param outputStream
	 *            - stream to write the content to
	 * @throws IOException
	 *             - thrown if error occurs while read entity or writes the
	 *             content to given stream
	 */
	public void writeTo(ByteArrayOutputStream outputStream) throws IOException {
		InputStream instream = getContentStream();

		// A null stream or target returns without writing and without closing anything.
		if (outputStream == null || instream == null) {
			return;
		}

		try {
			byte[] block = new byte[BUFFER_SIZE];
			int count;

			// read returns -1 at end of stream; each pass copies only the count bytes actually
			// read.
			while ((count = instream.read(block)) != -1) {
				outputStream.write(block, 0, count);
			}
		} finally {
			// The stream is closed even when a read or write fails, so it is consumed by a single
			// writeTo.
			instream.close();
		}
	}
}
