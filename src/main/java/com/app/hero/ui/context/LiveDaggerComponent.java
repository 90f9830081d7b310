/*
 * Wires the app's object graph as a chain of Dagger/Hilt components: an application component
 * built from an ApplicationContextModule, then activity-retained, activity, fragment and
 * view-model components, each child made through a builder its parent returns. The application
 * component owns single shared instances behind memoizing providers: the HTTP service, the
 * database and the repositories and DAO read from it, the event bus, the content resolver and the
 * resources. The view-model component builds a fresh ViewModel and fresh dependency objects on
 * every provider call, then injects the shared HTTP service, and for some types the account
 * repository, into them. View models are looked up by class-name key in a provider map, and
 * activities give the factory machinery a key set plus a new view-model builder.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import background.LiveBackgroundProvider;
import background.LiveBackgroundProviderFactory;

import bottomsheet.BottomSheetNameProvider;
import bottomsheet.GiftFragment;
import bottomsheet.LiveBottomSheetDependency;
import bottomsheet.LiveBottomSheetDependencyProvider;

import bubble.NameProvider;

import car.GiftDependency;
import car.GiftDependencyProvider;
import car.GiftNameProvider;
import car.GiftPanelNameProvider;

import com.app.hero.model.AppDatabase;
import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.live.kt.LiveHostEditActivity;
import com.app.hero.ui.live.list.OnlineKTVFragment;
import com.app.hero.ui.live.list.OnlineKTVNameProvider;
import com.app.hero.ui.live.list.OnlineKTVRepository;
import com.app.hero.ui.live.list.OnlineKTVRepositoryProvider;
import com.app.hero.ui.live.list.OnlineKTVViewModel;
import com.app.hero.ui.page.live.ContainerActivity;
import com.app.hero.ui.page.live.LegacyViewModel;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.LiveConfigProvider;
import com.app.hero.ui.page.live.LiveHintProvider;
import com.app.hero.ui.page.live.LiveInfoViewModel;
import com.app.hero.ui.page.live.LiveRepository;
import com.app.hero.ui.page.live.LiveRepositoryProvider;
import com.app.hero.ui.page.live.LiveRoomProvider;
import com.app.hero.ui.page.live.LiveSeatManager;
import com.app.hero.ui.page.live.LiveSessionProvider;
import com.app.hero.ui.page.live.LiveStoreProvider;
import com.app.hero.ui.page.live.LiveSubtitleProvider;
import com.app.hero.ui.page.live.LiveTitleProvider;
import com.app.hero.ui.page.live.LiveViewModel;
import com.app.hero.ui.page.live.ViewModelModule;
import com.app.hero.ui.page.live.audience.AudienceDependency;
import com.app.hero.ui.page.live.audience.AudienceFragment;
import com.app.hero.ui.page.live.audience.AudienceHintProvider;
import com.app.hero.ui.page.live.audience.AudienceLabelProvider;
import com.app.hero.ui.page.live.audience.AudienceModule;
import com.app.hero.ui.page.live.audience.AudienceTitleProvider;
import com.app.hero.ui.page.live.audience.AudienceViewModel;
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel;
import com.app.hero.ui.page.live.audience.LivePrivateChatHostActivity;
import com.app.hero.ui.page.live.audience.LivePrivateChatViewModel;
import com.app.hero.ui.page.live.backgroundSet.BackgroundSetTitleProvider;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel;
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel;
import com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel;
import com.app.hero.ui.page.live.car.CarViewModel;
import com.app.hero.ui.page.live.car.LiveCarViewModel;
import com.app.hero.ui.page.live.compere.CompereViewModel;
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel;
import com.app.hero.ui.page.live.components.GiftPanel;
import com.app.hero.ui.page.live.decorate.DecorateViewModel;
import com.app.hero.ui.page.live.gift.LiveGiftViewModel;
import com.app.hero.ui.page.live.input.InputViewModel;
import com.app.hero.ui.page.live.leadSing.LeadSingViewModel;
import com.app.hero.ui.page.live.priority.PriorityActivity;
import com.app.hero.ui.page.live.priority.PriorityNameProvider;
import com.app.hero.ui.page.live.priority.PriorityViewModel;
import com.app.hero.ui.page.live.singContent.SingContentFragment;
import com.app.hero.ui.page.live.utils.AiChallengeManager;
import com.app.hero.ui.page.live.utils.LiveEventNameProvider;
import com.app.hero.ui.page.live.utils.LiveContext;
import com.app.hero.ui.page.live.utils.LiveRoomInfoProvider;
import com.app.hero.ui.page.live.utils.LiveRoomInfoSoundPlayer;
import com.app.hero.ui.page.live.utils.LiveRoomInfoSoundPlayerProvider;
import com.app.hero.ui.page.live.utils.NetworkOptimizer;
import com.app.hero.ui.page.live.utils.RoomUserInfoRepo;
import com.app.hero.ui.page.live.utils.RoomUserInfoRepoProvider;
import com.app.hero.ui.page.live.utils.UtilsDependencyProvider;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import compere.RankFragment;
import compere.RoomNameProvider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import decorate.DecorateDependency;
import decorate.DecorateDependencyProvider;
import decorate.DecorateNameProvider;

import di.ProvideAccountRepositoryFactory;
import di.ProvideBgMusicDaoFactory;
import di.ProvideContentResolverFactory;
import di.ProvideDatabaseFactory;
import di.ProvideEventBusFactory;
import di.ProvideHttpServiceFactory;
import di.ProvideLiveStateFactory;
import di.ProvideResourcesFactory;
import di.ProvideSongRepositoryFactory;
import di.ProvideUserRepositoryFactory;
import di.ViewModelCModule;

import event.EventBus;
import event.InjectedService;
import event.InjectedServiceFactory;

import fragments.ChatFragment;
import fragments.SettingsFragment;
import fragments.SongFragment;

import gift.LiveRoomDependency;
import gift.LiveRoomDependencyProvider;
import gift.LiveRoomNameProvider;

import hostmusic.HostFragment;
import hostmusic.ProfileFragment;
import hostmusic.RepositoryNameProvider;
import hostmusic.RoomFragment;
import hostmusic.SingDependency;
import hostmusic.SingDependencyProvider;

import inject.AccountRepositoryInjector;
import inject.HttpServiceInjector;

import input.ChatNameProvider;

import javax.inject.Provider;

import leadsing.LeadSingDependency;
import leadsing.LeadSingDependencyProvider;
import leadsing.LeadSingNameProvider;
import leadsing.MicFragment;

import network.HttpService;

import repository.AccountRepository;
import dao.BgMusicDao;
import repository.SongRepository;
import repository.UserRepository;

import state.LiveStateProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class LiveDaggerComponent {
  /**
   * Entry point: returns a new builder, and applicationModule(...) must be called on it before
   * build().
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  public static final class AppComponentBuilder {
    /**
     * Stays null until applicationModule(...) is called; build() rejects the builder while it is
     * still null.
     */
    private ApplicationContextModule applicationModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationModule(ApplicationContextModule applicationModule) {
      // Preconditions.checkNotNull throws NullPointerException on a null module, so the mistake
      // surfaces here rather than later when a provider first asks for the context.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when the module was never set, so builder().build() without
      // applicationModule(...) fails here instead of yielding a component with no context.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationContextModule.class);
      return new AppComponentImpl(applicationModule);
    }
  }

  /**
   * Builds the activity-retained scope; it holds only the application component, so every retained
   * component made from one application component shares its singletons.
   */
  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final AppComponentImpl appImpl;

    @Override
    public ActivityRetainedComponent build() {
      // Each build() yields a new ActivityRetainedCImpl with its own memoized lifecycle; calling
      // build() twice on one builder does not reuse the first instance.
      return new ActivityRetainedCImpl(appImpl);
    }

    private ActivityRetainedCBuilder(AppComponentImpl app) {
      this.appImpl = app;
    }
  }

  /**
   * Collects the per-ViewModel inputs; both setters must be called before build(), in either
   * order, because build() checks each one separately.
   */
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final AppComponentImpl appImpl;

    private final ActivityRetainedCImpl activityRetainedImpl;

    /**
     * Stays null until savedStateHandle(...) is called.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(AppComponentImpl app, ActivityRetainedCImpl activityRetainedImpl) {
      this.appImpl = app;
      this.activityRetainedImpl = activityRetainedImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Rejects null with NullPointerException, so build() only has to detect a setter that was
      // never called.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      // Either missing value makes build() throw IllegalStateException naming the missing class,
      // before any ViewModelCImpl is created.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // New ViewModelModule and ViewModelCModule instances are made for each view-model component,
      // so any state they carry is not shared between components.
      return new ViewModelCImpl(appImpl, activityRetainedImpl, new ViewModelModule(), new ViewModelCModule(), savedStateHandle, viewModelLifecycle);
    }
  }

  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final AppComponentImpl appImpl;

    private final ActivityRetainedCImpl activityRetainedImpl;

    private Activity activity;

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Requires an Activity to have been set; the parent components were fixed when ActivityCImpl
      // created this builder.
      return new ActivityCImpl(appImpl, activityRetainedImpl, activity);
    }

    private ActivityCBuilder(AppComponentImpl app, ActivityRetainedCImpl activityRetainedImpl) {
      this.appImpl = app;
      this.activityRetainedImpl = activityRetainedImpl;
    }
  }

  /**
   * Builds a fragment scope under one specific ActivityCImpl, so a fragment reaches the same
   * retained and application components as its activity.
   */
  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final AppComponentImpl appImpl;

    private final ActivityRetainedCImpl activityRetainedImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      // A missing fragment makes build() throw IllegalStateException.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(appImpl, activityRetainedImpl, activityCImpl, fragment);
    }

    private FragmentCBuilder(AppComponentImpl app, ActivityRetainedCImpl activityRetainedImpl,
        ActivityCImpl activityCImpl) {
      this.appImpl = app;
      this.activityRetainedImpl = activityRetainedImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * View-model scope, one instance per ViewModelCBuilder.build(); it exposes a provider for each
   * supported class and builds each object graph on demand from the application component's shared
   * providers.
   */
  private static final class ViewModelCImpl extends ViewModelComponent {
    private final AppComponentImpl appImpl;
    private final ActivityRetainedCImpl activityRetainedImpl;
    /**
     * Holds this component so that initialize can hand it to each SwitchingProvider.
     */
    private final ViewModelCImpl self;
    /**
     * Passed to every LiveConfigProvider.createConfig call and to the session and room-controller
     * factories, so all of them read the same module instance within this component.
     */
    private final ViewModelModule viewModelModule;
    /**
     * Given to the HostMusic, LivePrivateChat, Live, OnlineKTV and Priority view models; every
     * ViewModel this component creates receives this same handle.
     */
    private final SavedStateHandle savedStateHandle;
    private final ViewModelCModule viewModelCModule;
    /**
     * Assigned only in initialize; these are plain providers without DoubleCheck, so each get()
     * builds a new object instead of returning a cached one.
     */
    private Provider<AudienceViewModel> audienceViewModelProvider;
    private Provider<CarViewModel> carViewModelProvider;
    private Provider<CompereViewModel> compereViewModelProvider;
    private Provider<DecorateViewModel> decorateViewModelProvider;
    private Provider<HostMusicViewModel> hostMusicViewModelProvider;
    private Provider<InputViewModel> inputViewModelProvider;
    private Provider<LeadSingViewModel> leadSingViewModelProvider;
    private Provider<LegacyViewModel> legacyViewModelProvider;
    private Provider<LiveBackgroundSetViewModel> liveBackgroundSetViewModelProvider;
    private Provider<LiveBottomSheetViewModel> liveBottomSheetViewModelProvider;
    private Provider<LiveCarViewModel> liveCarViewModelProvider;
    private Provider<LiveDrawerViewModel> liveDrawerViewModelProvider;
    private Provider<LiveGiftViewModel> liveGiftViewModelProvider;
    private Provider<LiveInfoViewModel> liveInfoViewModelProvider;
    private Provider<LivePrivateChatViewModel> livePrivateChatViewModelProvider;
    private Provider<LiveViewModel> liveViewModelProvider;
    private Provider<LuckyBubbleViewModel> luckyBubbleViewModelProvider;
    private Provider<NetworkOptimizer> networkOptimizerProvider;
    private Provider<OnlineKTVViewModel> onlineKTVViewModelProvider;
    private Provider<PriorityViewModel> priorityViewModelProvider;

    private ViewModelCImpl(AppComponentImpl app, ActivityRetainedCImpl activityRetainedImpl,
        ViewModelModule viewModelModule, ViewModelCModule viewModelCModule,
        SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      // self is assigned first because initialize reads it; with the order swapped, each provider
      // would hold null and its get() would throw NullPointerException.
      this.self = this;
      this.appImpl = app;
      this.activityRetainedImpl = activityRetainedImpl;
      this.viewModelModule = viewModelModule;
      this.savedStateHandle = savedStateHandleParam;
      this.viewModelCModule = viewModelCModule;
      // Only sets up providers; no ViewModel or dependency is built until some provider's get() is
      // called.
      initialize(viewModelModule, viewModelCModule, savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * The AiChallengeManager comes from UtilsDependencyProvider and then receives the shared
     * HttpService by member injection; each call makes a new one.
     */
    private AiChallengeManager createUtilsDependency() {
      return internalInjectHttpService(UtilsDependencyProvider.create());
    }

    /**
     * Reached through provider id 17; each optimizer gets its own new LiveRepository from
     * liveGiftDependency.
     */
    private NetworkOptimizer networkOptimizer() {
      return new NetworkOptimizer(LiveConfigProvider.createConfig(viewModelModule), liveGiftDependency());
    }

    /**
     * Combines a new AudienceDependency, a config derived from viewModelModule and the
     * application-wide UserRepository singleton.
     */
    private AudienceViewModel audienceViewModel() {
      return new AudienceViewModel(audienceDependency(), LiveConfigProvider.createConfig(viewModelModule), appImpl.userRepoProvider.get());
    }

    private AudienceDependency audienceDependency() {
      // AudienceModule.createModule supplies the instance, and only the HttpService is injected
      // afterwards, not the account repository.
      return (internalInjectHttpService2(AudienceModule.createModule()));
    }

    private CarViewModel carViewModel() {
      return new CarViewModel(giftDependency());
    }

    private GiftDependency giftDependency() {
      // Gift dependencies receive both the HttpService and the AccountRepository singletons before
      // they are returned.
      return (internalInjectHttpService3(GiftDependencyProvider.create()));
    }

    private CompereViewModel compereViewModel() {
      return new CompereViewModel(LiveConfigProvider.createConfig(viewModelModule));
    }

    /**
     * Builds three separate new dependency objects, and each of them receives both HttpService and
     * AccountRepository injection.
     */
    private DecorateViewModel decorateViewModel() {
      return new DecorateViewModel(decorateDependency(), liveRoomDependency(), liveRoomInfoSoundPlayer());
    }

    private DecorateDependency decorateDependency() {
      return (internalInjectHttpService4(DecorateDependencyProvider.create()));
    }

    private LiveRoomDependency liveRoomDependency() {
      return (internalInjectHttpService5(LiveRoomDependencyProvider.create()));
    }

    private LiveRoomInfoSoundPlayer liveRoomInfoSoundPlayer() {
      return (internalInjectHttpService6(LiveRoomInfoSoundPlayerProvider.create()));
    }

    /**
     * RoomUserInfoRepo receives only the HttpService.
     */
    private RoomUserInfoRepo roomUserInfoRepo() {
      return (internalInjectHttpService7(RoomUserInfoRepoProvider.create()));
    }

    /**
     * Builds the whole room-controller graph first, then passes it with viewModelModule to
     * LiveSessionProvider; liveViewModel is the only caller here.
     */
    private LiveRoomInfoProvider liveRoomInfoProvider() {
      return LiveSessionProvider.createSession(viewModelModule, liveRoomControllerFactory());
    }

    /**
     * Gathers ten inputs for LiveRoomProvider.createRoomController: the module, the application
     * context, the event bus, user and account repositories and BgMusicDao singletons, plus a new
     * sound player, live state, room user repo and AiChallengeManager built on this call.
     */
    private LiveContext liveRoomControllerFactory() {
      return LiveRoomProvider.createRoomController(viewModelModule, ApplicationContextModule_ProvideContextFactory.provideContext(appImpl.applicationModule), appImpl.eventBusProvider.get(), appImpl.userRepoProvider.get(), appImpl.accountProvider.get(), liveRoomInfoSoundPlayer(), liveStateModule(), roomUserInfoRepo(), appImpl.chatRepoProvider.get(), createUtilsDependency());
    }

    /**
     * Uses viewModelCModule rather than viewModelModule, together with the application context,
     * and builds a new LiveStateProvider on each call.
     */
    private LiveStateProvider liveStateModule() {
      return ProvideLiveStateFactory.provideLiveState(viewModelCModule, ApplicationContextModule_ProvideContextFactory.provideContext(appImpl.applicationModule));
    }

    /**
     * chatRepoProvider yields the BgMusicDao singleton, and that is what the constructor's second
     * argument receives.
     */
    private HostMusicViewModel hostMusicViewModel() {
      return new HostMusicViewModel(singDependency(), appImpl.chatRepoProvider.get(), LiveConfigProvider.createConfig(viewModelModule), savedStateHandle, appImpl.contentResolverProvider.get());
    }

    private SingDependency singDependency() {
      return (internalInjectHttpService8(SingDependencyProvider.create()));
    }

    private InputViewModel inputViewModel() {
      return new InputViewModel(LiveConfigProvider.createConfig(viewModelModule));
    }

    private LeadSingViewModel leadSingViewModel() {
      return new LeadSingViewModel(leadSingDependency(), LiveConfigProvider.createConfig(viewModelModule));
    }

    private LeadSingDependency leadSingDependency() {
      return (internalInjectHttpService9(LeadSingDependencyProvider.create()));
    }

    private LegacyViewModel legacyViewModel() {
      return new LegacyViewModel(LiveConfigProvider.createConfig(viewModelModule), appImpl.userRepoProvider.get());
    }

    /**
     * Calls decorateDependency() again, so this view model gets its own DecorateDependency with
     * account injection, plus the shared Resources.
     */
    private LiveBackgroundSetViewModel liveBackgroundSetViewModel() {
      return new LiveBackgroundSetViewModel(decorateDependency(), LiveConfigProvider.createConfig(viewModelModule), appImpl.resourcesProvider.get());
    }

    /**
     * Of the five inputs, the bottom-sheet dependency, seat manager and background provider are
     * new on each call and receive only HttpService injection, while the event bus is shared.
     */
    private LiveBottomSheetViewModel liveBottomSheetViewModel() {
      return new LiveBottomSheetViewModel(liveBottomSheetDependency(), liveSeatManager(), LiveConfigProvider.createConfig(viewModelModule), liveBackgroundProvider(), appImpl.eventBusProvider.get());
    }

    private LiveBottomSheetDependency liveBottomSheetDependency() {
      return (internalInjectHttpService10(LiveBottomSheetDependencyProvider.create()));
    }

    private LiveSeatManager liveSeatManager() {
      // LiveStoreProvider.createStore supplies the LiveSeatManager instance that is then injected.
      return (internalInjectHttpService11(LiveStoreProvider.createStore()));
    }

    private LiveBackgroundProvider liveBackgroundProvider() {
      // The Resources singleton goes to the factory before HttpService is injected into the
      // result.
      return (internalInjectHttpService12(LiveBackgroundProviderFactory.create(appImpl.resourcesProvider.get())));
    }

    private LiveCarViewModel liveCarViewModel() {
      return new LiveCarViewModel(giftDependency(), LiveConfigProvider.createConfig(viewModelModule));
    }

    private LiveDrawerViewModel liveDrawerViewModel() {
      // The only ViewModel in this component built with no dependencies.
      return new LiveDrawerViewModel();
    }

    /**
     * This LiveRoomDependency is a new instance, separate from the one any DecorateViewModel
     * holds.
     */
    private LiveGiftViewModel liveGiftViewModel() {
      return new LiveGiftViewModel(liveRoomDependency(), LiveConfigProvider.createConfig(viewModelModule), appImpl.eventBusProvider.get(), appImpl.userRepoProvider.get());
    }

    private LiveInfoViewModel liveInfoViewModel() {
      return new LiveInfoViewModel(LiveConfigProvider.createConfig(viewModelModule));
    }

    private LivePrivateChatViewModel livePrivateChatViewModel() {
      return new LivePrivateChatViewModel(savedStateHandle, LiveConfigProvider.createConfig(viewModelModule));
    }

    /**
     * Worked path: liveViewModelProvider (id 15).get() calls this method, which runs
     * liveRoomInfoProvider(), then liveRoomControllerFactory() and its helpers, then a second
     * liveGiftDependency(). One LiveViewModel therefore triggers several new dependency objects,
     * while the event bus and the repositories stay shared.
     */
    private LiveViewModel liveViewModel() {
      return new LiveViewModel(liveRoomInfoProvider(), liveGiftDependency(), appImpl.eventBusProvider.get(), savedStateHandle, appImpl.userRepoProvider.get());
    }

    /**
     * Returns a LiveRepository from LiveRepositoryProvider, injected with HttpService and
     * AccountRepository; NetworkOptimizer and LiveViewModel each receive their own.
     */
    private LiveRepository liveGiftDependency() {
      return (internalInjectHttpService13(LiveRepositoryProvider.createRepository()));
    }

    private LuckyBubbleViewModel luckyBubbleViewModel() {
      return new LuckyBubbleViewModel(LiveConfigProvider.createConfig(viewModelModule));
    }

    private OnlineKTVViewModel onlineKTVViewModel() {
      // Pairs a new OnlineKTVRepository with the shared SongRepository.
      return new OnlineKTVViewModel(onlineKTVRepository(), appImpl.songRepoProvider.get(), savedStateHandle);
    }

    private OnlineKTVRepository onlineKTVRepository() {
      return (internalInjectHttpService14(OnlineKTVRepositoryProvider.create()));
    }

    private PriorityViewModel priorityViewModel() {
      return new PriorityViewModel(LiveConfigProvider.createConfig(viewModelModule), savedStateHandle);
    }

    /**
     * Every injector method calls coreClientProvider.get(), so whichever runs first creates the
     * application HttpService and every later one receives that same instance.
     */
    private AiChallengeManager internalInjectHttpService(AiChallengeManager instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    private AudienceDependency internalInjectHttpService2(AudienceDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    /**
     * Injects HttpService first, then AccountRepository, and returns the GiftDependency only after
     * both are set.
     */
    private GiftDependency internalInjectHttpService3(GiftDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      AccountRepositoryInjector.injectAccountRepository(instance, appImpl.accountProvider.get());
      return instance;
    }

    private DecorateDependency internalInjectHttpService4(DecorateDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      AccountRepositoryInjector.injectAccountRepository(instance, appImpl.accountProvider.get());
      return instance;
    }

    private LiveRoomDependency internalInjectHttpService5(LiveRoomDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      AccountRepositoryInjector.injectAccountRepository(instance, appImpl.accountProvider.get());
      return instance;
    }

    private LiveRoomInfoSoundPlayer internalInjectHttpService6(LiveRoomInfoSoundPlayer instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      AccountRepositoryInjector.injectAccountRepository(instance, appImpl.accountProvider.get());
      return instance;
    }

    private RoomUserInfoRepo internalInjectHttpService7(RoomUserInfoRepo instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    private SingDependency internalInjectHttpService8(SingDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    private LeadSingDependency internalInjectHttpService9(LeadSingDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    private LiveBottomSheetDependency internalInjectHttpService10(LiveBottomSheetDependency instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    private LiveSeatManager internalInjectHttpService11(LiveSeatManager instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    private LiveBackgroundProvider internalInjectHttpService12(LiveBackgroundProvider instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    /**
     * LiveRepository is one of five types here that also receive the AccountRepository; the other
     * nine injector methods set only the HttpService.
     */
    private LiveRepository internalInjectHttpService13(LiveRepository instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      AccountRepositoryInjector.injectAccountRepository(instance, appImpl.accountProvider.get());
      return instance;
    }

    private OnlineKTVRepository internalInjectHttpService14(OnlineKTVRepository instance) {
      HttpServiceInjector.injectHttpService(instance, appImpl.coreClientProvider.get());
      return instance;
    }

    /**
     * Each provider gets an integer id that SwitchingProvider.get maps to one factory method, so
     * each number here must match the case that builds that type; ids 0 to 19 follow alphabetical
     * order of the simple class names.
     */
    private void initialize(final ViewModelModule viewModelModuleParam,
        final ViewModelCModule viewModelCModuleParam,
        final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.audienceViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 0);
      this.carViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 1);
      this.compereViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 2);
      this.decorateViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 3);
      this.hostMusicViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 4);
      this.inputViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 5);
      this.leadSingViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 6);
      this.legacyViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 7);
      this.liveBackgroundSetViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 8);
      this.liveBottomSheetViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 9);
      this.liveCarViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 10);
      this.liveDrawerViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 11);
      this.liveGiftViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 12);
      this.liveInfoViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 13);
      this.livePrivateChatViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 14);
      this.liveViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 15);
      this.luckyBubbleViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 16);
      // NetworkOptimizer sits in the same id sequence, so it is created and keyed the same way as
      // the view models.
      this.networkOptimizerProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 17);
      this.onlineKTVViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 18);
      this.priorityViewModelProvider = new SwitchingProvider<>(appImpl, activityRetainedImpl, self, 19);
    }

    @Override
    public Map<String, Provider<ViewModel>> getViewModelProviders() {
      // Maps each of the twenty fully qualified class names to its provider. The raw Provider cast
      // is required because Provider<AudienceViewModel> is not a subtype of Provider<ViewModel>
      // under Java generics. Looking up a name that is not a key returns null from the map.
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(20).put("com.app.hero.ui.page.live.audience.AudienceViewModel", ((Provider) audienceViewModelProvider)).put("com.app.hero.ui.page.live.car.CarViewModel", ((Provider) carViewModelProvider)).put("com.app.hero.ui.page.live.compere.CompereViewModel", ((Provider) compereViewModelProvider)).put("com.app.hero.ui.page.live.decorate.DecorateViewModel", ((Provider) decorateViewModelProvider)).put("com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel", ((Provider) hostMusicViewModelProvider)).put("com.app.hero.ui.page.live.input.InputViewModel", ((Provider) inputViewModelProvider)).put("com.app.hero.ui.page.live.leadSing.LeadSingViewModel", ((Provider) leadSingViewModelProvider)).put("com.app.hero.ui.page.live.LegacyViewModel", ((Provider) legacyViewModelProvider)).put("com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel", ((Provider) liveBackgroundSetViewModelProvider)).put("com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel", ((Provider) liveBottomSheetViewModelProvider)).put("com.app.hero.ui.page.live.car.LiveCarViewModel", ((Provider) liveCarViewModelProvider)).put("com.app.hero.ui.page.live.audience.LiveDrawerViewModel", ((Provider) liveDrawerViewModelProvider)).put("com.app.hero.ui.page.live.gift.LiveGiftViewModel", ((Provider) liveGiftViewModelProvider)).put("com.app.hero.ui.page.live.LiveInfoViewModel", ((Provider) liveInfoViewModelProvider)).put("com.app.hero.ui.page.live.audience.LivePrivateChatViewModel", ((Provider) livePrivateChatViewModelProvider)).put("com.app.hero.ui.page.live.LiveViewModel", ((Provider) liveViewModelProvider)).put("com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel", ((Provider) luckyBubbleViewModelProvider)).put("com.app.hero.ui.page.live.utils.NetworkOptimizer", ((Provider) networkOptimizerProvider)).put("com.app.hero.ui.live.list.OnlineKTVViewModel", ((Provider) onlineKTVViewModelProvider)).put("com.app.hero.ui.page.live.priority.PriorityViewModel", ((Provider) priorityViewModelProvider)).build();
    }

    /**
     * One class serves all twenty bindings of this component: it keeps the parent components and
     * an id, and get() dispatches on the id to the matching ViewModelCImpl factory method.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appImpl;

      private final ActivityRetainedCImpl activityRetainedImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction; the valid values are 0 to 19.
       */
      private final int id;

      SwitchingProvider(AppComponentImpl appImpl, ActivityRetainedCImpl activityRetainedImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.appImpl = appImpl;
        this.activityRetainedImpl = activityRetainedImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The factory method runs again on every call, so two get() calls on one provider return
        // two distinct objects.
        switch (id) {
          case 0: // com.app.hero.ui.page.live.audience.AudienceViewModel
          return (T) viewModelCImpl.audienceViewModel();

          case 1: // com.app.hero.ui.page.live.car.CarViewModel
          return (T) viewModelCImpl.carViewModel();

          case 2: // com.app.hero.ui.page.live.compere.CompereViewModel
          return (T) viewModelCImpl.compereViewModel();

          case 3: // com.app.hero.ui.page.live.decorate.DecorateViewModel
          return (T) viewModelCImpl.decorateViewModel();

          case 4: // com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel
          return (T) viewModelCImpl.hostMusicViewModel();

          case 5: // com.app.hero.ui.page.live.input.InputViewModel
          return (T) viewModelCImpl.inputViewModel();

          case 6: // com.app.hero.ui.page.live.leadSing.LeadSingViewModel
          return (T) viewModelCImpl.leadSingViewModel();

          case 7: // com.app.hero.ui.page.live.LegacyViewModel
          return (T) viewModelCImpl.legacyViewModel();

          case 8: // com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel
          return (T) viewModelCImpl.liveBackgroundSetViewModel();

          case 9: // com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
          return (T) viewModelCImpl.liveBottomSheetViewModel();

          case 10: // com.app.hero.ui.page.live.car.LiveCarViewModel
          return (T) viewModelCImpl.liveCarViewModel();

          case 11: // com.app.hero.ui.page.live.audience.LiveDrawerViewModel
          return (T) viewModelCImpl.liveDrawerViewModel();

          case 12: // com.app.hero.ui.page.live.gift.LiveGiftViewModel
          return (T) viewModelCImpl.liveGiftViewModel();

          case 13: // com.app.hero.ui.page.live.LiveInfoViewModel
          return (T) viewModelCImpl.liveInfoViewModel();

          case 14: // com.app.hero.ui.page.live.audience.LivePrivateChatViewModel
          return (T) viewModelCImpl.livePrivateChatViewModel();

          case 15: // com.app.hero.ui.page.live.LiveViewModel
          return (T) viewModelCImpl.liveViewModel();

          case 16: // com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel
          return (T) viewModelCImpl.luckyBubbleViewModel();

          case 17: // com.app.hero.ui.page.live.utils.NetworkOptimizer
          return (T) viewModelCImpl.networkOptimizer();

          case 18: // com.app.hero.ui.live.list.OnlineKTVViewModel
          return (T) viewModelCImpl.onlineKTVViewModel();

          case 19: // com.app.hero.ui.page.live.priority.PriorityViewModel
          return (T) viewModelCImpl.priorityViewModel();

          // An id outside 0 to 19, for example 20, throws an AssertionError carrying that id
          // instead of returning null.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity scope: hands out fragment builders and ViewModel factory inputs; it has no provider
   * fields of its own, so everything it supplies comes from its parents or from new builders.
   */
  private static final class ActivityCImpl extends ActivityComponent {
    private final AppComponentImpl appImpl;
    private final ActivityRetainedCImpl activityRetainedImpl;
    private final ActivityCImpl self;

    private ActivityCImpl(AppComponentImpl app, ActivityRetainedCImpl activityRetainedImpl,
        Activity activityParam) {
      this.self = this;
      this.appImpl = app;
      this.activityRetainedImpl = activityRetainedImpl;
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes self so that fragments built from here send their ViewModel factory requests back
      // to this activity component.
      return new FragmentCBuilder(appImpl, activityRetainedImpl, self);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call pairs the key set with a brand-new ViewModelCBuilder, so each ViewModel created
      // through it can get its own view-model component, handle and modules.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(appImpl, activityRetainedImpl));
    }

    @Override
    public void injectLiveHostEditActivity(LiveHostEditActivity liveHostEditActivity) {
    }

    @Override
    public void injectHomeActivity(HomeActivity homeActivity) {
    }

    @Override
    public void injectWebViewOfBrowseActivity(
        WebViewOfBrowseActivity webViewOfBrowseActivity) {
    }

    @Override
    public void injectLiveBackgroundSetActivity(
        LiveBackgroundSetActivity liveBackgroundSetActivity) {
    }

    @Override
    public void injectLivePrivateChatHostActivity(
        LivePrivateChatHostActivity livePrivateChatHostActivity) {
    }

    @Override
    public void injectPriorityActivity(PriorityActivity priorityActivity) {
    }

    @Override
    public void injectContainerActivity(ContainerActivity containerActivity) {
    }

    @Override
    public void injectLiveActivity(LiveActivity liveActivity) {
    }

    // Keys of the view models this component can create.
    public Set<String> getViewModelKeys() {
      // Twenty entries, each taken from a static getter on a separate provider class; 20 is the
      // builder's capacity hint.
      return SetBuilder.<String>newSetBuilder(20).add(AudienceLabelProvider.getLabel()).add(GiftNameProvider.getName()).add(RoomNameProvider.getName()).add(DecorateNameProvider.getName()).add(RepositoryNameProvider.getName()).add(ChatNameProvider.getName()).add(LeadSingNameProvider.getName()).add(LiveSubtitleProvider.getSubtitle()).add(BackgroundSetTitleProvider.getTitle()).add(BottomSheetNameProvider.getName()).add(GiftPanelNameProvider.getName()).add(AudienceHintProvider.getHint()).add(LiveRoomNameProvider.getName()).add(LiveHintProvider.getHint()).add(AudienceTitleProvider.getTitle()).add(LiveTitleProvider.getTitle()).add(NameProvider.getName()).add(LiveEventNameProvider.getName()).add(OnlineKTVNameProvider.getName()).add(PriorityNameProvider.getName()).build();
    }
  }

  /**
   * Fragment scope: it holds its activity component and answers ViewModel factory requests by
   * asking that component, so a fragment and its activity use the same key set and retained
   * component.
   */
  private static final class FragmentCImpl extends FragmentComponent {
    private final AppComponentImpl appImpl;
    private final ActivityRetainedCImpl activityRetainedImpl;
    private final ActivityCImpl activityCImpl;
    private final FragmentCImpl self;

    private FragmentCImpl(AppComponentImpl app, ActivityRetainedCImpl activityRetainedImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.self = this;
      this.appImpl = app;
      this.activityRetainedImpl = activityRetainedImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Because of this delegation, a fragment gets a new ViewModelCBuilder from its activity on
      // each call, just as the activity itself does.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public void injectMicFragment(MicFragment micFragment) {
    }

    @Override
    public void injectOnlineKTVFragment(OnlineKTVFragment onlineKTVFragment) {
    }

    @Override
    public void injectSettingsFragment(SettingsFragment settingsFragment) {
    }

    @Override
    public void injectProfileFragment(ProfileFragment profileFragment) {
    }

    @Override
    public void injectSingContentFragment(SingContentFragment singContentFragment) {
    }

    @Override
    public void injectRoomFragment(RoomFragment roomFragment) {
    }

    @Override
    public void injectGiftPanel(GiftPanel giftPanel) {
    }

    @Override
    public void injectChatFragment(ChatFragment chatFragment) {
    }

    @Override
    public void injectRankFragment(RankFragment rankFragment) {
    }

    @Override
    public void injectAudienceFragment(AudienceFragment audienceFragment) {
    }

    @Override
    public void injectHostFragment(HostFragment hostFragment) {
    }

    @Override
    public void injectSongFragment(SongFragment songFragment) {
    }

    @Override
    public void injectGiftFragment(GiftFragment giftFragment) {
    }
  }

  /**
   * Application-wide component: all nine of its providers are wrapped in DoubleCheck, so each type
   * is created at most once, on its first get(), and that instance is then shared by every child
   * component.
   */
  private static final class AppComponentImpl extends AppComponent {
    /**
     * Source of the application Context for the HttpService, database, content resolver, resources
     * and live-state factories.
     */
    private final ApplicationContextModule applicationModule;
    private final AppComponentImpl self;
    /**
     * Child components read these fields directly, for example ViewModelCImpl's injector methods,
     * rather than going through accessor methods.
     */
    private Provider<HttpService> coreClientProvider;
    private Provider<AppDatabase> databaseProvider;
    private Provider<UserRepository> userRepoProvider;
    private Provider<AccountRepository> accountProvider;
    /**
     * Supplies the BgMusicDao built from the shared AppDatabase; ViewModelCImpl passes it to the
     * room controller and to HostMusicViewModel.
     */
    private Provider<BgMusicDao> chatRepoProvider;
    private Provider<EventBus> eventBusProvider;
    private Provider<SongRepository> songRepoProvider;
    private Provider<ContentResolver> contentResolverProvider;
    private Provider<Resources> resourcesProvider;

    private AppComponentImpl(ApplicationContextModule applicationModuleParam) {
      // self is set before initialize because initialize passes it to every SwitchingProvider.
      this.self = this;
      this.applicationModule = applicationModuleParam;
      initialize(applicationModuleParam);
    }

    @Override
    public Set<Boolean> emptyBooleanSet() {
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(self);
    }

    @Override
    public void injectApplication(HeroApplication heroApplication) {
    }

    /**
     * The assignment order does not follow the ids, and this has no effect, because providers do
     * no work until get() and by then every field is set. Cases 1, 3, 4 and 8 read
     * databaseProvider inside get(), so three repositories and the DAO share one AppDatabase.
     */
    private void initialize(final ApplicationContextModule applicationModuleParam) {
      this.coreClientProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 0));
      this.databaseProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 2));
      this.userRepoProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 1));
      this.accountProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 3));
      this.chatRepoProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 4));
      // Building the EventBus pulls coreClientProvider through createInjectedService, so the first
      // event-bus get() also creates the HttpService if it does not exist yet.
      this.eventBusProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 7));
      this.songRepoProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 8));
      this.contentResolverProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 5));
      this.resourcesProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 6));
    }

    /**
     * Performs member injection of the HttpService singleton into the InjectedService and returns
     * the same instance it received.
     */
    private InjectedService injectInjectedService(InjectedService instance) {
      HttpServiceInjector.injectHttpService(instance, coreClientProvider.get());
      return instance;
    }

    /**
     * Called only from case 7, so under DoubleCheck it runs at most once per application
     * component.
     */
    private InjectedService createInjectedService() {
      return injectInjectedService(InjectedServiceFactory.create());
    }

    /**
     * Dispatches the nine application bindings by id; the DoubleCheck wrapping in initialize is
     * what turns these per-call factories into singletons.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appImpl, int id) {
        this.appImpl = appImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Ids 0, 2, 5 and 6 need only the application context, ids 1, 3, 4 and 8 need the
        // database, and id 7 needs the HttpService by way of InjectedService.
        switch (id) {
          case 0: // HttpService
          return (T) ProvideHttpServiceFactory.provideHttpService(ApplicationContextModule_ProvideContextFactory.provideContext(appImpl.applicationModule));

          case 1: // UserRepository
          return (T) ProvideUserRepositoryFactory.provideUserRepository(appImpl.databaseProvider.get());

          case 2: // AppDatabase
          return (T) ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(appImpl.applicationModule));

          case 3: // AccountRepository
          return (T) ProvideAccountRepositoryFactory.provideAccountRepository(appImpl.databaseProvider.get());

          case 4: // BgMusicDao
          return (T) ProvideBgMusicDaoFactory.provideBgMusicDao(appImpl.databaseProvider.get());

          case 5: // ContentResolver
          return (T) ProvideContentResolverFactory.provideContentResolver(ApplicationContextModule_ProvideContextFactory.provideContext(appImpl.applicationModule));

          case 6: // Resources
          return (T) ProvideResourcesFactory.provideResources(ApplicationContextModule_ProvideContextFactory.provideContext(appImpl.applicationModule));

          case 7: // EventBus
          return (T) ProvideEventBusFactory.provideEventBus(appImpl.createInjectedService());

          case 8: // SongRepository
          return (T) ProvideSongRepositoryFactory.provideSongRepository(appImpl.databaseProvider.get());

          // Any id outside 0 to 8 throws an AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity-retained scope: holds one memoized ActivityRetainedLifecycle and creates activity
   * builders bound to itself and to the application component.
   */
  private static final class ActivityRetainedCImpl extends ActivityRetainedComponent {
    private final AppComponentImpl appImpl;

    private final ActivityRetainedCImpl self;

    /**
     * Because of DoubleCheck, getActivityRetainedLifecycle returns one instance for the life of
     * this component.
     */
    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(AppComponentImpl app) {
      this.self = this;
      this.appImpl = app;
      initialize();
    }

    private void initialize() {
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<>(appImpl, self, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity component built from here shares this retained component and, through it,
      // the same application component.
      return new ActivityCBuilder(appImpl, self);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle through the Hilt lifecycle module's factory, and
      // later calls return that cached instance.
      return activityRetainedLifecycleProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.appImpl = appImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Only id 0 exists, and any other value throws an AssertionError.
        switch (id) {
          case 0: // ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
