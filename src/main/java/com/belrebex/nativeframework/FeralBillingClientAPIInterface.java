/*
 * Empty abstract holder whose nested abstract type fixes what product details must expose: text
 * fields, a price as text and in micros, a currency code and an identifier.
 */
package com.belrebex.nativeframework;

public abstract class FeralBillingClientAPIInterface {

    public FeralBillingClientAPIInterface() {}

    public FeralBillingClientAPIInterface(int i) {}

    public static abstract class SkuDetailsInterface {
        public SkuDetailsInterface() {}

        public SkuDetailsInterface(int i) {}

        public abstract String getDescription();
        public abstract String getPrice();
        /**
         * Micros are millionths of the currency unit, so a price of 1.99 is returned as 1990000.
         */
        public abstract long getPriceAmountMicros();
        public abstract String getPriceCurrencyCode();
        public abstract String getSku();
        public abstract String getTitle();
    }
}
