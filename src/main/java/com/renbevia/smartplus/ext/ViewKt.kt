/*
 * Extension helpers for Android UI code: they wrap calls in ApiResponse, suspend on callbacks with
 * a timeout, convert dp/sp, change view visibility, style spans, build email intents, create
 * fragments through the fragment factory, parse Gson lists and launch coroutines tied to a
 * lifecycle. The functions share no state. lazyFragment goes through instantiate, and the suspend
 * and lifecycle helpers hand their arguments to separate closure classes.
 */
package com.renbevia.smartplus.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.repository.ApiResponse
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.ToastUtil
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Any Exception from job, including CancellationException, is wrapped rather than rethrown; Errors
 * still propagate.
 */
fun <T> Any.call(job: () -> T): ApiResponse<T> = try {
    ApiResponse(job())
} catch (e: Exception) {
    ApiResponse(e)
}

/**
 * withTimeout throws TimeoutCancellationException once timeout milliseconds pass without block's
 * continuation finishing.
 */
suspend fun <T> Any.suspendCoroutineWithTimeout(
    timeout: Long,
    block: (Continuation<T>) -> Unit
): T = withTimeout(timeout, ViewSuspendCoroutineWithTimeoutClosure2(block))

// Yields null instead of throwing when the timeout elapses.
suspend fun <T> Any.suspendCoroutineReturnWithTimeout(
    timeout: Long,
    block: (Continuation<T>) -> Unit
): T? {
    // The closure receives this reference, and whatever it holds when withTimeoutOrNull ends is
    // returned; it stays null if nothing was stored.
    val result = AtomicReference<T?>(null)
    withTimeoutOrNull(timeout, ViewSuspendCoroutineReturnWithTimeoutClosure2(result, block))
    return result.get()
}

/**
 * Uses system display metrics, so app-level density overrides are ignored; toInt truncates, e.g.
 * density 1.5 gives 3.dp = 4.5 → 4.
 */
val Int.dp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()

val Int.sp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()

/**
 * Non-Activity contexts are ignored; the attributes object must be reassigned to the window for
 * the new alpha to apply.
 */
fun Context.setBackgroundAlpha(alpha: Float) {
    (this as? Activity)?.let {
        val attributes = it.window.attributes
        attributes.alpha = alpha
        it.window.attributes = attributes
    }
}

fun View.getDimension(@DimenRes id: Int) = resources.getDimension(id)

fun String.BlankString(): String {
    // "\\s*" matches every whitespace run, so all whitespace is removed, e.g. " a b\n" becomes
    // "ab".
    return Pattern.compile("\\s*").matcher(this).replaceAll("")
}

/**
 * Returns false without running block if any argument is null; with no arguments block always
 * runs.
 */
fun notNull(vararg args: Any?, block: () -> Boolean) =
    if (args.filterNotNull().size != args.size) false
    else block()


inline fun View.show() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

inline fun View.hide() {
    // INVISIBLE still occupies layout space, unlike gone().
    visibility = View.INVISIBLE
}

inline fun View.gone() {
    visibility = View.GONE
}

inline fun TextView.trimString() = this.text.toString().trim()

fun TextView.toChangedTextSize(text: String, changedSize: Int, intRange: IntRange) {
    SpannableString(text).let {
        // The end index is exclusive, so intRange 0..3 resizes only characters 0–2; changedSize is
        // in pixels, and out-of-bounds indices make setSpan throw.
        it.setSpan(
            AbsoluteSizeSpan(changedSize),
            intRange.first,
            intRange.last,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        this.text = it
    }
}

fun Context.getStringSpanned(
    @StringRes resId: Int,
    formatArg: Any,
    @ColorInt formatColor: Int = Color.RED,
    isFormatUnderline: Boolean = false,
    clickAction: () -> Unit
): Spanned {
    val spannedString = SpannableStringBuilder(
        getString(resId, formatArg)
    )

    // Takes the first match, so if the resource text contains formatArg's text before the
    // placeholder, the span lands there.
    val subIndex = spannedString.indexOf(formatArg.toString())

    if (subIndex == -1) return spannedString
    // Only CharSequence arguments get the clickable span; other types come back unstyled.
    if (formatArg is CharSequence) {
        spannedString.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                clickAction()
            }

            // Overrides the default link colour and underline with the caller's choices.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = formatColor
                ds.isUnderlineText = isFormatUnderline
            }

        }, subIndex, subIndex + formatArg.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    return spannedString
}

fun Activity.sendEmail(file: File? = null, title: String? = null, text: String? = null, vararg email: String) {
    // The mailto selector limits handlers to email apps while ACTION_SEND still carries the
    // attachment.
    val selectorIntent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:")
    }

    val intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_TITLE, title)
        putExtra(Intent.EXTRA_EMAIL, email)
        // The subject is fixed; title goes only into EXTRA_TITLE.
        putExtra(Intent.EXTRA_SUBJECT, "Android Feedback")
        putExtra(Intent.EXTRA_TEXT, text)
        selector = selectorIntent
    }
    file?.let {
        // The authority must match a FileProvider declared for the app; getUriForFile throws if
        // the file lies outside its configured paths.
        val uriFile = FileProvider.getUriForFile(this, "com.renbevia.smartplus.fileprovider", it)
        intent.putExtra(Intent.EXTRA_STREAM, uriFile)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    if (intent.resolveActivity(packageManager) != null)
        startActivity(intent)
    else ToastUtil.showToast(this, getString(R.string.not_found_any_email_app))
}

/**
 * className must name a Fragment subclass loadable by Fragment's class loader; arguments are set
 * right after construction, before the fragment is added.
 */
fun FragmentManager.instantiate(className: String, bun: Bundle): Fragment =
    fragmentFactory.instantiate(
        Fragment::class.java.classLoader!!,
        className
    ).apply {
        arguments = bun
    }

inline fun <reified F : Fragment> Context.lazyFragment(
    fragmentManager: FragmentManager,
    vararg pairs: Pair<String, Any?>,
): Lazy<F> = lazy {
    // Built on first access of value, with pairs packed into the arguments bundle.
    fragmentManager.instantiate(F::class.java.name, bundleOf(*pairs)) as F
}

/**
 * Each array element is converted separately with T's class, so generic type arguments inside T
 * are lost; an empty array yields an empty list.
 */
inline fun <reified T> String.toBeanList(): List<T>? = try {
    ArrayList<T>().also { list ->
        val gson = Gson()
        JsonParser.parseString(this).asJsonArray.forEach {
            list.add(
                gson.fromJson(it, T::class.java)
            )
        }
    }
} catch (e: Exception) {
    // Malformed JSON or a non-array root is logged and turns into null.
    LogUtil.e(e)
    null
}

// Negative results after narrowing are mapped to 1.
fun Long.safeToInt(): Int = this.toInt().let { if (it < 0) 1 else it }

fun ComponentActivity.launchAndRepeatOnLifecycle(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit,
) {
    // Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
    lifecycleScope.launch(block = ViewLaunchAndRepeatOnLifecycleClosure(this, minActiveState, block))
}

fun Fragment.launchAndRepeatWithViewLifecycle(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit,
) {
    // viewLifecycleOwner throws if no view exists, so call this between onCreateView and
    // onDestroyView; the job ends with the view.
    viewLifecycleOwner.lifecycleScope.launch(block = ViewLaunchAndRepeatWithViewLifecycleClosure(this, minActiveState, block))
}
