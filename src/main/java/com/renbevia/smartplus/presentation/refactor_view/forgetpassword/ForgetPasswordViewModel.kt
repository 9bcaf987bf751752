/*
 * Drives a two-step password reset: forgotPassword stores the email and asks ThinCloudManager for
 * a code, then verifyForgotPassword sends that stored email with the new password and code.
 * Results come back through the ITCManagerCallback methods, which route by command name into
 * LiveData fields the screen observes. Input checks post an ErrorMsgType to mInputError instead of
 * calling the manager. forgotPassword must run before verifyForgotPassword, since only it sets
 * mEmailId.
 */
package com.renbevia.smartplus.presentation.refactor_view.forgetpassword

import android.app.Application
import android.content.res.Resources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.utils.ValidationUtil

class ForgetPasswordViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {
  var resource: Resources? = getApplication<Application>().resources
  val mInputError: MutableLiveData<ErrorMsgType> by lazy {
    MutableLiveData<ErrorMsgType>()
  }
  val mForgotPswError: MutableLiveData<String> by lazy {
    MutableLiveData<String>()
  }
  val mVerifyPswError: MutableLiveData<String> by lazy {
    MutableLiveData<String>()
  }

  val mForgotPswSuccess: MutableLiveData<Boolean> by lazy {
    MutableLiveData<Boolean>()
  }

  val mVerifyPswSuccess: MutableLiveData<Boolean> by lazy {
    MutableLiveData<Boolean>()
  }

  val mAccountNeedVerified: MutableLiveData<String> by lazy {
    MutableLiveData<String>()
  }

  /**
   * Stays empty until forgotPassword runs. verifyForgotPassword and resendCode both reuse it.
   */
  var mEmailId: String = ""

  fun forgotPassword(emailId: String) {
    mEmailId = emailId
    ThinCloudManager.forgotPassword(emailId, this)
  }

  fun verifyForgotPassword(password: String, conformationCode: String) {
    ThinCloudManager.verifyForgotPassword(mEmailId, password, conformationCode, this)
  }


  /**
   * Checks run in order and only the first failure is posted. For example, a blank password with a
   * different re-entry reports EMPTY_PASSWORD, not PASSWORDS_NOT_EQUAL.
   */
  fun validateFieldsForConfirmingCode(password: String, renenteredPassword: String, confirmationCode: String): Boolean {
    return when {
      password.isBlank() -> {
        mInputError.value = ErrorMsgType.EMPTY_PASSWORD
        false
      }
      password != renenteredPassword -> {
        mInputError.value = ErrorMsgType.PASSWORDS_NOT_EQUAL
        false
      }
      confirmationCode.isBlank() -> {
        mInputError.value = ErrorMsgType.EMPTY_CONFIRMATION_CODE
        false
      }
      else -> true
    }
  }

  /**
   * Validate Email
   * @param emailId, email to validate
   * @return true if success
   */
  fun validateEmail(emailId: String): Boolean {
    // The blank check comes first, so whitespace-only input reports EMPTY_EMAIL rather than
    // INVALID_USERNAME.
    when {
      emailId.isBlank() -> {
        mInputError.value = ErrorMsgType.EMPTY_EMAIL
        return false
      }
      !ValidationUtil.emailValidationCheck(emailId) -> {
        mInputError.value = ErrorMsgType.INVALID_USERNAME
        return false
      }
    }
    return true
  }

  private fun resendCode(){
    ThinCloudManager.resendCode(mEmailId, this)
  }

  /**
   * cmd must match the command names used in the requests above. Any other command is ignored.
   */
  override fun responseSuccess(cmd: String, obj: Any?) {
    when (cmd) {
      "forgotPassword" -> mForgotPswSuccess.value = true
      "verifyForgotPassword" -> mVerifyPswSuccess.value = true
      "resendCode" -> mAccountNeedVerified.value = mEmailId
    }
  }

  override fun responseError(cmd: String, code: Int, errorMessage: String?) {
    when (cmd) {
      "forgotPassword" -> {
        // A null message posts nothing, so the screen receives no error for this request.
        errorMessage?.let {
          when {
            it.contains("UserNotFoundException") -> {
              mForgotPswError.value = resource?.getString(R.string.label_username_client_id_combination_not_found)
            }
            // This case is handled as an unverified account: a code resend is requested, and its
            // success posts mEmailId to mAccountNeedVerified.
            it.contains("InvalidParameterException") -> {
              resendCode()
            }
            it.contains("LimitExceededException") -> {
              mForgotPswError.value = resource?.getString(R.string.label_Attempt_limit_exceeded)
            }
            else -> {
              mForgotPswError.value = it
            }
          }
        }
      }
      "verifyForgotPassword" -> {
        // The status code picks the message: 0 is shown as a connection problem, and any unlisted
        // code gets the generic error.
        val errorMsg = when (code) {

          400 -> R.string.correct_verification_code
          401 -> R.string.user_does_not_exist
          0 -> R.string.check_internet_connection
          else -> R.string.unknown_error
        }
        mVerifyPswError.value = getApplication<SmartPlusApplication>().getString(errorMsg)
      }
      "resendCode" -> {
        // A failed resend still reports, through the forgot-password error, that the account is
        // not verified.
        mForgotPswError.value = resource?.getString(R.string.account_is_not_verified)
      }
    }

  }

  enum class ErrorMsgType {
    EMPTY_EMAIL, EMPTY_PASSWORD, INVALID_USERNAME, EMPTY_CONFIRMATION_CODE, PASSWORDS_NOT_EQUAL
  }
}
