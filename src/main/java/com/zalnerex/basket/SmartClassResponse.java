package com.zalnerex.basket;

/**
 * Answer of GET /api/v1/server/list?serverType=..: whether a server of that type is up.
 */
public class SmartClassResponse {
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean available;

        public boolean isAvailable() {
            return available;
        }
    }
}
