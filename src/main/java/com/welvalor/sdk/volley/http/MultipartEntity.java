/*
 * Builds a multipart/form-data body entirely in memory. Each addPart appends a delimiter, headers
 * and content to one byte buffer, in call order. The getters report that buffer's size and give a
 * stream over a copy of it.
 */
package com.welvalor.sdk.volley.http;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A multipart/form-data body of form parts and file parts; the part added as last closes it.
 * Its content type, with the boundary, is what BodyRequest sends.
 */
public class MultipartEntity extends HttpEntity {

    private static final String CRLF = "\r\n";

    /**
     * Four dashes plus a UUID without its four hyphens makes 36 characters, random for each
     * entity, so part data is unlikely to contain it.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addPart(String key, String value) {
        // A form part never writes the closing delimiter, so a body whose last part is a form part
        // lacks one.
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + key + "\"" + CRLF
                + "Content-Type: " + withCharset(CONTENT_TYPE_PLAIN, ENCODING) + CRLF + CRLF + value + CRLF);
    }

    public void addPart(String key, String fileName, InputStream in, boolean isLast) {
        addPart(key, fileName, in, CONTENT_TYPE_OCTET_STREAM, isLast);
    }

    public void addPart(String key, String fileName, InputStream in, String contentType, boolean isLast) {
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
                + fileName + "\"" + CRLF + "Content-Type: " + contentType + CRLF + CRLF);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            // Copies the stream to its end, and the finally block closes it either way, so the
            // caller hands ownership of in to this method.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // The CRLF ends the content so that the next delimiter starts on its own line.
        write(CRLF);
        if (isLast) {
            write("--" + boundary + "--" + CRLF);
        }
    }

    private void write(String text) {
        try {
            out.write(text.getBytes(ENCODING));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public String getContentEncoding() {
        return CONTENT_TYPE_MULTIPART_FORM + "; boundary=" + boundary;
    }

    @Override
    public long getContentLength() {
        // Counts the bytes buffered so far. It is the final length only after the closing
        // delimiter has been written.
        return out.size();
    }

    @Override
    public InputStream getContentStream() {
        // toByteArray copies the buffer, so each call starts a fresh stream from byte 0, and parts
        // added later don't change a stream already returned.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
