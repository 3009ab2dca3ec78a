/*
 * Builds the Retrofit client for the app's server once per process and hands out its generated
 * APIFunction proxy through getInstance().API(). An OkHttp interceptor reads
 * ConstantUtils.SESSIONID on every request rather than once at build time. A token set after login
 * is therefore sent by the same client without rebuilding it. Bodies are parsed with Gson, and
 * calls can return RxJava 2 types.
 */
package net.dalrizo.Yiku.http;

import edu.solsalio.base.common.ConstantUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the app's server. Every request carries the session token of the
 * logged-in user (ConstantUtils.SESSIONID) as the "sessionid" header once one is known.
 */
public class RetrofitFactory {

    public static final String BASE_URL = "http://api.yiku.example/";

    /**
     * volatile makes a thread that sees a non-null instance in the unlocked first check also see
     * the fully built apiFunction.
     */
    private static volatile RetrofitFactory instance;
    private final APIFunction apiFunction;

    private RetrofitFactory() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String sessionId = ConstantUtils.SESSIONID;
                        // With a null or empty token, for example before login, the request goes
                        // out unchanged.
                        if (sessionId != null && !sessionId.isEmpty()) {
                            // header() replaces any sessionid header already on the request
                            // instead of adding a second one.
                            request = request.newBuilder().header("sessionid", sessionId).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The proxy is created once here, and every caller of API() shares it.
        apiFunction = retrofit.create(APIFunction.class);
    }

    public static RetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                // The second check, taken under the lock, means two threads that both saw null
                // before locking still build only one factory.
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public APIFunction API() {
        return apiFunction;
    }
}
