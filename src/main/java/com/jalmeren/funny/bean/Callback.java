package com.jalmeren.funny.bean;

/**
 * @ClassName: Callback
 * @Description: 回调
 */
public interface Callback<T> {
    /**
     * 执行入口
     */
    void run(T t);
}
