/*
 * Gives an InjectableFragment Hilt-style context wrapping and one-time injection as a
 * HostMusicFragment. Either onAttach overload wraps the host context once through
 * ensureContextWrapper and then calls injectFragment, which passes this fragment's own component
 * to HostMusicFragmentInjector. getContext and onGetLayoutInflater expose the wrapped context
 * instead of the raw host context.
 */
package com.app.hero.ui.page.live.compere.hostMusic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;

import fragments.HostMusicFragment;
import fragments.HostMusicFragmentInjector;
import fragments.InjectableFragment;

public abstract class HostMusicHiltFragment extends InjectableFragment {
    private ContextWrapper contextWrapper;
    private boolean contextCreated;
    private boolean injected = false;

    private void ensureContextWrapper() {
        // The wrapper is built once per instance; later attaches reuse it, and onAttach(Activity)
        // checks that it still belongs to the same activity.
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextCreated = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectFragment() {
        // There is no component manager in this class: the component comes from this fragment cast
        // to GeneratedComponentManager, so a subclass without it throws ClassCastException.
        if (!this.injected) {
            this.injected = true;
            ((HostMusicFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectHostMusicFragment((HostMusicFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        // Returns null only when there is no host context and the fix flag was not disabled, so
        // before the first attach the result is null.
        if (super.getContext() == null && !this.contextCreated) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectFragment();
    }

    @Override // androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with a wrapper ties views inflated here to this fragment's
        // component rather than only to the activity.
        return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        // Runs during the same attach as onAttach(Context), since the androidx Context overload
        // calls this one; the injected flag turns the second call into a no-op.
        injectFragment();
    }
}
