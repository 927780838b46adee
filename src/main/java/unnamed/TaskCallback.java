package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.android.volley.Response;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.core.BsvRecyclerView;
import com.galrarel.tide.TideActivityMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One class serves many callback interfaces. Each method casts owner and payload to its own types,
 * and kind picks the branch inside the switch methods.
 */
public final class TaskCallback implements PurchaseQueryCallback, SearchCallback, XmlRequestCallback, Response.Listener, CancelCallback, DatabaseTransform, FutureHandler, GenericCallback {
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
      TideStationRepository repository = (TideStationRepository)this.owner;
      DelegatingHolder ref = (DelegatingHolder) payload;
      String filter = (String) ref.target;
      SearchDialog searchDialog = (SearchDialog) ref.state;

      // Set on both the success and the error path.
      repository.loading = true;
      if (success) {
         TraceLog.logTrace(TraceLog.formatWithHash("BsvSearchDialog", searchDialog), "setSearchList OK " + filter);
         searchDialog.setViewVisibility(R.id.progressBar, View.INVISIBLE);
         searchDialog.setViewVisibility(R.id.error, View.GONE);
         if (searchDialog.recyclerView != null) {
            searchDialog.recyclerView.setBsvAdapterList(searchDialog.getContext(), repository, new TideHolderFactory(7, ref), R.layout.bsv_row_item);
         }
      } else {
         String prefix = "setSearchList error sFilter=" + filter + " ";
         String shownError = error;
         if (error == null) {
            shownError = "null";
         }

         TraceLog.logTrace(TraceLog.formatWithHash("BsvSearchDialog", searchDialog), prefix + shownError);
         searchDialog.setViewVisibility(R.id.progressBar, View.INVISIBLE);
         searchDialog.setViewText(R.id.error, error);
         // The error view is hidden when the message is null or empty.
         searchDialog.setViewVisibility(R.id.error, TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
      }

   }

   @Override
   public Object apply(Object obj) {
      EventStore eventStore = (EventStore)this.owner;
      EventCriteria eventCriteria = (EventCriteria) this.payload;
      SQLiteDatabase sQLiteDatabase = (SQLiteDatabase)obj;
      // The limit caps the total count across all priorities.
      int i = eventStore.options.limit;
      List<EventRecord> queryEvents = eventStore.queryEvents(sQLiteDatabase, eventCriteria, i);
      EventPriority[] values = EventPriority.values();
      for (int i2 = 0; i2 < values.length; i2++) {
         // The requested priority was already fetched by the first query.
         if (values[i2] != eventCriteria.priority) {
            // Remaining budget. For example, a limit of 100 with 70 found leaves 30 for this
            // priority.
            int size = i - queryEvents.size();
            if (size <= 0) {
               break;
            }
            CriteriaBuilder newBuilder = EventCriteria.newBuilder();
            newBuilder.setSource(eventCriteria.source);
            EventPriority eventPriority = values[i2];
            // A null priority is reported and aborts the whole task with null.
            if (eventPriority == null) {
               ErrorReporter2.report("Null priority");
               return null;
            }
            newBuilder.priority = eventPriority;
            newBuilder.kind = eventCriteria.kind;
            queryEvents.addAll(eventStore.queryEvents(sQLiteDatabase, newBuilder.build(), size));
         }
      }
      HashMap hashMap = new HashMap();
      StringBuilder sb = new StringBuilder();
      sb.append("event_id");
      sb.append(" IN (");
      for (int i3 = 0; i3 < queryEvents.size(); i3++) {
         sb.append(((EventRecord) queryEvents.get(i3)).id);
         if (i3 < queryEvents.size() - 1) {
            sb.append(',');
         }
      }
      sb.append(')');
      Cursor query = sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
      try {
         while (query.moveToNext()) {
            long j = query.getLong(0);
            // Metadata rows are grouped into one set per event id.
            Set set = (Set) hashMap.get(j);
            if (set == null) {
               set = new HashSet();
               hashMap.put(j, set);
            }
            set.add(new EventMetadata(query.getString(1), query.getString(2)));
         }
      } finally {
         query.close();
      }
      ListIterator listIterator = queryEvents.listIterator();
      while (listIterator.hasNext()) {
         EventRecord eventRecord = (EventRecord) listIterator.next();
         long j2 = eventRecord.id;
         if (hashMap.containsKey(j2)) {
            RecordBuilder builder = eventRecord.data.toBuilder();
            for (EventMetadata eventMetadata : (Set<EventMetadata>) hashMap.get(j2)) {
               builder.put(eventMetadata.name, eventMetadata.value);
            }
            EventCriteria eventCriteria2 = eventRecord.criteria;
            EventData build = builder.build();
            // Replaced in place through the list iterator, so the order of records is kept.
            listIterator.set(new EventRecord(j2, eventCriteria2, build));
         }
      }
      return queryEvents;
   }

   @Override
   public void onPurchasesResult(boolean success, List list) {
      BillingManager billingManager = (BillingManager)this.owner;
      Context context = (Context) this.payload;
      // Cleared first, whether or not the query succeeded.
      billingManager.connected = false;
      boolean hasPurchases = BillingManager.hasPurchasedItems(list);
      if (success) {
         billingManager.applyPurchaseState(1, context, null, hasPurchases);
         billingManager.lastQueryTime = System.currentTimeMillis();
         billingManager.lockObjects[0] = list;
      }
      // A follow-up query always runs and receives the success flag.
      billingManager.queryPurchasesAsync(true, new QueryPurchasesCallback(billingManager, success, context, hasPurchases));
   }

