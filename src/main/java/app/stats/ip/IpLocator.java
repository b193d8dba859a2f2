/*
 * Looks up the device's country from its IP address and stores it once. The constructor captures
 * the shared Retrofit from createRetrofit. fetchCountry returns early if a country is already
 * stored; otherwise it sends an asynchronous query. On a successful response with a country code,
 * it saves the lowercase code to preferences and to the session. Failures are only logged and
 * nothing is stored, so a later call tries again.
 */
package app.stats.ip;

import android.text.TextUtils;

import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import app.boot.core.AppSession;
import app.boot.core.net.interceptor.RequestInterceptor;
import app.boot.core.prefs.PreferenceHelper;
import app.stats.secure.converter.EncryptedConverterFactory;

public class IpLocator {

    public static IpLocator instance;

    /**
     * Double-checked locking on the class object: the first caller creates the instance and later
     * callers get the same one.
     */
    public static IpLocator getInstance() {
        if(instance == null) {
            synchronized (IpLocator.class) {
                if(instance == null) {
                    instance = new IpLocator();
                }
            }
        }
        return instance;
    }

    public IpLocator() {
        ipRetrofit = createRetrofit();
    }

    /**
     * Lazily built Retrofit shared by every IpLocator. It is volatile so that the unsynchronized
     * first check in createRetrofit sees a fully built value.
     */
    public static volatile Retrofit retrofit = null;

    public static OkHttpClient httpClient;
    public static Retrofit ipRetrofit;
    public IpInfo ipInfo;

    /**
     * Builds the client and Retrofit only on the first call, under the class lock, and returns the
     * same object afterwards. Requests pass through the signing interceptor before the logging
     * one, and each timeout is 15 seconds. The base URL comes from the ip.base.url system
     * property, with a default if it is unset, and responses are parsed through
     * EncryptedConverterFactory.
     */
    public static Retrofit createRetrofit() {
        if (retrofit == null) {
            synchronized (IpLocator.class) {
                if (retrofit == null) {

                    HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                    httpClient = new OkHttpClient.Builder()
                            .addInterceptor(new RequestInterceptor(new RequestInterceptor.RequestSigner()))
                            .addInterceptor(logInterceptor)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();

                    retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("ip.base.url", "https://pro.ip-api.com/"))
                            .client(httpClient)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(EncryptedConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public void fetchCountry() {
        // A stored country means an earlier lookup succeeded, so no request is sent.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("key_user_country", ""))) {
            return;
        }
        try {
            IpApi ipApi = ipRetrofit.create(IpApi.class);
            Call<IpInfo> call = ipApi.queryIp("YOUR_IP_API_KEY");
            call.enqueue(new Callback<IpInfo>() {
                @Override
                public void onFailure(Call<IpInfo> call, Throwable t) {
                    LogUtil.d("user_ip", "onResponse phare failure:" + t.toString());
                }

                @Override
                public void onResponse(Call<IpInfo> call, Response<IpInfo> response) {
                    // Only HTTP 200 counts as a reply; any other code is logged and dropped.
                    if (response.code() != 200) {
                        LogUtil.d("user_ip", "onResponse false");
                        return;
                    }
                    LogUtil.d("user_ip", "onResponse success");
                    ipInfo = response.body();
                    if (ipInfo == null) {
                        return;
                    }
                    // Needs both status "success" and a non-empty country code, for example "US"
                    // is stored as "us". Any other combination falls through to the failure log.
                    if ("success".equals(ipInfo.getStatus())) {
                        if (!TextUtils.isEmpty(ipInfo.getCountryCode())) {
                            PreferenceHelper.getInstance().putString("key_user_country", ipInfo.getCountryCode().toLowerCase());
                            AppSession.getInstance().setUserCountry(ipInfo.getCountryCode().toLowerCase());
                            LogUtil.d("user_ip", "onResponse phare success");
                            LogUtil.d("user_ip", ipInfo.toString());
                            return;
                        }
                    }
                    LogUtil.d("user_ip", "onResponse phare failure:" + ipInfo.toString());
                }
            });
        } catch (Exception e) {

        }
    }
}
