package unnamed;

import android.text.TextUtils;

import com.android.volley.Response;

import org.xmlpull.v1.XmlPullParser;

/**
 * One class serves many callback interfaces. Each method casts owner and payload to its own types,
 * and kind picks the branch inside the switch methods.
 */
public final class TaskCallback implements Response.Listener {
   public final int kind;
   public final Object owner;
   public final Object payload;

   public TaskCallback(int kind, Object owner, Object payload) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   public void handleResult(String s, String str, boolean z) {
      Object obj = payload;
      Object obj2 = owner;
      switch (kind) {
         default:
            BsvRequestString bsvRequestString2 = (BsvRequestString)obj2;
            TideStation tideStation = (TideStation) obj;
            try {
               // All kinds other than 5 and 1 land here. XML is parsed only on success with a
               // non-empty url, and any throwable sets result to false and keeps its message.
               if (z && !TextUtils.isEmpty(bsvRequestString2.url)) {
                  XmlPullParser portableParser = BsvBase.createXmlParser(bsvRequestString2.url);
                  bsvRequestString2.result = tideStation.loadFromParser(bsvRequestString2.url, portableParser);
               } else {
                  bsvRequestString2.result = false;
               }
               // Error text in the log is cut to 15000 characters.
               TraceLog.logTrace(TraceLog.formatWithHash("BsvRequestString", bsvRequestString2), "getXmlObjectSync result="+ bsvRequestString2.result + " error=" + TraceLog.truncate(15000, bsvRequestString2.getErrorText()));
            } catch (Throwable e) {
               bsvRequestString2.result = false;
               TraceLog.traceError(TraceLog.formatWithHash("BsvRequestString", bsvRequestString2), "getXmlObjectSync", e);
               bsvRequestString2.errorMessage = e.getLocalizedMessage();
            }
            break;
      }
   }

   @Override
   public void onResponse(Object response) {
      NetRequest request = (NetRequest)this.owner;
      Object payload = this.payload;
      switch (this.kind) {
         default:
            JsonArrayCallback jsonRequestCallback = (JsonArrayCallback) payload;
            JsonArrayParser jsonResponse = (JsonArrayParser) response;
            // The state is set before the callback runs. allowRepeat suppresses the callback, and
            // exceptions are logged, not rethrown.
            request.requestState = 4;
            try {
               request.logSuccess("getJsonArray", request.jsonRequest == null ? null : request.jsonRequest.responseJson);
               if (!request.allowRepeat) {
                  jsonRequestCallback.onResult(null, true);
               }
            } catch (Throwable th) {
               TraceLog.traceError("BsvRequest", "onResponse OK getJsonArray exception", th);
            }
            return;
         case 3:
            XmlObjectCallback xmlRequestCallback = (XmlObjectCallback) payload;
            XmlRegionParser xmlRegionParser = (XmlRegionParser) response;
            request.requestState = 4;
            try {
               request.logSuccess("getXmlObject", null);
               if (!request.allowRepeat) {
                  xmlRequestCallback.onSearchResult(null, true);
               }
            } catch (Throwable th2) {
               TraceLog.traceError("BsvRequest", "onResponse OK getXmlObject exception", th2);
            }
            return;
      }
   }
}
