package com.fenrolin.manyou.utils.netutil;

import com.fenrolin.manyou.utils.commonutil.LogUtil;

public abstract class RxObserverListener<T> {

    /** data of a "1001" answer */
    public abstract void onSuccess(T data);

    /** status and message of every answer, "1001" included */
    public abstract void onStatus(ErrorBean errorBean);

    /** transport failures */
    public void onError(Throwable e) {
        LogUtil.log("请求失败:" + e);
    }
}
