// Stand-in for the host framework's JSON form of a data set: reads and writes the shape of DWDataSet.getSourceMap().
package com.drarenor.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DWDataSetJsonAdapter extends TypeAdapter<DWDataSet> {

    private static final Gson GSON = new Gson();

    @Override
    public void write(JsonWriter out, DWDataSet dataSet) throws IOException {
        if (dataSet == null) {
            out.nullValue();
            return;
        }
        GSON.toJson(GSON.toJsonTree(dataSet.getSourceMap()), out);
    }

    @Override
    public DWDataSet read(JsonReader in) throws IOException {
        JsonElement root = JsonParser.parseReader(in);
        if (root.isJsonNull()) {
            return null;
        }
        DWDataSet dataSet = new DWDataSet();
        for (Map.Entry<String, JsonElement> table : root.getAsJsonObject().entrySet()) {
            DWDataTable dataTable = dataSet.newTable(table.getKey());
            JsonElement rows = table.getValue();
            if (rows.isJsonArray()) {
                for (JsonElement row : rows.getAsJsonArray()) {
                    dataTable.newRow((Map<?, ?>) toJava(row));
                }
            }
        }
        return dataSet;
    }

    /** Plain Java value of a JSON element; whole numbers become Long, others BigDecimal. */
    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number;
            }
        }
        return primitive.getAsString();
    }
}
