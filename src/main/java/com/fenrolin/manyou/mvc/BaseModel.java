package com.fenrolin.manyou.mvc;

/**
 * MVC的Model模型基类
 */
public interface BaseModel {

    /**
     * 释放资源
     */
    void onDestroy();

}
