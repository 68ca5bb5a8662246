/*
 * Callback interface with one method, run once the awaited permission is given.
 */
package rthk.news.callback;

/**
 * An action run later, once the user has allowed it (for example mobile data use).
 */
public interface ActionCallback {

    void onAction();
}
