/*
 * Wraps a string and reports a fixed integer type id.
 */
package unnamed;

public final class TaggedString implements TaggedValue {
   public final String value;

   public TaggedString(String s) {
      this.value = s;
   }

   @Override
   public final int typeId() {
      return 1852994675;
   }
}
