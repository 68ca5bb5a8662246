package app.functions;

/**
 * An action taking no arguments.
 */
public interface Action0 {

    void call();
}
