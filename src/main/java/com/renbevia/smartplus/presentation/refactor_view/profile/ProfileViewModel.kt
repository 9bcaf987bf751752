/*
 * Handles account actions through ThinCloudManager, with itself as callback: password change by
 * code, name update and account deletion. It also reads the stored user from the local database.
 * Results come back through responseSuccess and responseError keyed by command name, and each
 * action has its own LiveData. verifyForgotPassword reuses the address stored by forgotPassword,
 * and deleteUser the id stored by getUser, so those calls must come first.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import kotlinx.coroutines.launch

class ProfileViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {

    val mInputError: MutableLiveData<ErrorMsgType> by lazy { MutableLiveData<ErrorMsgType>() }
    // Error of the request for a password-change code
    val mForgetError: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    // "" when the password was changed, else the error
    val mVerifyForgotPsw: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    // "" when the name was saved, else the error
    val mUserUp: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * True when the deletion succeeded, false on any deletion error.
     */
    val mUserDelete: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    private var mEmailId = ""
    private var mUserId = ""

    /**
     * Stores userId for deleteUser. Each call starts its own collection in viewModelScope, which
     * runs until the view model is cleared and pushes every emitted row into the returned
     * LiveData.
     */
    fun getUser(userId: String): LiveData<UserEntity?> {
        mUserId = userId
        val user = MutableLiveData<UserEntity?>()
        viewModelScope.launch {
            AppDatabase.getInstance().userDao.getUser(userId).collect { user.value = it }
        }
        return user
    }

    /**
     * The first failing rule wins: a blank password such as "   ", then a mismatch, then a code
     * that is not exactly 6 characters. For example, a 5-character code reports
     * EMPTY_CONFIRMATION_CODE even though it is not empty.
     */
    fun validateFieldsForConfirmingCode(password: String, reenteredPassword: String, confirmationCode: String): Boolean {
        return when {
            password.isBlank() -> {
                mInputError.value = ErrorMsgType.EMPTY_PASSWORD
                false
            }
            password != reenteredPassword -> {
                mInputError.value = ErrorMsgType.PASSWORDS_NOT_EQUAL
                false
            }
            confirmationCode.length != 6 -> {
                mInputError.value = ErrorMsgType.EMPTY_CONFIRMATION_CODE
                false
            }
            else -> true
        }
    }

    // Sends the user a code to change the password with
    fun forgotPassword(email: String) {
        mEmailId = email
        ThinCloudManager.forgotPassword(email, this)
    }

    fun verifyForgotPassword(password: String, confirmationCode: String) {
        ThinCloudManager.verifyForgotPassword(mEmailId, password, confirmationCode, this)
    }

    fun saveDetails(firstName: String, lastName: String, email: String) {
        ThinCloudManager.updateUserWithName(firstName, lastName, email, this)
    }

    fun deleteUser() {
        ThinCloudManager.deleteUser(mUserId, this)
    }

    /**
     * Only three commands produce a success output; a successful forgotPassword sets nothing, and
     * unknown commands are ignored.
     */
    override fun responseSuccess(cmd: String, obj: Any?) {
        when (cmd) {
            "verifyForgotPassword" -> mVerifyForgotPsw.value = ""
            "updateUserWithName" -> mUserUp.value = ""
            "deleteUser" -> mUserDelete.value = true
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        // A null or empty message becomes unknown_error. Deletion errors drop the text and only
        // post false.
        val error = if (message.isNullOrEmpty()) getApplication<Application>().getString(R.string.unknown_error) else message
        when (cmd) {
            "forgotPassword" -> mForgetError.value = error
            "verifyForgotPassword" -> mVerifyForgotPsw.value = error
            "updateUserWithName" -> mUserUp.value = error
            "deleteUser" -> mUserDelete.value = false
        }
    }

    enum class ErrorMsgType {
        EMPTY_EMAIL, EMPTY_PASSWORD, PASSWORDS_NOT_EQUAL, INVALID_USERNAME, EMPTY_CONFIRMATION_CODE
    }
}
