/*
 * Shows the signed-in user's profile and runs its edit flows: changing the name, resetting the
 * password with a six-box verification code, logout, account deletion and a network export log.
 * The user row is read from the local AppDatabase, and the injected ProfilePresenter does the
 * server work, reporting back through the ProfileContract.View callbacks below. Each flow builds a
 * fresh Dialog into the shared dialog field and caches its widgets. The activity is the click
 * listener for every button, including those inside the dialogs, so onClick routes everything by
 * view id. Results come back asynchronously, and each callback hides the progress bar and
 * dismisses the dialog on success.
 */
package com.renbevia.smartplus.presentation.view.profile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.view.profile.ProfileContract.Companion.ErrorMsgType
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.LogoutDialogFragment
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import javax.inject.Inject

import timber.log.Timber

class ProfileActivity : BaseActivity(), ProfileContract.View, View.OnClickListener, LogoutDialogFragment.LogoutDialogDelegate {
    /**
     * Holds whichever dialog was opened last, name or password. It must be assigned by opening one
     * of them before any dismiss, hideKeyboard or success callback touches it, because reading an
     * unassigned lateinit throws.
     */
    private lateinit var dialog: Dialog
    /**
     * Stays empty unless the first stored user has an email. An empty value makes the name update
     * branch show the incomplete name message.
     */
    private var emailId: String = ""
    private var userID: String? = null
    private var editTextFName: EditText? = null
    private var editTextLName: EditText? = null
    private var editTextNPassword: EditText? = null
    private var editTextRNPassword: EditText? = null
    private var progressBar: ProgressBar? = null
    private var progressBarName: ProgressBar? = null
    private var ediTextVerificationOne: EditText? = null
    private var ediTextVerificationTwo: EditText? = null
    private var ediTextVerificationThree: EditText? = null
    private var ediTextVerificationFour: EditText? = null
    private var ediTextVerificationFive: EditText? = null
    private var ediTextVerificationSix: EditText? = null
    private var textViewCancel: TextView? = null
    private var textViewPCancel: TextView? = null
    private var textViewPUpdate: TextView? = null
    private var textViewUpdate: TextView? = null
    private var checkEmail: TextView? = null
    /**
     * These three values are filled by setDialogData just before validation and are only read in
     * the textViewPUpdate branch.
     */
    private var newPasswords = ""
    private var retypeNewPassword = ""
    private var conformationCode = ""

    @Inject
    lateinit var mProfilePresenter: ProfilePresenter

    /**
     * Injection runs before super.onCreate so that mProfilePresenter exists when initView calls
     * setView on it. The init order matters: the toolbar, then the stored data, then the click
     * listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initMembers()
        initView()
        initListener()
        removeNetworkIndicator()
    }

    /**
     * The shared layout's proxy indicator is hidden here, and getProxyStatusFromMesh below ignores
     * status updates, so this screen never shows it.
     */
    private fun removeNetworkIndicator() {
        val relativeProxyIndicator = findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
        relativeProxyIndicator.visibility = View.GONE
    }

    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {}

    /**
     * Expects at least one stored user, because indexing an empty list at 0 throws. The full name
     * is shown only when both parts are non-empty, for example "Ann" and "Lee" give "Ann Lee".
     * Otherwise the layout's default text stays.
     */
    override fun initView() {
        mProfilePresenter.setView(this)
        val dataAccess = AppDatabase.getInstance().userDao.users
        val userEntity = dataAccess[0]
        if (!(userEntity.email.isNullOrEmpty())) {
            emailId = userEntity.email
            userID = userEntity.userId
        }
        val textViewEmail = findViewById<TextView>(R.id.textViewEmail)
        textViewEmail.text = emailId
        if (!(userEntity.firstName.isNullOrEmpty()) && !(userEntity.lastName.isNullOrEmpty())) {
            val textViewDetails = findViewById<TextView>(R.id.textViewDetails)
            textViewDetails.text = userEntity.firstName + " " + userEntity.lastName
        }
    }


