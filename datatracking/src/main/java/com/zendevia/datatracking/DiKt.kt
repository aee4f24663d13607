/*
 * Wires the data tracking services into the dependency container through two modules. The shared
 * module binds tracking-wide objects: the event sender and its config, root-field and purchase
 * enrichers, the purchase tracker, the VAST parser, and the commerce, engagement and
 * traffic-source repositories. The scoped module is a getter, so each read builds a fresh module
 * with per-scope bindings such as the event tracking repository, enrichers, filters and the event
 * tracker. The scoped enricher list pulls two enrichers straight from GlobalDiScope, so the shared
 * module must already be registered there before that list is resolved.
 */
package com.zendevia.datatracking

import com.zendevia.core.vastparser.XmlVastParser
import com.zendevia.datatracking.commerce.LastEngagementEventRepository
import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.datatracking.internal.commerce.CommerceModule
import com.zendevia.datatracking.internal.commerce.CommerceTrackingConfigRepository
import com.zendevia.datatracking.internal.commerce.engagement.AsteriskNotationFilterHolder
import com.zendevia.datatracking.internal.commerce.engagement.LastEngagementEventRepositoryImpl
import com.zendevia.datatracking.internal.commerce.trafficsource.TrafficSourceListBuilder
import com.zendevia.datatracking.internal.commerce.trafficsource.TrafficSourceRepositoryImpl
import com.zendevia.datatracking.internal.commerce.trafficsource.TrafficSourceStorage
import com.zendevia.datatracking.internal.config.local.LocalConfigStore
import com.zendevia.datatracking.internal.config.remote.RemoteConfigFetcher
import com.zendevia.datatracking.internal.config.repo.EventTrackingRepositoryImpl
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.enricher.general.ContextEnricher
import com.zendevia.datatracking.internal.enricher.general.RequestContextEnricher
import com.zendevia.datatracking.internal.enricher.general.RootFieldsEnricher
import com.zendevia.datatracking.internal.enricher.purchase.PurchaseEventEnricher
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.datatracking.internal.filters.OncePerPlayableEventFilter
import com.zendevia.datatracking.internal.log.TrackingLogWriter
import com.zendevia.datatracking.internal.purchase.PurchaseTrackerImpl
import com.zendevia.datatracking.internal.sender.TrackingEventSender
import com.zendevia.datatracking.internal.sender.TrackingSenderConfig
import com.zendevia.datatracking.internal.tracker.DefaultEventTracker
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule

/**
 * Qualifier names used to tell apart bindings of the same type; the value of each constant is the
 * literal string it is bound under.
 */
const val PIXEL_BASE_URL_QUALIFIER = "PIXEL_BASE_URL_QUALIFIER"
const val NABOO_BASE_URL_QUALIFIER = "NABOO_BASE_URL_QUALIFIER"
const val AUTO_PLAY_QUALIFIER = "AUTO_PLAY_QUALIFIER"
const val CHECKSUM_REQUIRED_QUALIFIER = "CHECKSUM_REQUIRED_QUALIFIER"
/**
 * The filter list binding and the tracker's filters injection both use this constant, so the two
 * always resolve to the same key.
 */
const val EVENT_FILTER_QUALIFIER = "EVENT_FILTER_QUALIFIER"

/**
 * Module providing the shared data tracking services.
 */
