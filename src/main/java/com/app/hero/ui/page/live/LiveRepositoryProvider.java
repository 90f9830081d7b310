/*
 * Static factory returning a new LiveRepository on every call; nothing is cached.
 */
package com.app.hero.ui.page.live;

public final class LiveRepositoryProvider {
    public static LiveRepository createRepository() {
        return new LiveRepository();
    }
}
