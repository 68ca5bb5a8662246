/*
 * Factory for three kinds of subscription: one backed by a callback, an empty one built with no
 * callback, and a single shared instance that always reports itself unsubscribed and ignores
 * unsubscribe.
 */
package app.subscriptions;

import rx.Subscription;
import rx.functions.Action0;

public final class Subscriptions {

    public static Subscription fromAction(Action0 action) {
        return ActionSubscription.create(action);
    }

    public static Subscription empty() {
        return ActionSubscription.empty();
    }

    public static Subscription unsubscribed() {
        return EMPTY;
    }

    private static final UnsubscribedSubscription EMPTY = new UnsubscribedSubscription();

    private static final class UnsubscribedSubscription implements Subscription {
        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
