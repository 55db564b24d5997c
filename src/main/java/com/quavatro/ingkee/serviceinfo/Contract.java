package com.quavatro.ingkee.serviceinfo;

import androidx.annotation.NonNull;
import androidx.core.util.Supplier;

import com.quavatro.ingkee.logger.IKLog;

/**
 * 对 java assert 功能的封装:
 * <ul>
 *     <li>1、调试环境抛出异常，线上环境记录日志，不影响逻辑</li>
 *     <li>2、支持 Lambda 表达式</li>
 *     <li>3、按照契约使用风格重写命名</li>
 * </ul>
 */
class Contract {

    public static final String TAG = "ServiceInfo";

    /**
     * These tags tell apart which kind of check failed in release logs: require, ensure or
     * invariant.
     */
    private static final String PRE_CONDITION_ERROR = "PRE-CONDITION ERROR";

    private static final String POST_CONDITION_ERROR = "POST-CONDITION ERROR";

    private static final String INVARIANT_ERROR = "INVARIANT ERROR";

    private Contract() {
        // no instance
    }

    /**
     * 保证规则：第一个参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * e.g. {@link Contract} ensure(succeed, "local server has already started, %s", "please reboot your App")
     *
     * @param expected     判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgFmt  当本次结果不符合约束期待时，输出的错误信息
     * @param errorMsgArgs errorMsgFmt 格式化字符串
     * @see #require(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void ensure(boolean expected, String errorMsgFmt, Object... errorMsgArgs) {
        // Debug builds throw AssertionError on a failed check. Otherwise the failure is only
        // logged and execution continues past the check. The message is formatted only on failure.
        if (isDebuggable()) {
            if (!expected) {
                throw new AssertionError(String.format(errorMsgFmt, errorMsgArgs));
            }

        } else {
            if (!expected) {
                loge(POST_CONDITION_ERROR, String.format(errorMsgFmt, errorMsgArgs));
            }
        }
    }

    /**
     * Lambda 模式：保证规则：第一个参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * e.g. {@link Contract} Contract.ensure(()-> http.getResponseCode() >= 400, "http request "+ http.url() +" is Failed")
     *
     * @param expected    判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgFmt 当本次结果不符合约束期待时，输出的错误信息
     * @see #require(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void ensure(@NonNull Predicate expected, String errorMsgFmt, Object... errorMsgArgs) {
        if (isDebuggable()) {
            // The predicate is evaluated exactly once per call in either mode, so side effects in
            // it happen in release too.
            if (!expected.test()) {
                throw new AssertionError(String.format(errorMsgFmt, errorMsgArgs));
            }

        } else {
            if (!expected.test()) {
                loge(POST_CONDITION_ERROR, String.format(errorMsgFmt, errorMsgArgs));
            }
        }
    }

    /**
     * 保证规则：第一个参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * e.g. {@link Contract} ensure(succeed, "local server has already started, %s", "please reboot your App")
     *
     * @param expected    判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgFmt 当本次结果不符合约束期待时，输出的错误信息
     * @see #require(Predicate, String, Object...)
     * @see #ensure(Predicate, String, Object...)
     */
    public static void invariant(boolean expected, String errorMsgFmt, Object... errorMsgArgs) {
        // Same debug/release split as ensure; only the log tag differs.
        if (isDebuggable()) {
            if (!expected) {
                throw new AssertionError(String.format(errorMsgFmt, errorMsgArgs));
            }

        } else {
            if (!expected) {
                loge(INVARIANT_ERROR, String.format(errorMsgFmt, errorMsgArgs));
            }
        }
    }

    /**
     * Lambda 模式：保证规则：第一个参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * e.g. {@link Contract} Contract.ensure(()-> http.getResponseCode() >= 400, "http request "+ http.url() +" is Failed")
     *
     * @param expected    判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgFmt 当本次结果不符合约束期待时，输出的错误信息
     * @see #require(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void invariant(@NonNull Predicate expected, String errorMsgFmt, Object... errorMsgArgs) {
        if (isDebuggable()) {
            if (!expected.test()) {
                throw new AssertionError(String.format(errorMsgFmt, errorMsgArgs));
            }

        } else {
            if (!expected.test()) {
                loge(INVARIANT_ERROR, String.format(errorMsgFmt, errorMsgArgs));
            }
        }
    }

    /**
     * 保证规则：第一个参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * e.g. {@link Contract} ensure(succeed, "local server has already started, %s", "please reboot your App")
     *
     * @param expected    判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgFmt 当本次结果不符合约束期待时，输出的错误信息
     * @see #ensure(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void require(boolean expected, String errorMsgFmt, Object... errorMsgArgs) {
        // Same debug/release split; in release the caller keeps running with the unmet
        // precondition.
        if (isDebuggable()) {
            if (!expected) {
                throw new AssertionError(String.format(errorMsgFmt, errorMsgArgs));
            }

        } else {
            if (!expected) {
                loge(PRE_CONDITION_ERROR, String.format(errorMsgFmt, errorMsgArgs));
            }
        }
    }

    /**
     * Lambda 模式：前置条件检查，谓词不成立时，调试环境抛出异常，线上环境记录日志。
     *
     * @param expected    判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgFmt 当本次结果不符合约束期待时，输出的错误信息
     * @see #ensure(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void require(@NonNull Predicate expected, String errorMsgFmt, Object... errorMsgArgs) {
        if (isDebuggable()) {
            if (!expected.test()) {
                throw new AssertionError(String.format(errorMsgFmt, errorMsgArgs));
            }

        } else {
            if (!expected.test()) {
                loge(PRE_CONDITION_ERROR, String.format(errorMsgFmt, errorMsgArgs));
            }
        }
    }

    /**
     * 条件成立时输出警告日志。
     *
     * @param expected    判断条件：为 true 时输出警告
     * @param errorMsgFmt 警告信息格式
     */
    public static void warnIf(boolean expected, String errorMsgFmt, Object... errorMsgArgs) {
        // Unlike the other checks, this one acts when the condition is true, and it never throws.
        if (expected) {
            IKLog.w(TAG, "WARN: " + String.format(errorMsgFmt, errorMsgArgs));
        }
    }

