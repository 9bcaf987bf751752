// Stand-in for the ThinCloud SDK (not served): the body of answers whose content nobody reads.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class BaseResponse {
}
