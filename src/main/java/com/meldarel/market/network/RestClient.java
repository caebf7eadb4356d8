/*
 * Provides the single Retrofit-backed ApiService on top of one shared OkHttpClient. The first
 * getInstance call runs the constructor, which builds the client once (disk cache, member_id
 * header interceptor, basic logging, 15-second connect timeout) and binds ApiService to HOST +
 * "/api/" with Gson parsing. The interceptor reloads the stored member id from preferences on
 * every request, so a login change reaches later calls without rebuilding anything.
 */
package com.meldarel.market.network;

import com.meldarel.market.application.MyApplication;
import com.meldarel.market.config.Constants;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    // 服务器地址：系统属性 market.host 可把应用指向另一台服务器（测试和启动时指向本机）
    public  static final String HOST = System.getProperty("market.host", "http://www.market.example");
    public  static final String XIEYE_H5_URL = HOST + "/api/h5Api/registerProtocol";
    public  static final String GET_VERSION = HOST + "/web/versionApi/getAppVersion";
    public  static final String DOWNLOAD_URL = HOST + "/market_download.html";
    public  static final int CACHE_STALE_SHORT = 60;
    /**
     * 604800 seconds, seven days; CACHE_CONTROL_CACHE embeds it as "only-if-cached,
     * max-stale=604800".
     */
    public  static final int CACHE_STALE_LONG = 60 * 60 * 24 * 7;
    public  static final String CACHE_CONTROL_AGE = "Cache-Control: public, max-age=";
    public  static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_LONG;
    public  static final String CACHE_CONTROL_NETWORK = "max-age=0";









    /**
     * Retrofit requires a base URL ending in "/", and the relative paths in ApiService are
     * appended after it.
     */
    private static  final String BASE_URL=HOST + "/api/";
    private static ApiService api;

    public static RestClient instance;

    private static OkHttpClient mOkHttpClient;

    public RestClient() {
        initOkHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ApiService.class);

    }

    /**
     * Returns the static api that the constructor sets, not the RestClient instance itself.
     */
    public static ApiService getInstance() {
        MLog.i("ApiService  >>>>>>getInstance>>>>>>>>>>>>>>>>>>>>>" );

        // 线程安全
        if (instance == null) {
            synchronized (RestClient.class) {
                // The second check under the lock keeps two threads that both saw null from
                // building two clients.
                if (instance == null) {
                    instance = new RestClient();
                }
            }
        }
        return api;
    }


    String member_id="";
    // 为每个请求加上 member_id 请求头
    private Interceptor mMemberIdInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            member_id = SPFUtil.getString(MyApplication.getInstance(), Constants.MEMBER_ID);
            // addHeader appends rather than replaces, and this interceptor is registered at both
            // the application and network level below.
            Request  request = chain.request().newBuilder()
                    .addHeader("member_id",member_id)
                    .build();
            MLog.i("Interceptor>>>>member_id="+member_id);
            return chain.proceed(request);
        }
    };

    private void initOkHttpClient() {
        /**
         * 设置日志等级
         */
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only request and response lines, so headers and bodies are not printed by
        // this logger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        if (mOkHttpClient == null) {
            synchronized (RestClient.class) {
                if (mOkHttpClient == null) {
                    // Needs MyApplication.getInstance() to return the app context, so the first
                    // getInstance call must come after the application object exists.
                    File cacheFile = new File(MyApplication.getInstance().getCacheDir(), "HttpCache");
                    // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MiB on-disk limit.
                    Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);
                    mOkHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .addInterceptor(mMemberIdInterceptor)
                            .addNetworkInterceptor(mMemberIdInterceptor)
                            .addInterceptor(loggingInterceptor)
                            //连接失败时自动重连
                            .retryOnConnectionFailure(true)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
            }

        }
    }


}
