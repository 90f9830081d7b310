package fi

/** The graph's checks: a provided value is never null. */
object d_2 {
    @JvmStatic
    fun <T : Any> d(value: T?): T = value ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
}
