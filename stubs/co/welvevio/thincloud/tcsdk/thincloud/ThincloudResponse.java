// Stand-in for the ThinCloud SDK (not served): receives the answer (or the failure) of a request, on the main thread.
package co.welvevio.thincloud.tcsdk.thincloud;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ThincloudResponse<T> {
    public abstract void handle(Call<T> call, Response<T> response, Throwable error);
}
