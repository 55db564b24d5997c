package com.quavatro.ingkee.ikenv.observer;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

/**
 * 环境切换观察者;
 * <p>
 * 使用步骤:
 * 1. 新建一个实现了本接口的类: YouObserverClass;
 * 2. IKEnvironmentManager.getInstance().registerEnvChangedObserver(youObserver);
 * 3. IKEnvironmentManager.getInstance().unregisterEnvChangedObserver(youObserver);
 * <p>
 * 警告: 不能注册匿名类/内部类的实例或其他生存周期较长的实例!!!
 */
public interface IKEnvChangedObserver {

    /**
     * 完成了环境变更
     *
     * @param newEnv 环境变更后的新环境
     */
    void onFinished(@NonNull IKEnvironment newEnv);

    /**
     * 正在准备切换环境
     *
     * @param originEnv 环境变更之前的环境
     * @param newEnv    环境变更以后的新环境
     */
    void onIntending(@NonNull IKEnvironment originEnv, @NonNull IKEnvironment newEnv);
}
