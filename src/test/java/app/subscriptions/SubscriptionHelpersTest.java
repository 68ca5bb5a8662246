/*
 * Unit tests of Subscriptions, CompositeSubscription and SerialSubscription from this package,
 * using rx's Subscription and CompositeException types. Each test builds subscriptions from
 * actions that either count their runs in an AtomicInteger or throw. It then unsubscribes and
 * checks both the count and isUnsubscribed, so the counter proves how many times each action
 * really ran.
 */
package app.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import rx.Subscription;
import rx.exceptions.CompositeException;
import rx.functions.Action0;

/**
 * The subscription helpers: an action runs once on unsubscribe, a composite unsubscribes every
 * child and gathers their errors, a serial one unsubscribes what it replaces and hands its state
 * on to what is set later.
 */
public class SubscriptionHelpersTest {

    /**
     * The action's only effect is one increment per call, so the counter shows exactly how many
     * unsubscribe actions ran.
     */
    private static Action0 counting(final AtomicInteger counter) {
        return new Action0() {
            @Override
            public void call() {
                counter.incrementAndGet();
            }
        };
    }

    /**
     * The action always throws, to check that errors from children are collected and do not stop
     * the other children.
     */
    private static Action0 failing(final String message) {
        return new Action0() {
            @Override
            public void call() {
                throw new IllegalStateException(message);
            }
        };
    }

    @Test
    public void actionRunsOnceAndMarksUnsubscribed() {
        AtomicInteger runs = new AtomicInteger();
        Subscription s = Subscriptions.fromAction(counting(runs));
        assertFalse(s.isUnsubscribed());
        s.unsubscribe();
        // A second unsubscribe must not run the action again; the count stays 1.
        s.unsubscribe();
        assertEquals(1, runs.get());
        assertTrue(s.isUnsubscribed());

        // empty() starts subscribed and changes on unsubscribe, while unsubscribed() is already
        // done when created.
        Subscription empty = Subscriptions.empty();
        assertFalse(empty.isUnsubscribed());
        empty.unsubscribe();
        assertTrue(empty.isUnsubscribed());
        assertTrue(Subscriptions.unsubscribed().isUnsubscribed());
    }

    @Test
    public void compositeUnsubscribesEachChildOnceAndLateAddsAtOnce() {
        AtomicInteger runs = new AtomicInteger();
        CompositeSubscription composite = new CompositeSubscription();
        Subscription a = Subscriptions.fromAction(counting(runs));
        composite.add(a);
        // Adding the same subscription twice must not make it run twice: the two distinct children
        // give a count of 2, not 3.
        composite.add(a);
        composite.add(Subscriptions.fromAction(counting(runs)));
        composite.unsubscribe();
        composite.unsubscribe();
        assertEquals(2, runs.get());
        assertTrue(composite.isUnsubscribed());

        Subscription late = Subscriptions.fromAction(counting(runs));
        // Adding to a composite that is already unsubscribed unsubscribes the child at once, which
        // raises the count to 3.
        composite.add(late);
        assertTrue(late.isUnsubscribed());
        assertEquals(3, runs.get());

        CompositeSubscription other = new CompositeSubscription();
        Subscription removed = Subscriptions.fromAction(counting(runs));
        other.add(removed);
        // remove() unsubscribes the removed child but leaves the composite itself open.
        other.remove(removed);
        assertTrue(removed.isUnsubscribed());
        assertFalse(other.isUnsubscribed());
    }

    @Test
    public void compositeGathersErrorsAndStillUnsubscribesTheRest() {
        AtomicInteger runs = new AtomicInteger();
        CompositeSubscription composite = new CompositeSubscription();
        composite.add(Subscriptions.fromAction(failing("one")));
        composite.add(Subscriptions.fromAction(counting(runs)));
        composite.add(Subscriptions.fromAction(failing("two")));
        // Two of three children fail: both errors come back in one CompositeException, and the
        // counting child between them still runs once.
        try {
            composite.unsubscribe();
            fail("errors must be thrown");
        } catch (CompositeException e) {
            assertEquals(2, e.getExceptions().size());
        }
        assertEquals(1, runs.get());

        // With a single error, that exception itself is thrown, not wrapped in a
        // CompositeException.
        CompositeSubscription single = new CompositeSubscription();
        single.add(Subscriptions.fromAction(failing("only")));
        try {
            single.unsubscribe();
            fail("the error must be thrown");
        } catch (IllegalStateException e) {
            assertEquals("only", e.getMessage());
        }
    }

    @Test
    public void serialUnsubscribesWhatItReplacesAndLaterSetsAtOnce() {
        AtomicInteger runs = new AtomicInteger();
        SerialSubscription serial = new SerialSubscription();
        Subscription first = Subscriptions.fromAction(counting(runs));
        Subscription second = Subscriptions.fromAction(counting(runs));
        serial.set(first);
        // Setting a new subscription unsubscribes only the one it replaces.
        serial.set(second);
        assertTrue(first.isUnsubscribed());
        assertFalse(second.isUnsubscribed());
        serial.unsubscribe();
        assertTrue(second.isUnsubscribed());
        assertEquals(2, runs.get());

        Subscription third = Subscriptions.fromAction(counting(runs));
        // Once the serial subscription is unsubscribed, anything set on it is unsubscribed at
        // once, which makes 3 runs.
        serial.set(third);
        assertTrue(third.isUnsubscribed());
        assertEquals(3, runs.get());
        assertSame(true, serial.isUnsubscribed());
    }
}
