/*
 * A TypeToken subclass whose getType() keeps the HashMap<String, Object> generic arguments for
 * Gson.
 */
package com.galsaza.view.iotaccountcontrol.utils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringObjectMapTypeToken extends TypeToken<HashMap<String, Object>> {
}
