package ei;

import dagger.hilt.internal.Preconditions;

/** The Hilt bases' state check. */
public final class d_2 {
    public static void d(boolean expression, String message) {
        Preconditions.checkState(expression, message);
    }
}
