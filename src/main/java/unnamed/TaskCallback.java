/*
 * One callback class serving several asynchronous results, with owner and payload cast to whatever
 * the invoked method needs. kind selects a branch only in handleResult and onResponse. It fills a
 * search dialog with tide-station results, applies a billing purchase query, parses station XML
 * into a request, and completes JSON or XML network requests. It also saves and shares a map
 * snapshot together with a station description and label.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.Galrarel.etide.R;
import com.android.volley.Response;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.GoogleMap;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public final class TaskCallback implements PurchaseQueryCallback, XmlObjectCallback, Response.Listener, GoogleMap.SnapshotReadyCallback {
   public final int kind;
   public final Object owner;
   public final Object payload;

   public TaskCallback(int kind, Object owner, Object payload) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   @Override
   public void onSearchResult(String error, boolean success) {
      // Expects owner to be a TideStationRepository and payload a DelegatingHolder. The holder's
      // target is the filter string and its state is the SearchDialog.
      TideStationRepository repository = (TideStationRepository)this.owner;
      DelegatingHolder ref = (DelegatingHolder) payload;
      String filter = (String) ref.target;
      SearchDialog searchDialog = (SearchDialog) ref.state;

      // The repository is marked loaded on both success and failure.
      repository.loaded = true;
      if (success) {
         TraceLog.logTrace(TraceLog.formatWithHash("BsvSearchDialog", searchDialog), "setSearchList OK " + filter);
         searchDialog.setViewVisibility(R.id.progressBar, View.INVISIBLE);
         searchDialog.setViewVisibility(R.id.error, View.GONE);
         if (searchDialog.recyclerView != null) {
            // Rows are built by a TideHolderFactory of kind 7 that holds the same ref. The list is
            // set only when the dialog has a recycler view.
            searchDialog.recyclerView.setBsvAdapterList(searchDialog.getContext(), repository, new TideHolderFactory(7, ref), R.layout.bsv_row_item);
         }
      } else {
         String prefix = "setSearchList error sFilter=" + filter + " ";
         String shownError = error;
         // "null" appears only in the log line. setText gets the original error, and
         // TextUtils.isEmpty treats null as empty, so a null error hides the error view.
         if (error == null) {
            shownError = "null";
         }

         TraceLog.logTrace(TraceLog.formatWithHash("BsvSearchDialog", searchDialog), prefix + shownError);
         searchDialog.setViewVisibility(R.id.progressBar, View.INVISIBLE);
         searchDialog.setText(R.id.error, error);
         searchDialog.setViewVisibility(R.id.error, TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
      }

   }

   @Override
   public void onPurchasesResult(boolean success, List list) {
      BillingManager billingManager = (BillingManager)this.owner;
      Context context = (Context) this.payload;
      // connected is cleared first, whether or not the query succeeded.
      billingManager.connected = false;
      boolean hasPurchases = BillingManager.hasPurchasedItems(list);
      if (success) {
         // Purchase state, the query time and purchasedLists[0] change only on success. The
         // follow-up queryPurchasesAsync(true, …) runs in both cases and receives the success
         // flag.
         billingManager.applyPurchaseState(1, context, null, hasPurchases);
         billingManager.lastQueryTime = System.currentTimeMillis();
         billingManager.purchasedLists[0] = list;
      }
      billingManager.queryPurchasesAsync(true, new QueryPurchasesCallback(billingManager, success, context, hasPurchases));
   }

   public void handleResult(String result, String error, boolean ok) {
      switch (kind) {
         default:
            BsvRequestString request = (BsvRequestString) owner;
            TideStation tideStation = (TideStation) payload;
            try {
               // Parsing happens only when ok is true and request.url is non-empty; otherwise
               // result is false.
               if (ok && !TextUtils.isEmpty(request.url)) {
                  XmlPullParser portableParser = BsvBase.createXmlParser(request.url);
                  request.result = tideStation.loadFromParser(request.url, portableParser);
               } else {
                  request.result = false;
               }
               TraceLog.logTrace(TraceLog.formatWithHash("BsvRequestString", request), "getXmlObjectSync result="+ request.result + " error=" + TraceLog.truncate(15000, request.getErrorText()));
            } catch (Throwable e) {
               // Any Throwable sets result to false and keeps its localized message as
               // errorMessage, so failures never reach the caller.
               request.result = false;
               TraceLog.traceError(TraceLog.formatWithHash("BsvRequestString", request), "getXmlObjectSync", e);
               request.errorMessage = e.getLocalizedMessage();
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
            ResultListener jsonRequestCallback = (ResultListener) payload;
            // requestState becomes 4 before logging. When allowRepeat is true, the listener is not
            // called at all.
            request.requestState = 4;
            try {
               request.logSuccess("getJsonArray", request.jsonRequest == null ? null : request.jsonRequest.responseJson);
               if (!request.allowRepeat) {
                  jsonRequestCallback.onResult(null, true);
               }
            } catch (Throwable th) {
               // Exceptions from logging or the listener are logged and not rethrown.
               TraceLog.traceError("BsvRequest", "onResponse OK getJsonArray exception", th);
            }
            return;
         // Kind 3 does the same for XML requests, but logs without a JSON body and completes
         // through XmlObjectCallback.onSearchResult(null, true).
         case 3:
            XmlObjectCallback xmlRequestCallback = (XmlObjectCallback) payload;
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

   @Override
   public void onSnapshotReady(Bitmap bitmap) {
      saveBitmap(bitmap);
   }

   public void saveBitmap(Bitmap bitmap) {
      TideActivityMap tideActivityMap = (TideActivityMap)this.owner;
      BsvGeoPoint bsvGeoPoint = (BsvGeoPoint) this.payload;
      // A given point wins. Otherwise the closest station is used, then selectedStation.
      if (bsvGeoPoint != null) {
         TideActivityMap tideActivityMap2 = TideActivityMap.mapInstance;
      } else {
         bsvGeoPoint = tideActivityMap.closestStation;
         if (bsvGeoPoint == null) {
            bsvGeoPoint = tideActivityMap.selectedStation;
         }
      }
      // Only a point that was actually found is added to the offline repository and saved.
      if (bsvGeoPoint != null) {
         TideStationRepository.getOfflineInstance(tideActivityMap).addAndSave(tideActivityMap, bsvGeoPoint);
      }
      // Uses the point's description, or, when no point is found, the store URL for this app's
      // package.
      String description = bsvGeoPoint != null ? bsvGeoPoint.getDescription(tideActivityMap) : BsvBase.getStoreUrl(BsvBase.getAppPackageName(tideActivityMap), false);
      String label = PreferenceStore.getInstance(tideActivityMap).getAppName();
      // The label is the app name, joined with ": " to the point's display name when a point, the
      // name and the display name are all present.
      if (bsvGeoPoint != null && label != null) {
         String displayName = bsvGeoPoint.getDisplayName();
         if (displayName != null) {
            label = StringUtils.join(label, ": ", displayName);
         }
      }
      // The bitmap is shared under the fixed file name "eTide.png" along with the description and
      // label.
      BsvBase.shareBitmap(tideActivityMap, bitmap, "eTide.png", description, label);
   }
}
