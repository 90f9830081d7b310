package ei;

import dagger.hilt.internal.UnsafeCasts;

/** The Hilt bases' unchecked cast. */
public final class e_2 {
    public static <T> T a(Object value) {
        return UnsafeCasts.unsafeCast(value);
    }
}
