package com.lp.ble.utils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class GsonUtil$1 extends TypeToken<HashMap<String, Object>> {
}
