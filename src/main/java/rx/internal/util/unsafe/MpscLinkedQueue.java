package rx.internal.util.unsafe;

import unnamed.LinkedNode;

/**
 * A Multi-Producer-Single-Consumer queue based on a {@link BaseLinkedQueue}. This implies that any thread may call the offer method, but only a single
 * thread may call poll/peek for correctness to be maintained.
 */
public final class MpscLinkedQueue<E> extends BaseLinkedQueue<E> {

    /**
     * Starts with one empty sentinel node shared by both ends. The queue is empty when the
     * consumer node has no next and equals the producer node.
     */
    public MpscLinkedQueue() {
        LinkedNode<E> node = new LinkedNode<E>();
        consumerNode = node;
        xchgProducerNode(node);
    }

    /**
     * Atomically swaps in the new tail and returns the old one. The CAS retries until no other
     * producer changed producerNode in between.
     */
    protected final LinkedNode<E> xchgProducerNode(LinkedNode<E> node) {

        while (true) {
            LinkedNode<E> oldNode = producerNode;
            if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, P_NODE_OFFSET, oldNode, node)) {
                return oldNode;
            }
        }
    }

    @Override
    public final boolean offer(final E nextValue) {
        if(nextValue == null) {
            throw new NullPointerException("null elements not allowed");
        }
        final LinkedNode<E> nextNode = new LinkedNode<E>(nextValue);

        // The swap comes first, then the link. Between the two steps the old tail has no next yet,
        // and poll and peek spin through that window.
        xchgProducerNode(nextNode).setNext(nextNode);
        return true;
    }

    @Override
    public final E poll() {

        final LinkedNode<E> currConsumerNode = lpConsumerNode();
        LinkedNode<E> nextNode = currConsumerNode.next();

        final E nextValue;
        if (nextNode != null) {
            nextValue = nextNode.value();
            // The consumed node becomes the new sentinel, so its value must be read before
            // advancing.
            spConsumerNode(nextNode);
        } else if (currConsumerNode != lvProducerNode()) {
            // there is a new node, but the next pointer isn't set yet
            // spin
            do {
                nextNode = currConsumerNode.next();
            } while (nextNode == null);
            nextValue = nextNode.value();

            consumerNode = nextNode;
        } else {
            // Null only when no producer has swapped in a node. Offer rejects null elements, so
            // null always means empty.
            nextValue = null;
        }
        return nextValue;
    }

    @Override
    public final E peek() {
        // Only reads. It never advances consumerNode, so repeated peeks return the same element.
        final LinkedNode<E> consumerNode = this.consumerNode;

        LinkedNode<E> nextNode = consumerNode.next();
        final E v;
        if (nextNode != null) {
            v = nextNode.peekValue();
        } else if (consumerNode != lvProducerNode()) {
            // a producer has swapped in a new node but not linked it yet; spin until it is visible
            do {
                nextNode = consumerNode.next();
            } while (nextNode == null);

            v = nextNode.peekValue();
        } else {
            v = null;
        }
        return v;
    }
}
