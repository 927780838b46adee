/*
 * Doubly linked list of key/value nodes with head, tail and size, searched by key from the head.
 * Every iterator it hands out is registered in a WeakHashMap, so remove can tell live iterators
 * about a node before unlinking it. Registrations disappear once an iterator is no longer
 * referenced. equals, hashCode and toString all walk the nodes through iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {
   public Node head;
   public final WeakHashMap<NodeObserver, Boolean> iterators = new WeakHashMap<>();
   public int size = 0;
   public Node tail;

   public Node findNode(Object obj) {
      Node next = this.head;
      // Calls key.equals(obj), so the first matching node wins and a node with a null key throws
      // NullPointerException.
      while (next != null && !next.key.equals(obj)) {
         next = next.next;
      }
      return next;
   }

   public Object remove(Object obj) {
      Node findNode = findNode(obj);
      if (findNode == null) {
         // An absent key returns null, the same result as removing a key whose value is null.
         return null;
      }
      this.size--;
      // notify open iterators of the removal before unlinking
      if (!this.iterators.isEmpty()) {
         Iterator<NodeObserver> it = this.iterators.keySet().iterator();
         while (it.hasNext()) {
            it.next().removeNode(findNode);
         }
      }
      // A null prev means the node was the head and a null next means it was the tail. Removing
      // the only node leaves both head and tail null.
      Node node = findNode.prev;
      Node node2 = findNode.next;
      if (node != null) {
         node.next = node2;
      } else {
         this.head = node2;
      }
      if (node2 != null) {
         node2.prev = node;
      } else {
         this.tail = node;
      }
      findNode.next = null;
      findNode.prev = null;
      return findNode.value;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (!(obj instanceof LinkedMap)) {
         return false;
      }
      LinkedMap linkedMap = (LinkedMap) obj;
      if (this.size != linkedMap.size) {
         return false;
      }
      // Walks both lists pairwise in order, so the same entries in a different order are unequal.
      // The earlier size check rules out one list being a prefix of the other.
      Iterator it = iterator();
      Iterator it2 = linkedMap.iterator();
      while (it.hasNext() && it2.hasNext()) {
         Map.Entry entry = (Map.Entry) it.next();
         Object next = it2.next();
         if (entry == null && next != null) {
            return false;
         }
         if (entry != null && !entry.equals(next)) {
            return false;
         }
      }
      return (it.hasNext() || it2.hasNext()) ? false : true;
   }

   @Override
   public final int hashCode() {
      Iterator it = iterator();
      int i = 0;
      while (it.hasNext()) {
         // Summing entry hashes makes the result order-independent, which stays consistent with
         // the order-sensitive equals.
         i += ((Map.Entry) it.next()).hashCode();
      }
      return i;
   }

   @Override
   public final Iterator iterator() {
      // Each call, including the ones inside equals, hashCode and toString, adds one more entry to
      // the weak iterator registry.
      NodeIterator nodeIterator = new NodeIterator(this.head, this.tail, 0);
      this.iterators.put(nodeIterator, Boolean.FALSE);
      return nodeIterator;
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      Iterator it = iterator();
      while (it.hasNext()) {
         sb.append(((Map.Entry) it.next()).toString());
         if (it.hasNext()) {
            sb.append(", ");
         }
      }
      sb.append("]");
      return sb.toString();
   }
}
