/*
 * Builds the settings screen: each row opens its own fragment, and two rows switch the app
 * language between English and Vietnamese. The check marks follow App.shared().currentLang,
 * treating any value other than "en" as Vietnamese. Switching sets the locale, stores the choice
 * under the "language" preference, then restarts the app after a short delay. Tapping the language
 * that is already active does nothing.
 */
package vn.talritix.veltania.view.setting

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fragment_setting.*
import vn.talritix.veltania.R
import vn.talritix.veltania.app.App
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.PreferencesHelper
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.thirtypart.LocaleHelper
import vn.talritix.veltania.view.auth.CompanyProfileFragment
import vn.talritix.veltania.view.auth.PaymentPolicyFragment
import vn.talritix.veltania.view.auth.PrivacyPolicyFragment
import vn.talritix.veltania.view.auth.TermOfUseFragment

class SettingFragment : BaseFragment(), SettingContractor.View {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_setting
    }
    override fun isShowToolbar(): Boolean {
        return false
    }


    private val presenter = SettingPresenter()

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return if (presenter is IBasePresenter<*>)
            presenter as IBasePresenter<IBaseView>
        else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvVersion.text = "2.7.2"
        version.setOnClickListener { openFragment(VersionFragment()) }
        term.setOnClickListener { openFragment(TermOfUseFragment()) }
        paymentPolicy.setOnClickListener { openFragment(PaymentPolicyFragment()) }
        privacyPolicy.setOnClickListener { openFragment(PrivacyPolicyFragment()) }
        companyInfo.setOnClickListener { openFragment(CompanyProfileFragment()) }
        question.setOnClickListener { openFragment(QuestionAnswerFragment()) }

        // Any non-"en" value, including an unrecognised one, shows the Vietnamese check, so
        // exactly one mark is visible.
        if(App.shared().currentLang != "en"){
            ivCheckTiengViet.visible()
            ivCheckEnglish.gone()
        }else{
            ivCheckTiengViet.gone()
            ivCheckEnglish.visible()
        }

        settingTiengViet.setOnClickListener {
            // Guarded by the same test as the check marks, so a tap on the language already shown
            // as selected skips the restart.
            if(App.shared().currentLang == "en") {
                LocaleHelper.setLocale(App.shared(), "vi")
                PreferencesHelper.shared.putValue("language", "vi")
                // The restart is posted 200 ms later rather than run inline, after both the locale
                // and the stored preference have been set.
                settingTiengViet?.postDelayed({
                    App.shared().restartApp()
                }, 200)
            }
        }

        settingEnglish.setOnClickListener {
            // Mirror of the Vietnamese handler: any non-"en" current language counts as Vietnamese
            // and triggers the switch.
            if(App.shared().currentLang != "en") {
                LocaleHelper.setLocale(App.shared(), "en")
                PreferencesHelper.shared.putValue("language", "en")
                settingEnglish?.postDelayed({
                    App.shared().restartApp()
                }, 200)
            }
        }
    }


}
