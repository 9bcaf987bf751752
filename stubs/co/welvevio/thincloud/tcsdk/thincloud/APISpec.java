// Stand-in for the ThinCloud SDK (not served): the ThinCloud REST API as a Retrofit interface, served here by the
// cloud stand-in (stubs/standin/cloud/ThinCloudServer.java).
package co.welvevio.thincloud.tcsdk.thincloud;

import java.util.List;

import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken;
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse;
import co.welvevio.thincloud.tcsdk.thincloud.models.Client;
import co.welvevio.thincloud.tcsdk.thincloud.models.ClientRegistration;
import co.welvevio.thincloud.tcsdk.thincloud.models.Command;
import co.welvevio.thincloud.tcsdk.thincloud.models.Device;
import co.welvevio.thincloud.tcsdk.thincloud.models.ResetPassword;
import co.welvevio.thincloud.tcsdk.thincloud.models.TokenRequest;
import co.welvevio.thincloud.tcsdk.thincloud.models.User;
import co.welvevio.thincloud.tcsdk.thincloud.models.VerifyUser;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APISpec {
    @POST("v1/tokens")
    Call<AccessToken> getTokens(@Body TokenRequest request);

    @POST("v1/users")
    Call<User> createUser(@Body User user);

    @POST("v1/users/verification")
    Call<BaseResponse> verifyUser(@Body VerifyUser verifyUser);

    @POST("v1/users/verification/resend")
    Call<BaseResponse> resendCode(@Body VerifyUser verifyUser);

    @POST("v1/users/password_reset")
    Call<BaseResponse> resetPassword(@Body ResetPassword resetPassword);

    @POST("v1/users/password_reset/verification")
    Call<BaseResponse> verifyResetPassword(@Body ResetPassword resetPassword);

    @GET("v1/users/@me")
    Call<User> getSelf();

    /** userId may be "@me". */
    @PUT("v1/users/{userId}")
    Call<User> updateUser(@Path("userId") String userId, @Body User user);

    @DELETE("v1/users/{userId}")
    Call<BaseResponse> deleteUser(@Path("userId") String userId);

    @GET("v1/users/@me/files/{fileName}")
    Call<ResponseBody> getSelfFile(@Path("fileName") String fileName);

    @PUT("v1/users/@me/files/{fileName}")
    Call<BaseResponse> putSelfFile(@Path("fileName") String fileName, @Body RequestBody file);

    @POST("v1/devices")
    Call<Device> createDevice(@Body Device device);

    @GET("v1/devices")
    Call<List<Device>> getDevices();

    @GET("v1/devices/{deviceId}")
    Call<Device> getDevice(@Path("deviceId") String deviceId);

    @PUT("v1/devices/{deviceId}")
    Call<BaseResponse> updateDevice(@Path("deviceId") String deviceId, @Body Device device);

    @DELETE("v1/devices/{deviceId}")
    Call<BaseResponse> deleteDevice(@Path("deviceId") String deviceId);

    @GET("v1/devices/{deviceId}/commands")
    Call<List<Command>> getCommands(@Path("deviceId") String deviceId, @Query("state") String state);

    @PUT("v1/devices/{deviceId}/commands/{commandId}")
    Call<BaseResponse> updateCommand(@Path("deviceId") String deviceId, @Path("commandId") String commandId, @Body Command command);

    @POST("v1/clients")
    Call<Client> registerClient(@Body ClientRegistration registration);

    /** Sent while signing out, with the token that is being dropped. */
    @DELETE("v1/clients/{clientId}")
    Call<BaseResponse> deleteClient(@Header("Authorization") String authorization, @Path("clientId") String clientId);
}
