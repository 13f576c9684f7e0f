/*
 * Extension helpers for Android views: changing visibility instantly or through fade and slide
 * animations, adding and removing children, click wiring, hiding the keyboard on taps, tab sizing,
 * HTML display, text-change streams and coloured text spans. The functions keep no shared state
 * between calls, and they work directly on the view passed or extended. Several animation helpers
 * call gone() or visible() from an end listener, so the visibility change happens only after the
 * motion completes.
 */
package vn.talritix.veltania.helper.extension

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.tabs.TabLayout

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.lang.reflect.Field


import vn.talritix.veltania.R

//region // VISIBILITY
fun View.visible(isVisible: Boolean = true) {
  // GONE, not INVISIBLE, so a hidden view also gives up its layout space; passing false is the
  // same as gone().
  visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.gone() {
  visibility = View.GONE
}

fun View.invisible() {
  visibility = View.INVISIBLE
}

/**
 * True only for VISIBLE; INVISIBLE and GONE both return false.
 */
fun View.isVisble(): Boolean {
  return visibility == View.VISIBLE
}

fun View.fadeIn(duration: Long) {
  // Stops any running view animation so the new fade replaces it rather than competing with it.
  clearAnimation()
  // Starts from the current alpha property, so a half-transparent view fades from there. A view
  // animation changes only drawing and leaves the alpha property itself unchanged.
  val anim = AlphaAnimation(alpha, 1.0f)
  anim.duration = duration
  startAnimation(anim)
}

fun View.fadeOut(duration: Long) {
  clearAnimation()
  val anim = AlphaAnimation(alpha, 0.0f)
  anim.duration = duration
  startAnimation(anim)
}

/**
 * Only a ViewGroup reaches getChildren; any other view yields an empty list.
 */
fun View.children(): List<View> {
  return if (this !is ViewGroup) {
    emptyList()
  } else {
    getChildren()
  }
}
//endregion

//region // REMOVE AND ADD
fun View.removeChildAt(position: Int): Boolean {

  // Returns false instead of throwing. For example, with getChildren() giving 3 views, position 3
  // returns false and position 2 removes the last child.
  return when {
    this !is ViewGroup -> false
    position >= this.getChildren().size -> false
    else -> {
      this.removeViewAt(position)
      true
    }
  }
}

fun View.addChild(view: View) {
  // Does nothing when the receiver is not a ViewGroup.
  if (this is ViewGroup) {
    this.addView(view)
  }
}
//endregion

//region // HIDE SOFT KEYBOARD
fun View.setupHiddenKeyboard(activity: Activity) {

  // Set up touch listener for non-text box views to hide keyboard.
  if (this !is EditText) {
    // Every non-EditText view in the tree gets this listener, which replaces any touch listener it
    // already had.
    this.setOnTouchListener { _, event ->

      if (event.action == MotionEvent.ACTION_UP) {
        // A touch counts as a tap only if down-to-up takes 200 ms or less, so drags and long
        // presses leave the keyboard open.
        if (event.eventTime - event.downTime <= 200) {
          KeyboardHelper.shared.hideSoftKeyboard(activity)
        }
      }
      // Returning false leaves the event unconsumed, so the view's own click and scroll handling
      // still runs.
      false
    }
  }

  //If a layout container, iterate over children and seed recursion.
  if (this is ViewGroup) {

    (0 until childCount).asSequence()
        .map { getChildAt(it) }
        .forEach { innerView -> innerView.setupHiddenKeyboard(activity) }
  }
}
//endregion

//region // EDIT TEXT EXTENSION
fun EditText.showETError(error: String) {
  this.error = error
  // Moves focus to the field so the user lands on the error.
  requestFocus()
}
//endregion

//region // ANIMATION
@SuppressLint("NewApi")
fun View.goneBottomToTop() {

  // Slides up by its own height while fading, then the end listener sets GONE. Height is read at
  // call time, so a view not yet laid out (height 0) only fades.
  animate()
        .translationY(0f - height)
        .alpha(0f)
        .setDuration(300L)
        .setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            gone()
          }
        })
}

