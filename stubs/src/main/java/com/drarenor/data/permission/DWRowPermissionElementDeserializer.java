// Stand-in for the data-permission library's Gson reader of row-permission nodes.
package com.drarenor.data.permission;

import com.drarenor.app.dao.DWQueryValueOperator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A node is read by its shape:
 * {"filterTable":"t","filterField":"f","operator":"IN","filterValue":[...]} → DWRowPermissionBase
 * (operator: a DWQueryValueOperator name or its SQL, e.g. "=", "IN"; default IN);
 * {"logic":"AND"|"OR","filterValue":[node,...]} → DWRowPermissionGroup; {} → DWRowPermissionEmpty.
 */
public class DWRowPermissionElementDeserializer implements JsonDeserializer<DWRowPermissionElement> {

    @Override
    public DWRowPermissionElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("row permission must be a JSON object: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement values = object.get("filterValue");
        if (object.has("filterField")) {
            DWRowPermissionBase base = new DWRowPermissionBase();
            base.setFilterTable(string(object.get("filterTable")));
            base.setFilterField(string(object.get("filterField")));
            if (object.has("operator")) {
                base.setOperator(operator(string(object.get("operator"))));
            }
            List<Object> list = new ArrayList<>();
            if (values != null && values.isJsonArray()) {
                values.getAsJsonArray().forEach(value -> list.add(value(value)));
            } else if (values != null && !values.isJsonNull()) {
                list.add(value(values));
            }
            base.setFilterValue(list);
            return base;
        }
        if (values != null && values.isJsonArray()) {
            DWRowPermissionGroup group = new DWRowPermissionGroup();
            group.setLogic(string(object.get("logic")));
            List<DWRowPermissionElement> children = new ArrayList<>();
            for (JsonElement child : values.getAsJsonArray()) {
                DWRowPermissionElement element = deserialize(child, typeOfT, context);
                if (element != null) {
                    children.add(element);
                }
            }
            group.setFilterValue(children);
            return group;
        }
        return new DWRowPermissionEmpty();
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Object value(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            throw new JsonParseException("row permission value must be a string, number or boolean: " + element);
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsBigDecimal();
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        return primitive.getAsString();
    }

    private static DWQueryValueOperator operator(String text) {
        if (text == null) {
            return DWQueryValueOperator.In;
        }
        for (DWQueryValueOperator operator : DWQueryValueOperator.values()) {
            if (operator.name().equalsIgnoreCase(text.trim()) || operator.getValue().equalsIgnoreCase(text.trim())) {
                return operator;
            }
        }
        throw new JsonParseException("unknown row permission operator " + text);
    }
}
