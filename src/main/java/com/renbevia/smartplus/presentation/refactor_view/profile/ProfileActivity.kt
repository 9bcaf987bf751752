/*
 * Shows the signed-in user's profile and lets the user edit their name, change their password with
 * a confirmation code, log out, delete the account or export the mesh network file. initView
 * registers LiveData observers on ProfileViewModel before wiring click listeners, so the outcomes
 * of name updates, password verification and account deletion arrive through those observers, not
 * through the click handlers. The user record loaded from the database sets emailId and userID,
 * and onClick refuses every action until that has happened. The name and password dialogs share
 * one dialog field, and the success observers dismiss whichever of them was opened last.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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

import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException

import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.dialog.MessageDialog
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import timber.log.Timber

/**
 * Passes BaseActivity the layout, the NEVER auto-location-check mode and a false flag.
 * Implementing View.OnClickListener lets one onClick handle both the activity's buttons and the
 * buttons inside the dialogs it builds.
 */
class ProfileActivity :
    BaseActivity(R.layout.activity_profile, BaseActivity.AutoCheckLocationType.NEVER, false), View.OnClickListener {

    /**
     * Holds whichever of the two dialogs was opened last. The mVerifyForgotPsw and mUserUp
     * observers dismiss it on success, and hideKeyboard reads its focused view.
     */
    internal lateinit var dialog: Dialog
    internal val mViewModel: ProfileViewModel by viewModels()
    private var textViewCancel: TextView? = null
    private var textViewUpdate: TextView? = null
    private var textViewPCancel: TextView? = null
    private var textViewPUpdate: TextView? = null
    internal var editTextFName: EditText? = null
    internal var editTextLName: EditText? = null
    /**
     * These three strings are filled by setDialogData just before validation, so they only reflect
     * the password dialog at the moment Update was tapped.
     */
    private var newPasswords: String = ""
    private var retypeNewPassword: String = ""
    private var conformationCode: String = ""
    /**
     * Set only by the user observer. onClick checks isInitialized on it before doing anything
     * else.
     */
    internal lateinit var emailId: String
    var userBean: UserEntity? = null
    var messageDialog: MessageDialog? = null
    private var editTextNPassword: EditText? = null
    private var editTextRNPassword: EditText? = null
    /**
     * The six code fields are joined in order, one to six, by setDialogData.
     * setupTextListenerForVerificationCode moves focus between them.
     */
    internal var ediTextVerificationOne: EditText? = null
    internal var ediTextVerificationTwo: EditText? = null
    internal var ediTextVerificationThree: EditText? = null
    internal var ediTextVerificationFour: EditText? = null
    internal var ediTextVerificationFive: EditText? = null
    internal var ediTextVerificationSix: EditText? = null
    private var checkEmail: TextView? = null
    internal lateinit var userID: String
    /**
     * progressBar belongs to the password dialog and progressBarName to the name dialog. Both are
     * replaced each time their dialog is rebuilt.
     */
    internal var progressBar: ProgressBar? = null
    internal var progressBarName: ProgressBar? = null

    override fun initIntent() {

    }

    /**
     * Observers are registered first, so any LiveData value posted by the view model finds an
     * observer once the screen is up. The proxy indicator view is hidden on this screen.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.instance.save("ProfileActivity initView")
        initObserver()
        initMembers()
        initListener()
        removeNetworkIndicator()
    }

    /**
     * The toolbar's Up arrow goes through the same back handling as the system back button and
     * then returns the superclass result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun initObserver() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        // A missing "user_id" preference becomes an empty string, and that empty string is passed
        // to getUser.
        val userId = preferences.getString("user_id", "") ?: ""
        // A non-null record is cached and fills the email view. The name line is set only when
        // both names are non-empty, so a user with only one name keeps the layout's text.
        mViewModel.getUser(userId).observe(this) { bean ->
            if (bean != null) {
                LogUtil.e("User data is init success")
                userBean = bean
                emailId = userBean?.email!!
                userID = userBean?.userId!!
                val emailTV = findViewById<TextView>(R.id.textViewEmail)
                emailTV.text = emailId

                val firstName = userBean?.firstName
                val lastName = userBean?.lastName
                if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                    val textViewDetails = findViewById<TextView>(R.id.textViewDetails)
                    textViewDetails.text =
                        "${userBean?.firstName} ${userBean?.lastName}"
                }

            } else {
                LogUtil.e("User data is empty for database")
            }
        }

        // This when is used as an expression with no else branch, so it must cover every
        // ErrorMsgType value. A value added to that enum needs a branch here before the code
        // compiles.
        mViewModel.mInputError.observe(this) {
            val errorMsg = when (it) {
                ProfileViewModel.ErrorMsgType.EMPTY_EMAIL -> {
                    getString(R.string.error_email_empty)
                }

                ProfileViewModel.ErrorMsgType.EMPTY_PASSWORD -> {
                    getString(R.string.error_password_empty)
                }

                ProfileViewModel.ErrorMsgType.PASSWORDS_NOT_EQUAL -> {
                    getString(R.string.error_password_not_same)
                }

                ProfileViewModel.ErrorMsgType.INVALID_USERNAME -> {
                    getString(R.string.error_incorrect_username)
                }

                ProfileViewModel.ErrorMsgType.EMPTY_CONFIRMATION_CODE -> {
                    getString(R.string.error_code_empty)
                }
            }
            val view = findViewById<RelativeLayout>(R.id.profile_container)
            Utility.snackBar(errorMsg, view)
        }
        // Forgot-password error strings are shown unchanged in a snackbar on the profile
        // container.
        mViewModel.mForgetError.observe(this) {
            val viewById = findViewById<RelativeLayout>(R.id.profile_container)
            Utility.snackBar(it, viewById)
        }
        // An empty string means the code and new password were accepted; any other string is an
        // error message. For example, "" shows the success text for 5000 ms, hides the spinner and
        // dismisses the dialog, while a non-empty message is shown for 5000 ms and leaves the
        // dialog open for another try.
        mViewModel.mVerifyForgotPsw.observe(this) {
            if (it.isNotEmpty()) {
                progressBar?.let { pb ->
                    pb.gone()
                }
                val view = findViewById<RelativeLayout>(R.id.profile_container)
                Utility.snackBar(
                    it,
                    view,
                    timer = 5000
                )
            } else {
                val msg = getString(R.string.changed_password_success)
                val view = findViewById<RelativeLayout>(R.id.profile_container)
                Utility.snackBar(
                    msg,
                    view,
                    timer = 5000
                )
                progressBar?.let { pb ->
                    pb.gone()
                }
                dialog.dismiss()
            }
        }
        // Uses the same convention as mVerifyForgotPsw: a non-empty string is an error shown to
        // the user, and an empty string means the server accepted the new name.
        mViewModel.mUserUp.observe(this) { it ->
            if (it.isNotEmpty()) {
                val view = findViewById<RelativeLayout>(R.id.profile_container)
                Utility.snackBar(it, view)
                progressBarName?.let { pb ->
                    pb.gone()
                }
            } else {
                // The local row is updated from the dialog fields before the header is redrawn,
                // because the header reads userBean, which saveData changes in place.
                saveData(
                    editTextFName?.text.toString().trim(),
                    editTextLName?.text.toString().trim()
                )
                progressBarName?.let { pb ->
                    pb.gone()
                }
                dialog.dismiss()
                val textViewDetails = findViewById<TextView>(R.id.textViewDetails)
                if (textViewDetails != null) {
                    textViewDetails.text =
                        "${userBean?.firstName} ${userBean?.lastName}"
                }

            }
        }
        // On true, remote logout and local cleanup run first, then the cached user row is deleted
        // and the app returns to onboarding. On false, the confirmation dialog stored in
        // messageDialog is closed and a fixed message is shown.
        mViewModel.mUserDelete.observe(this) {
            if (it) {
                logoutOperation()
                userBean?.let { bean ->
                    LogUtil.d("delete user because USER_DELETE API returns succeed ")
                    AppDatabase.instance.userDao.deleteUser(
                        bean
                    )
                }
                moveTOLogin()
            } else {
                messageDialog?.dismiss()
                val view = findViewById<RelativeLayout>(R.id.profile_container)
                Utility.snackBar(
                    "Unable to Delete account, try again later.",
                    view
                )
            }
        }
    }

    private fun removeNetworkIndicator() {
        val mRelNework = findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
        mRelNework.gone()
    }

    /**
     * Installs the layout's toolbar as the action bar, with custom display options and the Up
     * arrow enabled.
     */
    fun initMembers() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    /**
     * Only these five views are wired here. The dialog buttons get this listener when their dialog
     * is built in onClick.
     */
    fun initListener() {
        findViewById<ImageView>(R.id.imageViewName).setOnClickListener(this)
        findViewById<TextView>(R.id.textViewChangePassword).setOnClickListener(this)
        findViewById<Button>(R.id.btLogoutProfile).setOnClickListener(this)
        findViewById<Button>(R.id.btDeleteAccount).setOnClickListener(this)
        findViewById<Button>(R.id.btPrintNetwork).setOnClickListener(this)
    }


    /**
     * Until the user observer has set emailId, every click, including logout and delete, only logs
     * and shows the unknown-error snackbar. After that, the branch is chosen by view id.
     */
    override fun onClick(v: View?) {
        if (!::emailId.isInitialized) {
            FileWrite.instance.save("email Id not initialized", FileWrite.Level.ERROR)
            val errorMsg = getString(R.string.unknown_error)
            val view = findViewById<RelativeLayout>(R.id.profile_container)
            Utility.snackBar(errorMsg, view)
            return
        }
        when (v?.id) {
            R.id.imageViewName -> {
                // A new name dialog is built on each tap and replaces the shared dialog field. Its
                // fields are prefilled from the cached userBean.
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
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                // The first-name field capitalises each word, and the last-name field capitalises
                // only the start of sentences.
                editTextFName?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                editTextLName?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                dialog.show()
            }

            R.id.textViewChangePassword -> {
                // A new password dialog is built on each tap. forgotPassword is called with the
                // cached email every time it opens, before it is shown.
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
                mViewModel.forgotPassword(emailId)
                dialog.show()
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                editTextNPassword?.isEnabled = true
                editTextRNPassword?.isEnabled = true
                textViewPUpdate?.isEnabled = true
                // The focus-chaining watchers are attached to the code fields of this new dialog
                // instance.
                setupTextListenerForVerificationCode()
            }

            R.id.textViewCancel -> {
                dialog.dismiss()
            }

            R.id.textViewUpdate -> {
                // Both names must be non-empty after trimming, so input made only of spaces goes
                // to the "enter complete name" branch. The name spinner stays visible until
                // mUserUp reports back.
                if (editTextFName?.text.toString().trim().isNotEmpty() && editTextLName?.text.toString().trim().isNotEmpty() && emailId.isNotEmpty()) {
                    if (Utility.isConnectedToInternet(this)) {
                        progressBarName?.visibility = View.VISIBLE
                        mViewModel.saveDetails(editTextFName?.text.toString().trim(), editTextLName?.text.toString().trim(), emailId)
                        FileWrite.instance.save("username Changed", FileWrite.Level.ERROR)
                    } else {
                        FileWrite.instance.save("username Changed no internet", FileWrite.Level.ERROR)
                        val error = getString(R.string.NO_INTERNET)
                        val view = findViewById<RelativeLayout>(R.id.profile_container)
                        Utility.snackBar(error, view)
                    }
                } else {
                    val name = getString(R.string.enter_complete_name)
                    val view = findViewById<RelativeLayout>(R.id.profile_container)
                    Utility.snackBar(name, view) //Enter user name
                }
            }

            R.id.textViewPCancel -> {
                dialog.dismiss()
            }

            // Field values are read and the keyboard is hidden before validation. If
            // validateFieldsForConfirmingCode returns false, this branch does nothing more.
            R.id.textViewPUpdate -> {
                setDialogData(dialog)
                hideKeyboard()
                if (mViewModel.validateFieldsForConfirmingCode(newPasswords, retypeNewPassword, conformationCode)) {
                    if (Utility.isConnectedToInternet(this)) {
                        progressBar?.let { pb ->
                            pb.show()
                        }
                        mViewModel.verifyForgotPassword(newPasswords, conformationCode)
                        FileWrite.instance.save("user password Changed", FileWrite.Level.ERROR)
                    } else {
                        val error = getString(R.string.NO_INTERNET)
                        val view = findViewById<RelativeLayout>(R.id.profile_container)
                        Utility.snackBar(error, view)
                    }

                }

            }

            // The confirm action is passed to the dialog as a separate object. The dialog is kept
            // in messageDialog so the delete observer can close it when deletion fails.
            R.id.btLogoutProfile -> {
                val messageDialog = MessageDialog(R.layout.dialog_logout)
                messageDialog.mTitleText = resources.getString(R.string.label_other_option)
                messageDialog.sureClick(onClick = ProfileActivityOnClickInlinedMsgDialogLambda1(messageDialog, this))
                messageDialog.show(
                    supportFragmentManager, "androidx.preference.PreferenceFragment.DIALOG"
                )

                this.messageDialog = messageDialog
            }

            // Uses the same layout and dialog tag as logout, with a different title and confirm
            // action.
            R.id.btDeleteAccount -> {
                val messageDialog = MessageDialog(R.layout.dialog_logout)
                messageDialog.mTitleText =
                    resources.getString(R.string.do_you_want_to_logout_and_delete)
                messageDialog.sureClick(onClick = ProfileActivityOnClickInlinedMsgDialogLambda2(messageDialog, this))
                messageDialog.show(
                    supportFragmentManager, "androidx.preference.PreferenceFragment.DIALOG"
                )

                this.messageDialog = messageDialog

            }

            // Asks the mesh engine to export its network file and passes this activity to the
            // callback object.
            R.id.btPrintNetwork ->{
                MeshEngineManager.shared.mEngine.exportNetworkFile(ProfileActivityOnClickClosure4(this))
            }


        }
    }

    /**
     * Only non-empty names are copied into the fields, so a missing name leaves that field as the
     * layout defines it.
     */
    private fun checkNameLocallyAndUpdate() {
        if (!userBean?.firstName.isNullOrEmpty()) {
            editTextFName?.setText(userBean?.firstName)
        }
        if (!userBean?.lastName.isNullOrEmpty()) {
            editTextLName?.setText(userBean?.lastName)
        }
    }

    /*
    * Bind user data to local variables
    * */
    private fun setDialogData(dialog: Dialog) {
        // Values are read from the given dialog by id, not from the cached fields.
        newPasswords = dialog.findViewById<EditText>(R.id.editTextNPassword).text.toString().trim()
        retypeNewPassword = dialog.findViewById<EditText>(R.id.editTextRNPassword).text.toString().trim()
        // The six trimmed fields are joined without separators. For example,
        // "1","2","3","4","5","6" gives "123456", while an empty fifth field gives "12346", only
        // five characters, which is left to the view model's validation.
        conformationCode =
            dialog.findViewById<EditText>(R.id.editTextVC_One).text.toString().trim() +
                    dialog.findViewById<EditText>(R.id.editTextVC_Two).text.toString().trim() +
                    dialog.findViewById<EditText>(R.id.editTextVC_Three).text.toString().trim() +
                    dialog.findViewById<EditText>(R.id.editTextVC_Four).text.toString().trim() +
                    dialog.findViewById<EditText>(R.id.editTextVC_Five).text.toString().trim() +
                    dialog.findViewById<EditText>(R.id.editTextVC_Six).text.toString().trim()
    }

    /**
     * The cached userBean is changed in place and then written through the user DAO. If userBean
     * is null, nothing is saved.
     */
    private fun saveData(firstName: String, LastName: String) {
        userBean?.let {
            it.firstName = firstName
            it.lastName = LastName
            AppDatabase.instance.userDao.updateUser(
                it
            )
        }
    }

    /**
     * The focused view is taken from the dialog, because the keyboard belongs to the dialog's
     * window. If nothing in the dialog has focus, the keyboard is left as it is.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val view = dialog.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * A ThincloudException from the SDK's logout is only logged, so the local cleanup still runs.
     * The mesh network is disconnected before it is closed, its files are deleted, the stored
     * network version is set to 0 and the database is reset.
     */
    internal fun logoutOperation() {
        try {
            ThincloudSDK.logout()
        } catch (e: ThincloudException) {
            Timber.e(e.localizedMessage)
        }
        MeshEngineManager.shared.mEngine.disconnectNetwork()
        MeshEngineManager.shared.mEngine.closeNetwork()
        Utility.deleteNetworkFiles(this)
        Utility.setLocalNetworkVersion(this, 0)

        Utility.resetCompleteDatabase()
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes the existing activity stack, so back cannot return
     * to this profile screen.
     */
    internal fun moveTOLogin() {
        val intent = Intent(this, OnBoardingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        this.finish()
    }

    /**
     * The six code fields form a chain. A field reaching length 1 moves focus forward, and a field
     * becoming empty moves focus back, so typing "7" in field three jumps to four and clearing
     * four returns to three. Only an exact length of 1 moves forward, so pasting two characters
     * leaves focus in place.
     */
    private fun setupTextListenerForVerificationCode() {
        ediTextVerificationOne?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    ediTextVerificationTwo?.requestFocus()
                } else if (s?.length == 0) {
                    // The first field has no previous field, so emptying it only clears its focus.
                    ediTextVerificationOne?.clearFocus()
                }
            }
        })


        ediTextVerificationTwo?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    ediTextVerificationThree?.requestFocus()
                } else if (s?.length == 0) {
                    ediTextVerificationOne?.requestFocus()
                }
            }
        })


        ediTextVerificationThree?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    ediTextVerificationFour?.requestFocus()
                } else if (s?.length == 0) {
                    ediTextVerificationTwo?.requestFocus()
                }
            }

        })

        ediTextVerificationFour?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    ediTextVerificationFive?.requestFocus()
                } else if (s?.length == 0) {
                    ediTextVerificationThree?.requestFocus()
                }
            }

        })
        ediTextVerificationFive?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) {
                    ediTextVerificationSix?.requestFocus()
                } else if (s?.length == 0) {
                    ediTextVerificationFour?.requestFocus()
                }
            }

        })


        // The last field has no next field, so it only reacts to being emptied, sending focus back
        // to field five.
        ediTextVerificationSix?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    ediTextVerificationFive?.requestFocus()
                }
            }
        })
    }
}