@SuppressLint("NewApi")
fun View.visibleTopToBottom() {

  // Shown first so the motion is seen. The view then returns to translationY 0 and alpha 1,
  // undoing goneBottomToTop.
  visible()
  animate()
        .translationY(0f)
        .alpha(1f)
        .setDuration(300L)
        .setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            visible()
          }
        })
}

fun View.visibleSlideFromTop() {

  // Works in two steps. A zero-length animation jumps the view one height above its place, and
  // only when that ends is it shown and slid down to 0 over 300 ms.
  animate()
    .translationY((-height).toFloat())
    .setDuration(0L)
    .setListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        visible()
        // Clearing the listener is needed because the animator keeps it. Otherwise this second
        // animation's end would run this callback again and restart the slide repeatedly.
        animate()
          .setListener(null)
          .translationY(0f)
          .setDuration(300L)
      }
    })
}

fun View.hideSlideToTop() {

  // Unlike goneBottomToTop, alpha is left alone; the view becomes GONE after the 300 ms slide.
  animate()
    .translationY((-height).toFloat())
    .setDuration(300L)
    .setListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        gone()
      }
    })
}
//endregion

//region // TABLAYOUT INDICATOR
fun TabLayout.setUpIndicatorWidth() {

  val wrappingTabLayout = this.javaClass

  var tabStrip: Field? = null
  try {
    // getDeclaredField searches only the exact runtime class. If the field is not there, the trace
    // is printed, tabStrip stays null, and the method changes nothing.
    tabStrip = wrappingTabLayout.getDeclaredField("mTabStrip")
    tabStrip!!.isAccessible = true
  } catch (e1: NoSuchFieldException) {
    e1.printStackTrace()
  }

  var linearLayoutTabs: LinearLayout? = null
  try {
    if (tabStrip != null) {
      // The strip is read as a LinearLayout holding one child view per tab.
      linearLayoutTabs = tabStrip.get(this) as LinearLayout
    }

    if (linearLayoutTabs != null) {

      (0 until linearLayoutTabs.childCount).asSequence()
              .map { linearLayoutTabs.getChildAt(it) }
              .forEach { view ->

                val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                // Each tab gets zero width with weight 1, so all tabs share the strip width
                // equally whatever their label length, with padding from dp2Px(context, 2) on both
                // sides and no margins.
                val padding = dp2Px(this.context, 2)
                view.setPadding(padding, 0, padding, 0)
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
                view.layoutParams = layoutParams
                view.invalidate()
              }
    }
  } catch (e1: IllegalAccessException) {
    e1.printStackTrace()
  }
}
//endregion

//region // HTML
fun WebView.loadBetaHtml(html: String, zoomable: Boolean = false, backgroundColor: String = "#F3F3F3", padding: String = "10px", textColor: String = "#212121", fontSize: String = "15px", keepSpace: Boolean = false) {

  with(this.settings) {

    // textZoom is a percentage: 300 draws text at three times default size unless zoomable resets
    // it to 100 below.
    textZoom = 300
    loadsImagesAutomatically = true
    useWideViewPort = true
    javaScriptEnabled = true
    loadWithOverviewMode = true

    if (zoomable) {
      textZoom = 100
      useWideViewPort = true
      loadWithOverviewMode = true
      builtInZoomControls = true
      setSupportZoom(true)
    }
  }

  // The markup is wrapped by toHtml with the given colours, padding, font size and keepSpace flag.
  // The base URL is what relative references in it resolve against.
  this.loadDataWithBaseURL("https://api.example/",
          html.toHtml(backgroundColor, padding, textColor, fontSize, keepSpace), "text/html",
          "utf-8", null)
}
//endregion

//region // VIEW CLICKS
fun View.click(click: (View) -> Unit) {
  // Replaces any earlier click listener; the lambda receives the clicked view.
  this.setOnClickListener { click(it) }
}

