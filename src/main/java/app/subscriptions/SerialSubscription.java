/*
 * Holds one replaceable subscription: setting a new one unsubscribes the one it replaces, and
 * unsubscribing the holder unsubscribes the current one. Both paths loop on compareAndSet over an
 * immutable pair of flag and subscription, retrying when another thread changed the state first.
 * After unsubscription, every subscription passed to set is unsubscribed at once and never stored.
 */
package app.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

public final class SerialSubscription implements Subscription {

    /**
     * Starts not unsubscribed and holding an empty placeholder, so the first set has a harmless
     * subscription to unsubscribe.
     */
    final AtomicReference<SerialState> state = new AtomicReference<SerialState>(new SerialState(false, Subscriptions.empty()));

    @Override
    public boolean isUnsubscribed() {
        return state.get().unsubscribed;
    }

    @Override
    public void unsubscribe() {
        final AtomicReference<SerialState> state = this.state;
        for (; ; ) {
            final SerialState current = state.get();
            if (current.unsubscribed) {
                return;
            }
            if (state.compareAndSet(current, current.asUnsubscribed())) {
                current.subscription.unsubscribe();
                return;
            }
        }
    }

    public void set(final Subscription next) {
        if (next == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }

        final AtomicReference<SerialState> state = this.state;

        for (; ; ) {
            final SerialState current = state.get();

            // For example, after unsubscribe, set(a) leaves the state unchanged and calls
            // a.unsubscribe() before breaking out.
            if (current.unsubscribed) {
                next.unsubscribe();
                break;
            }
            // The previous subscription is replaced, and only the winner of the swap unsubscribes
            // it.
            if (state.compareAndSet(current, current.withSubscription(next))) {
                current.subscription.unsubscribe();
                break;
            }
        }
    }

    /**
     * The pair is immutable, so one successful compareAndSet replaces the flag and the
     * subscription as a single unit.
     */
    private static final class SerialState {
        final boolean unsubscribed;
        final Subscription subscription;

        SerialState(final boolean unsubscribed, final Subscription subscription) {
            this.unsubscribed = unsubscribed;
            this.subscription = subscription;
        }

        SerialState withSubscription(final Subscription next) {
            return new SerialState(unsubscribed, next);
        }

        SerialState asUnsubscribed() {
            return new SerialState(true, subscription);
        }
    }
}
