/*
 * Implements one node of a hash trie map that keeps keys, values and children in a single content
 * array. Inline key/value pairs sit at the front in ascending bit order and child nodes fill the
 * array from the back, located through the dataMap and nodeMap bitmaps. Each level uses the hash
 * fragment TrieArrays.indexSegment returns for the current shift, which grows by 5 per level; at
 * shift 30 the child is a collision node with both bitmaps zero and a flat list of pairs.
 * insertResult and removeKey return new nodes with a null owner, while put, remove, removeEntry
 * and merge take a TrieMapBuilder, edit nodes in place when a node's owner is the builder's
 * ownership token, copy otherwise, and report size and old values through it.
 */
package unnamed;

import java.util.Arrays;

public final class HashTrieNode {
    /**
     * The array is stored as given, not copied, so the caller hands the array over to this node;
     * owner later decides whether the builder-side methods may edit this node in place.
     */
    public HashTrieNode(int dataMap, int nodeMap, Object[] content, OwnerToken owner) {
        this.dataMap = dataMap;
        this.nodeMap = nodeMap;
        this.owner = owner;
        this.content = content;
    }

    /**
     * Builds the smallest subtree holding two distinct keys: while their fragments match it nests
     * single-child nodes one level deeper each time, and past shift 30 it stops in a collision
     * node. For example, fragments 3 and 7 give dataMap 0b10001000 with the fragment-3 entry
     * first, matching the ascending order dataIndex expects.
     */
    public static final HashTrieNode mergeTwo(int hash1, Object key1, Object value1, int hash2, Object key2, Object value2, int shift, OwnerToken owner) {
        HashTrieNode hashTrieNode;
        if (shift > 30) {
            // past the last level: both entries share one collision node
            hashTrieNode = new HashTrieNode(0, 0, new Object[]{key1, value1, key2, value2}, owner);
        } else {
            int frag1 = TrieArrays.indexSegment(hash1, shift);
            int frag2 = TrieArrays.indexSegment(hash2, shift);
            if (frag1 != frag2) {
                // The pair is ordered by fragment so that the lower bit owns content index 0.
                return new HashTrieNode(1 << frag1 | 1 << frag2, 0, frag1 < frag2 ? new Object[]{key1, value1, key2, value2} : new Object[]{key2, value2, key1, value1}, owner);
            }
            // Equal fragments give one sub-node bit, and the recursion moves down 5 bits until the
            // fragments split or the collision level is reached.
            return new HashTrieNode(0, 1 << frag1, new Object[]{mergeTwo(hash1, key1, value1, hash2, key2, value2, shift + 5, owner)}, owner);
        }
        return hashTrieNode;
    }

