/*
 * Collects the Disposables of running requests in one CompositeDisposable.
 */
package com.fenrolin.manyou.utils.netutil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxManager {
    /**
     * Every Disposable from addObserver is kept here together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void addObserver(Disposable disposable) {
        compositeDisposable.add(disposable);
    }
}
