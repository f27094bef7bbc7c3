/*
 * Volley request that decodes the response body as UTF-8 JSON into T with Gson, using either a
 * Class or a reflective Type given to the constructor. Volley calls parseNetworkResponse first,
 * which turns the raw bytes into either a success with cache headers or an error. deliverResponse
 * then receives the parsed object. When that object is one of the app's two response models and
 * carries code 41022, it broadcasts a relogin intent and calls setMsg before handing the object to
 * the listener.
 */
package cn.talretia.lib.module.net.volley;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.ListResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson 请求
 *
 */
public class GsonRequest<T> extends BaseRequest<T> {

    /**
     * One Gson instance per request, reused by both parse branches.
     */
    private final Gson gson = new Gson();
    /**
     * Exactly one of clazz and type is non-null: each constructor sets one and nulls the other,
     * and the parser picks its branch by this.
     */
    private final Class<T> clazz;
    private final Type type;
    private final Response.Listener<T> listener;
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Variants taking a method and params pass them to BaseRequest; the url-only variants leave
     * the method and params to BaseRequest's defaults.
     */
    public GsonRequest(int method, String url, Map<String, Object> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, params, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.type = null;
    }

    public GsonRequest(int method, String url, Map<String, Object> params, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, params, errorListener);
        this.clazz = null;
        this.listener = listener;
        this.type = type;
    }

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.type = null;
    }

    public GsonRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.clazz = null;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void deliverResponse(T response) {
        // 返回码 41022 时广播重新登录
        if (response instanceof com.talrivex.magnifier.model.newmodel.Response){
            // The code is boxed and may be null; a null code skips the relogin handling.
            Integer code = ((com.talrivex.magnifier.model.newmodel.Response) response).getCode();

            if (code != null && code.intValue() == 41022){
                Intent intent = new Intent("com.magnifier.talrivex.action.relogin");
                App.getAppContext().sendBroadcast(intent);
                ((com.talrivex.magnifier.model.newmodel.Response) response).setMsg();
            }
        }else if (response instanceof ListResponse){
            Integer code = ((ListResponse) response).getCode();
            // Same check as the single-object model above, applied to list responses.
            if (code != null && code.intValue() == 41022){
                Intent intent = new Intent("com.magnifier.talrivex.action.relogin");
                App.getAppContext().sendBroadcast(intent);
                ((ListResponse) response).setMsg();
            }
        }
        // The listener is called in every case, including after a relogin broadcast.
        listener.onResponse(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers);
            // Any charset other than UTF-8 is overridden. For example, a header declaring
            // ISO-8859-1 still has its bytes decoded as UTF-8.
            if (!charset.equalsIgnoreCase(DEFAULT_CHARSET)) {
                charset = DEFAULT_CHARSET;
            }
            jsonString = new String(response.data, charset);
            // The clazz branch is tried first, then type. If both are null, an error response is
            // returned instead of throwing.
            return clazz != null ? com.android.volley.Response.success(gson.fromJson(jsonString, clazz), HttpHeaderParser.parseCacheHeaders(response)) :
                   type != null ? com.android.volley.Response.success(gson.<T>fromJson(jsonString, type), HttpHeaderParser.parseCacheHeaders(response)) :
                           com.android.volley.Response.<T>error(new VolleyError("gson解析失败，因为gson的class<T>或者type为空"));

        } catch (UnsupportedEncodingException e) {
            // Raised by the String constructor when the charset name is unknown.
            return com.android.volley.Response.error(new VolleyError(e));
        } catch (JsonSyntaxException e) {
            // When text was decoded, JsonParseError keeps it alongside the cause; otherwise a
            // plain ParseError is returned.
            if (!TextUtils.isEmpty(jsonString)) {
                return com.android.volley.Response.error(new JsonParseError(jsonString, e));
            } else {
                return com.android.volley.Response.error(new ParseError(e));
            }
        }
    }
}
