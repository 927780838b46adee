/*
 * Wraps a long array with a separate logical length, so only the first length elements count as
 * contents. get checks the index against that length, and equals, hashCode and toString read only
 * that prefix, giving value semantics over it. EMPTY is a shared zero-length instance.
 */
package unnamed;

import java.io.Serializable;

public final class LongArray implements Serializable {
   public static final LongArray EMPTY;
   public final int length;
   public final long[] values;

   static {
      EMPTY = new LongArray(new long[0], 0);
   }

   /**
    * The array is stored as given, without a copy, and may be longer than length. Later writes to
    * it show through.
    */
   public LongArray(long[] values, int length) {
      this.values = values;
      this.length = length;
   }

   public final long get(int index) {
      Preconditions.checkElementIndex(index, this.length);
      return this.values[index];
   }

   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof LongArray)) {
         return false;
      } else {
         LongArray that = (LongArray)other;
         int i = that.length;
         int size = this.length;
         if(i != size) {
            return false;
         } else {
            for(i = 0; i < size; ++i) {
               if(this.get(i) != that.get(i)) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   public final int hashCode() {
      // Same fold as List.hashCode: for [1, 2] it gives (1*31+1)*31+2 = 994.
      int hash = 1;

      for(int i = 0; i < this.length; ++i) {
         hash = hash * 31 + Long.hashCode(this.values[i]);
      }

      return hash;
   }

   public final String toString() {
      int size = this.length;
      if(size == 0) {
         return "[]";
      } else {
         StringBuilder builder = new StringBuilder(size * 5);
         builder.append('[');
         long[] items = this.values;
         builder.append(items[0]);

         for(int i = 1; i < size; ++i) {
            builder.append(", ");
            builder.append(items[i]);
         }

         builder.append(']');
         return builder.toString();
      }
   }
}
