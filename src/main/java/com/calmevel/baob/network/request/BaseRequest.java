package com.calmevel.baob.network.request;

import com.calmevel.baob.network.koalahttp.KoalaRequestType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Url, verb, params, headers and file parts of one API call. It is Serializable so that a prepared
 * request can travel in an Intent; the file parts are not kept by serialization.
 */
public class BaseRequest implements Serializable {

    public String url;
    public KoalaRequestType method;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private transient List<Request> extras;

    public BaseRequest() {
    }

    public BaseRequest(String url, KoalaRequestType method) {
        this.url = url;
        this.method = method;
    }

    /**
     * A null value is kept in the map but not sent.
     */
    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addHeaders(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Any part makes the body multipart, with the params as form-data parts.
     */
    public void addExtra(Request part) {
        if (extras == null) {
            extras = new ArrayList<>();
        }
        extras.add(part);
    }

    /**
     * Null when no part was added.
     */
    public List<Request> getExtras() {
        return extras;
    }

    /**
     * One multipart file part.
     */
    public static class Request {
        public final String name;
        public final String fileName;
        public final RequestBody body;

        public Request(String name, String fileName, RequestBody body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }
    }
}
