// Stand-in for the ThinCloud SDK (not served): the app's handler of device commands; onEventProcessed sends a
// handled command's reply (state and response) back to the cloud.
package co.welvevio.thincloud.tcsdk.cq;

import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudRequest;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudResponse;
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse;
import co.welvevio.thincloud.tcsdk.thincloud.models.Command;
import retrofit2.Call;
import retrofit2.Response;

public abstract class CommandHandler {

    public abstract void onEventReceived(Command command);

    public void onEventProcessed(Command command) {
        if (command == null) {
            return;
        }
        new ThincloudRequest<BaseResponse>().create(
                ThincloudAPI.getInstance().getSpec().updateCommand(command.deviceId(), command.commandId(), command),
                new ThincloudResponse<BaseResponse>() {
                    @Override
                    public void handle(Call<BaseResponse> call, Response<BaseResponse> response, Throwable error) {
                    }
                });
    }
}
