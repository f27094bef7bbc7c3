package cn.talretia.lib.module.net.volley;

import com.android.volley.ParseError;

/**
 * A parse failure that keeps the JSON text which could not be read.
 */
public class JsonParseError extends ParseError {

    private final String originJson;

    public JsonParseError(String json, Throwable cause) {
        super(cause);
        // json may be null. It is kept so the text that failed can be inspected.
        this.originJson = json;
    }

    public String getOriginJson() {
        return originJson;
    }
}
