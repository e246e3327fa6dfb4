/*
 * Keeps, for each model number, a map from field name to object built from a registered PStruct.
 * Fields can then be looked up by their Java field name, either for an explicit model or for the
 * model CommandService currently reports.
 */
package com.torvitor.brasavel.commond.parse.parse;

import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.base.Parsable;
import com.torvitor.base_log.log.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StructHelper {

    CommandService commandService = CommandService.instance;
    Map<Integer, Map<String, Object>> map = new HashMap<>();

    public <T extends PStruct> void addStruct(int model, T tStruct) {
        try {
            Map<String, Object> objectMap = new HashMap<>();
            // Only fields declared on the struct's own class are read. If any of them cannot be
            // accessed, the exception is logged and the model gets no entry.
            Field[] fields = tStruct.getClass().getDeclaredFields();
            for (Field f : fields) {
                Object o = f.get(tStruct);
                // Arrays and Parsable values are kept; null fields and values of other types are
                // skipped.
                if (o != null && (o.getClass().isArray() || o instanceof Parsable)) {
                    objectMap.put(f.getName(), o);
                }
            }
            // Registering the same model again replaces its previous map.
            map.put(model, objectMap);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public <T> T get(String id) {
        int model = commandService.getModel();
        // The cast is unchecked. For an unregistered model, map.get returns null, which throws a
        // NullPointerException here.
        return (T) (map.get(model).get(id));
    }

    public <T> T get(int model, String id) {
        return (T) (map.get(model).get(id));
    }
}
