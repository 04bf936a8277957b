/*
 * Makes random version-4 UUID strings, each 36 characters long.
 */
package com.ad.utils;

import java.util.UUID;

public class UniIdGenerator {

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
