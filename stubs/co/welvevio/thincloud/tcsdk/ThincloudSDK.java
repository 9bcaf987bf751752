// Stand-in for the ThinCloud SDK (not served): initialisation, sign-in (keeps the access token that ThincloudAPI
// adds to requests), sign-out, push-token registration and the handler of device commands, over HTTP to the cloud
// stand-in (stubs/standin/cloud/ThinCloudServer.java).
package co.welvevio.thincloud.tcsdk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import co.welvevio.thincloud.tcsdk.cq.CommandHandler;
import co.welvevio.thincloud.tcsdk.thincloud.APISpec;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudRequest;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudResponse;
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException;
import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken;
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse;
import co.welvevio.thincloud.tcsdk.thincloud.models.Client;
import co.welvevio.thincloud.tcsdk.thincloud.models.ClientRegistration;
import co.welvevio.thincloud.tcsdk.thincloud.models.TokenRequest;
import java9.util.concurrent.CompletableFuture;
import retrofit2.Call;
import retrofit2.Response;

public class ThincloudSDK {
    private static ThincloudSDK instance;
    private static Context context;
    private static ThincloudConfig config;
    private static volatile String accessToken;
    private static volatile String clientId;
    private static CommandHandler handler;

    public static ThincloudSDK initialize(Context context, ThincloudConfig config) throws ThincloudException {
        if (!config.validate()) {
            throw new ThincloudException("Invalid ThincloudConfig");
        }
        ThincloudSDK.context = context.getApplicationContext();
        ThincloudSDK.config = config;
        instance = new ThincloudSDK();
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static ThincloudSDK getInstance() throws ThincloudException {
        if (instance == null) {
            throw new ThincloudException("ThincloudSDK is not initialized");
        }
        return instance;
    }

    /** Signs in; the future completes with true, or exceptionally with the cloud's message ("Bad status: <code>" when it has none). */
    public static void login(String username, String password, final CompletableFuture<Boolean> future) throws ThincloudException {
        getInstance();
        TokenRequest request = new TokenRequest().clientId(config.clientId()).username(username).password(password);
        new ThincloudRequest<AccessToken>().createWithoutAuth(ThincloudAPI.getInstance().getSpec().getTokens(request),
                new ThincloudResponse<AccessToken>() {
                    @Override
                    public void handle(Call<AccessToken> call, Response<AccessToken> response, Throwable error) {
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            accessToken = response.body().access();
                            future.complete(true);
                        } else if (response != null) {
                            future.completeExceptionally(new ThincloudException(errorMessage(response)));
                        } else {
                            future.completeExceptionally(new ThincloudException(String.valueOf(error)));
                        }
                    }
                });
    }

    /** Forgets the access token and unregisters this install's push client. */
    public static void logout() throws ThincloudException {
        getInstance();
        String token = accessToken;
        String client = clientId;
        accessToken = null;
        clientId = null;
        if (token != null && client != null) {
            new ThincloudRequest<BaseResponse>().create(
                    ThincloudAPI.getInstance().getSpec().deleteClient("Bearer " + token, client),
                    new ThincloudResponse<BaseResponse>() {
                        @Override
                        public void handle(Call<BaseResponse> call, Response<BaseResponse> response, Throwable error) {
                        }
                    });
        }
    }

    /** Uses an access token had otherwise (another install's session, shared by QR code) for the requests. */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setHandler(CommandHandler commandHandler) {
        handler = commandHandler;
    }

    /** Registers the push token of this install with the cloud, for the signed-in user. */
    public void reportToken(String token) {
        if (accessToken == null || token == null) {
            return;
        }
        ClientRegistration registration = new ClientRegistration()
                .applicationName(config.appName()).applicationVersion(config.appVersion()).deviceToken(token);
        APISpec spec = ThincloudAPI.getInstance().getSpec();
        new ThincloudRequest<Client>().create(spec.registerClient(registration), new ThincloudResponse<Client>() {
            @Override
            public void handle(Call<Client> call, Response<Client> response, Throwable error) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    clientId = response.body().clientId();
                }
            }
        });
    }

    // --- for the SDK's own classes ---

    public static String accessToken() {
        return accessToken;
    }

    public static Context context() {
        return context;
    }

    public static ThincloudConfig config() {
        return config;
    }

    public static CommandHandler handler() {
        return handler;
    }

    private static String errorMessage(Response<?> response) {
        try {
            JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            if (body.has("message")) {
                return body.get("message").getAsString();
            }
        } catch (Exception ignored) {
        }
        return "Bad status: " + response.code();
    }
}
