package com.app.hero.ui.page.live;

public final class LiveRepositoryProvider implements aj.a_2 {
    /**
     * Every call returns a fresh LiveRepository; nothing is cached here.
     */
    public static LiveRepository createRepository() {
        return new LiveRepository();
    }
}
