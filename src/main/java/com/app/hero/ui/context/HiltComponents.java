/*
 * Declares the app's Hilt component hierarchy as abstract classes that the component built in
 * HeroApplication implements: an application component, an activity-retained one, a view-model
 * one, and activity and fragment components. Each one implements the entry-point interfaces
 * through which Hilt's managers build the next component down or fetch view-model factories. Each
 * also declares one inject method per injected activity or fragment.
 */
package com.app.hero.ui.context;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.live.kt.LiveHostEditActivity;
import com.app.hero.ui.live.list.OnlineKTVFragment;
import com.app.hero.ui.page.live.ContainerActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.LiveActivityInjector;
import com.app.hero.ui.page.live.audience.AudienceFragment;
import com.app.hero.ui.page.live.audience.LivePrivateChatHostActivity;
import com.app.hero.ui.page.live.audience.LivePrivateChatHostActivityInjector;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;
import com.app.hero.ui.page.live.components.GiftPanel;
import com.app.hero.ui.page.live.priority.PriorityActivity;
import com.app.hero.ui.page.live.singContent.SingContentFragment;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;
import bottomsheet.GiftFragment;
import compere.RankFragment;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import fragments.ChatFragment;
import fragments.SettingsFragment;
import fragments.SongFragment;
import hostmusic.HostFragment;
import hostmusic.ProfileFragment;
import hostmusic.RoomFragment;
import leadsing.MicFragment;

/**
 * The app's Hilt components, as LiveDaggerComponent implements them: each is the entry point that
 * Hilt's managers and view-model factories look up on it.
 */
abstract class AppComponent implements GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint {
    /**
     * Supplied by the implementing component; getDisableFragmentGetContextFix hands it to Hilt
     * unchanged.
     */
    public abstract Set<Boolean> emptyBooleanSet();

    /** No app module turns Hilt's fragment getContext fix off. */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return emptyBooleanSet();
    }

    /**
     * Called from HeroApplication.onCreate right after the graph is built.
     */
    public abstract void injectApplication(HeroApplication heroApplication);
}

/**
 * Has no methods of its own. Its interfaces let Hilt's retained manager create activity components
 * and reach the retained lifecycle, which outlives configuration changes.
 */
abstract class ActivityRetainedComponent implements GeneratedComponent,
        dagger.hilt.android.components.ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
}

/**
 * Serves view models to HiltViewModelFactory, which looks each one up in the provider map by the
 * view model's class name.
 */
abstract class ViewModelComponent implements GeneratedComponent,
        dagger.hilt.android.components.ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    public abstract Map<String, Provider<ViewModel>> getViewModelProviders();

    /**
     * Answers the factory entry point's lookup with the same map.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        return getViewModelProviders();
    }
}

/**
 * Per-activity component. The builder entry point lets fragments of these activities get a
 * FragmentComponent, and the default-factory entry point supplies Hilt's view-model factory. Some
 * activities are injected through the inherited injector interfaces, the rest through the methods
 * below.
 */
abstract class ActivityComponent implements GeneratedComponent, dagger.hilt.android.components.ActivityComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, DefaultViewModelFactories.ActivityEntryPoint,
        LiveActivityInjector, LivePrivateChatHostActivityInjector, com.app.hero.ui.page.live.ContainerActivityInjector,
        com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivityInjector {
    /**
     * Each method fills the injected fields of the one activity type it takes.
     */
    public abstract void injectLiveHostEditActivity(LiveHostEditActivity liveHostEditActivity);

    public abstract void injectHomeActivity(HomeActivity homeActivity);

    public abstract void injectWebViewOfBrowseActivity(WebViewOfBrowseActivity webViewOfBrowseActivity);

    public abstract void injectLiveBackgroundSetActivity(LiveBackgroundSetActivity liveBackgroundSetActivity);

    public abstract void injectLivePrivateChatHostActivity(LivePrivateChatHostActivity livePrivateChatHostActivity);

    public abstract void injectPriorityActivity(PriorityActivity priorityActivity);

    public abstract void injectContainerActivity(ContainerActivity containerActivity);
}

/**
 * Per-fragment component, created through the activity component's builder entry point. It gives
 * fragments Hilt's default view-model factory and injects the fragments listed here or through the
 * two injector interfaces.
 */
abstract class FragmentComponent implements GeneratedComponent, dagger.hilt.android.components.FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint, com.app.hero.ui.page.live.audience.AudienceFragmentInjector,
        fragments.HostMusicFragmentInjector {
    /**
     * Each method injects the one fragment type it takes.
     */
    public abstract void injectMicFragment(MicFragment micFragment);

    public abstract void injectOnlineKTVFragment(OnlineKTVFragment onlineKTVFragment);

    public abstract void injectSettingsFragment(SettingsFragment settingsFragment);

    public abstract void injectProfileFragment(ProfileFragment profileFragment);

    public abstract void injectSingContentFragment(SingContentFragment singContentFragment);

    public abstract void injectRoomFragment(RoomFragment roomFragment);

    public abstract void injectGiftPanel(GiftPanel giftPanel);

    public abstract void injectChatFragment(ChatFragment chatFragment);

    public abstract void injectRankFragment(RankFragment rankFragment);

    public abstract void injectAudienceFragment(AudienceFragment audienceFragment);

    public abstract void injectHostFragment(HostFragment hostFragment);

    public abstract void injectSongFragment(SongFragment songFragment);

    /**
     * The GiftFragment here is the one from the bottomsheet package.
     */
    public abstract void injectGiftFragment(GiftFragment giftFragment);
}
