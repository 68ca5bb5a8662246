/*
 * Holds a set of child subscriptions and unsubscribes all of them together, exactly once. A
 * volatile flag gives a lock-free fast path, while the flag and the set change together under the
 * instance lock. Child unsubscribe calls always run after the lock is released. Once the composite
 * is unsubscribed, a child passed to add is unsubscribed immediately instead of being stored.
 */
package app.subscriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

public final class CompositeSubscription implements Subscription {

    /**
     * Created lazily by the first add and set to null on unsubscribe. Because it is a HashSet,
     * adding the same subscription twice stores it once.
     */
    private Set<Subscription> subscriptions;
    private volatile boolean unsubscribed;

    private static void unsubscribeAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        // Every child is unsubscribed even when an earlier one throws. The errors are collected
        // and rethrown together by Exceptions.throwIfAny after the loop.
        List<Throwable> exceptions = null;
        for (Subscription subscription : subscriptions) {
            try {
                subscription.unsubscribe();
            } catch (Throwable e) {
                if (exceptions == null) {
                    exceptions = new ArrayList<>();
                }
                exceptions.add(e);
            }
        }

        Exceptions.throwIfAny(exceptions);
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }
        final Set<Subscription> subscriptions;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            subscriptions = this.subscriptions;
            this.subscriptions = null;
        }
        // we will only get here once
        unsubscribeAll(subscriptions);
    }

    public void add(final Subscription s) {
        if (s.isUnsubscribed()) {
            return;
        }

        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * A subscription that is not in the set is left untouched. Only one that was actually removed
     * is unsubscribed, and that happens outside the lock.
     */
    public void remove(final Subscription s) {
        if (unsubscribed) {
            return;
        }

        final boolean unsubscribe;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            unsubscribe = subscriptions.remove(s);
        }

        if (unsubscribe) {
            // if we removed successfully we then need to call 'unsubscribe' on it
            s.unsubscribe();
        }
    }
}
