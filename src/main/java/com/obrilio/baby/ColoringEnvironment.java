/*
 * Holds one app-wide server environment, created eagerly. ApiConstants.ApiUrl.getBaseUrl falls
 * back to it when no system property is set, and initialize switches it.
 */
package com.obrilio.baby;

/**
 * The server environment the app talks to (see ApiConstants.ApiUrl).
 */
public class ColoringEnvironment {

    public enum Environment {
        ONLINE("https://server.example/Huaban/");

        private final String baseUrl;

        Environment(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    private static final ColoringEnvironment instance = new ColoringEnvironment();

    private Environment mEnvironment = Environment.ONLINE;

    private ColoringEnvironment() {
    }

    public static ColoringEnvironment getInstance() {
        return instance;
    }

    /**
     * A null argument is ignored, so the environment stays as it was (ONLINE unless changed
     * earlier).
     */
    public void initialize(Environment env) {
        if (env != null) {
            mEnvironment = env;
        }
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }
}
