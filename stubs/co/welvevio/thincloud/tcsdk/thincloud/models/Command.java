// Stand-in for the ThinCloud SDK (not served): a voice-assistant command queued on a cloud device, and the reply to it.
package co.welvevio.thincloud.tcsdk.thincloud.models;

import com.google.gson.JsonObject;

public class Command {
    private String commandId;
    private String deviceId;
    private String name;
    private String state;
    private JsonObject request;
    private Response response;

    public String commandId() { return commandId; }

    public String deviceId() { return deviceId; }

    public String name() { return name; }

    public String state() { return state; }

    public Command state(String state) { this.state = state; return this; }

    public JsonObject request() { return request; }

    public Command response(Response response) { this.response = response; return this; }

    /** A reply to this command: same command, device and name, to be filled with a state and a response. */
    public Command respond() {
        Command reply = new Command();
        reply.commandId = commandId;
        reply.deviceId = deviceId;
        reply.name = name;
        return reply;
    }

    public static class Response {
        private JsonObject result;

        public Response result(JsonObject result) { this.result = result; return this; }
    }
}
