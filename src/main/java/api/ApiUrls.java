/*
 * Builds full endpoint URLs by joining the base, read from the system property on every call, with
 * an endpoint's path.
 */
package api;

/**
 * The backend's addresses. The base URL is the setting hero.api.url (a system property).
 */
public class ApiUrls {
    private static final ApiUrls INSTANCE = new ApiUrls();

    public static ApiUrls getInstance() {
        return INSTANCE;
    }

    public String getDefaultUrl() {
        String base = System.getProperty("hero.api.url", "http://127.0.0.1:8080");
        // Ensures one joining slash: a base "b" or "b/" with HELP both give "b/page/help".
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getUrl(ApiEndpoint endpoint) {
        return INSTANCE.getDefaultUrl() + endpoint.path;
    }
}
