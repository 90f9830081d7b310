/*
 * Each constant carries a relative path, with no leading slash, that ApiUrls.getUrl appends to the
 * slash-terminated base.
 */
package api;

/**
 * The backend's pages and calls, each a path under ApiUrls' base URL.
 */
public enum ApiEndpoint {
    USER_AGREEMENT("page/agreement"),
    HELP("page/help"),
    CHECK_UPDATE("app/update"),
    GET_KTV_ROOM_USER_BASE_INFO("room/user/info"),
    CHECK_BEGIN_SING_SONG("room/sing/check");

    public final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }
}
