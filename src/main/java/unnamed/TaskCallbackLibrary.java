/*
 * Reads events and their metadata from an event store, runs delete and payload updates as database
 * tasks, passes a save result on to a handler or reloads a file, links a pending future to a
 * main-executor runnable, and ends a cancelled animator. Each method casts owner and payload to
 * the types it needs. Methods that switch on kind act only on the kinds they list.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.Galrarel.etide.TideApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Library internals (transport event store, futures, fragment animators) and the handleResult
 * kinds 1 and 5 that were merged into TaskCallback. No app job reaches them; they are kept here,
 * out of the build, as the other library internals are (README).
 */
final class TaskCallbackLibrary {
   /**
    * Fills the list up to options.limit: first events matching the criteria, then, for each other
    * priority in enum order, events of the same source and kind. Example: limit 100 and 60 found
    * first leaves room for 40 at the next priority. The metadata of all collected ids is then read
    * in one query and merged into the matching records.
    */
   @Override
   public Object apply(Object obj) {
      EventStore eventStore = (EventStore)this.owner;
      EventCriteria eventCriteria = (EventCriteria) this.payload;
      SQLiteDatabase sQLiteDatabase = (SQLiteDatabase)obj;
      int i = eventStore.options.limit;
      List<EventRecord> queryEvents = eventStore.queryEvents(sQLiteDatabase, eventCriteria, i);
      EventPriority[] values = EventPriority.values();
      for (int i2 = 0; i2 < values.length; i2++) {
         if (values[i2] != eventCriteria.priority) {
            // Room left under the limit; once it reaches zero, no more priorities are queried.
            int size = i - queryEvents.size();
            if (size <= 0) {
               break;
            }
            CriteriaBuilder newBuilder = EventCriteria.newBuilder();
            newBuilder.setSource(eventCriteria.source);
            EventPriority eventPriority = values[i2];
            // A null priority is reported and ends the whole call with null instead of a list.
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
      // The ids are written comma separated into the IN clause, so with ids 4, 7 and 9 the
      // selection is event_id IN (4,7,9).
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
            // Rows are grouped by event id, so an event with several metadata rows gets one set
            // holding every name and value pair.
            Set set = (Set) hashMap.get(j);
            if (set == null) {
               set = new HashSet();
               hashMap.put(j, set);
            }
            set.add(new EventMetadata(query.getString(1), query.getString(2)));
         }
      } finally {
         // Closing in finally releases the cursor even when reading a row throws.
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
            // The record is replaced in place, keeping the list order, its id and criteria.
            // Records without metadata stay as they were.
            listIterator.set(new EventRecord(j2, eventCriteria2, build));
         }
      }
      return queryEvents;
   }

   /**
    * Kind 5: a false result while the owner is not ready reloads the file with a new kind 5
    * factory for the same owner. Otherwise the result is stored in pending. Kind 1: the result is
    * posted to the handler, and a failed post is traced under "BsvFile".
    */
   @Override
   public void handleResult(String s, String str, boolean z) {
      Object obj = payload;
      Object obj2 = owner;
      switch (kind) {
         case 5:
            BsvRequestString bsvRequestString = (BsvRequestString)obj2;
            Context context = (Context) obj;
            if (!z && !bsvRequestString.ready) {
               bsvRequestString.reloadFile(context, 1, new TideHolderFactory(5, bsvRequestString));
            } else {
               bsvRequestString.pending = z;
            }
            break;
         case 1:
            Handler handler = (Handler)obj2;
            PortableSaver portableSaver = (PortableSaver) obj;
            int i2 = TideApplication.counter;
            try {
               handler.post(new ShareResultRunnable(portableSaver, z, s, str));
            } catch (Throwable e) {
               TraceLog.traceError("BsvFile", "saveAsync post", null);
            }
      }
   }

   /**
    * Kind 10 deletes the events whose _id is in the payload, skipping the statement when there are
    * none. Any other kind marks each map entry's payload invalid in the fallback store, using the
    * entry's integer value and string key. The task always returns null.
    */
   @Override
   public Object runDatabaseTask() {
      Object obj = payload;
      DatabaseHolder databaseHolder = (DatabaseHolder)owner;
      switch (kind) {
         default:
            for (Map.Entry next : (Set<Map.Entry>) ((HashMap) obj).entrySet()) {
               ((EventStore)databaseHolder.fallbackStore).updatePayload(((Integer) next.getValue()).intValue(), EventPayloadState.INVALID_PAYLOD, (String) next.getKey());
            }
            break;
         case 10:
            Iterable iterable = (Iterable) obj;
            EventStore eventStore = (EventStore)databaseHolder.store;
            if (iterable.iterator().hasNext()) {
               String concat = "DELETE FROM events WHERE _id in ".concat(EventStore.buildIdList(iterable));
               eventStore.getDatabase().compileStatement(concat).execute();
            }
            break;
      }
      return null;
   }

   /**
    * The completion listener and the runnable given to the main executor share one flag. The
    * listener is added only when there is a future and runs inline on completion. The runnable is
    * queued either way.
    */
   @Override
   public Object handleFuture(PendingRequest requestHandler) {
      Executor mainExecutor = (Executor)this.owner;
      ResultHandler resultHandler = (ResultHandler) this.payload;
      AtomicBoolean atomicBoolean = new AtomicBoolean(false);
      CompletionListener completionListener = new CompletionListener(atomicBoolean, 1);
      if (requestHandler.future != null) {
         requestHandler.future.addListener(completionListener, InlineExecutor.INSTANCE);
      }
      mainExecutor.execute(new ResultRunnable(atomicBoolean, requestHandler, resultHandler, 1));
      return UnitValue.INSTANCE;
   }

   /**
    * The animator is ended first. The verbose log line is written only when level 2 is loggable.
    */
   @Override
   public void onCancel() {
      Animator animator = (Animator)this.owner;
      FragmentOperation fragmentOperation = (FragmentOperation) this.payload;
      animator.end();
      if (FragmentLogger.isLoggable(2)) {
         Log.v("FragmentManager", "Animator from operation " + fragmentOperation + " has been canceled.");
      }
   }
}
