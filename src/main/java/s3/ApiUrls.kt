package s3

/** The backend's switches, as the stage reads them. */
object ApiUrls {
    /** The AI challenge is offered. */
    fun isFeatureEnabled(): Boolean = true
}
