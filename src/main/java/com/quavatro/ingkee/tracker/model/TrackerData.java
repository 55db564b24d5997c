/*
 * A mutable record of one tracking event. TrackerDataFactory fills its ten public md_ fields,
 * toHashMap and toJson serialize them, and TrackerDataPool recycles the record. finalize hands a
 * collected instance back to the pool, and reset clears every field so the pool can reuse it.
 */
package com.quavatro.ingkee.tracker.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.tracker.data.TrackerDataPool;

import java.util.HashMap;

public class TrackerData {
    /**
     * 将JSON字符串转为{@link TrackerData}
     */
    @Nullable
    public static TrackerData fromJson(@Nullable String json) {
        return Jsons.fromJson(json, TrackerData.class);
    }

    /**
     * Holds the event's attributes. TrackerDataFactory stores a HashMap<String, Object> here,
     * though the type allows any object.
     */
    public Object md_einfo;
    public String md_eid;
    public String md_etype;
    /**
     * Event time as decimal epoch milliseconds, as set by TrackerDataFactory.
     */
    public String md_etime;
    public String md_userid;
    /**
     * "0" for background and "1" for foreground, as set by TrackerDataFactory.
     */
    public String md_mod;
    public String md_path;
    public String md_session;
    /**
     * MD5 value from TrackerChecksum, computed over the time, user id and session.
     */
    public String md_chk;
    public String md_logid;

    @Override
    public void finalize() {
        // Runs when the garbage collector finalizes the object. release resets the fields and
        // offers the instance to the pool, which makes it reachable again if a slot is free.
        TrackerDataPool.getInstance().release(this);
    }

    /**
     * Must clear every field; a field added to the class but not here would carry over from one
     * pooled event into the next.
     */
    public void reset() {
        md_einfo = null;
        md_eid = null;
        md_etype = null;
        md_etime = null;
        md_userid = null;
        md_mod = null;
        md_path = null;
        md_session = null;
        md_chk = null;
        md_logid = null;
    }

    @NonNull
    public HashMap<String, Object> toHashMap() {
        // Builds a new map on each call, with keys equal to the field names; the map holds the
        // same md_einfo reference, not a copy.
        HashMap<String, Object> map = new HashMap<>();
        //"md_einfo" 事件的属性字段
        //"md_etype" 事件的类型
        //"md_etime" 事件的时间
        //"md_userid" user id
        //"md_mod" 前后台状态
        //"md_session" sessionId
        //"md_logid" 日志id
        map.put("md_einfo", md_einfo);
        map.put("md_etype", md_etype);
        map.put("md_eid", md_eid);
        map.put("md_etime", md_etime);
        map.put("md_userid", md_userid);
        map.put("md_mod", md_mod);
        map.put("md_path", md_path);
        map.put("md_session", md_session);
        map.put("md_chk", md_chk);
        map.put("md_logid", md_logid);
        return map;
    }

    /**
     * 获得完整的JSON字符串
     */
    @NonNull
    public String toJson() {
        // Serializes the map built by toHashMap, so the JSON keys are exactly the ten names put
        // there.
        return Jsons.toJson(toHashMap());
    }

    @Override
    @NonNull
    public String toString() {
        return "TrackerData{" +
                "md_einfo=" + md_einfo +
                "" + md_eid + '\'' +
                ", md_etype='" + md_etype + '\'' +
                ", md_etime='" + md_etime + '\'' +
                ", md_userid='" + md_userid + '\'' +
                ", md_mod='" + md_mod + '\'' +
                ", md_path='" + md_path + '\'' +
                ", md_session='" + md_session +
                "" + md_chk + '\'' +
                ", md_logid='" + md_logid + '\'' +
                '}';
    }
}
