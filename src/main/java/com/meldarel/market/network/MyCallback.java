package com.meldarel.market.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 自定义回调
 */
public interface MyCallback<T> extends Callback {
    /**
     * 自定义成功回调
     * 解析数据得到{@link Response}
     */
    void onSuccess(Call call, Response response) throws IOException;
}
