/*
 * Gson type token for reading JSON objects as a HashMap of String to Object.
 */
package com.lp.ble.utils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringObjectMapTypeToken extends TypeToken<HashMap<String, Object>> {
}
