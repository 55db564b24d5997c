/*
 * Builds pooled TrackerData records for events. createTrackData needs the TrackerConfig from the
 * Trackers singleton, takes a record from TrackerDataPool, and fills it from the config,
 * SessionManager, ActivityHelper and a single clock reading. object2Map flattens the event's info
 * object into a String-keyed HashMap, either copied from a Map or read field by field through
 * reflection.
 */
package com.quavatro.ingkee.tracker.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.checksum.TrackerChecksum;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.ActivityHelper;
import com.quavatro.ingkee.tracker.utils.SessionManager;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TrackerDataFactory {
    /**
     * Private so the class is used only through its static methods.
     */
    private TrackerDataFactory() {
    }

    @Nullable
    public static TrackerData createTrackData(@NonNull Object info, @NonNull String eid, @NonNull String etype,
                                              boolean needMdPath) {
        final Trackers helper = Trackers.getInstance();
        final TrackerConfig config = helper.getTrackerConfig();
        // Without a config there is no uid, path or log id to fill, so no record is taken from the
        // pool and null is returned.
        if (config == null) {
            return null;
        }

        // One clock read feeds both md_etime and the checksum, so the two always agree.
        long time = System.currentTimeMillis();

        String uid = config.getUid();
        String session = SessionManager.getSessionId();

        // Pooled instances come back reset, and all ten fields are assigned below, so nothing from
        // a previous event carries over.
        TrackerData data = TrackerDataPool.getInstance().acquire();
        data.md_einfo = object2Map(info);
        data.md_eid = eid;
        data.md_etype = etype;
        data.md_etime = String.valueOf(time);
        data.md_userid = uid;
        // "0" when ActivityHelper reports the app in the background, "1" otherwise.
        data.md_mod = ActivityHelper.getInstance().isBackground() ? "0" : "1";
        // When needMdPath is false, an empty string is stored rather than null.
        data.md_path = needMdPath ? config.getMdPath() : "";
        data.md_session = session;
        data.md_chk = TrackerChecksum.buildChecksum(time, uid, session);
        data.md_logid = config.getLogId();

        return data;
    }

    @NonNull
    private static HashMap<String, Object> object2Map(Object object) {
        HashMap<String, Object> map = new HashMap<>();

        if (object == null) {
            return map;
        }

        // Null keys are dropped and non-String keys become their toString(). Keys 1 and "1"
        // therefore collide, and whichever the HashMap iterates last wins. Values, including null,
        // are copied as they are.
        if (object instanceof Map) {
            Map objectMap = (Map) object;
            for (Object key : objectMap.keySet()) {
                if (key == null) {
                    continue;
                }

                Object value = objectMap.get(key);
                if (key instanceof String) {
                    map.put((String) key, value);
                } else {
                    map.put(key.toString(), value);
                }
            }
        } else {
            //通过反射获取所有字段的值
            Class clazz = object.getClass();
            Field[] fields = new Field[]{};
            try {
                // getDeclaredFields sees only fields declared on the object's own class, not
                // inherited ones, and includes static fields. If it throws, the empty array leaves
                // the map empty.
                fields = clazz.getDeclaredFields();
            } catch (Exception e) {
                TrackerLogger.e(String.format("TrackerDataFactory: 无法通过反射拿到fields, obj=%s, e=%s", object, e));
            }
            for (Field field : fields) {
                if (field != null) {
                    try {
                        // setAccessible lets private fields be read. A failure on one field is
                        // logged and skipped so the remaining fields are still collected; only
                        // serialVersionUID is excluded by name.
                        field.setAccessible(true);
                        String key = field.getName();
                        if (!key.equals("serialVersionUID")) {
                            map.put(key, field.get(object));
                        }
                    } catch (Exception e) {
                        TrackerLogger.e(String.format("TrackerDataFactory: field获取失败, obj=%s, field=%s, e=%s", object, field,
                                e));
                    }
                }
            }
        }
        return map;
    }
}
