/*
 * Issues a Volley GET for a JSON array and parses the body on the network side into the
 * JsonArrayParser it was given. It then delivers that same parser object to the listener.
 * parseNetworkResponse decodes the bytes, logs timing and size, and turns empty or unparseable
 * JSON into Response.error. cancel and deliverResponse share a lock around the listener, so a
 * delivery that starts after cancel finds no listener and makes no callback.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class BsvJsonArrayRequest extends Request {
    public String charset;
    public final JsonArrayParser jsonArrayFactory;
    public final Object lock = new Object();
    public TaskCallback listener;
    /**
     * Creation time, passed to TraceLog.formatDuration when the response is logged, so the log
     * shows how long the request took.
     */
    public final long m_createdTimeMillis;
    public String responseJson;

    public BsvJsonArrayRequest(JsonArrayParser jsonArrayFactory, String url, TaskCallback listener, RequestErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.m_createdTimeMillis = System.currentTimeMillis();
        this.listener = listener;
        this.jsonArrayFactory = jsonArrayFactory;
    }

    @Override // com.android.volley.Request
    public final void cancel() {
        try {
            super.cancel();
            synchronized (this.lock) {
                this.listener = null;
            }
            TraceLog.logTrace("BsvRequestJsonArray", "canceled");
        } catch (Throwable th) {
            TraceLog.traceError("BsvRequestJsonArray", "cancel", th);
        }
    }

    @Override // com.android.volley.Request
    public final void deliverResponse(Object arrayFactory) {
        // The listener is copied under the lock and called outside it. A concurrent cancel cannot
        // null it between the check and the call, and the callback never runs while the lock is
        // held.
        TaskCallback listener;
        JsonArrayParser arrayFactory2 = (JsonArrayParser) arrayFactory;
        synchronized (this.lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(arrayFactory2);
        }
    }

    @Override // com.android.volley.Request
    public final byte[] getBody() {
        try {
            try {
                if (!TextUtils.isEmpty(null)) {
                    TextUtils.isEmpty(this.charset);
                    throw null;
                }
                return super.getBody();
            } catch (Throwable th) {
                TraceLog.traceError("BsvRequestJsonArray", "getBody", th);
                return super.getBody();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // com.android.volley.Request
    public Response parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            if (response != null && response.data != null) {
                // A charset set on the field takes precedence over the charset parsed from the
                // response headers.
                String charsetName = TextUtils.isEmpty(this.charset) ? HttpHeaderParser.parseCharset(response.headers) : this.charset;
                json = new String(response.data, charsetName);
            } else {
                json = null;
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset name is unsupported, the bytes are decoded again with the platform
            // default charset.
            json = new String(response.data);
        }
        // The log uses size to tell the cases apart: -2 means no response, -1 means a response
        // with no body, and otherwise it is the byte count. For example, a 512-byte body logs
        // size=512.
        int noResponseStatus = -2;
        int size;
        if (response == null) {
            size = -2;
        } else {
            byte[] data = response.data;
            if (data == null) {
                size = -1;
            } else {
                size = data.length;
            }
        }
        TraceLog.logTrace("BsvRequestJsonArray",
                "parseNetworkResponse statusCode=" + (response != null ? response.statusCode : noResponseStatus) + " size=" + size
                + TraceLog.formatDuration(this.m_createdTimeMillis) + " sJson=" + TraceLog.toSingleLine(json) + " " + TraceLog.truncate(15000, getUrl()));
        String logPrefix = "parseNetworkResponse statusCode=" + response.statusCode + " bytes=" + size;
        // The decoded text is kept on the request before parsing, so it is still there when
        // parsing fails.
        this.responseJson = json;
        JsonArrayParser jsonArrayFactory = this.jsonArrayFactory;
        // With no parser, only an error is logged. Control then falls through to Response.success
        // with a null result.
        if (jsonArrayFactory == null) {
            TraceLog.traceError("BsvRequestJsonArray", "parseNetworkResponse mBSVJsonArrayFactory is empty", null);
        } else {
            // Null or empty text becomes a VolleyError that carries the HTTP status. Volley routes
            // it to the error listener instead of deliverResponse.
            if (TextUtils.isEmpty(json)) {
                TraceLog.traceError("BsvRequestJsonArray", "parseNetworkResponse JSON is empty", null);
                return Response.error(new VolleyError("JSON is empty. HTTPS status=" + response.statusCode));
            }
            try {
                // parseJsonArray fills the parser from the array. Any exception from JSON parsing
                // or from the parser becomes an error response.
                JSONArray array = new JSONArray(json);
                jsonArrayFactory.parseJsonArray(array);
                TraceLog.logTrace("BsvRequestJsonArray", logPrefix + " OK. arraySize=" + array.length() + " sJson=" + TraceLog.toSingleLine(json));
            } catch (Throwable e) {
                TraceLog.traceError("BsvRequestJsonArray", logPrefix, e);
                return Response.error(new VolleyError(e));
            }
        }
        // On success, the parser object itself goes to deliverResponse, with cache headers built
        // from the response.
        return Response.success(jsonArrayFactory, HttpHeaderParser.parseCacheHeaders(response));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged. The return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
