package com.netease.componentlib.service;

/**
 * The JSON service that the generated route injectors hold.
 */
public interface JsonService {

    class Factory {

        private static final JsonService INSTANCE = new JsonService() {
        };

        public static JsonService getInstance() {
            return INSTANCE;
        }
    }
}
