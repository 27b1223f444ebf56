// Stand-in for the host framework's shared Gson: one Gson for the process, with type adapters callers register; it
// reads an EAI answer {"std_data":{"execution":{..},"parameter":{..}}} as a DWEAIResult.
package com.drarenor.app.json.gson;

import com.drarenor.app.service.DWEAIResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;
import java.util.Map;

public class DWGsonProvider {

    // Whole numbers in untyped JSON (Map/Object targets) stay Long instead of becoming Double.
    private static final Gson PLAIN = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    // Date-times (java.util.Date, so also Timestamp) as the module writes and takes them; java.sql.Date/Time adapters the
    // module registers come first.
    private static final GsonBuilder BUILDER = new GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .registerTypeAdapter(DWEAIResult.class, (JsonDeserializer<DWEAIResult>) DWGsonProvider::eaiResult);

    private static volatile Gson gson = BUILDER.create();

    public static Gson getGson() {
        return gson;
    }

    public static synchronized void registerTypeAdapter(Class<?> type, Object typeAdapter) {
        BUILDER.registerTypeAdapter(type, typeAdapter);
        gson = BUILDER.create();
    }

    /** An EAI answer gives its execution's code, sql_code and description and its parameter; other JSON maps field by field. */
    private static DWEAIResult eaiResult(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject stdData = json.getAsJsonObject().getAsJsonObject("std_data");
        if (stdData == null) {
            return PLAIN.fromJson(json, DWEAIResult.class);
        }
        DWEAIResult result = PLAIN.fromJson(stdData.get("execution"), DWEAIResult.class);
        if (result == null) {
            result = new DWEAIResult();
        }
        result.setParameter(PLAIN.fromJson(stdData.get("parameter"), Map.class));
        return result;
    }
}
