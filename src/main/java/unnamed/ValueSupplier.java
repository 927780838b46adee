/*
 * Supplier that returns the source's current value and checks that it is non-null on every get.
 */
package unnamed;

public final class ValueSupplier implements Supplier {
   public final Stats source;

   public ValueSupplier(Stats source) {
      this.source = source;
   }

   @Override
   public final Object get() {
      StatsValue value = (StatsValue)this.source.current;
      Preconditions.checkNotNull(value);
      return value;
   }
}
