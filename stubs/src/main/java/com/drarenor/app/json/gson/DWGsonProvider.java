// Stand-in for the host framework's shared Gson: one Gson for the process, with type adapters callers register.
package com.drarenor.app.json.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

public class DWGsonProvider {

    // Whole numbers in untyped JSON (Map/Object targets) stay Long instead of becoming Double.
    private static final GsonBuilder BUILDER = new GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);

    private static volatile Gson gson = BUILDER.create();

    public static Gson getGson() {
        return gson;
    }

    public static synchronized void registerTypeAdapter(Class<?> type, Object typeAdapter) {
        BUILDER.registerTypeAdapter(type, typeAdapter);
        gson = BUILDER.create();
    }
}
