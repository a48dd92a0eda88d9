/*
 * Holds one process-wide, thread-safe static map in entries, along with an eagerly created private
 * instance.
 */
package com.galsaza.service;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {
    private static ServiceRegistry instance = new ServiceRegistry();
    public static ConcurrentHashMap entries = new ConcurrentHashMap<>();
}
