package rx.internal.util.unsafe;

import unnamed.LinkedNode;

/**
 * Only one thread may offer and only one may poll or peek. This is why offer updates producerNode
 * with plain writes and no CAS.
 */
public final class SpscLinkedQueue<E> extends BaseLinkedQueue<E> {
    public SpscLinkedQueue() {
        LinkedNode<E> node = new LinkedNode<E>();
        spProducerNode(node);
        spConsumerNode(node);
        node.setNext(null); // this ensures correct construction: StoreStore
    }

    @Override
    public boolean offer(final E e) {
        if(e == null) {
            throw new NullPointerException("null elements not allowed");
        }
        LinkedNode<E> nextNode = new LinkedNode<E>(e);
        producerNode.setNext(nextNode); // this ensures correct construction: StoreStore
        producerNode = nextNode; // this ensure visibility of e to consumer: StoreStore
        return true;
    }

    @Override
    public E poll() {
        // Empty when the sentinel has no next. Here, unlike the multi-producer queue, linking
        // happens before producerNode moves, so no spin is needed.
        final LinkedNode<E> nextNode = consumerNode.next();
        E value;
        if (nextNode != null) {
            value = nextNode.value();
            consumerNode = nextNode;
            // the consumer node is now the lower cell.
        }
        else {
            // Offer rejects null elements, so a null result always means the queue is empty.
            value = null;
        }

        return value;
    }

    @Override
    public E peek() {
        final LinkedNode<E> nextNode = consumerNode.next();
        if (nextNode != null) {
            return nextNode.peekValue();
        }

        return null;
    }
}
