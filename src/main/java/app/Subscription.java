package app;

/**
 * Something that can be unsubscribed once and tells whether it has been.
 */
public interface Subscription {

    void unsubscribe();

    boolean isUnsubscribed();
}
