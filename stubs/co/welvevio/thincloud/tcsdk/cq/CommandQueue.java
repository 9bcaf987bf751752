// Stand-in for the ThinCloud SDK (not served): on a push message naming a device, fetches that device's pending
// commands, acknowledges each and then hands those not ignored to the handler set with ThincloudSDK.setHandler.
package co.welvevio.thincloud.tcsdk.cq;

import java.util.List;
import java.util.Map;

import co.welvevio.thincloud.tcsdk.ThincloudConfig;
import co.welvevio.thincloud.tcsdk.ThincloudSDK;
import co.welvevio.thincloud.tcsdk.thincloud.APISpec;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudRequest;
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudResponse;
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException;
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse;
import co.welvevio.thincloud.tcsdk.thincloud.models.Command;
import retrofit2.Call;
import retrofit2.Response;

public class CommandQueue {
    private static final CommandQueue instance = new CommandQueue();

    public static CommandQueue getInstance() {
        return instance;
    }

    public boolean getUseJobScheduler() {
        ThincloudConfig config = ThincloudSDK.config();
        return config != null && config.useJobScheduler();
    }

    public void handleCommand(Map<String, String> messageData, final Runnable andThen) throws ThincloudException {
        ThincloudSDK.getInstance();
        final String deviceId = messageData == null ? null : messageData.get("deviceId");
        if (deviceId == null) {
            throw new ThincloudException("No deviceId in the message");
        }
        final APISpec spec = ThincloudAPI.getInstance().getSpec();
        new ThincloudRequest<List<Command>>().create(spec.getCommands(deviceId, "pending"), new ThincloudResponse<List<Command>>() {
            @Override
            public void handle(Call<List<Command>> call, Response<List<Command>> response, Throwable error) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    for (final Command command : response.body()) {
                        // handled once the cloud has the acknowledgement, so that the reply comes after it
                        new ThincloudRequest<BaseResponse>().create(
                                spec.updateCommand(deviceId, command.commandId(), command.respond().state("ack")),
                                new ThincloudResponse<BaseResponse>() {
                                    @Override
                                    public void handle(Call<BaseResponse> c, Response<BaseResponse> r, Throwable e) {
                                        CommandHandler handler = ThincloudSDK.handler();
                                        if (r != null && r.isSuccessful() && handler != null
                                                && !ThincloudSDK.config().commandsToIgnore().contains(command.name())) {
                                            handler.onEventReceived(command);
                                        }
                                    }
                                });
                    }
                }
                if (andThen != null) {
                    andThen.run();
                }
            }
        });
    }
}