fun List<View>.click(click: (View) -> Unit) {
  // The same handler goes on every view; an empty list does nothing.
  forEach { view -> view.click(click) }
}

/**
 * Java callers see these top-level wrappers as clickView and clickViews.
 */
@JvmName("clickView")
fun click(view: View, click: (View) -> Unit) = view.click(click)

@JvmName("clickViews")
fun click(views: List<View>, click: (View) -> Unit) = views.click(click)
//endregion

//region // EDIT TEXT TEXT CHANGE EVENT
fun EditText.textChanges(): Observable<String> {

  // A PublishSubject delivers only to current subscribers, so the existing text is not sent on
  // subscribe.
  val subject = PublishSubject.create<String>()

  // The watcher and detach listener are added only when subscribed, not when textChanges is
  // called.
  return subject.doOnSubscribe({
    val watcher = object : TextWatcher {
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Emits the whole current text after each edit; typing "a" then "b" gives "a", then "ab".
        subject.onNext(s.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun afterTextChanged(s: Editable?) {}
    }

    addTextChangedListener(watcher)

    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewDetachedFromWindow(v: View) {
        // Detaching completes the stream; a completed subject emits nothing more, even if the view
        // is attached again.
        subject.onComplete()
      }

      override fun onViewAttachedToWindow(v: View) {}
    })
  })
}
//endregion

//region // TEXT SPANNABLE
fun AppCompatTextView.spannable(content: String, highlight: String, color: Int?, highlightColor: Int?) {

  val spanText = SpannableString(content)

  // The whole text gets color (red when null). The first occurrence of highlight is then coloured
  // over it with highlightColor (blue when null). For example, content "You have 50 points" with
  // highlight "50" colours indices 9 to 10.
  spanText.setSpan(ForegroundColorSpan(color ?: Color.RED), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

  // Only highlight when the text actually occurs in the content
  val highlightStart = content.indexOf(highlight)
  if (highlightStart >= 0) {
    spanText.setSpan(ForegroundColorSpan(highlightColor ?: Color.BLUE), highlightStart, highlightStart + highlight.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
  text = spanText
}

fun AppCompatTextView.rewardPoint(point: Int, expiredOn: String) {

  // Hidden when there are no points or no expiry date.
  if (point == 0 || expiredOn.isEmpty()) {
    gone()
  } else {

    // The point's digits become the highlight, so their first occurrence in the formatted string
    // gets the second colour, even if that occurrence falls somewhere other than the number.
    val content = getStringFormat(R.string.remain_point, point, expiredOn.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.S", "dd/MM/yyyy"))

    spannable(content, point.toString(), getColor(R.color.textff3377), getColor(R.color.text03599d))
  }
}
//endregion

//region // VIEW ANIMATION
fun View.fadeOut() {
  // Same as fadeOut(duration) with a fixed 500 ms.
  clearAnimation()
  val anim = AlphaAnimation(alpha, 0.0f)
  anim.duration = 500
  startAnimation(anim)
}

/**
 * Same as fadeIn(duration) with a fixed 500 ms.
 */
fun View.fadeIn() {
  clearAnimation()
  val anim = AlphaAnimation(alpha, 1.0f)
  anim.duration = 500
  startAnimation(anim)
}
//endregion

/** Shows text with its first specialText part drawn in the style that style sets on its paint. */
fun TextView.setTextWithSpecialText(text: String, specialText: String, style: (TextPaint) -> Unit) {
  val spannable = SpannableString(text)
  val start = text.indexOf(specialText)
  // An empty or absent specialText leaves the text unstyled.
  if (specialText.isNotEmpty() && start >= 0) {
    spannable.setSpan(object : ClickableSpan() {
      override fun updateDrawState(ds: TextPaint) {
        // The super call applies the default link colour and underline first, so style can
        // override them. onClick does nothing, so this span is used only to draw the text.
        super.updateDrawState(ds)
        style(ds)
      }

      override fun onClick(widget: View) {}
    }, start, start + specialText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
  this.text = spannable
}
