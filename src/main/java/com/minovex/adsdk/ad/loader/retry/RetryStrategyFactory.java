/*
 * Builds the retry strategy for one mediation from its stored RetryConfig. When there is no
 * config, MAX gets exponential backoff and every other mediation retries every 60 seconds without
 * limit.
 */
package com.minovex.adsdk.ad.loader.retry;

import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.model.RetryConfig;

public class RetryStrategyFactory {

    public static RetryStrategy createRetryStrategy(Mediation mediation) {
        RetryConfig retryConfig = DataRepository.get().getRetryConfig(mediation);
        if (retryConfig == null) {
            if (mediation == Mediation.MAX) {
                // MAX 默认使用指数退避
                return new ExponentialBackoffStrategy(Integer.MAX_VALUE);
            } else {
                //默认60秒
                return new FixedIntervalStrategy(60 * 1000L, Integer.MAX_VALUE);
            }
        }

        // The type is matched in lower case, so "Fixed_Interval" also works; an unrecognized type
        // falls back to the 60-second unlimited fixed interval.
        switch (retryConfig.getType().toLowerCase()) {
            case "exponential_backoff":
                return new ExponentialBackoffStrategy(retryConfig.getMaxRetryCount());
            case "fixed_interval":
                // The configured interval is in seconds and is turned into milliseconds here, so
                // 30 becomes 30000.
                return new FixedIntervalStrategy(retryConfig.getInterval() * 1000L,
                        retryConfig.getMaxRetryCount());
            default:
                return new FixedIntervalStrategy(60 * 1000L, Integer.MAX_VALUE);
        }
    }
}
