package cn.talretia.lib.module.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request carrying its form parameters and extra headers in maps. Parameter values may
 * be of any type and are sent as their string form; null values are left out.
 */
public abstract class BaseRequest<T> extends Request<T> {

    private final Map<String, Object> params;
    private Map<String, String> headerMap;

    public BaseRequest(int method, String url, Map<String, Object> params, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Kept as given, not copied: later changes to the caller's map show up in getParams.
        this.params = params;
    }

    /**
     * A GET request without parameters.
     */
    public BaseRequest(String url, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, errorListener);
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Never returns null. When no headers were set, an empty map is returned.
        return headerMap != null ? headerMap : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params == null) {
            // Null params give a null map, which Volley sends as no body.
            return null;
        }
        // A fresh map on each call, so callers may change it.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are left out; other values are sent as String.valueOf, e.g. 3 becomes
            // "3".
            if (entry.getValue() != null) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * The url followed by the parameters as a query string (for logs and as a request tag).
     */
    public String getUrlWithParams() {
        Map<String, String> query;
        try {
            query = getParams();
        } catch (AuthFailureError e) {
            // On an AuthFailureError the bare url is returned.
            query = null;
        }
        if (query == null || query.isEmpty()) {
            return getUrl();
        }
        StringBuilder builder = new StringBuilder(getUrl());
        char separator = getUrl().contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return builder.toString();
    }
}
