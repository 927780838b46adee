package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;

/**
 * Synchronous station data request for the background workers: it waits on the calling thread
 * (never the main thread) for the answer, first from the default host, then once from the
 * alternate host, and has the station parse it.
 */
public final class BsvRequestString {
    /**
     * An answer arrived.
     */
    public boolean ready;
    /**
     * The request url; replaced by the answer once it arrived.
     */
    public String url;
    /**
     * The station parsed the answer.
     */
    public boolean result;
    public String errorMessage;

    public boolean load(String url, TideStation station, Context context) {
        this.url = url;
        for (int iteration = 0; (iteration < 2) && !ready; iteration++) {
            reloadFile(context, iteration, url);
        }
        new TaskCallback(0, this, station).handleResult(null, null, ready);
        return result;
    }

    /**
     * One attempt: iteration 1 goes to the alternate host.
     */
    public void reloadFile(Context context, int iteration, String url) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, NetRequest.resolveUrl(iteration, context, url), future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(iteration == 0 ? 5000 : 20000, 1, 1.0f));
        try {
            if (NetRequest.requestQueue == null) {
                NetRequest.requestQueue = Volley.newRequestQueue(context);
            }
            NetRequest.requestQueue.add(request);
            this.url = future.get();
            ready = true;
            errorMessage = null;
        } catch (ExecutionException e) {
            NetworkResponse response = e.getCause() instanceof VolleyError ? ((VolleyError) e.getCause()).networkResponse : null;
            errorMessage = NetRequest.getErrorMessage(context, e.getCause(), response == null ? 0 : response.statusCode);
            TraceLog.traceError(TraceLog.formatWithHash("BsvRequestString", this), "getXmlObjectSync iteration=" + iteration + " " + errorMessage, null);
        } catch (Throwable e) {
            errorMessage = NetRequest.getErrorMessage(context, e, 0);
            TraceLog.traceError(TraceLog.formatWithHash("BsvRequestString", this), "getXmlObjectSync iteration=" + iteration, e);
        }
    }

    public String getErrorText() {
        return errorMessage;
    }
}