val dataTrackingServiceModule: DiModule =
    module {
        singleProvide<TrackingLogWriter> {
            TrackingLogWriter()
        }
        singleProvide<TrackingSenderConfig> {
            // The tracking level is looked up by its string qualifier, so a binding under exactly
            // "TRACKING_LEVEL_QUALIFIER" must exist elsewhere or resolution fails.
            TrackingSenderConfig(
                getTrackingLevel = inject("TRACKING_LEVEL_QUALIFIER"),
                environmentSettingsRepository = inject(),
                asteriskNotationFilterMatcher = inject(),
            )
        }
        singleProvide<TrackingEventSender> {
            TrackingEventSender(
                httpClient = inject(),
                authenticator = inject(),
                trackingFilter = inject(),
            )
        }
        singleProvide<RootFieldsEnricher> {
            // Arguments are passed by position, so the order of the two qualified ids (client
            // first, then device) and the four unqualified injections must match the constructor's
            // parameter order.
            RootFieldsEnricher(
                inject("CLIENT_ID_QUALIFIER"),
                inject("DEVICE_ID_QUALIFIER"),
                inject(),
                inject(),
                inject(),
                inject(),
            )
        }
        // PurchaseEventEnricher is also bound in the scoped module; the scoped enricher list
        // deliberately takes this shared instance through GlobalDiScope rather than the scoped
        // one.
        singleProvide<PurchaseEventEnricher> {
            PurchaseEventEnricher(
                lastEngagementEventRepository = inject(),
                commerceSettingsRepository = inject(),
                timeHelper = inject(),
                trafficSourceRepository = inject(),
            )
        }
        // The sender is requested with an explicit type argument so the shared TrackingEventSender
        // binding is the one injected.
        singleProvide<PurchaseTracker> {
            PurchaseTrackerImpl(
                eventSender = inject<TrackingEventSender>(),
                rootFieldsEnricher = inject(),
                purchaseEventEnricher = inject(),
            )
        }
        // Registered with factoryProvide rather than singleProvide, unlike the other bindings in
        // this module.
        factoryProvide<RemoteConfigFetcher> {
            RemoteConfigFetcher(
                authenticator = inject(),
                httpClient = inject(),
                logger = inject(),
            )
        }
        singleProvide<XmlVastParser> {
            XmlVastParser.newInstance()
        }
        // Callers asking for CommerceModule receive a CommerceTrackingConfigRepository built from
        // the environment settings.
        singleProvide<CommerceModule> {
            CommerceTrackingConfigRepository(
                environmentSettingsRepository = inject(),
            )
        }
        singleProvide<LastEngagementEventRepository> {
            LastEngagementEventRepositoryImpl(
                keyValueStorage = inject(),
            )
        }
        singleProvide<TrafficSourceListBuilder> {
            TrafficSourceListBuilder(
                timeHelper = inject(),
            )
        }
        singleProvide<TrafficSourceStorage> {
            TrafficSourceStorage(
                storage = inject(),
                gson = inject(),
                logger = inject(),
            )
        }
        singleProvide<AsteriskNotationFilterHolder> {
            AsteriskNotationFilterHolder(
                asteriskNotationFilterMatcher = inject(),
            )
        }
        // Combines the commerce settings, persisted traffic sources, time helper,
        // asterisk-notation matcher and list builder bound above; the builder and storage come
        // from this same module.
        singleProvide<TrafficSourceRepository> {
            TrafficSourceRepositoryImpl(
                commerceSettingsRepository = inject(),
                trafficSourceStorage = inject(),
                timeHelper = inject(),
                asteriskNotationFilterMatcher = inject(),
                trafficSourceListBuilder = inject(),
                logger = inject(),
            )
        }
    }

/**
 * Scoped module; a new instance is built on each access.
 */
