/*
 * Builds a GET request whose answer is decoded and handed to an XmlRegionParser, which becomes the
 * response. parseNetworkResponse decodes the bytes, keeps the response headers on the owning
 * NetRequest and returns the loaded parser. deliverResponse then passes it to the TaskCallback,
 * unless cancel has cleared that callback. Failures come back as Volley errors to the error
 * listener given to the constructor.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * GET request whose XML answer is read by an XmlRegionParser on the network thread; the parser is
 * then delivered to the listener. Mirrors BsvJsonArrayRequest.
 */
public class BsvXmlRequest extends Request {
    /**
     * When empty, the charset named in the response headers is used instead.
     */
    public String charset;
    public final NetRequest request;
    public final XmlRegionParser parser;
    /**
     * Guards listener, which cancel clears and deliverResponse reads, possibly from different
     * threads.
     */
    public final Object lock = new Object();
    public TaskCallback listener;
    /**
     * Creation time, so the log can show how long the request took.
     */
    public final long m_createdTimeMillis;

    public BsvXmlRequest(NetRequest request, XmlRegionParser parser, String url, TaskCallback listener, RequestErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.m_createdTimeMillis = System.currentTimeMillis();
        this.request = request;
        this.listener = listener;
        this.parser = parser;
    }

    @Override // com.android.volley.Request
    public final void cancel() {
        super.cancel();
        // Once cleared, a later delivery finds null and drops the response.
        synchronized (this.lock) {
            this.listener = null;
        }
        TraceLog.logTrace("BsvRequestXml", "canceled");
    }

    @Override // com.android.volley.Request
    public final void deliverResponse(Object response) {
        // The callback is copied under the lock and then called outside it, so onResponse never
        // runs while the lock is held.
        TaskCallback listener;
        synchronized (this.lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override // com.android.volley.Request
    public Response parseNetworkResponse(NetworkResponse response) {
        String xml;
        try {
            String charsetName = TextUtils.isEmpty(this.charset) ? HttpHeaderParser.parseCharset(response.headers) : this.charset;
            xml = new String(response.data, charsetName);
        } catch (UnsupportedEncodingException e) {
            xml = new String(response.data);
        }
        request.responseHeaders = response.allHeaders;
        String logPrefix = "parseNetworkResponse statusCode=" + response.statusCode + " bytes=" + response.data.length;
        TraceLog.logTrace("BsvRequestXml", logPrefix + TraceLog.formatDuration(this.m_createdTimeMillis) + " " + TraceLog.truncate(15000, getUrl()));
        // An empty body is an error whose message carries the HTTP status.
        if (TextUtils.isEmpty(xml)) {
            TraceLog.traceError("BsvRequestXml", "parseNetworkResponse XML is empty", null);
            return Response.error(new VolleyError("XML is empty. HTTPS status=" + response.statusCode));
        }
        try {
            // A false result from the parser gives a ParseError carrying the response; an
            // exception becomes a VolleyError wrapping it.
            if (!parser.loadFromParser(xml, BsvBase.createXmlParser(xml))) {
                return Response.error(new ParseError(response));
            }
        } catch (Throwable e) {
            TraceLog.traceError("BsvRequestXml", logPrefix, e);
            return Response.error(new VolleyError(e));
        }
        // The parser itself is the result, cached according to the response's headers.
        return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
    }
}
