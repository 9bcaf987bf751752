// Stand-in for the ThinCloud SDK (not served): sends an APISpec call and hands its answer to a ThincloudResponse on
// the main thread. The access token of the signed-in user, if any, is added by ThincloudAPI's client.
package co.welvevio.thincloud.tcsdk.thincloud;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThincloudRequest<T> {

    /** A request on behalf of the signed-in user. */
    public <R> void create(Call<? extends R> call, ThincloudResponse<? extends R> handler) {
        send(call, handler);
    }

    /** A request that needs no signed-in user (sign-up, verification, password reset). */
    public <R> void createWithoutAuth(Call<? extends R> call, ThincloudResponse<? extends R> handler) {
        send(call, handler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void send(Call call, final ThincloudResponse handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(final Call c, final Response response) {
                main.post(() -> handler.handle(c, response, null));
            }

            @Override
            public void onFailure(final Call c, final Throwable t) {
                main.post(() -> handler.handle(c, null, t));
            }
        });
    }
}
