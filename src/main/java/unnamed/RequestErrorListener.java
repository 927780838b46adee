package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of a NetRequest. While iteration is below the request's maxRetries the request
 * is sent again with iteration + 1 (iteration 1 goes to the alternate host); after that the
 * error text reaches the callback. Kind 0 is an XML request, 1 a JSON array request.
 */
public final class RequestErrorListener implements Response.ErrorListener {
    public final NetRequest request;
    public final Context context;
    public final int iteration;
    public final Object parser;
    public final String url;
    public final Object callback;
    public final int kind;

    public RequestErrorListener(NetRequest request, Context context, int iteration, Object parser, String url, Object callback, int kind) {
        this.request = request;
        this.context = context;
        this.iteration = iteration;
        this.parser = parser;
        this.url = url;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int responseCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
        String message = NetRequest.getErrorMessage(context, error, responseCode);
        String method = kind == 0 ? "getXmlObject" : "getJsonArray";
        // State 2 marks a failed attempt, so the request no longer counts as in flight.
        request.requestState = 2;
        request.logError(method, message);
        if (iteration < request.maxRetries) {
            if (kind == 0) {
                request.requestXmlObject((XmlRegionParser) parser, context, url, (XmlObjectCallback) callback, iteration + 1);
            } else {
                request.requestJsonArray((JsonArrayParser) parser, context, url, (ResultListener) callback, iteration + 1);
            }
            return;
        }
        try {
            if (kind == 0) {
                ((XmlObjectCallback) callback).onSearchResult(message, false);
            } else {
                ((ResultListener) callback).onResult(message, false);
            }
        } catch (Throwable e) {
            TraceLog.traceError("BsvRequest", "onErrorResponse " + method + " exception", e);
        }
    }
}
