package sdk.kit.app.core.common.base.data.remote;

import app.stats.ip.IpLocator;
import retrofit2.Retrofit;

/**
 * The stats server's Retrofit: IpLocator's client and converters, on the base URL of the setting
 * stat.base.url.
 */
public class RetrofitFactory {

    private static volatile Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitFactory.class) {
                if (retrofit == null) {
                    retrofit = IpLocator.createRetrofit().newBuilder()
                            .baseUrl(System.getProperty("stat.base.url", "http://localhost:8080/"))
                            .build();
                }
            }
        }
        return retrofit;
    }
}
