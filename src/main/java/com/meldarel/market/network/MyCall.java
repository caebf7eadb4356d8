package com.meldarel.market.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public interface MyCall<T> extends Call {
    /**
     * 请求服务器
     *
     * @return {@link Response}
     * @throws IOException
     */
    Response execute() throws IOException;

    /**
     * 请求网络，异步执行
     *
     * @param callback {@link MyAbstract}
     */
    void enqueue(MyAbstract<T> callback);


    /**
     * 取消请求
     */
    void cancel();



    boolean isExecuted();



    /**
     * 是否取消了执行
     *
     * @return boolean
     */
    boolean isCanceled();

    MyCall<T> clone();


    Request request();
}
