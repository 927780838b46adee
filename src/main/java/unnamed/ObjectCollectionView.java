/*
 * Read-only set whose shape is fixed by which constructor built it. Every method switches on the
 * kind. The multimap shape takes its size from totalSize and answers membership by looking up a
 * key's value collection. The single-element shape overrides the list, hash, array-copy and string
 * forms. Any method that does not handle a kind falls back to the superclass.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

// Kind 0 views the entries of a multimap, kind 1 holds a single element.
public final class ObjectCollectionView extends ReadOnlySet {
   public final int kind;
   /**
    * Holds either the ReadOnlyMultimap or the element, so every cast of it depends on kind.
    */
   public final transient Object backing;

   public ObjectCollectionView(ReadOnlyMultimap multimap) {
      super();
      this.kind = 0;
      this.backing = multimap;
   }

   @Override
   public final ReadOnlyIterator unmodifiableIterator() {
      switch (this.kind) {
         case 0:
            return new EntryIterator((ReadOnlyMultimap)this.backing);
         default:
            return new SingletonIterator(this.backing);
      }
   }

   @Override
   public final boolean contains(Object obj) {
      switch (this.kind) {
         case 0:
            // Only Map.Entry objects can match. With key k mapped to [a, b], the entry (k, b)
            // matches, (k, c) does not, and an absent key gives null, which means false.
            if (obj instanceof Map.Entry) {
               Map.Entry entry = (Map.Entry)obj;
               ReadOnlyMultimap multimap = (ReadOnlyMultimap)this.backing;
               Object key = entry.getKey();
               Object value = entry.getValue();
               Collection values = (Collection)((ReadOnlyMap)multimap.asMap()).get(key);
               if (values != null && values.contains(value)) {
                  return true;
               }
            }

            return false;
         default:
            return this.backing.equals(obj);
      }
   }

   @Override
   public ReadOnlyList asList() {
      switch (this.kind) {
         case 1:
            return ReadOnlyList.of(this.backing);
         default:
            return super.asList();
      }
   }

   @Override
   public final boolean isPartialView() {
      switch (this.kind) {
         case 0:
            return false;
         default:
            return false;
      }
   }

   @Override
   public int hashCode() {
      switch (this.kind) {
         case 1:
            return this.backing.hashCode();
         default:
            return super.hashCode();
      }
   }

   @Override
   public int copyIntoArray(Object[] array, int offset) {
      switch (this.kind) {
         case 1:
            // Fills one slot and returns the next free offset; for example, offset 3 returns 4.
            // The caller must leave room at offset.
            array[offset] = this.backing;
            return offset + 1;
         default:
            return super.copyIntoArray(array, offset);
      }
   }

   @Override
   public final Iterator iterator() {
      switch (this.kind) {
         case 0:
            return new EntryIterator((ReadOnlyMultimap)this.backing);
         default:
            return new SingletonIterator(this.backing);
      }
   }

   @Override
   public final int size() {
      switch (this.kind) {
         case 0:
            return ((ReadOnlyMultimap)this.backing).totalSize;
         default:
            return 1;
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 1: {
            String text = this.backing.toString();
            // Capacity is the element text's length plus 2 for the brackets; for "ab" that is 4.
            int length = String.valueOf(text).length();
            return TextJoiner.join(new StringBuilder(length + 2), "[", text, "]");
         }
         default:
            return super.toString();
      }
   }

   public ObjectCollectionView(Object element) {
      super();
      this.kind = 1;
      // Rejects a null element with NullPointerException before it is stored.
      element.getClass();
      this.backing = element;
   }
}