   @Override
   public void handleResult(String s, String str, boolean z) {
      Object obj = payload;
      Object obj2 = owner;
      switch (kind) {
         case 5:
            BsvRequestString bsvRequestString = (BsvRequestString)obj2;
            Context context = (Context) obj;
            // Kind 5 reloads after a failure when not yet ready. Otherwise it records z in
            // pending.
            if (!z && !bsvRequestString.ready) {
               bsvRequestString.reloadFile(context, 1, new TideHolderFactory(5, bsvRequestString));
            } else {
               bsvRequestString.pending = z;
            }
            break;
         default:
            BsvRequestString bsvRequestString2 = (BsvRequestString)obj2;
            TideStation tideStation = (TideStation) obj;
            try {
               // All kinds other than 5 and 1 land here. XML is parsed only on success with a
               // non-empty url, and any throwable sets result to false and keeps its message.
               if (z && !TextUtils.isEmpty(bsvRequestString2.url)) {
                  PortableParser portableParser = BsvBase.createXmlParser(bsvRequestString2.url);
                  bsvRequestString2.result = tideStation.parseXml(bsvRequestString2.url, portableParser);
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
         case 1:
            Handler handler = (Handler)obj2;
            PortableSaver portableSaver = (PortableSaver) obj;
            int i2 = TideApplication.counter;
            try {
               // Kind 1 hands the result to the handler. A failure to post is only logged.
               handler.post(new ShareResultRunnable(portableSaver, z, s, str));
            } catch (Throwable e) {
               TraceLog.traceError("BsvFile", "saveAsync post", null);
            }
      }
   }

   public void saveBitmap(Bitmap bitmap) {
      TideActivityMap tideActivityMap = (TideActivityMap)this.owner;
      BsvGeoPoint bsvGeoPoint = (BsvGeoPoint) this.payload;
      // A given point wins. Otherwise the closest station is used, then selectedStation2.
      if (bsvGeoPoint != null) {
         TideActivityMap tideActivityMap2 = TideActivityMap.instance2;
      } else {
         bsvGeoPoint = tideActivityMap.closestStation;
         if (bsvGeoPoint == null) {
            bsvGeoPoint = tideActivityMap.selectedStation2;
         }
      }
      if (bsvGeoPoint != null) {
         TideStationRepository.getOfflineInstance(tideActivityMap).addAndSave(tideActivityMap, bsvGeoPoint);
      }
      // With no station, the app's store link is shared instead of a description.
      String description = bsvGeoPoint != null ? bsvGeoPoint.getDescription(tideActivityMap) : BsvBase.getStoreUrl(BsvBase.getAppPackageName(tideActivityMap), false);
      String label = SettingsStore.getInstance(tideActivityMap).getLabel();
      // The label becomes "label: name" only when both are present.
      if (bsvGeoPoint != null && label != null) {
         String displayName = bsvGeoPoint.getDisplayName();
         if (displayName != null) {
            label = StringUtils.join(label, ": ", displayName);
         }
      }
      BsvBase.shareBitmap(tideActivityMap, bitmap, "eTide.png", description, label);
   }

   @Override
   public Object runDatabaseTask() {
      Object obj = payload;
      DatabaseHolder databaseHolder = (DatabaseHolder)owner;
      switch (kind) {
         default:
            // The map's keys are strings and its values are ints. Each entry is marked
            // INVALID_PAYLOD.
            for (Map.Entry next : (Set<Map.Entry>) ((HashMap) obj).entrySet()) {
               ((EventStore)databaseHolder.fallbackStore).updatePayload(((Integer) next.getValue()).intValue(), EventPayloadState.INVALID_PAYLOD, (String) next.getKey());
            }
            break;
         case 10:
            Iterable iterable = (Iterable) obj;
            EventStore eventStore = (EventStore)databaseHolder.store;
            // An empty iterable skips the DELETE entirely.
            if (iterable.iterator().hasNext()) {
               String concat = "DELETE FROM events WHERE _id in ".concat(EventStore.buildIdList(iterable));
               eventStore.getDatabase().compileStatement(concat).execute();
            }
            break;
      }
      return null;
   }

   @Override
   public Object handleFuture(PendingRequest requestHandler) {
      Executor mainExecutor = (Executor)this.owner;
      ResultHandler resultHandler = (ResultHandler) this.payload;
      // The flag is shared between the completion listener and the posted runnable.
      AtomicBoolean atomicBoolean = new AtomicBoolean(false);
      CompletionListener completionListener = new CompletionListener(atomicBoolean, 1);
      if (requestHandler.future != null) {
         // The listener runs inline on whatever thread completes the future.
         requestHandler.future.addListener(completionListener, InlineExecutor.INSTANCE);
      }
      mainExecutor.execute(new ResultRunnable(atomicBoolean, requestHandler, resultHandler, 1));
      return UnitValue.INSTANCE;
   }

   @Override
   public void onCancel() {
      Animator animator = (Animator)this.owner;
      FragmentOperation fragmentOperation = (FragmentOperation) this.payload;
      // Ending the animator makes it jump to its final state on cancel.
      animator.end();
      if (FragmentLogger.isLoggable(2)) {
         Log.v("FragmentManager", "Animator from operation " + fragmentOperation + " has been canceled.");
      }
   }

   @Override
   public void onResponse(Object response) {
      NetRequest request = (NetRequest)this.owner;
      Object payload = this.payload;
      switch (this.kind) {
         default:
            JsonRequestCallback jsonRequestCallback = (JsonRequestCallback) payload;
            JsonResponse jsonResponse = (JsonResponse) response;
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
            XmlRequestCallback xmlRequestCallback = (XmlRequestCallback) payload;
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
