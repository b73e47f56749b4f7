/*
 * Turns the SDK init response into an OperationalMetricsConfig. It copies the URL and polling
 * interval when the response carries that section and falls back to ConfigDefaults otherwise.
 */
package com.moloco.sdk.internal.services.config.handlers;

import androidx.compose.runtime.internal.StabilityInferred;

import com.moloco.sdk.Init;
import com.moloco.sdk.internal.configs.ConfigDefaults;
import com.moloco.sdk.internal.configs.OperationalMetricsConfig;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for Operational Metrics configuration.
 */
@StabilityInferred(parameters = 0)
public final class OperationalMetricsConfigHandler implements ConfigHandler {
    public static final int $stable = 0;

    /**
     * The class of the configuration handled by this handler.
     */
    @NotNull
    @Override
    public Class<OperationalMetricsConfig> getConfigType() {
        // The class this handler declares it produces, matching the return type of
        // toOperationalMetricsConfig.
        return OperationalMetricsConfig.class;
    }

    @Override
    @NotNull
    public OperationalMetricsConfig toOperationalMetricsConfig(@NotNull Init.SDKInitResponse sdkInitResponse) {
        if (sdkInitResponse.hasOperationalMetricsConfig()) {
            Init.SDKInitResponse.OperationalMetricsConfig metadata = sdkInitResponse.getOperationalMetricsConfig();
            // A null URL throws NullPointerException here rather than producing a config; the
            // polling interval is passed on without any check.
            return new OperationalMetricsConfig(Objects.requireNonNull(metadata.getUrl()), metadata.getPollingIntervalSeconds());
        } else {
            return ConfigDefaults.getDefaultOperationalMetricsConfig();
        }
    }
}
