/*
 * Shows the first, non-cancelable privacy consent dialog: a title and a long notice built around
 * the app name, followed by a sentence with tappable links to the user agreement and privacy
 * policy. Agreeing closes the dialog and runs the callback given to show(). Disagreeing opens
 * PrivacyAgreementAgainDialog with a wrapper callback. If the user agrees there, this dialog also
 * closes and the same callback runs; if the user closes it, this dialog stays open. Every show and
 * every button tap sends a pop event to Sensors analytics with title and style fields.
 */
package com.obraren.main.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SpanUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.obraren.base.view.textview.FakeBoldTextView
import com.obraren.business.dialog.AnimationDialog
import com.obraren.business.utils.AgreementUrls
import com.obraren.business.utils.BrowserUtils
import com.obraren.main.R

import org.json.JSONObject

class PrivacyAgreementDialog(context: Context) : AnimationDialog(context) {

    /**
     * The continuation set by show(). The wrapper handed to the second dialog shares it, so both
     * agree paths end in the same call. If it is null, agreeing only closes the dialog.
     */
    private var runnable: Runnable? = null

    override fun getLayoutResource(): Int {
        return R.layout.dialog_privacy_agreement_layout
    }

    override fun init() {
        // Back presses and outside taps cannot close the dialog; the user must pick agree or
        // disagree.
        setCancelable(false)

        // AppUtils.getAppName() is read at each use. The notice below inserts it five more times.
        findViewById<FakeBoldTextView>(R.id.tv_title).text = "欢迎使用" + AppUtils.getAppName()
        findViewById<TextView>(R.id.tv_detail).text =
            "亲爱的用户，欢迎您信任并使用" + AppUtils.getAppName() + "！\n" +
                    "我们依据相关法律制定了《用户协议》和《隐私政策》帮助您了解我们、使用、储存和共享个人信息的情况，请您在点击之前仔细阅读并充分理解相关条款，方便您了解自己的相关权利。\n" +
                    "【请您留意】我们将通过《隐私政策》向您说明：\n" +
                    "您在使用我们产品或服务时，将会提供与具体功能相关的个人信息(可能涉及地理位置等)，如您不希望开启相关功能，可停止使用对应服务，" + AppUtils.getAppName() + "将不会开启与用户使用的服务无关的功能。\n" +
                    "当我们要将信息用于本策略未载明的其它用途时，会事先征求您的同意。\n" +
                    "当我们要将基于特定目的收集而来的信息用于其他目的时，会事先征求您的同意。\n" +
                    "您在注册" + AppUtils.getAppName() + "软件账户或使用" + AppUtils.getAppName() + "服务的过程中，向" + AppUtils.getAppName() + "提供的相关个人信息，例如真实姓名、手机号码、电子邮件、IP地址(下称“个人信息”)等，我们将采取必要措施保护您的个人信息的安全。"
        // Plain lead-in, two links joined by a plain "和", then closing text. The order of the
        // appends is the reading order shown in tv_desc.
        val builder = SpanUtils.with(null)
            .append("您可以通过阅读完整版")
            .create()

        builder.append(
            SpanUtils.with(findViewById<TextView>(R.id.tv_desc))
                .append("《用户协议》")
                .setClickSpan(object : ClickableSpan() {
                    // No super call, so the link gets only the blue color and no underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#0090FF")
                    }

                    override fun onClick(view: View) {
                        // Opens the page in a browser and leaves this dialog open, so the user
                        // returns to the same choice.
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
        builder.append("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。")

        findViewById<TextView>(R.id.tv_desc).text = builder
        // Closes first and then runs the callback, the reverse of the second dialog's order. The
        // button label is read from the view afterward for the event.
        findViewById<TextView>(R.id.agree).setOnClickListener { view ->
            dismissNoAnimation()
            runnable?.run()

            try
            {
                val jsonObject = JSONObject()
                jsonObject.put("pop_title", "隐私申明弹窗")
                jsonObject.put("pop_button_element", findViewById<TextView>(R.id.agree).text.toString())
                jsonObject.put("pop_style_ad", "普通弹窗")
                SensorsDataAPI.sharedInstance().track("pop_click", jsonObject)
            }catch (e:Exception)
            {
                e.printStackTrace();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Each tap creates a new second dialog. This dialog is not dismissed here, so it stays
        // behind the second one until the user makes a choice there.
        findViewById<TextView>(R.id.disagree).setOnClickListener{
            view ->
            // Ask once more; agreeing there also closes this dialog and continues
            PrivacyAgreementAgainDialog(context).show(object : Runnable {
                override fun run() {
                    // Inside the object expression, dismissNoAnimation and runnable resolve to
                    // this PrivacyAgreementDialog, because Runnable declares neither. Agreeing in
                    // the second dialog therefore closes this one and runs its callback.
                    dismissNoAnimation()
                    runnable?.run()
                }

            })

            // The event is sent right after the second dialog is shown. A JSON failure is printed
            // and does not block the auto-track call.
            try
            {
                val jsonObject = JSONObject()
                jsonObject.put("pop_title", "隐私申明弹窗")
                jsonObject.put("pop_button_element", findViewById<TextView>(R.id.disagree).text.toString())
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
        // Set before super.show() so both buttons see the callback. The pop_show event that
        // follows has no try block, so any exception from it reaches the caller.
        this.runnable = runnable
        super.show()

        val jsonObject = JSONObject()
        jsonObject.put("pop_title", "隐私申明弹窗")
        jsonObject.put("pop_style_ad", "普通弹窗")
        SensorsDataAPI.sharedInstance().track("pop_show", jsonObject)
    }
}
