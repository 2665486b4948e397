/*
 * Holds the process-wide host environment, volatile so background request threads see the value
 * the host set.
 */
package com.cmcm.cmgame.abconfig.api;

public class EnvironmentHolder {
    private static volatile HostEnvironment environment;

    public static void setEnvironment(HostEnvironment env) {
        environment = env;
    }

    public static HostEnvironment getEnvironment() {
        return environment;
    }
}
