// Stand-in for the ThinCloud SDK (not served): builds the Retrofit APISpec on the base URL of the setting
// "thincloud.url" (a Java system property, else the app's assets/app.properties), adding the signed-in user's token.
package co.welvevio.thincloud.tcsdk.thincloud;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import co.welvevio.thincloud.tcsdk.ThincloudSDK;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ThincloudAPI {
    private static final ThincloudAPI instance = new ThincloudAPI();

    private String baseUrl;
    private APISpec spec;

    public static ThincloudAPI getInstance() {
        return instance;
    }

    public synchronized APISpec getSpec() {
        String url = baseUrl();
        if (spec == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String token = ThincloudSDK.accessToken();
                if (token != null && request.header("Authorization") == null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            }).build();
            spec = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(APISpec.class);
            baseUrl = url;
        }
        return spec;
    }

    private static String baseUrl() {
        String url = System.getProperty("thincloud.url");
        Context context = ThincloudSDK.context();
        if (url == null && context != null) {
            try (InputStream in = context.getAssets().open("app.properties")) {
                Properties properties = new Properties();
                properties.load(in);
                url = properties.getProperty("thincloud.url");
            } catch (Exception ignored) {
            }
        }
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("thincloud.url is not set");
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
