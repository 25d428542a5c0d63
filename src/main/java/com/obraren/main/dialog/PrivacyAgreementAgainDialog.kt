/*
 * Shows a second, non-cancelable consent prompt whose text carries two tappable links that open
 * the user agreement and privacy policy in a browser. The agree button runs the callback handed to
 * show() and then closes the dialog, while the close icon closes it without running the callback.
 * show() stores that callback in runnable before the dialog appears, so the agree handler set up
 * in init() finds it. Each show, agree tap and close tap sends a pop event to Sensors analytics
 * with the same title and style fields.
 */
package com.obraren.main.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.obraren.business.dialog.AnimationDialog
import com.obraren.business.utils.AgreementUrls
import com.obraren.business.utils.BrowserUtils
import com.obraren.main.R

import org.json.JSONObject

class PrivacyAgreementAgainDialog(context: Context) : AnimationDialog(context) {

    /**
     * Callback supplied by show(). It stays null if the dialog is shown another way, and then
     * agreeing only closes the dialog.
     */
    private var runnable: Runnable? = null

    override fun getLayoutResource(): Int {
        return R.layout.dialog_privacy_agreement_again_layout
    }

    override fun init() {
        // With cancel turned off, back presses and outside taps do nothing, so the agree button
        // and the close icon are the only ways out.
        setCancelable(false)
        // The sentence is built from separate SpanUtils results appended in reading order: plain
        // lead-in, first link, "和", second link, then closing text. This keeps the links between
        // the phrases.
        val builder = SpanUtils.with(null)
                .append("根据国家规定，需同意协议内容方可进入应用，您可以通过阅读完整版")
                .create()

        builder.append(
                SpanUtils.with(findViewById<TextView>(R.id.tv_desc))
                        .append("《用户协议》")
                        .setClickSpan(object : ClickableSpan() {
                            // Overrides without calling super, so the link is drawn only in blue
                            // and gets no default underline.
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(view: View) {
                                // Opens the agreement page through BrowserUtils, then reports the
                                // tap to Sensors auto-track.
                                BrowserUtils.openUrl(AgreementUrls.userAgreement(), context)
                                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                            }
                        }).create()
        )
        builder.append("和")
        builder.append(
                SpanUtils.with(findViewById<TextView>(R.id.tv_desc))
                        .append("《隐私协议》")
                        .setClickSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = Color.parseColor("#0090FF")
                            }

                            override fun onClick(view: View) {
                                BrowserUtils.openUrl(AgreementUrls.privacyPolicy(), context)
                                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                            }
                        }).create()
        )
        builder.append("了解详细信息。\n如您同意，请点击“同意”开始接受我们的服务。")

        findViewById<TextView>(R.id.tv_desc).text = builder
        // Runs the callback before closing this dialog. When opened from PrivacyAgreementDialog,
        // that callback closes the first dialog and continues, so one tap on agree dismisses both
        // dialogs.
        findViewById<TextView>(R.id.agree).setOnClickListener{
            view ->
            runnable?.run()
            dismissNoAnimation()

            // A failure while building or sending the event only prints the stack trace, and the
            // click still reaches the auto-track call below.
            try
            {
                val jsonObject = JSONObject()
                jsonObject.put("pop_title", "隐私申明二次弹窗")
                // The label is read from the view, so the reported element follows whatever text
                // the layout gives the button.
                jsonObject.put("pop_button_element", findViewById<TextView>(R.id.agree).text.toString())
                jsonObject.put("pop_style_ad", "普通弹窗")
                SensorsDataAPI.sharedInstance().track("pop_click", jsonObject)
            }catch (e:Exception)
            {
                e.printStackTrace();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Closes without running the callback, so the dialog underneath stays on screen and the
        // user must choose again.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            view ->
            dismiss()

            try
            {
                val jsonObject = JSONObject()
                jsonObject.put("pop_title", "隐私申明二次弹窗")
                jsonObject.put("pop_button_element", "关闭")
                jsonObject.put("pop_style_ad", "普通弹窗")
                SensorsDataAPI.sharedInstance().track("pop_click", jsonObject)
            }catch (e:Exception)
            {
                e.printStackTrace();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }


    fun show(runnable: Runnable) {
        try {
            // Stored before the dialog appears, so the callback is in place before any button can
            // be tapped.
            this.runnable = runnable
            super.show()

            val jsonObject = JSONObject()
            jsonObject.put("pop_title", "隐私申明二次弹窗")
            jsonObject.put("pop_style_ad", "普通弹窗")
            SensorsDataAPI.sharedInstance().track("pop_show", jsonObject)
        }catch (e:Throwable)
        {
            throw e;
        }
    }
}
