/*
 * Singleton holder of basket settings: a fixed 15000 check timeout and automatic re-check switched
 * on.
 */
package com.zalnerex.basket;

public class BasketConfig {
    private static BasketConfig basketConfig = new BasketConfig();

    public static BasketConfig getBasketConfig() {
        return basketConfig;
    }

    protected long getTimeout() {
        return 15000;
    }

    public boolean autoReCheck() {
        return true;
    }

}
