/*
 * Tags an event type or local variable with its event id, event type, priority, and flags for path
 * inclusion and real-time upload. RUNTIME retention keeps the values readable through reflection
 * while the app runs. Only md_eid and md_etype have no default, so each use must supply both.
 */
package com.quavatro.ingkee.tracker.annotation;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.LOCAL_VARIABLE})
public @interface Track {
    /**
     * 事件ID
     */
    @NonNull
    String md_eid();

    /**
     * 事件的优先级
     */
    @NonNull
    TrackerPriority md_priority() default TrackerPriority.Normal;

    /**
     * 事件的类型
     */
    @NonNull
    LogType md_etype();

    /**
     * 是否带上 mdPath
     */
    boolean needMdPath() default true;

    /**
     * 是否实时上报
     */
    boolean isRealTime() default false;
}
