/*
 * Holds build-wide switches; isPayHidden always returns false.
 */
package config;

/**
 * Build-wide switches.
 */
public class AppConfig {
    /** This build shows the pay row on the About screen. */
    public static boolean isPayHidden() {
        return false;
    }
}
