// Stand-in for the ThinCloud SDK (not served): the SDK's checked error; a failed sign-in carries the cloud's message.
package co.welvevio.thincloud.tcsdk.thincloud.exceptions;

public class ThincloudException extends Exception {
    public ThincloudException(String message) {
        super(message);
    }
}
