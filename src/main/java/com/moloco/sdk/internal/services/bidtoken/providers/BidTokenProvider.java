/*
 * Assembles the provider chain that answers bid token requests. BidTokenProvider is a Provider of
 * BidTokenRequest whose factory field points at the shared BidTokenProviderFactory. createProvider
 * looks up each dependency in ServiceLocator, wraps it in its own provider, and hands all twelve
 * providers, in a fixed array order, to a ProviderChain that is returned as the BidTokenProvider.
 * Every call builds fresh provider objects and repeats the locator lookups.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

import com.moloco.sdk.internal.ilrd.IlrdTracker;
import com.moloco.sdk.internal.services.bidtoken.PrivacyBidTokenSource;
import com.moloco.sdk.publisher.privacy.InternalMolocoPrivacySettingsImpl;
import com.moloco.sdk.service_locator.ServiceLocator;

import org.jetbrains.annotations.NotNull;

/**
 * A provider interface that extends the base Provider class to handle bid token retrieval requests.
 */
public interface BidTokenProvider extends Provider<BidTokenRequest> {
    // Companion object containing the factory instance
    @NotNull
    BidTokenProviderFactory factory = BidTokenProviderFactory.instance;

    final class BidTokenProviderFactory {
        // Singleton instance of the ProviderFactory
        public static final BidTokenProviderFactory instance = new BidTokenProviderFactory();

        // Resolves the ILRD tracker from the service locator when it is requested.
        public static final IlrdTracker getIlrdTracker() {
            // Looked up anew on each call, with no caching here, so callers get whatever the ILRD
            // service returns at that moment.
            return ServiceLocator.IlrdServices.instance.getIlrdService().getTracker();
        }

        /**
         * Creates and configures the chain of providers.
         * @return A configured ProviderChain instance.
         */
        @NotNull
        public final BidTokenProvider createProvider() {
            // Define the individual providers in the order they should be chained.
            TimestampProvider timestampProvider = new TimestampProvider();
            // Privacy data is wrapped in three layers: settings built from the locator context
            // feed a PrivacyBidTokenSource, which feeds the PrivacyProvider placed second in the
            // chain.
            InternalMolocoPrivacySettingsImpl privacyRepository = new InternalMolocoPrivacySettingsImpl(
                    ServiceLocator.instance.getContext()
            );
            PrivacyBidTokenSource dataStore = new PrivacyBidTokenSource(
                    privacyRepository
            );
            PrivacyProvider privacyProvider = new PrivacyProvider(
                    dataStore
            );
            // Activity and network info both come from ActivityServices, while device, timing,
            // session and bid token helper data come from DeviceServices.
            ActivityManagerProvider activityManagerProvider = new ActivityManagerProvider(
                    ServiceLocator.ActivityServices.instance.getActivityManager()
            );
            ContextProvider contextProvider = new ContextProvider(
                    ServiceLocator.instance.getContext()
            );
            ServicesConfigProvider servicesConfigProvider = new ServicesConfigProvider(
                    ServiceLocator.ConfigServices.instance.getServicesConfig()
            );
            DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(
                    ServiceLocator.DeviceServices.instance.getDeviceInfoService()
            );
            NetworkInfoProvider networkInfoProvider = new NetworkInfoProvider(
                    ServiceLocator.ActivityServices.instance.getNetworkInfoService()
            );
            // This provider alone takes two services, app info and clock, both from
            // DeviceServices.
            DeviceTimingProvider appClockProvider = new DeviceTimingProvider(
                    ServiceLocator.DeviceServices.instance.getAppInfoService(),
                    ServiceLocator.DeviceServices.instance.getClockService()
            );
            SessionProvider sessionProvider = new SessionProvider(
                    ServiceLocator.DeviceServices.instance.getSessionService()
            );
            BidTokenHelperProvider bidTokenHelperProvider = new BidTokenHelperProvider(
                    ServiceLocator.DeviceServices.instance.getBidTokenHelper()
            );
            // The method reference is not called here, so the tracker lookup happens only if and
            // when TimeoutProvider invokes it, not while the chain is built.
            TimeoutProvider timeoutProvider = new TimeoutProvider(
                    BidTokenProviderFactory::getIlrdTracker
            );
            // Only the context comes from the locator; the remaining arguments are fixed values
            // passed as they stand.
            AppInfoProvider appInfoProvider = new AppInfoProvider(
                    ServiceLocator.instance.getContext(),
                    null,
                    null,
                    6,
                    null
            );

            // Create and return the provider chain.
            return new ProviderChain(
                    com.bumptech.glide.c_2.m(new Provider[]{
                            timestampProvider,
                            privacyProvider,
                            activityManagerProvider,
                            contextProvider,
                            servicesConfigProvider,
                            deviceInfoProvider,
                            networkInfoProvider,
                            appClockProvider,
                            sessionProvider,
                            bidTokenHelperProvider,
                            timeoutProvider,
                            appInfoProvider
                    })
            );
        }
    }
}
