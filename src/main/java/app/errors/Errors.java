package app.errors;

import java.util.List;

public final class Errors {

    private Errors() {
    }

    /**
     * Does nothing for a null or empty list. Rethrows a single error as it is (wrapped when
     * checked), and gathers several into one RuntimeException with the others suppressed.
     */
    public static void throwIfAny(List<? extends Throwable> exceptions) {
        if (exceptions == null || exceptions.isEmpty()) {
            return;
        }
        if (exceptions.size() == 1) {
            Throwable t = exceptions.get(0);
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        }
        RuntimeException composite = new RuntimeException(exceptions.size() + " exceptions occurred", exceptions.get(0));
        for (int i = 1; i < exceptions.size(); i++) {
            composite.addSuppressed(exceptions.get(i));
        }
        throw composite;
    }
}
