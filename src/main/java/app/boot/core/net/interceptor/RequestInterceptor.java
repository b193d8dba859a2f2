package app.boot.core.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * Signs every request before it is sent.
 */
public class RequestInterceptor implements Interceptor {

    private final RequestSigner signer;

    public RequestInterceptor(RequestSigner signer) {
        this.signer = signer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(signer.sign(chain.request()));
    }

    /**
     * Adds the time of the request and a SHA-256 signature of its URL and that time.
     */
    public static class RequestSigner {

        public Request sign(Request request) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = ByteString.encodeUtf8(request.url() + timestamp).sha256().hex();
            return request.newBuilder()
                    .header("timestamp", timestamp)
                    .header("sign", signature)
                    .build();
        }
    }
}