    /**
     * setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, and the next
     * call then adds the up arrow back. The up arrow is handled by onSupportNavigateUp.
     */
    override fun initMembers() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * All five targets share this activity as their listener, and onClick tells them apart by id.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.imageViewName).setOnClickListener(this)
        findViewById<TextView>(R.id.textViewChangePassword).setOnClickListener(this)
        findViewById<Button>(R.id.btLogoutProfile).setOnClickListener(this)
        findViewById<Button>(R.id.btDeleteAccount).setOnClickListener(this)
        findViewById<Button>(R.id.btPrintNetwork).setOnClickListener(this)
    }

    /**
     * The dialog buttons also set this as their listener, so their ids appear here beside the
     * screen buttons. A null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btLogoutProfile -> {
                showLogoutDialogFragment()
            }
            // A new name dialog is built on every tap and prefilled from the database before it is
            // shown. The first-name field word-caps its input, and the last-name field caps only
            // its first letter.
            R.id.imageViewName -> {
                dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_edit_name)
                dialog.setCancelable(true)
                textViewCancel = dialog.findViewById(R.id.textViewCancel)
                textViewUpdate = dialog.findViewById(R.id.textViewUpdate)
                editTextFName = dialog.findViewById(R.id.editTextFName)
                editTextLName = dialog.findViewById(R.id.editTextLName)
                progressBarName = dialog.findViewById(R.id.progress_bar)
                textViewCancel?.setOnClickListener(this)
                textViewUpdate?.setOnClickListener(this)
                checkNameLocallyAndUpdate()
                editTextFName?.requestFocus()
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                editTextFName?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                editTextLName?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                dialog.show()

            }
            R.id.textViewCancel -> {
                dialog.dismiss()
            }
            // Both trimmed names must be non-blank and an email must be known. The local rows are
            // written by saveData before the presenter call, and updateDetailsFailure leaves that
            // local write in place.
            R.id.textViewUpdate -> {
                if ((editTextFName?.text).toString().trim().isNotEmpty() && (editTextLName?.text).toString().trim().isNotEmpty() &&
                        emailId.isNotEmpty()) {
                    if (Utility.isConnectedToInternet(this)) {
                        progressBarName?.visibility = View.VISIBLE
                        saveData((editTextFName?.text).toString().trim(), (editTextLName?.text).toString().trim())
                        mProfilePresenter.saveDetails((editTextFName?.text).toString().trim(), (editTextLName?.text).toString().trim(), emailId)
                    } else {
                        Utility.snackBar(getString(R.string.NO_INTERNET), findViewById(R.id.profile_container))
                    }
                } else {
                    Utility.snackBar(getString(R.string.enter_complete_name), findViewById(R.id.profile_container))
                }
            }
            R.id.textViewPCancel -> {
                dialog.dismiss()
            }
            // Opening this dialog immediately asks the presenter to start the forgot-password flow
            // for emailId. Its success callback does nothing, and failure shows a snackbar. The
            // watchers are attached to the new dialog's boxes each time it opens.
            R.id.textViewChangePassword -> {
                dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_change_password)
                dialog.setCancelable(true)
                textViewPCancel = dialog.findViewById(R.id.textViewPCancel)
                textViewPUpdate = dialog.findViewById(R.id.textViewPUpdate)
                editTextNPassword = dialog.findViewById(R.id.editTextNPassword)
                editTextRNPassword = dialog.findViewById(R.id.editTextRNPassword)
                ediTextVerificationOne = dialog.findViewById(R.id.editTextVC_One)
                ediTextVerificationTwo = dialog.findViewById(R.id.editTextVC_Two)
                ediTextVerificationThree = dialog.findViewById(R.id.editTextVC_Three)
                ediTextVerificationFour = dialog.findViewById(R.id.editTextVC_Four)
                ediTextVerificationFive = dialog.findViewById(R.id.editTextVC_Five)
                ediTextVerificationSix = dialog.findViewById(R.id.editTextVC_Six)
                checkEmail = dialog.findViewById(R.id.checkEmail)
                progressBar = dialog.findViewById(R.id.progress_bar)
                textViewPCancel?.setOnClickListener(this)
                textViewPUpdate?.setOnClickListener(this)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mProfilePresenter.forgotPassword(emailId)
                dialog.show()
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                editTextNPassword?.isEnabled = true
                editTextRNPassword?.isEnabled = true
                textViewPUpdate?.isEnabled = true
                setupTextListenerForVerificationCode()
            }
            // The field values are read from the current dialog before validation. If the
            // presenter rejects them, nothing further happens here. Otherwise the progress bar
            // stays visible until one of the verify callbacks hides it.
            R.id.textViewPUpdate -> {
                setDialogData(dialog)
                hideKeyboard()
                if (mProfilePresenter.validateFieldsForConfirmingCode(newPasswords, retypeNewPassword, conformationCode)) {
                    if (Utility.isConnectedToInternet(this)) {
                        progressBar?.visibility = View.VISIBLE
                        mProfilePresenter.verifyForgotPassword(newPasswords, conformationCode)
                    } else {
                        Utility.snackBar(getString(R.string.NO_INTERNET), findViewById(R.id.profile_container))
                    }
                }
            }
            R.id.btDeleteAccount -> {
                showDeleteDialogFragment()
            }
            // Only writes the result of meshNavigator.exportNetworkFile() to the debug log.
            // Nothing is shown to the user.
            R.id.btPrintNetwork -> {
                Timber.d("Network --> ${meshNavigator.exportNetworkFile()}")
            }
        }
    }

    private fun checkNameLocallyAndUpdate() {
        val dataAccess = AppDatabase.getInstance().userDao.users
        val userEntity = dataAccess[0]
        if (!userEntity.firstName.isNullOrEmpty()) {
            if (!userEntity.firstName.contains("@me")) {
                editTextFName?.setText(userEntity.firstName)
            }
        }
        if (!userEntity.lastName.isNullOrEmpty()) {
            editTextLName?.setText(userEntity.lastName)
        }
    }

    /**
     * The when has no else branch, so it has to cover every ErrorMsgType value. A new value needs
     * a case here before this compiles.
     */
    override fun showMsg(enumMsg: ProfileContract.Companion.ErrorMsgType) {
        val message = when (enumMsg) {
            ErrorMsgType.EMPTY_EMAIL -> getString(R.string.error_email_empty)
            ErrorMsgType.EMPTY_PASSWORD -> getString(R.string.error_password_empty)
            ErrorMsgType.PASSWORDS_NOT_EQUAL -> getString(R.string.error_password_not_same)
            ErrorMsgType.INVALID_USERNAME -> getString(R.string.error_incorrect_username)
            ErrorMsgType.EMPTY_CONFIRMATION_CODE -> getString(R.string.error_code_empty)
        }
        Utility.snackBar(message, findViewById(R.id.profile_container))
    }

    /**
     * The code is built by concatenating the six trimmed boxes in order. Empty boxes add nothing,
     * so "1","2","","4","5","6" gives the five-character "12456", and
     * validateFieldsForConfirmingCode then has to judge it.
     */
    private fun setDialogData(dialog: Dialog) {
        newPasswords = dialog.findViewById<EditText>(R.id.editTextNPassword).text.toString().trim()
        retypeNewPassword = dialog.findViewById<EditText>(R.id.editTextRNPassword).text.toString().trim()
        val verificationCode1 = dialog.findViewById<EditText>(R.id.editTextVC_One).text.toString().trim()
        val verificationCode2 = dialog.findViewById<EditText>(R.id.editTextVC_Two).text.toString().trim()
        val verificationCode3 = dialog.findViewById<EditText>(R.id.editTextVC_Three).text.toString().trim()
        val verificationCode4 = dialog.findViewById<EditText>(R.id.editTextVC_Four).text.toString().trim()
        val verificationCode5 = dialog.findViewById<EditText>(R.id.editTextVC_Five).text.toString().trim()
        val verificationCode6 = dialog.findViewById<EditText>(R.id.editTextVC_Six).text.toString().trim()
        conformationCode = verificationCode1 + verificationCode2 + verificationCode3 + verificationCode4 + verificationCode5 + verificationCode6
    }

    override fun forgotPasswordSuccess() {
    }

    override fun forgotPasswordFailure(msg: String) {
        Utility.snackBar(msg, findViewById(R.id.profile_container))
    }

    /**
     * Runs the same dismiss path as the name flow, because dialog holds the password dialog at
     * this point.
     */
    override fun verifyForgotPasswordSuccess() {
        Utility.snackBar(getString(R.string.changed_password_success), findViewById(R.id.profile_container))
        progressBar?.visibility = View.GONE
        dialog.dismiss()
    }

    override fun verifyPasswordFailure(msg: String) {
        progressBar?.visibility = View.GONE
        Utility.snackBar(msg, findViewById(R.id.profile_container))
    }

    /**
     * onBackPressed runs first, and then the superclass result is returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Every stored user row gets the new names, not just the first one. An empty list changes
     * nothing.
     */
    private fun saveData(firstName: String, lastName: String) {
        val dataAccess = AppDatabase.getInstance().userDao.getUsers()
        if (dataAccess.isNotEmpty()) {
            dataAccess.forEach {
                it.firstName = firstName
                it.lastName = lastName
                AppDatabase.getInstance().userDao.updateUser(it)
            }
        }
    }

    /**
     * The displayed name is reread from the first row that saveData just wrote, rather than from
     * the edit fields. Then the other listeners are told through the local broadcast.
     */
    override fun updateDetailsSuccess() {
        progressBarName?.visibility = View.GONE
        dialog.dismiss()
        val textViewDetails = findViewById<TextView>(R.id.textViewDetails)
        if (textViewDetails != null) {
            textViewDetails.text = AppDatabase.getInstance().userDao.users[0].firstName + " " + AppDatabase.getInstance().userDao.users[0].lastName
        }
        sendBroadcast()
    }

    override fun updateDetailsFailure(msg: String) {
        Utility.snackBar(msg, findViewById(R.id.profile_container))
        progressBarName?.visibility = View.GONE

    }

    /**
     * The action "UserUpdated" goes through LocalBroadcastManager, so only receivers registered in
     * this app's process with that exact action string get it.
     */
    private fun sendBroadcast() {
        val intent = Intent("UserUpdated")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * The fragment is dismissed only if one was passed, and the no-internet message is shown
     * either way.
     */
    override fun onNoInternet(dialog: DialogFragment?) {
        dialog?.dismiss()
        Utility.snackBar(getString(R.string.NO_INTERNET), findViewById(R.id.profile_container))
    }

    /**
     * The dialog's focused view supplies the window token. If nothing in the dialog has focus, the
     * keyboard is left alone.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = dialog.currentFocus
        view?.let {
            imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    // Moves focus forward when a code digit is typed and back when it is deleted
    private fun setupTextListenerForVerificationCode() {
        // Box one has no earlier box, so emptying it only clears its focus instead of moving back.
        ediTextVerificationOne?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Focus moves only when the box holds exactly one character. A box left with two
                // characters, for example after a paste, keeps focus.
                if (s != null && s.isNotEmpty() && s.length == 1) {
                    ediTextVerificationTwo?.requestFocus()
                } else if (s != null && s.isEmpty() && s.length == 0) {
                    ediTextVerificationOne?.clearFocus()

                }
            }
        })

        ediTextVerificationTwo?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Emptying box two sends focus back to box one, which lets backspace walk across the
            // boxes in reverse.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty() && s.length == 1) {
                    ediTextVerificationThree?.requestFocus()
                } else if (s != null && s.isEmpty() && s.length == 0)
                    ediTextVerificationOne?.requestFocus()
            }
        })

        ediTextVerificationThree?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty() && s.length == 1) {
                    ediTextVerificationFour?.requestFocus()
                } else if (s != null && s.isEmpty() && s.length == 0)
                    ediTextVerificationTwo?.requestFocus()
            }
        })

        ediTextVerificationFour?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty() && s.length == 1) {
                    ediTextVerificationFive?.requestFocus()
                } else if (s != null && s.isEmpty() && s.length == 0)
                    ediTextVerificationThree?.requestFocus()
            }
        })

        ediTextVerificationFive?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty() && s.length == 1) {
                    ediTextVerificationSix?.requestFocus()
                } else if (s != null && s.isEmpty() && s.length == 0)
                    ediTextVerificationFour?.requestFocus()
            }
        })

        ediTextVerificationSix?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Box six is the last one, so typing into it moves focus nowhere, and only emptying it
            // steps back to box five.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isEmpty() && s.length == 0)
                ediTextVerificationFive?.requestFocus()
            }
        })
    }
}
