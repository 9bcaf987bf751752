/*
 * Drives a sign-in screen by checking the entered credentials locally, passing the login to
 * ThinCloudManager with itself as the callback, and turning each command-tagged success or error
 * reply into LiveData values the UI observes. login records the username in mUserName, which the
 * callbacks later read to store the email and to request a new verification code. An
 * unconfirmed-user error triggers resendCode, whose result returns through the same two callbacks
 * under "resendCode" and is posted to mResendCode as a success flag plus a message.
 */
package com.renbevia.smartplus.presentation.refactor_view.signin

import android.app.Application
import android.content.res.Resources

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken

import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ThinCloudTokenManager
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.ValidationUtil
import com.renbevia.smartplus.utils.logfile.FileWrite

import retrofit2.Response

class LoginViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {
    val tag = "LoginUser"
    var resource: Resources? = application.resources

    var mUserName: String = ""

    val showMsg: MutableLiveData<String> by lazy { MutableLiveData() }
    val networkError: MutableLiveData<String> by lazy { MutableLiveData() }
    val mLoginData: MutableLiveData<AccessToken> by lazy { MutableLiveData() }
    val mResendCode: MutableLiveData<Pair<Boolean, String>> by lazy { MutableLiveData<Pair<Boolean, String>>() }



    /**
     * Checks run in order and stop at the first failure, so only one message is posted: a blank
     * username with a blank password reports only the empty-email error. Returns true only when
     * every check passes.
     */
    fun validateFields( username:String,  password:String):Boolean{
        when {
            username.isBlank()-> {
                showMsg.value = resource?.getString(R.string.error_email_empty)
                return false
            }
            !ValidationUtil.emailValidationCheck(username) -> {
                showMsg.value = resource?.getString(R.string.error_incorrect_username)
                return false
            }
            password.isBlank()-> {
                showMsg.value = resource?.getString(R.string.error_password_empty)
                return false
            }
        }
        return true
    }
    /**
     * Blanks the stored "user_id" preference before each attempt. mUserName has to be set before
     * the request because both callbacks read it.
     */
    fun login(username: String, password: String){
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val editor = sharedPreferences.edit()
        editor.putString("user_id", "")
        editor.apply()
        mUserName= username
        ThinCloudManager.loginUser(username, password, this)
    }

    /**
     * cmd names the request being answered, and any other command is ignored. A login reply with a
     * null obj posts nothing.
     */
    override fun responseSuccess(cmd: String, obj: Any?) {
        if (cmd == "loginUser") {
            LogUtil.d("Login Success", tag)
            if (obj != null) {
                ThinCloudTokenManager.getInstance().setMEmailId(mUserName)
                val accessToken = obj as Response<AccessToken>
                FileWrite.getInstance().save("Login is successful")
                // body() can be null, in which case observers of mLoginData receive null.
                mLoginData.value = accessToken.body()
            }
        } else if (cmd == "resendCode") {
            LogUtil.d("Send code success", tag)
            mResendCode.setValue(Pair(true,"success"))
        }
    }
    override fun responseError(cmd: String, code: Int, message: String?) {
        // A null message becomes empty, so none of the contains checks below match and a login
        // error falls through to the generic text.
        val message = message.orEmpty()
        if (cmd == "loginUser") {
            FileWrite.getInstance().save("Login error -> $message -> $code")
            LogUtil.d("Login error,msg->$message", tag)
            // The UI gets no error here. A new code is requested instead, and its outcome arrives
            // later in mResendCode.
            if (message.contains("UserNotConfirmedException")) {
                //User need to use verification code audit,so send Code
                LogUtil.d("Users need to use verification code audit,so send Code", tag)
                ThinCloudManager.resendCode(mUserName, this)
            } else if (message.contains("NotAuthorizedException")) {
                // Known wording maps to a localized string, and any other not-authorized text is
                // shown to the user unchanged.
                when {
                    message.contains("Incorrect username or password") -> {
                        networkError.value = resource?.getString(R.string.invalid_username_password)
                    }
                    message.contains("Password attempts exceeded") -> {
                        networkError.value =
                            resource?.getString(R.string.label_password_attempts_exceeded)
                    }
                    else -> networkError.value = message
                }
            } else if (message.contains("Bad status: 400")) {
                networkError.value = resource?.getString(R.string.invalid_username_password)
            } else {
                networkError.value = "server is not responsed"
            }
        } else if (cmd == "resendCode") {
            FileWrite.getInstance().save("Verify error -> $message -> $code")
            LogUtil.d("Send code error,msg->$message", tag)
            if (message.contains("LimitExceededException")) {
                // When resources are null, the literal English text is used. The false in the pair
                // marks the resend as failed.
                mResendCode.setValue(Pair(false,resource?.getString(R.string.label_Attempt_limit_exceeded) ?: "Attempt limit exceeded, please try after some time."))
            } else {
                mResendCode.setValue(Pair(false,resource?.getString(R.string.account_is_not_verified) ?: "Account is not verified"))
            }
        }
    }

}
