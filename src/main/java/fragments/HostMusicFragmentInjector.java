/*
 * Its default inject method is empty, so an implementing component needs no body.
 */
package fragments;

/**
 * HostMusicHiltFragment casts the fragment's component to this type to inject a HostMusicFragment;
 * the fragment has no fields to inject.
 */
public interface HostMusicFragmentInjector {
    default void injectHostMusicFragment(HostMusicFragment hostMusicFragment) {
    }
}
