/*
 * Drives the create-account screen by validating the entered email and passwords, starting account
 * creation through the injected interactor, and turning the interactor's and client-registration
 * callbacks into calls on the view. The init block registers this presenter as the interactor's
 * callback, so creation results come back into onCreateAccountSuccess and onCreateAccountFailure.
 * The view is held only as a weak reference that setView sets and unbindView clears. Every view
 * call goes through a null-safe get, so results that arrive after unbinding, or after the view is
 * collected, are dropped.
 */
package com.renbevia.smartplus.presentation.view.createaccount

import co.welvevio.thincloud.tcsdk.thincloud.models.Client
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.IRegisterClientCallback
import com.renbevia.smartplus.domain.intractor.login.CreateAccountInteractor
import com.renbevia.smartplus.utils.ValidationUtil
import java.lang.ref.WeakReference
import javax.inject.Inject
import retrofit2.Response
import timber.log.Timber

/*
Presenter class for create account view
 */
class CreateAccountPresenter @Inject constructor(private val createAccountInteractor: CreateAccountInteractor) :
    CreateAccountContract.Presenter, CreateAccountInteractor.CreateAccountInteractorCallBack,
    IRegisterClientCallback {

    private var mView: WeakReference<CreateAccountContract.View>? = null
    private var mUserName: String? = null
    private var mPassword: String? = null

    init {
        createAccountInteractor.callback = this
    }

    override fun setView(view: CreateAccountContract.View) {
        mView = WeakReference(view)
    }

    override fun unbindView() {
        mView = null
    }

    override fun createUser(username: String, password: String) {
        createAccountInteractor.createUser(username, password)
        mUserName = username
        mPassword = password
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so the view gets exactly one
     * message. For example, a valid email with an empty password yields EMPTY_PASSWORD, and a
     * mismatch is reported only after both fields pass their own checks. The method returns true
     * only when all five checks pass.
     */
    override fun validateFields(username: String, password: String, reenteredPassword: String): Boolean {

        if (username.isEmpty()) {
            mView?.get()?.showMsg(CreateAccountContract.Companion.ErrorMsgType.EMPTY_EMAIL)
            return false
        }
        val isEmailValid = ValidationUtil.emailValidationCheck(username)

        if (!isEmailValid) {
            mView?.get()?.showMsg(CreateAccountContract.Companion.ErrorMsgType.INVALID_USERNAME)
            return false
        }

        if (password.isEmpty()) {
            mView?.get()?.showMsg(CreateAccountContract.Companion.ErrorMsgType.EMPTY_PASSWORD)
            return false
        }

        val isPasswordValid = ValidationUtil.passwordValidationCheck(password)

        if (!isPasswordValid) {
            mView?.get()?.showMsg(CreateAccountContract.Companion.ErrorMsgType.INVALID_PASSWORD)
            return false
        }

        if (password != reenteredPassword) {
            mView?.get()?.showMsg(CreateAccountContract.Companion.ErrorMsgType.PASSWORDS_NOT_EQUAL)
            return false
        }


        return true
    }

    /*
    Callback implementation functions.
     */
    override fun registerClientSuccess(response: Response<Client>?) {
        // Both the response and its body may be null, and the log line still runs with null
        // values.
        val client = response?.body()
        Timber.d("FCM registered successfully:[token=%s, response=%s]", client?.deviceToken(), response?.toString())
        mView?.get()?.registerClientSuccess()
    }

    override fun registerClientFailure(errorCode: Int, errorMsg: String) {
        Timber.e("FCM registration failed")
        mView?.get()?.registerClientFailure(errorMsg)
    }

    override fun onCreateAccountSuccess(userId: String, email: String) {
        mView?.get()?.createAccountSuccess(userId, email)
    }

    override fun onCreateAccountFailure(errorCode: Int, errorMsg: String) {
        // A duplicate email is detected by a substring match on the message and sent to the view
        // as a string resource id. Any other message is passed on as raw text.
        if (errorMsg.contains("UsernameExistsException"))
            mView?.get()?.createAccountFailure(R.string.label_account_email_already_exists)
        else
            mView?.get()?.createAccountFailureForUnknown(errorMsg)
    }
}
