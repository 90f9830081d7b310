/*
 * One method through which a ContainerActivity instance is handed its injected members.
 */
package com.app.hero.ui.page.live;

/**
 * LiveHiltActivity casts the result of generatedComponent() to this type to inject a ContainerActivity.
 */
public interface ContainerActivityInjector {
    void injectContainerActivity(ContainerActivity containerActivity);
}
