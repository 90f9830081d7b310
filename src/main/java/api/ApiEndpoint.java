package api;

/**
 * The backend's pages and calls, each a path under ApiUrls' base URL.
 */
public enum ApiEndpoint {
    USER_AGREEMENT("page/agreement"),
    HELP("page/help"),
    CHECK_UPDATE("app/update");

    public final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }
}