    /**
     * Scans a collision node's key slots linearly; an empty content array yields false without
     * reading any slot.
     */
    public final boolean collisionContainsKey(Object key) {
        IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, this.content.length));
        int index = keyIndices.first;
        int last = keyIndices.last;
        int step = keyIndices.step;
        // The guard checks that the stepped range is non-empty before the loop reads
        // content[index]; the loop returns false once last has been compared without a match.
        if (step > 0 && index <= last || step < 0 && last <= index) {
            for (; !Equality.areEqual(key, this.content[index]); index += step) {
                if (index == last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean hasDataAt(int bit) {
        return (this.dataMap & bit) != 0;
    }

    public final boolean hasNodeAt(int bit) {
        return (this.nodeMap & bit) != 0;
    }

    /**
     * Each inline entry takes two slots, so the entry for bit sits after the pairs of all lower
     * set bits: dataMap 0b1011 and bit 0b1000 count two lower bits, giving index 4. It works
     * whether or not bit itself is set, which is how insertion finds its slot.
     */
    public final int dataIndex(int bit) {
        return Integer.bitCount(this.dataMap & (bit - 1)) * 2;
    }

    // sub-nodes are stored from the end of the content array
    public final int nodeIndex(int bit) {
        // Counts lower node bits from the tail: with content length 5, nodeMap 0b0110 and bit
        // 0b0100, one lower bit gives index 3, so the lowest node bit sits in the last slot.
        return (this.content.length - 1) - Integer.bitCount(this.nodeMap & (bit - 1));
    }

    /**
     * A null slot raises NullPointerException instead of returning null, so index must come from
     * nodeIndex for a set node bit.
     */
    public final HashTrieNode nodeAt(int index) {
        Object subNode = this.content[index];
        if (subNode != null) {
            return (HashTrieNode) subNode;
        }
        throw new NullPointerException();
    }

    /**
     * Installs an updated child at index. When this node holds nothing but that child and the
     * child has shrunk to one inline entry, the child itself replaces this node: its dataMap is
     * overwritten with this node's nodeMap, the single bit this level assigned, so the entry is
     * addressed by the current fragment. Otherwise the slot is written in place for a matching
     * owner, or into a copy stamped with the caller's owner.
     */
    public final HashTrieNode replaceChild(int index, HashTrieNode node, OwnerToken owner) {
        if (this.content.length == 1 && node.content.length == 2 && node.nodeMap == 0) {
            node.dataMap = this.nodeMap;
            return node;
        }
        if (this.owner == owner) {
            this.content[index] = node;
            return this;
        }
        Object[] newContent = Arrays.copyOf(this.content, this.content.length);
        newContent[index] = node;
        return new HashTrieNode(this.dataMap, this.nodeMap, newContent, owner);
    }

    /**
     * A node without children, including a collision node, holds length/2 pairs; otherwise child
     * slots start right after the 2·bitCount(dataMap) entry slots and each child is sized
     * recursively, so the cost grows with the whole subtree.
     */
    public final int size() {
        if (this.nodeMap == 0) {
            return this.content.length / 2;
        }
        int count = Integer.bitCount(this.dataMap);
        int length = this.content.length;
        for (int i = count * 2; i < length; i++) {
            count += nodeAt(i).size();
        }
        return count;
    }

    /**
     * Used by the copying paths to install a changed child in a new unowned node. A child reduced
     * to a single inline entry is pulled up into this node's data section: the node slot at index
     * disappears, two slots appear at dataIndex(bit), and bit moves from nodeMap to dataMap, so
     * the array grows by one.
     */
    public final HashTrieNode collapseChild(int index, int bit, HashTrieNode node) {
        Object[] data;
        Object[] newContent;
        data = node.content;
        if (data.length == 2 && node.nodeMap == 0) {
            // This node held only that child, so the child stands in for it, with its single data
            // bit reset to this level's bit.
            if (this.content.length == 1) {
                node.dataMap = this.nodeMap;
                return node;
            }
            int dataIndex = dataIndex(bit);
            Object[] oldContent = this.content;
            Object key = data[0];
            Object value = data[1];
            newContent = Arrays.copyOf(oldContent, oldContent.length + 1);
            // The first copy moves the slots after the child one place right, and it must run
            // before the second, which overwrites index + 1 while moving the slots from dataIndex
            // up to the child two places right; this leaves dataIndex and dataIndex + 1 free for
            // the pulled-up pair.
            ArrayCopy.copyRange(index + 2, index + 1, oldContent.length, newContent, newContent);
            ArrayCopy.copyRange(dataIndex + 2, dataIndex, index, newContent, newContent);
            newContent[dataIndex] = key;
            newContent[dataIndex + 1] = value;
            return new HashTrieNode(this.dataMap ^ bit, this.nodeMap ^ bit, newContent, null);
        }
        Object[] oldContent = this.content;
        newContent = Arrays.copyOf(oldContent, oldContent.length);
        newContent[index] = node;
        return new HashTrieNode(this.dataMap, this.nodeMap, newContent, null);
    }

    /**
     * Returns a new content array in which the pair at index is replaced by a sub-node holding
     * both that pair and the incoming entry; the array shrinks by one, and the caller must move
     * bit from dataMap to nodeMap. For content [k0,v0,k1,v1,N] with index 0 and no lower node bit,
     * nodeSlot is 4 and the result is [k1,v1,N,sub].
     */
    public final Object[] moveToSubNode(int index, int bit, int hash, Object key, Object value, int shift, OwnerToken owner) {
        Object storedKey = this.content[index];
        // Only the incoming entry's hash is passed in, so the stored key's hash is recomputed from
        // hashCode, with 0 for null; mergeTwo starts one level deeper.
        HashTrieNode subNode = mergeTwo(storedKey != null ? storedKey.hashCode() : 0, storedKey, getValue(index), hash, key, value, shift + 5, owner);
        // nodeIndex is taken on the old array before bit is set in nodeMap, so in the shorter
        // array the new child belongs at nodeSlot - 1.
        int nodeSlot = nodeIndex(bit);
        int nodeEnd = nodeSlot + 1;
        Object[] oldContent = this.content;
        Object[] newContent = new Object[oldContent.length - 1];
        ArrayCopy.copyRangeWithDefaults(0, index, 6, oldContent, newContent);
        ArrayCopy.copyRange(index, index + 2, nodeEnd, oldContent, newContent);
        newContent[nodeSlot - 1] = subNode;
        ArrayCopy.copyRange(nodeSlot, nodeEnd, oldContent.length, oldContent, newContent);
        return newContent;
    }

    /**
     * Reconciles this node after a removal below it. A null newNode means the child emptied, so
     * its slot and bit are removed, and this node itself reports null when that child was its only
     * slot. An unowned node whose child came back unchanged is returned as is, so callers can
     * detect a no-op removal by identity.
     */
    public final HashTrieNode updateChild(HashTrieNode oldNode, HashTrieNode newNode, int index, int bit, OwnerToken owner) {
        OwnerToken currentOwner = this.owner;
        if (newNode == null) {
            Object[] oldContent = this.content;
            if (oldContent.length == 1) {
                return null;
            }
            if (currentOwner == owner) {
                this.content = TrieArrays.removeNodeAtIndex(oldContent, index);
                this.nodeMap ^= bit;
                return this;
            }
            Object[] newContent = TrieArrays.removeNodeAtIndex(oldContent, index);
            return new HashTrieNode(this.dataMap, this.nodeMap ^ bit, newContent, owner);
        }
        if (currentOwner != owner && oldNode == newNode) {
            return this;
        }
        return replaceChild(index, newNode, owner);
    }

    /**
     * Removes the pair at index from a collision node after recording the removed value and the
     * decremented size on the builder; removing the last pair returns null so the parent drops the
     * slot.
     */
    public final HashTrieNode removeFromCollision(int index, TrieMapBuilder mutator) {
        mutator.setSize(mutator.size - 1);
        mutator.operationResult = getValue(index);
        Object[] oldContent = this.content;
        if (oldContent.length == 2) {
            return null;
        }
        if (this.owner == mutator.ownership) {
            this.content = TrieArrays.removeEntryAtIndex(oldContent, index);
            return this;
        }
        Object[] newContent = TrieArrays.removeEntryAtIndex(oldContent, index);
        return new HashTrieNode(0, 0, newContent, mutator.ownership);
    }

    /**
     * Follows the key's fragments down: an inline pair is returned only if its key matches, a
     * child is searched one level deeper, and under shift 30 the child is a collision node scanned
     * linearly. A missing key and a key mapped to null both give null.
     */
    public final Object get(int hash, int shift, Object key) {
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        if (hasDataAt(bit)) {
            int index1 = dataIndex(bit);
            if (Equality.areEqual(key, this.content[index1])) {
                return getValue(index1);
            }
        } else if (hasNodeAt(bit)) {
            HashTrieNode sub = nodeAt(nodeIndex(bit));
            if (shift != 30) {
                return sub.get(hash, shift + 5, key);
            }
            IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, sub.content.length));
            int index = keyIndices.first;
            int last = keyIndices.last;
            int step = keyIndices.step;
            if (step > 0 && index <= last || step < 0 && last <= index) {
                for (; !Equality.areEqual(key, sub.content[index]); index += step) {
                    if (index == last) {
                        return null;
                    }
                }
                return sub.getValue(index);
            }
        }
        return null;
    }

    /**
     * Makes the same walk as get but returns whether the key is present, handing the collision
     * level to collisionContainsKey, so it tells a null value apart from a missing key.
     */
    public final boolean containsKey(int hash, int shift, Object key) {
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        if (hasDataAt(bit)) {
            return Equality.areEqual(key, this.content[dataIndex(bit)]);
        }
        if (hasNodeAt(bit)) {
            HashTrieNode sub = nodeAt(nodeIndex(bit));
            if (shift == 30) {
                return sub.collisionContainsKey(key);
            }
            return sub.containsKey(hash, shift + 5, key);
        }
        return false;
    }

    /**
     * Removes a key through the builder: a matching inline pair goes through removeDataAt, a match
     * below is removed recursively or from the collision node, and updateChild rebuilds this
     * level. An absent key returns this, and a null result tells the parent this node is now
     * empty.
     */
    public final HashTrieNode remove(int hash, Object key, int shift, TrieMapBuilder mutator) {
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        if (hasDataAt(bit)) {
            int index = dataIndex(bit);
            if (Equality.areEqual(key, this.content[index])) {
                return removeDataAt(index, bit, mutator);
            }
        } else if (hasNodeAt(bit)) {
            int subIndex = nodeIndex(bit);
            HashTrieNode sub = nodeAt(subIndex);
            HashTrieNode newSub;
            if (shift == 30) {
                IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, sub.content.length));
                int index = keyIndices.first;
                int last = keyIndices.last;
                int step = keyIndices.step;
                if (step > 0 && index <= last || step < 0 && last <= index) {
                    while (true) {
                        if (Equality.areEqual(key, sub.content[index])) {
                            newSub = sub.removeFromCollision(index, mutator);
                            return updateChild(sub, newSub, subIndex, bit, mutator.ownership);
                        }
                        if (index == last) {
                            break;
                        }
                        index += step;
                    }
                }
                // The key is not in the collision node, so the same child is kept and updateChild
                // can leave this level unchanged.
                newSub = sub;
            } else {
                newSub = sub.remove(hash, key, shift + 5, mutator);
            }
            return updateChild(sub, newSub, subIndex, bit, mutator.ownership);
        }
        return this;
    }

    /**
     * Works like remove, but a pair is removed only when both key and value equal the given ones,
     * so a matching key with another value leaves the trie as it was.
     */
    public final HashTrieNode removeEntry(int hash, Object key, Object value, int shift, TrieMapBuilder mutator) {
        HashTrieNode result = this;
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        if (hasDataAt(bit)) {
            int index = dataIndex(bit);
            if (Equality.areEqual(key, this.content[index]) && Equality.areEqual(value, getValue(index))) {
                return removeDataAt(index, bit, mutator);
            }
        } else if (hasNodeAt(bit)) {
            int subIndex = nodeIndex(bit);
            HashTrieNode sub = nodeAt(subIndex);
            HashTrieNode newSub;
            search:
            {
                if (shift == 30) {
                    IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, sub.content.length));
                    int index = keyIndices.first;
                    int last = keyIndices.last;
                    int step = keyIndices.step;
                    if (step > 0 && index <= last || step < 0 && last <= index) {
                        while (true) {
                            if (Equality.areEqual(key, sub.content[index]) && Equality.areEqual(value, sub.getValue(index))) {
                                newSub = sub.removeFromCollision(index, mutator);
                                break search;
                            }
                            if (index == last) {
                                break;
                            }
                            index += step;
                        }
                    }
                    newSub = sub;
                } else {
                    newSub = sub.removeEntry(hash, key, value, shift + 5, mutator);
                }
            }
            result = updateChild(sub, newSub, subIndex, bit, mutator.ownership);
        }
        return result;
    }

    /**
     * Inserts without editing this node: it returns a NodeUpdate carrying the new node, with first
     * argument 1 when a key was added and 0 when only a value changed, or null when the key
     * already maps to the same value reference. Every node it creates has a null owner.
     */
    public final NodeUpdate insertResult(int hash, int shift, Object key, Object value) {
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        if (!hasDataAt(bit)) {
            if (hasNodeAt(bit)) {
                int subIndex = nodeIndex(bit);
                HashTrieNode sub = nodeAt(subIndex);
                NodeUpdate result;
                if (shift == 30) {
                    IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, sub.content.length));
                    int index = keyIndices.first;
                    int last = keyIndices.last;
                    int step = keyIndices.step;
                    search:
                    {
                        if (step > 0 && index <= last || step < 0 && last <= index) {
                            while (true) {
                                if (Equality.areEqual(key, sub.content[index])) {
                                    // Values are compared by reference, so an equal but distinct
                                    // value still produces a new node.
                                    if (value == sub.getValue(index)) {
                                        result = null;
                                        break search;
                                    }
                                    Object[] subContent = sub.content;
                                    Object[] newContent2 = Arrays.copyOf(subContent, subContent.length);
                                    newContent2[index + 1] = value;
                                    HashTrieNode newSub = new HashTrieNode(0, 0, newContent2, null);
                                    result = new NodeUpdate(0, 7, newSub);
                                    break search;
                                }
                                if (index == last) {
                                    break;
                                }
                                index += step;
                            }
                        }
                        // A new collision key is prepended at index 0; lookups scan the whole
                        // collision node, so the order of pairs inside it does not affect them.
                        Object[] newContent2 = TrieArrays.insertEntryAtIndex(sub.content, 0, key, value);
                        HashTrieNode newSub = new HashTrieNode(0, 0, newContent2, null);
                        result = new NodeUpdate(1, 7, newSub);
                    }
                    if (result == null) {
                        return null;
                    }
                } else {
                    result = sub.insertResult(hash, shift + 5, key, value);
                    if (result == null) {
                        return null;
                    }
                }
                // The rebuilt child goes into a copy of this node through collapseChild, which
                // writes no existing node.
                result.node = collapseChild(subIndex, bit, (HashTrieNode) result.node);
                return result;
            }
            int index = dataIndex(bit);
            Object[] newContent = TrieArrays.insertEntryAtIndex(this.content, index, key, value);
            return new NodeUpdate(1, 7, new HashTrieNode(bit | this.dataMap, this.nodeMap, newContent, null));
        }
        int index = dataIndex(bit);
        if (!Equality.areEqual(key, this.content[index])) {
            // Same fragment with a different key: both entries move into a new sub-node.
            Object[] newContent3 = moveToSubNode(index, bit, hash, key, value, shift, null);
            return new NodeUpdate(1, 7, new HashTrieNode(this.dataMap ^ bit, this.nodeMap | bit, newContent3, null));
        }
        if (getValue(index) != value) {
            Object[] oldContent = this.content;
            Object[] newContent4 = Arrays.copyOf(oldContent, oldContent.length);
            newContent4[index + 1] = value;
            return new NodeUpdate(0, 7, new HashTrieNode(this.dataMap, this.nodeMap, newContent4, null));
        }
        return null;
    }

    /**
     * Removes a key without editing this node, returning this when the key is absent, null when
     * this node would be left empty, and otherwise a new unowned node; when a child changes,
     * collapseChild may pull a single remaining entry up a level.
     */
    public final HashTrieNode removeKey(int hash, int shift, Object key) {
        HashTrieNode result = this;
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        if (hasDataAt(bit)) {
            int index = dataIndex(bit);
            if (!Equality.areEqual(key, this.content[index])) {
                return result;
            }
            Object[] oldContent = this.content;
            // A length of 2 here means the matched pair is the only content, so control falls
            // through to return null.
            if (oldContent.length != 2) {
                Object[] newContent = TrieArrays.removeEntryAtIndex(oldContent, index);
                return new HashTrieNode(this.dataMap ^ bit, this.nodeMap, newContent, null);
            }
        } else {
            if (!hasNodeAt(bit)) {
                return result;
            }
            int index2 = nodeIndex(bit);
            HashTrieNode sub = nodeAt(index2);
            HashTrieNode newSub;
            search:
            {
                if (shift == 30) {
                    IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, sub.content.length));
                    int index = keyIndices.first;
                    int last = keyIndices.last;
                    int step = keyIndices.step;
                    if (step > 0 && index <= last || step < 0 && last <= index) {
                        while (true) {
                            if (Equality.areEqual(key, sub.content[index])) {
                                Object[] subContent = sub.content;
                                if (subContent.length == 2) {
                                    newSub = null;
                                    break search;
                                }
                                Object[] newContent2 = TrieArrays.removeEntryAtIndex(subContent, index);
                                newSub = new HashTrieNode(0, 0, newContent2, null);
                                break search;
                            }
                            if (index == last) {
                                break;
                            }
                            index += step;
                        }
                    }
                    newSub = sub;
                } else {
                    newSub = sub.removeKey(hash, shift + 5, key);
                }
            }
            if (newSub != null) {
                if (sub != newSub) {
                    result = collapseChild(index2, bit, newSub);
                }
                return result;
            }
            Object[] oldContent = this.content;
            // The emptied child was this node's only slot, so this node empties too.
            if (oldContent.length != 1) {
                Object[] newContent3 = TrieArrays.removeNodeAtIndex(oldContent, index2);
                return new HashTrieNode(this.dataMap, this.nodeMap ^ bit, newContent3, null);
            }
        }
        return null;
    }

    /**
     * Updates the builder's size and records the removed value first, so both are set even when
     * the node empties and null is returned.
     */
    public final HashTrieNode removeDataAt(int dataIndex, int bit, TrieMapBuilder mutator) {
        mutator.setSize(mutator.size - 1);
        mutator.operationResult = getValue(dataIndex);
        Object[] oldContent = this.content;
        if (oldContent.length == 2) {
            return null;
        }
        if (this.owner == mutator.ownership) {
            this.content = TrieArrays.removeEntryAtIndex(oldContent, dataIndex);
            this.dataMap ^= bit;
            return this;
        }
        Object[] newContent = TrieArrays.removeEntryAtIndex(oldContent, dataIndex);
        return new HashTrieNode(bit ^ this.dataMap, this.nodeMap, newContent, mutator.ownership);
    }

    /**
     * Inserts or updates through the builder. Size grows only for a new key, and operationResult
     * holds the old value when the key already exists. Nodes owned by mutator.ownership are
     * changed in place; other nodes are copied and stamped with that owner, so later puts through
     * the same builder edit the copies directly.
     */
    public final HashTrieNode put(int hash, Object key, Object value, int shift, TrieMapBuilder mutator) {
        int bit = 1 << TrieArrays.indexSegment(hash, shift);
        boolean hasData = hasDataAt(bit);
        OwnerToken ownership = this.owner;
        if (hasData) {
            int index = dataIndex(bit);
            if (!Equality.areEqual(key, this.content[index])) {
                mutator.setSize(mutator.size + 1);
                OwnerToken mutatorOwner = mutator.ownership;
                if (ownership == mutatorOwner) {
                    this.content = moveToSubNode(index, bit, hash, key, value, shift, mutatorOwner);
                    this.dataMap ^= bit;
                    this.nodeMap |= bit;
                    return this;
                }
                Object[] newContent = moveToSubNode(index, bit, hash, key, value, shift, mutatorOwner);
                return new HashTrieNode(this.dataMap ^ bit, this.nodeMap | bit, newContent, mutatorOwner);
            }
            mutator.operationResult = getValue(index);
            // For an identical value reference nothing is written, and this is returned unchanged.
            if (getValue(index) != value) {
                if (ownership == mutator.ownership) {
                    this.content[index + 1] = value;
                    return this;
                }
                mutator.modCount++;
                Object[] oldContent = this.content;
                Object[] newContent = Arrays.copyOf(oldContent, oldContent.length);
                newContent[index + 1] = value;
                return new HashTrieNode(this.dataMap, this.nodeMap, newContent, mutator.ownership);
            }
        } else {
            if (!hasNodeAt(bit)) {
                mutator.setSize(mutator.size + 1);
                OwnerToken mutatorOwner = mutator.ownership;
                int index = dataIndex(bit);
                Object[] oldContent = this.content;
                if (ownership == mutatorOwner) {
                    this.content = TrieArrays.insertEntryAtIndex(oldContent, index, key, value);
                    this.dataMap |= bit;
                    return this;
                }
                Object[] newContent = TrieArrays.insertEntryAtIndex(oldContent, index, key, value);
                return new HashTrieNode(this.dataMap | bit, this.nodeMap, newContent, mutatorOwner);
            }
            int index = nodeIndex(bit);
            HashTrieNode sub = nodeAt(index);
            HashTrieNode newSub;
            search:
            {
                if (shift == 30) {
                    IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, sub.content.length));
                    int keyIndex = keyIndices.first;
                    int last = keyIndices.last;
                    int step = keyIndices.step;
                    if (step > 0 && keyIndex <= last || step < 0 && last <= keyIndex) {
                        while (true) {
                            if (Equality.areEqual(key, sub.content[keyIndex])) {
                                mutator.operationResult = sub.getValue(keyIndex);
                                if (sub.owner == mutator.ownership) {
                                    sub.content[keyIndex + 1] = value;
                                    newSub = sub;
                                    break search;
                                }
                                mutator.modCount++;
                                Object[] subContent = sub.content;
                                Object[] newContent = Arrays.copyOf(subContent, subContent.length);
                                newContent[keyIndex + 1] = value;
                                newSub = new HashTrieNode(0, 0, newContent, mutator.ownership);
                                break search;
                            }
                            if (keyIndex == last) {
                                break;
                            }
                            keyIndex += step;
                        }
                    }
                    // Reached only when no collision key matched: the entry is prepended and size
                    // grows.
                    mutator.setSize(mutator.size + 1);
                    Object[] newContent = TrieArrays.insertEntryAtIndex(sub.content, 0, key, value);
                    newSub = new HashTrieNode(0, 0, newContent, mutator.ownership);
                } else {
                    newSub = sub.put(hash, key, value, shift + 5, mutator);
                }
            }
            // An unchanged child reference means the edit happened in place or did nothing, so
            // this node needs no update.
            if (sub != newSub) {
                return replaceChild(index, newSub, mutator.ownership);
            }
        }
        return this;
    }

    /**
     * Returns the union of this subtree and otherNode's, adding one to intersectionCounter for
     * each key present in both. Where a key occurs in both, otherNode's value wins, except inside
     * collision nodes, where this node's pair is kept. This or otherNode is returned whenever the
     * result matches it slot for slot.
     */
    public final HashTrieNode merge(HashTrieNode otherNode, int shift, DeltaCounter intersectionCounter, TrieMapBuilder mutator) {
        if (this == otherNode) {
            int size = size();
            intersectionCounter.count += size;
            return this;
        }
        // Both nodes are collision nodes here: otherNode's pairs whose keys are missing from this
        // node are appended after this node's pairs, and the array is trimmed to the filled
        // length.
        if (shift > 30) {
            OwnerToken mutatorOwner = mutator.ownership;
            Object[] newContent = Arrays.copyOf(this.content, this.content.length + otherNode.content.length);
            int index = this.content.length;
            IntStepRange keyIndices = Ranges.stepByTwo(Ranges.until(0, otherNode.content.length));
            int i = keyIndices.first;
            int last = keyIndices.last;
            int step = keyIndices.step;
            if (step > 0 && i <= last || step < 0 && last <= i) {
                while (true) {
                    if (!collisionContainsKey(otherNode.content[i])) {
                        Object[] otherContent = otherNode.content;
                        newContent[index] = otherContent[i];
                        newContent[index + 1] = otherContent[i + 1];
                        index += 2;
                    } else {
                        intersectionCounter.count++;
                    }
                    if (i == last) {
                        break;
                    }
                    i += step;
                }
            }
            // When nothing was appended, every key of otherNode is already here, and this is
            // returned.
            if (index != this.content.length) {
                if (index == otherNode.content.length) {
                    return otherNode;
                }
                if (index == newContent.length) {
                    return new HashTrieNode(0, 0, newContent, mutatorOwner);
                }
                return new HashTrieNode(0, 0, Arrays.copyOf(newContent, index), mutatorOwner);
            }
        } else {
            int newNodeMap = this.nodeMap | otherNode.nodeMap;
            int thisDataMap = this.dataMap;
            int otherDataMap = otherNode.dataMap;
            // The bitmap starts with the bits holding data in exactly one node and a child in
            // neither; bits with data in both nodes are decided in the loop below.
            int newDataMap = (thisDataMap ^ otherDataMap) & ~newNodeMap;
            int dataIntersection = thisDataMap & otherDataMap;
            while (dataIntersection != 0) {
                int bit = Integer.lowestOneBit(dataIntersection);
                int dataIndex = dataIndex(bit);
                Object key = this.content[dataIndex];
                // Equal keys stay inline; different keys at the same fragment must become a new
                // child built by mergeTwo.
                if (Equality.areEqual(key, otherNode.content[otherNode.dataIndex(bit)])) {
                    newDataMap |= bit;
                } else {
                    newNodeMap |= bit;
                }
                dataIntersection ^= bit;
            }
            if ((newNodeMap & newDataMap) != 0) {
                Checks.fail("Check failed.");
            }
            HashTrieNode newNode;
            // This node is reused only when the builder owns it and its bitmaps already match;
            // otherwise a new array sized bitCount(newNodeMap) + 2·bitCount(newDataMap) is filled.
            if (Equality.areEqual(this.owner, mutator.ownership) && this.dataMap == newDataMap && this.nodeMap == newNodeMap) {
                newNode = this;
            } else {
                newNode = new HashTrieNode(newDataMap, newNodeMap, new Object[Integer.bitCount(newNodeMap) + Integer.bitCount(newDataMap) * 2], null);
            }
            // Children are written from the tail in ascending bit order, the layout nodeIndex
            // expects.
            int contentIndexFromTail = 0;
            int nodeIntersection = newNodeMap;
            while (nodeIntersection != 0) {
                int bit2 = Integer.lowestOneBit(nodeIntersection);
                Object[] targetContent = newNode.content;
                int targetIndex = targetContent.length - 1 - contentIndexFromTail;
                HashTrieNode child;
                if (hasNodeAt(bit2)) {
                    child = nodeAt(nodeIndex(bit2));
                    if (otherNode.hasNodeAt(bit2)) {
                        child = child.merge(otherNode.nodeAt(otherNode.nodeIndex(bit2)), shift + 5, intersectionCounter, mutator);
                    } else if (otherNode.hasDataAt(bit2)) {
                        int otherIndex = otherNode.dataIndex(bit2);
                        Object otherKey = otherNode.content[otherIndex];
                        Object otherValue = otherNode.getValue(otherIndex);
                        // If the size is the same after put, the key already existed, which counts
                        // as an intersection.
                        int sizeBefore = mutator.size;
                        child = child.put(otherKey != null ? otherKey.hashCode() : 0, otherKey, otherValue, shift + 5, mutator);
                        if (mutator.size == sizeBefore) {
                            intersectionCounter.count++;
                        }
                    }
                } else if (otherNode.hasNodeAt(bit2)) {
                    child = otherNode.nodeAt(otherNode.nodeIndex(bit2));
                    if (hasDataAt(bit2)) {
                        int thisIndex = dataIndex(bit2);
                        Object thisKey = this.content[thisIndex];
                        int thisHash = thisKey != null ? thisKey.hashCode() : 0;
                        int nextShift = shift + 5;
                        // An existing key keeps otherNode's value; only a missing key is put into
                        // the child.
                        if (child.containsKey(thisHash, nextShift, thisKey)) {
                            intersectionCounter.count++;
                        } else {
                            Object thisValue = getValue(thisIndex);
                            child = child.put(thisKey != null ? thisKey.hashCode() : 0, thisKey, thisValue, nextShift, mutator);
                        }
                    }
                } else {
                    int thisIndex = dataIndex(bit2);
                    Object thisKey = this.content[thisIndex];
                    Object thisValue = getValue(thisIndex);
                    int otherIndex = otherNode.dataIndex(bit2);
                    Object otherKey = otherNode.content[otherIndex];
                    Object otherValue = otherNode.getValue(otherIndex);
                    child = mergeTwo(thisKey != null ? thisKey.hashCode() : 0, thisKey, thisValue, otherKey != null ? otherKey.hashCode() : 0, otherKey, otherValue, shift + 5, mutator.ownership);
                }
                targetContent[targetIndex] = child;
                contentIndexFromTail++;
                nodeIntersection ^= bit2;
            }
            // bit3 counts the entries written, so the pair for each ascending set bit lands at
            // bit3 * 2 from the front.
            for (int bit3 = 0; newDataMap != 0; bit3++) {
                int lowest = Integer.lowestOneBit(newDataMap);
                int targetIndex = bit3 * 2;
                if (!otherNode.hasDataAt(lowest)) {
                    int thisIndex = dataIndex(lowest);
                    Object[] targetContent = newNode.content;
                    targetContent[targetIndex] = this.content[thisIndex];
                    targetContent[targetIndex + 1] = getValue(thisIndex);
                } else {
                    int otherIndex = otherNode.dataIndex(lowest);
                    Object[] targetContent = newNode.content;
                    targetContent[targetIndex] = otherNode.content[otherIndex];
                    targetContent[targetIndex + 1] = otherNode.getValue(otherIndex);
                    if (hasDataAt(lowest)) {
                        intersectionCounter.count++;
                    }
                }
                newDataMap ^= lowest;
            }
            // The inputs are returned when the result is slot-for-slot identical to either, so
            // callers can see an unchanged tree by identity.
            if (!equalsNode(newNode)) {
                if (otherNode.equalsNode(newNode)) {
                    return otherNode;
                }
                return newNode;
            }
        }
        return this;
    }

    /**
     * Compares nodes by reference: the bitmaps must match and every slot must hold the identical
     * object, so equal but distinct keys or values count as different.
     */
    public final boolean equalsNode(HashTrieNode otherNode) {
        if (this == otherNode) {
            return true;
        }
        if (!(this.nodeMap == otherNode.nodeMap && this.dataMap == otherNode.dataMap)) {
            return false;
        }
        for (int i = 0, n = this.content.length; i < n; i++) {
            if (this.content[i] != otherNode.content[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values sit right after their keys, so index must be a key slot.
     */
    public final Object getValue(int index) {
        return this.content[index + 1];
    }

    /**
     * Shared empty node with no bits set and a null owner.
     */
    public static final HashTrieNode EMPTY = new HashTrieNode(0, 0, new Object[0], null);
    /**
     * Has one bit per fragment holding an inline pair; it is mutable because owned nodes and
     * pulled-up children are rewritten in place.
     */
    public int dataMap;
    /**
     * Compared by reference against a builder's ownership token to decide between editing in place
     * and copying.
     */
    public final OwnerToken owner;
    /**
     * Holds pairs from the front and children from the back; it is reassigned when an owned node
     * shrinks or grows in place.
     */
    public Object[] content;
    /**
     * Has one bit per fragment holding a child; it is mutable for in-place edits of owned nodes.
     */
    public int nodeMap;
}