    public static void logW(@NonNull String tag, @NonNull String msg) {
        // The given tag becomes a message prefix; the log tag is always TAG.
        IKLog.e(TAG, String.format("%s: %s", tag, msg));
    }

    public static void loge(@NonNull String tag, @NonNull String msg) {
        // The given tag becomes a prefix, and the message is wrapped in fixed marker characters so
        // it stands out in the log.
        IKLog.e(TAG, String.format("%s: \u2757\u2757\ufe0f\ufe0f\ud83d\udca3\ud83d\udca3  %s  \ud83d\udca3\ud83d\udca3\ufe0f\u2757\u2757", tag, msg));
    }

    private static boolean isDebuggable() {
        // Read on every check, so a change in ServiceInfoManager switches between throwing and
        // logging at runtime.
        return ServiceInfoManager.getInstance().isDebuggable();
    }

    /**
     * Takes no arguments; a lambda capturing locals, parameters or this needs them final or
     * effectively final.
     */
    public interface Predicate {
        boolean test();
    }

    /**
     * 保证规则：第一个参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * e.g. {@link Contract} Contract.ensure(!http.isSucceed(), ()->"alive timeout server: " + http.getUrl())
     *
     * @param expected         判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgSupplier 当本次结果不符合约束期待时，输出的错误信息
     * @see #require(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void ensure(boolean expected, @NonNull androidx.core.util.Supplier<String> errorMsgSupplier) {
        // The supplier is called only on failure, so an expensive message costs nothing when the
        // check passes.
        if (isDebuggable()) {
            if (!expected)
                throw new AssertionError(errorMsgSupplier.get());

        } else {
            if (!expected)
                loge(POST_CONDITION_ERROR, errorMsgSupplier.get());
        }
    }

    /**
     * 保证规则：第一个谓词参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * 注意：如果要在 Lambda 中访问外部变量、参数或 this，它们必须是 final 或事实上的 final。推荐使用 {@link #require(Predicate, String, Object...)}
     * <p>
     * e.g. {@link Contract} Contract.ensure(()-> !http.isSucceed(), ()->"alive timeout server: " + http.getUrl())
     *
     * @param expected         判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgSupplier 当本次结果不符合约束期待时，输出的错误信息
     * @see #require(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void require(@NonNull Predicate expected, @NonNull androidx.core.util.Supplier<String> errorMsgSupplier) {
        if (isDebuggable()) {
            // Predicate and message supplier are both deferred; the supplier still runs only when
            // the predicate is false.
            if (!expected.test())
                throw new AssertionError(errorMsgSupplier.get());

        } else {
            if (!expected.test())
                loge(PRE_CONDITION_ERROR, errorMsgSupplier.get());
        }
    }

    /**
     * 保证规则：第一个谓词参数为本次断言期待的状态，用于检查本次运行是否异常，否则按照格式输出堆栈错误信息。
     * <p>
     * 注意：如果要在 Lambda 中访问外部变量、参数或 this，它们必须是 final 或事实上的 final。推荐使用 {@link #require(Predicate, String, Object...)}
     * <p>
     * e.g. {@link Contract} Contract.ensure(()-> !http.isSucceed(), ()->"alive timeout server: " + http.getUrl())
     *
     * @param expected         判断条件：期待结果或者不应该发生的错误判定
     * @param errorMsgSupplier 当本次结果不符合约束期待时，输出的错误信息
     * @see #ensure(Predicate, String, Object...)
     * @see #invariant(Predicate, String, Object...)
     */
    public static void invariant(@NonNull Predicate expected, @NonNull androidx.core.util.Supplier<String> errorMsgSupplier) {
        if (isDebuggable()) {
            // Same deferred form as require, logged with the invariant tag.
            if (!expected.test())
                throw new AssertionError(errorMsgSupplier.get());

        } else {
            if (!expected.test())
                loge(INVARIANT_ERROR, errorMsgSupplier.get());
        }
    }

}
