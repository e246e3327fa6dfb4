/*
 * Keeps, for each device model number, a map from field name to the objects held by a struct's
 * fields, and looks them up by model. addStruct reads each declared field of the struct by
 * reflection and keeps the non-null ones that are arrays or Parsable. get uses the model reported
 * by CommandService unless a model is passed in.
 */
package com.torvitor.gardaza.support.command.parse;

import com.torvitor.gardaza.support.bluetooth.CommandService;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.base.Parsable;
import com.torvitor.gardaza.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StructHelper {

    CommandService commandService = CommandService.instance;

    /**
     * Keyed by model, so a second addStruct for the same model replaces the earlier map.
     */
    Map<Integer, Map<String, Object>> map = new HashMap<>();

    public <T extends PStruct> void addStruct(int model, T struct) {
        try {
            Map<String, Object> fMap = new HashMap<>();
            Class<?> type = struct.getClass();
            // getDeclaredFields covers only the struct's own class and leaves out fields inherited
            // from superclasses.
            Field[] fields = type.getDeclaredFields();

            for (Field field : fields) {
                // 必须要定义为public 的属性 可以直接设置和读取
                Object temp = field.get(struct);
                if(temp == null)
                    continue;
                if(temp.getClass().isArray() || (temp instanceof Parsable)) {
                    fMap.put(field.getName(), temp);
                }
            }
            map.put(model, fMap);
        } catch (Exception ee) {
            LogUtils.e(ee.getMessage(),ee);
        }
    }

    public <T> T get(String key) {
        int model = commandService.getModel();
        // Throws NullPointerException if no struct was added for the model, while a missing key
        // returns null.
        return (T)map.get(model).get(key);
    }

    public <T> T get(int model,String key) {
        return (T)map.get(model).get(key);
    }
}
