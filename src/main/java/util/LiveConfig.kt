package util

/** The live room's settings from the backend, as the last fetch gave them. */
object LiveConfig {
    @Volatile
    var values: Map<String, String> = emptyMap()
        private set

    fun update(values: Map<String, String>) {
        this.values = values
    }
}
