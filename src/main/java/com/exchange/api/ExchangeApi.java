package com.exchange.api;

/**
 * Token exchange between sibling apps. A signed-in app broadcasts its session with the version of
 * the exchange API it serves; the receiving app calls "{version}/user/{id}/exchange" with it.
 */
public final class ExchangeApi {

    private ExchangeApi() {
    }

    public static final class Config {

        /**
         * Path segment of the exchange endpoint served for this app's tokens. Receivers fall back
         * to the same value when a sender passes none.
         */
        public static final String EXCHANGE_API_VERSION = "v3.1";

        private Config() {
        }
    }
}
