/*
 * Drives an account verification screen. The UI calls setCredentials first, then verifyUser or
 * resendCode. ThinCloudManager reports back through responseSuccess or responseError, tagged with
 * a command name. After a successful verification, the flow goes to password reset when
 * isCameFromForgetPwd is set, and otherwise to login with the stored credentials. Each outcome is
 * posted on its own LiveData, with error codes and texts first mapped to string resources.
 */
package com.renbevia.smartplus.presentation.refactor_view.createaccount

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.utils.LogUtil

class VerificationViewModel(application: Application) : AndroidViewModel(application),
    ITCManagerCallback {
    val tag = "registerUser"
    private var resource = application.resources
    /**
     * Both credentials are lateinit, so setCredentials must run before resendCode or a successful
     * verify callback, or reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var mUserName: String
    private lateinit var mPassword: String
    /**
     * Set by the caller before verifyUser; it chooses whether a successful verification leads to
     * password reset or to login.
     */
    var isCameFromForgetPwd = false

    val mVerificationSuccess by lazy {
        MutableLiveData<String>()
    }

    val mVerificationError by lazy {
        MutableLiveData<String>()
    }

    val mLoginSuccess by lazy {
        MutableLiveData<Boolean>()
    }

    val mLoginError by lazy {
        MutableLiveData<String>()
    }
    /**
     * First is true on success and false on failure; second is the message for the view.
     */
    val mResendCode by lazy {
        MutableLiveData<Pair<Boolean, String>>()
    }
    val mResetPassWord by lazy {
        MutableLiveData<String>()
    }

    fun setCredentials(username: String, password: String) {
        mUserName = username
        mPassword = password
    }

    /**
     * Only length is checked, so "12345" fails and "1234567" passes; the length test already
     * implies non-empty.
     */
    fun validateFields(verificationCode: String): Boolean {
        return (verificationCode.isNotEmpty() && verificationCode.length >= 6)
    }

    fun verifyUser(email: String, verificationCode: String) {
        ThinCloudManager.verifyUser(email,verificationCode,this)
    }

    fun resendCode(email: String) {
        ThinCloudManager.resendCode(mUserName, this)
    }

    override fun responseSuccess(cmd: String, obj: Any?) {
        if (cmd.equals("verifyUser")) {
            if (isCameFromForgetPwd) {
                LogUtil.d("Verification is successful and is came from forget password fragment so jump to reset password page")
                mResetPassWord.value = mUserName
            }
            else {
                LogUtil.d("Verification success,login in", tag)
                if (obj != null) {
                    // The verify result is expected to be an Int status here; another type makes
                    // the cast throw, and a null result posts nothing.
                    val status = obj as Int
                    // Login is started before the message is posted; its outcome arrives later
                    // through the "loginUser" branches.
                    ThinCloudManager.loginUser(mUserName, mPassword, this)

                    var resId = R.string.empty_string
                    // 204 means the account has just been created
                    when (status) {
                        204 -> resId = R.string.user_created
                        else -> resId = R.string.empty_string
                    }
                    // For example, status 204 posts the user_created text, while 200 posts the
                    // empty_string text.
                    mVerificationSuccess.value = resource?.getString(resId) ?: ""

                }
            }

        } else if (cmd.equals("loginUser")) {
            LogUtil.d("Verification success,login in", tag)
            mLoginSuccess.value = true

        } else if (cmd.equals("resendCode")) {
            LogUtil.d("Send code", tag)
            mResendCode.value = Pair(true, "success")
        }
    }

    override fun responseError(cmd: String, code: Int, errorMessage: String?) {
        if (cmd.equals("verifyUser")) {
            LogUtil.d("Verification error,msg->" + errorMessage, tag)
            // A null message skips posting, so observers see no verification error whatever the
            // code.
            if (errorMessage != null) {
                var resId = R.string.unknown_error
                // code 0 means no response from the server
                when (code) {
                    // For example, code 400 maps to correct_verification_code and 500 falls
                    // through to unknown_error.
                    0 -> resId = R.string.check_internet_connection
                    400 -> resId = R.string.correct_verification_code
                    401 -> resId = R.string.user_does_not_exist
                    else -> resId = R.string.unknown_error
                }
                mVerificationError.value = resource?.getString(resId)
            }
        } else if (cmd.equals("loginUser")) {
            LogUtil.d("Login error,msg->" + errorMessage, tag)
            if (errorMessage != null) {
                // A NotAuthorizedException whose text matches neither phrase posts nothing.
                if (errorMessage.contains("NotAuthorizedException")) {
                    if (errorMessage.contains("Incorrect username or password")) {
                        mLoginError.value = resource?.getString(R.string.invalid_username_password)
                    } else if (errorMessage.contains("Password attempts exceeded")) {
                        mLoginError.value = resource?.getString(R.string.label_password_attempts_exceeded)
                    }

                } else if (errorMessage.contains("Bad status: 400")) {
                    mLoginError.value = resource?.getString(R.string.invalid_username_password)
                } else {
                    // Unrecognised server text is shown to the user verbatim.
                    mLoginError.value = errorMessage
                }
            } else {
                // Posts null, so observers still receive a login-error event without text.
                mLoginError.value = errorMessage
            }
        } else if (cmd.equals("resendCode")) {
            LogUtil.d("Send code error,msg->" + errorMessage, tag)
            if (errorMessage != null) {
                // The hard-coded English texts are used only when the resource lookup yields null;
                // a null message posts nothing.
                if (errorMessage.contains("LimitExceededException")) {
                    mResendCode.value =
                        Pair(false, resource?.getString(R.string.label_Attempt_limit_exceeded) ?:
                                "Attempt limit exceeded, please try after some time.")
                } else
                    mResendCode.value =
                        Pair(false, resource?.getString(R.string.msg_verification_code_sent_failure)
                            ?: "Resend Code failed, please try again")
            }
        }
    }
}
