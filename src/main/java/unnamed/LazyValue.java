/*
 * Memoizes a value from a ValueFactory. wrap returns a LazyValue or LazyProvider unchanged, and
 * otherwise builds a LazyValue whose value is the unset sentinel. get calls the supplier the first
 * time, caches the result and then drops the supplier.
 */
package unnamed;

public final class LazyValue implements ValueProvider {
   public static final Object unset = new Object();
   public volatile ValueFactory supplier;
   public volatile Object value;

   public static ValueProvider wrap(ValueFactory supplier) {
      if (!(supplier instanceof LazyValue) && !(supplier instanceof LazyProvider)) {
         final LazyValue lazyValue = new LazyValue();
         lazyValue.value = unset;
         lazyValue.supplier = supplier;
         return lazyValue;
      } else {
         return supplier;
      }
   }

   // single-check: without locking, the factory may run more than once under contention
   @Override
   public final Object get() {
      Object value = this.value;
      if (value == unset) {
         ValueProvider provider = supplier;
         // A null supplier while value still read as unset means another thread finished in
         // between, so value is read again.
         if (provider == null) {
            return this.value;
         }

         value = provider.get();
         this.value = value;
         // The supplier is cleared only after value is written, so a thread that sees a null
         // supplier also sees the stored value.
         supplier = null;
      }

      return value;
   }
}
