/*
 * Splits OkHttp's Callback into three hooks: successful for 2xx responses, error for any other
 * HTTP status, and failure for network IOExceptions, whose details are not passed on.
 */
package com.meldarel.market.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class MyAbstract<T> implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            successful(response);
        } else {
            error(response);
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        failure();
    }


    //不成功
    protected abstract void error(Response response);

    //失败
    protected abstract void failure();

    //成功
    protected abstract void successful(Response response)  ;


}
