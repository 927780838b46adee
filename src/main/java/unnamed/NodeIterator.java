/*
 * Walks a doubly linked chain of nodes from current toward first and stops after returning first.
 * When direction is 0 it moves by prev, otherwise by next. removeNode keeps the iterator usable
 * when a node leaves the chain: a removed first steps back one node toward current, and a removed
 * current advances or becomes null.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeBase implements Iterator {
    public final int direction;
    public Node first;
    public Node current;

    public NodeIterator(Node node, Node node2, int i) {
        this.direction = i;
        this.first = node2;
        this.current = node;
    }

    @Override
    public final void removeNode(Node node) {
        Node node2 = null;
        // If the removed node is both current and first, iteration simply ends.
        if (this.first == node && node == this.current) {
            this.current = null;
            this.first = null;
        }
        Node node3 = this.first;
        if (node3 == node) {
            Node nodeNext;
            switch (this.direction) {
                case 0:
                    nodeNext = node3.next;
                    break;
                default:
                    nodeNext = node3.prev;
                    break;
            }
            this.first = nodeNext;
        }
        Node node4 = this.current;
        // A removed current advances only if it is not the (possibly updated) first and first is
        // still set; otherwise iteration ends.
        if (node4 == node) {
            Node node5 = this.first;
            if (node4 != node5 && node5 != null) {
                node2 = nextNode(node4);
            }
            this.current = node2;
        }
    }

    public final Node nextNode(Node node) {
        switch (this.direction) {
            case 0:
                node = node.prev;
                break;
            default:
                node = node.next;
                break;
        }
        return node;
    }

    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    @Override
    public final Object next() {
        Node node = this.current;
        Node node2 = this.first;
        // Returning first ends the walk. With chain A-B-C, direction 1, current A and first C,
        // next returns A, B, C, and then hasNext is false.
        this.current = (node == node2 || node2 == null) ? null : nextNode(node);
        return node;
    }
}
