/*
 * Collects string fields and stream fields for a request, then renders them either as a query
 * string via encodeParams or as a body entity via toEntity. Any stream field switches the body to
 * a multipart entity that carries the string fields as ordinary parts. With no stream fields, the
 * string fields become a form-encoded entity. Both maps are concurrent hash maps, so the encoded
 * order follows their iteration, not the order of the put calls.
 */
package com.welvalor.sdk.volley.client;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welvalor.sdk.volley.http.FormUrlEncodedEntity;
import com.welvalor.sdk.volley.http.HttpEntity;
import com.welvalor.sdk.volley.http.MultipartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Build request parameters, or convert parameters to an entity type
 */
public class RequestParams {
    /**
     * Charset used for the form-encoded entity and the encoded params.
     */
    private static String ENCODING = "UTF-8";

    /**
     * Null keys and values are never stored here, since each put checks both before inserting.
     */
    protected ConcurrentHashMap<String, String> stringParams;
    protected ConcurrentHashMap<String, FileWrapper> fileParams;

    public RequestParams() {
        init();
    }

    public RequestParams(String key, String value) {
        init();
        put(key, value);
    }

    private void init() {
        stringParams = new ConcurrentHashMap<String, String>();
        fileParams = new ConcurrentHashMap<String, FileWrapper>();
    }

    /**
     * A null key or value is silently ignored, and a repeated key replaces the earlier value.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        try {
            // The file is opened right away and its stream stays open until the entity is written;
            // a missing file is only logged and adds no field.
            put(key, new FileInputStream(file), file.getName());
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void put(String key, InputStream stream, String fileName) {
        put(key, stream, fileName, null);
    }

    public void put(String key, InputStream stream, String fileName, String contentType) {
        if (key != null && stream != null) {
            fileParams.put(key, new FileWrapper(stream, fileName, contentType));
        }
    }

    /**
     * Names and values are joined URL-encoded, e.g. {a: "1 2", b: "x&y"} gives "?a=1+2&b=x%26y" for
     * GET or "a=1+2&b=x%26y" otherwise. Order follows map iteration. No string params gives null.
     */
    public String encodeParams(boolean isGetRequest) {
        String baseParams = null;
        if (stringParams.isEmpty()) {
            baseParams = null;
        } else {
            StringBuilder sb = new StringBuilder();
            boolean hasPrevious = false;
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                if (hasPrevious) {
                    sb.append("&");
                } else {
                    hasPrevious = true;
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append("=")
                            .append(URLEncoder.encode(entry.getValue(), ENCODING));
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // Always true when the map has entries, since each entry appends at least '=', so a
            // non-empty map always yields a string.
            if (sb.length() > 0) {
                if (isGetRequest) {
                    sb.insert(0, "?");
                }
                baseParams = sb.toString();
            }
        }
        return baseParams;
    }

    public HttpEntity toEntity() {
        HttpEntity entity;
        // Files take precedence: a single stream field is enough to send the string fields as
        // multipart parts as well.
        if (!fileParams.isEmpty()) {
            MultipartEntity multipartEntity = new MultipartEntity();
            entity = multipartEntity;
            // Add string params
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                multipartEntity.addPart(entry.getKey(), entry.getValue());
            }

            // Add file params
            int currentIndex = 0;
            // Example: three stream fields give lastIndex 2, so only the third part written is
            // flagged as the last one.
            int lastIndex = fileParams.entrySet().size() - 1;
            for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
                FileWrapper file = entry.getValue();
                // put never stores a wrapper with a null stream, and currentIndex advances either
                // way, so isLast stays aligned with the entry count.
                if (file.stream != null) {
                    boolean isLast = currentIndex == lastIndex;
                    if (file.contentType != null) {
                        multipartEntity.addPart(entry.getKey(), file.getFileName(),
                                file.stream, file.contentType, isLast);
                    } else {
                        multipartEntity.addPart(entry.getKey(), file.getFileName(),
                                file.stream, isLast);
                    }
                }
                currentIndex++;
            }
        } else {
            // Uses the class charset, so form fields are encoded as UTF-8 here.
            entity = new FormUrlEncodedEntity(stringParams, ENCODING);
        }
        return entity;
    }

    private static class FileWrapper {
        public InputStream stream;
        public String fileName;
        public String contentType;

        public FileWrapper(InputStream stream, String fileName, String contentType) {
            this.stream = stream;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        public String getFileName() {
            // Streams added without a name still get a file name in their multipart part.
            return (fileName != null ? fileName : "nofilename");
        }
    }
}
