/*
 * Validates the sign-up form and creates an account through ThinCloudManager, which gets this view
 * model as its callback. validateFields reports the first form problem on mInputError and returns
 * false. createUser only starts the request. The outcome comes back asynchronously through
 * responseSuccess or responseError, filtered on the command name "createUser", and is published on
 * mUserSuccess or mUserError.
 */
package com.renbevia.smartplus.presentation.refactor_view.createaccount

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.ValidationUtil
import retrofit2.Response

class CreateAccountViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {
    /**
     * Used as the log tag, and equal to the command name that both callbacks filter on.
     */
    val tag = "createUser"
    private var resource = application.resources

    val mInputError: MutableLiveData<ErrorMsgType> by lazy {
        MutableLiveData<ErrorMsgType>()
    }

    val mUserSuccess: MutableLiveData<User> by lazy {
        MutableLiveData<User>()
    }

    val mUserError: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Rules are checked in a fixed order and only the first failure is reported. For example,
     * username "" with any password sets EMPTY_EMAIL and returns false without looking at the
     * passwords.
     */
    fun validateFields(username: String, password: String, reenteredPassword: String): Boolean {
        when {
            username.isEmpty() -> {
                mInputError.value = ErrorMsgType.EMPTY_EMAIL
                return false
            }
            !ValidationUtil.emailValidationCheck(username) -> {
                mInputError.value = ErrorMsgType.INVALID_USERNAME
                return false
            }
            password.isEmpty() -> {
                mInputError.value = ErrorMsgType.EMPTY_PASSWORD
                return false
            }
            !ValidationUtil.passwordValidationCheck(password) -> {
                mInputError.value = ErrorMsgType.INVALID_PASSWORD
                return false
            }
            // Reached only after the first password passed its own checks; the re-entered password
            // is never validated on its own.
            password != reenteredPassword -> {
                mInputError.value = ErrorMsgType.PASSWORDS_NOT_EQUAL
                return false
            }
        }
        return true
    }

    fun createUser(username: String, password: String) {
        ThinCloudManager.createUser(username, password, this)
    }

    override fun responseSuccess(cmd: String, obj: Any?) {
        if (cmd == "createUser") {
            LogUtil.d("Create account success", tag)
            // obj is cast to a nullable Response<User>, so a null obj posts null instead of
            // throwing.
            mUserSuccess.value = (obj as Response<User>?)?.body()
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        if (cmd == "createUser") {
            LogUtil.d("Create account error,msg->$message", tag)
            // A message naming UsernameExistsException is replaced by the localized already-exists
            // text. Any other non-null message, even an empty one, is shown as it is, and only
            // null falls back to unknown_error.
            if (message?.contains("UsernameExistsException") == true) {
                mUserError.value = resource.getString(R.string.label_account_email_already_exists)
            } else {
                mUserError.value = message ?: resource.getString(R.string.unknown_error)
            }
        }
    }

    enum class ErrorMsgType {
        EMPTY_EMAIL, EMPTY_PASSWORD, INVALID_USERNAME, PASSWORDS_NOT_EQUAL, INVALID_PASSWORD
    }
}
