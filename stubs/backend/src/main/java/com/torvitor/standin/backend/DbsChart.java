/*
 * Part of the backend stand-in (see BackendStandin): a day's DBS diary chart (getDbsChartData),
 * computed from the day's diary entries that the patient recorded (addDbsDiary).
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class DbsChart {

    /** The chart's symptoms (the app's symptom picker) and the suffix of their lists. */
    private static final String[][] KINDS = {{"僵直", "jz"}, {"震颤", "zc"}, {"运动迟缓", "ydch"},
            {"步态障碍", "btza"}, {"乏力", "fl"}, {"异动", "yd"}};
    /** The picker's degrees; a span's degree is its index. */
    private static final List<String> DEGREES = List.of("无", "轻度", "中度", "重度", "无法忍受");
    private static final int DAY = 24 * 60;

    private DbsChart() {
    }

    /**
     * The chart of one day's entries (category 1 getting up, 2 meal, 3 symptoms, 4 medicine, 6 going
     * to bed; times "HH:mm"; the symptoms a JSON list of symptom, degree and change). A symptom lasts
     * from the entry where it appears (or changes degree) to the one where it disappears, else to bed
     * time (else the day's end); the on/off list of a symptom splits the waking day (getting up, else the
     * first entry, to bed time, else the day's end) into its off spans (the symptom present) and on spans.
     */
    static JsonObject of(List<JsonObject> entries) {
        List<JsonObject> day = new ArrayList<>(entries);
        day.removeIf(o -> minutes(Store.text(o.get("event_time"))) < 0);
        day.sort(Comparator.comparingInt(o -> minutes(Store.text(o.get("event_time")))));
        JsonObject out = new JsonObject();
        JsonArray meals = new JsonArray();
        JsonArray medicines = new JsonArray();
        int wake = day.isEmpty() ? 0 : minutes(Store.text(day.get(0).get("event_time")));
        int bed = DAY;
        for (JsonObject o : day) {
            String category = Store.text(o.get("category"));
            int at = minutes(Store.text(o.get("event_time")));
            if (category.equals("2") || category.equals("4")) {
                JsonObject e = new JsonObject();
                e.add("eventTime", o.get("event_time"));
                e.add("eventInfo", o.get("event_info"));
                e.add("category", o.get("category"));
                e.add("categoryName", o.get("category_name"));
                (category.equals("2") ? meals : medicines).add(e);
            } else if (category.equals("1")) {
                wake = at;
            } else if (category.equals("6")) {
                bed = at;
            }
        }
        out.addProperty("diary_is_exist", !entries.isEmpty());
        out.add("eating_list", meals);
        out.add("medicine_list", medicines);
        out.add("medicine_eat_sub", nearMeals(meals, medicines));
        for (String[] kind : KINDS) {
            JsonArray spans = spans(day, kind[0], bed);
            out.add("symptom_list_" + kind[1], spans);
            out.add("onoff_list_" + kind[1], onOff(spans, wake, Math.max(wake, bed)));
        }
        return out;
    }

    /** The spans of one symptom: startTime, endTime, degree (its index) and the entry's text. */
    private static JsonArray spans(List<JsonObject> day, String symptom, int bed) {
        JsonArray out = new JsonArray();
        JsonObject open = null;
        for (JsonObject o : day) {
            int at = minutes(Store.text(o.get("event_time")));
            for (JsonElement s : symptoms(o)) {
                JsonObject e = s.getAsJsonObject();
                if (!symptom.equals(Store.text(e.get("symptom")))) {
                    continue;
                }
                if (open != null) {
                    open.addProperty("endTime", hm(at));
                    out.add(open);
                    open = null;
                }
                if (!Store.text(e.get("change")).equals("消失")) {
                    open = new JsonObject();
                    open.addProperty("startTime", hm(at));
                    open.addProperty("degree", String.valueOf(Math.max(0, DEGREES.indexOf(Store.text(e.get("degree"))))));
                    open.addProperty("eventInfo", symptom + " " + Store.text(e.get("degree")) + " " + Store.text(e.get("change")));
                }
            }
        }
        if (open != null) {
            int start = minutes(Store.text(open.get("startTime")));
            open.addProperty("endTime", hm(bed > start ? bed : DAY));
            out.add(open);
        }
        return out;
    }

    /** The waking day split by the symptom's spans: off while it is present, on between. */
    private static JsonArray onOff(JsonArray spans, int wake, int bed) {
        JsonArray out = new JsonArray();
        int at = wake;
        for (JsonElement s : spans) {
            int start = Math.max(wake, Math.min(bed, minutes(Store.text(s.getAsJsonObject().get("startTime")))));
            int end = Math.max(start, Math.min(bed, minutes(Store.text(s.getAsJsonObject().get("endTime")))));
            period(out, true, at, start);
            period(out, false, Math.max(at, start), end);
            at = Math.max(at, end);
        }
        period(out, true, at, bed);
        return out;
    }

    private static void period(JsonArray out, boolean on, int from, int to) {
        if (to > from) {
            JsonObject p = new JsonObject();
            p.addProperty("on", on);
            p.addProperty("time_set", hm(from) + "-" + hm(to));
            p.addProperty("duration", ((to - from) / 60 > 0 ? (to - from) / 60 + "小时" : "") + (to - from) % 60 + "分钟");
            out.add(p);
        }
    }

    /** Each medicine taken within an hour of a meal: both times and how long before or after it. */
    private static JsonArray nearMeals(JsonArray meals, JsonArray medicines) {
        JsonArray out = new JsonArray();
        for (JsonElement m : medicines) {
            int taken = minutes(Store.text(m.getAsJsonObject().get("eventTime")));
            JsonElement near = null;
            for (JsonElement f : meals) {
                int eaten = minutes(Store.text(f.getAsJsonObject().get("eventTime")));
                if (Math.abs(eaten - taken) < 60 && (near == null
                        || Math.abs(eaten - taken) < Math.abs(minutes(Store.text(near.getAsJsonObject().get("eventTime"))) - taken))) {
                    near = f;
                }
            }
            if (near != null) {
                int eaten = minutes(Store.text(near.getAsJsonObject().get("eventTime")));
                JsonObject e = new JsonObject();
                e.addProperty("medicine_time", hm(taken));
                e.addProperty("eat_time", hm(eaten));
                e.addProperty("time_sub", (taken <= eaten ? "餐前" : "餐后") + Math.abs(eaten - taken) + "分钟");
                out.add(e);
            }
        }
        return out;
    }

    /** The symptoms of an entry (its event_info, a JSON list), none when it holds none. */
    private static JsonArray symptoms(JsonObject entry) {
        try {
            JsonElement info = BackendStandin.GSON.fromJson(Store.text(entry.get("event_info")), JsonElement.class);
            if (info != null && info.isJsonArray()) {
                JsonArray out = new JsonArray();
                info.getAsJsonArray().forEach(e -> {
                    if (e.isJsonObject()) {
                        out.add(e);
                    }
                });
                return out;
            }
        } catch (RuntimeException notJson) {
            // a meal's plain text
        }
        return new JsonArray();
    }

    /** "HH:mm" as minutes of the day; -1 when it is no such time. */
    private static int minutes(String time) {
        return time.matches("\\d{1,2}:\\d{2}") ? Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]) : -1;
    }

    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
