/*
 * Executor whose kind fixes how each Runnable reaches its target. The single-argument kind
 * constructor builds a MainHandler for kind 4 and a zzf on the main looper for any other kind. The
 * other constructors take a caller's target, or build a MainHandler on a given looper with kind 0.
 * execute casts target to the type its kind expects.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.internal.util.zzf;
import com.google.android.gms.ads.internal.util.zzs;
import com.google.android.gms.ads.internal.zzt;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
   public final int kind;
   public final Object target;

   public DispatchExecutor(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
            Looper.getMainLooper();
            this.target = mainHandler;
            return;
         default:
            this.target = new zzf(Looper.getMainLooper());
            return;
      }
   }

   @Override
   public final void execute(Runnable runnable) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            ((MainHandler)target).post(runnable);
            return;
         case 1:
            ((Handler)((HandlerHolder)target).handler).post(runnable);
            return;
         case 2:
            // On the main thread the runnable runs inline instead of being posted. Any Throwable
            // it throws is passed to zzs.zzP with zzt.zzh().e and then rethrown.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
               try {
                  runnable.run();
                  return;
               } catch (Throwable th) {
                  zzt.zzc();
                  zzs.zzP(zzt.zzh().e, th);
                  throw th;
               }
            } else {
               ((zzf)target).post(runnable);
               return;
            }
         case 3:
            ((ExecutorWrapper)target).post(runnable);
            return;
         // Kind 4 and any other unlisted kind post through the MainHandler.
         default:
            ((MainHandler)target).post(runnable);
      }
   }

   /**
    * Stores obj unchanged, so its type must match the cast execute uses for kind i.
    */
   public DispatchExecutor(int i, Object obj) {
      this.kind = i;
      this.target = obj;
   }

   public DispatchExecutor(Looper looper) {
      this.kind = 0;
      this.target = new MainHandler(looper, 2);
   }
}
