/*
 * Wraps one callback so that it runs at most once, on the first unsubscribe. An atomic reference
 * swaps the callback for a shared no-op sentinel, and that sentinel also serves as the
 * unsubscribed marker. An instance made by empty() holds null, so it reports not unsubscribed
 * until unsubscribe is called.
 */
package app.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

/**
 * A {@link Subscription} wrapping an {@link Action0} that is called once if it is unsubscribed
 */
public final class ActionSubscription implements Subscription {

    /**
     * The sentinel is compared by identity. Passing it to create would make the new instance
     * report unsubscribed at once.
     */
    static final Action0 EMPTY_ACTION = new Action0() {
        @Override
        public void call() {

        }
    };
    final AtomicReference<Action0> action;

    public static ActionSubscription empty() {
        return new ActionSubscription();
    }

    public static ActionSubscription create(Action0 action) {
        return new ActionSubscription(action);
    }

    public ActionSubscription() {
        this.action = new AtomicReference<>();
    }

    private ActionSubscription(Action0 action) {
        this.action = new AtomicReference<>(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return action.get() == EMPTY_ACTION;
    }

    @Override
    public final void unsubscribe() {
        Action0 action = this.action.get();
        if (action == EMPTY_ACTION) {
            return;
        }
        // getAndSet lets only one of several racing callers receive the real callback; the others
        // get the sentinel back and return without calling anything.
        action = this.action.getAndSet(EMPTY_ACTION);
        if (action == null || action == EMPTY_ACTION) {
            return;
        }

        action.call();
    }
}