val dataTrackingServiceScopedModule: DiModule
    get() =
        module {
            // Bound inside the scope so the feed resource info is tied to a single scope rather
            // than shared across the tracking module.
            singleProvide<FeedResourceInfoProvider> {
                FeedResourceInfoProvider(inject())
            }
            factoryProvide<LocalConfigStore> {
                LocalConfigStore()
            }
            // Identity values come from string qualifiers: client and device ids reuse the same
            // keys as RootFieldsEnricher, while embedInstanceId and VAST_AUTO_PLAY_QUALIFIER must
            // be bound in the scope that resolves this module.
            singleProvide<EventTrackingRepository> {
                EventTrackingRepositoryImpl(
                    configDownloadManager = inject(),
                    xmlVastParser = inject(),
                    productInfoProvider = inject(),
                    environmentInfoProvider = inject(),
                    embedInstanceId = inject("embedInstanceId"),
                    feedResourceInfoProvider = inject(),
                    clientId = inject("CLIENT_ID_QUALIFIER"),
                    presentation = inject(),
                    sessionManager = inject(),
                    configCache = inject(),
                    guestId = inject("DEVICE_ID_QUALIFIER"),
                    playerLayout = inject(),
                    appContextType = inject(),
                    autoplay = inject("VAST_AUTO_PLAY_QUALIFIER"),
                )
            }
            // A second PurchaseEventEnricher binding, local to the scope; anything injecting
            // PurchaseEventEnricher from this scope gets this one, not the shared one used in the
            // enricher list.
            singleProvide<PurchaseEventEnricher> {
                PurchaseEventEnricher(
                    lastEngagementEventRepository = inject(),
                    commerceSettingsRepository = inject(),
                    timeHelper = inject(),
                    trafficSourceRepository = inject(),
                )
            }
            // Each run of this factory builds new ContextEnricher and RequestContextEnricher
            // instances, while the root-fields and purchase enrichers are the shared instances.
            // The list holds them in the order context, root fields, purchase, request context. If
            // the global scope has no binding for either shared type, error throws
            // IllegalStateException, and the cast throws ClassCastException if the bound value has
            // another type.
            factoryProvide<MutableList<EventEnricher>> {
                mutableListOf<EventEnricher>(
                    ContextEnricher(
                        appContextType = inject(),
                        playerLayout = inject(),
                        feedResourceInfoProvider = inject(),
                        presentation = inject(),
                        embedInstanceId = inject("embedInstanceId"),
                        livestreamDataProxy = injectOrNull(),
                    ),
                    // Root fields and purchase enrichers are taken from the global scope
                    (GlobalDiScope.provide(createKey("", RootFieldsEnricher::class.java), ParametersHolder())
                        ?: error("No value found for type " + RootFieldsEnricher::class.java)) as RootFieldsEnricher,
                    (GlobalDiScope.provide(createKey("", PurchaseEventEnricher::class.java), ParametersHolder())
                        ?: error("No value found for type " + PurchaseEventEnricher::class.java)) as PurchaseEventEnricher,
                    RequestContextEnricher(
                        clientId = inject("CLIENT_ID_QUALIFIER"),
                        feedResourceInfoProvider = injectOrNull(),
                        embedInstanceId = inject("embedInstanceId"),
                        environmentInfoProvider = inject(),
                        productInfoProvider = inject(),
                    ),
                )
            }

            // One store per scope, so each player remembers its own sent events.
            singleProvide<EventFilterDataStore> {
                // EventFilterDataStore is constructed with no arguments, so each scope starts with
                // an empty store.
                EventFilterDataStore()
            }
            // Holds only the once-per-playable filter; it shares the scope's single
            // EventFilterDataStore, so events recorded by it persist for the life of the scope.
            singleProvide<MutableList<OncePerPlayableEventFilter>>(EVENT_FILTER_QUALIFIER) {
                mutableListOf(
                    OncePerPlayableEventFilter(
                        eventFilterDataStore = inject(),
                    ),
                )
            }
            // feedResourceInfoProvider uses injectOrNull, so the tracker is still built when no
            // feed resource provider is bound.
            singleProvide<EventTracker> {
                // Brings the scoped repository, the fresh enricher list, the shared sender and the
                // qualified filter list together. The engagement filter is requested by its
                // concrete AsteriskNotationFilterHolder type to pick the shared holder, and
                // feedResourceInfoProvider may be null.
                DefaultEventTracker(
                    eventTrackingRepository = inject(),
                    enrichers = inject(),
                    eventSender = inject(),
                    filters = inject(EVENT_FILTER_QUALIFIER),
                    lastEngagementEventRepository = inject(),
                    engagementEventFilter = inject<AsteriskNotationFilterHolder>(),
                    commerceSettingsRepository = inject(),
                    timeHelper = inject(),
                    feedResourceInfoProvider = injectOrNull(),
                )
            }
        }
