/*
 * Holds one app parameter whose two message getters choose between the stored text and its _F
 * variant according to the app language.
 */
package vn.talritix.veltania.model

import android.text.TextUtils

import vn.talritix.veltania.app.App

data class AppParamsModel(var paramsCode: String,
                          var ParamsMessage_F: String,
                          var ParamsMessageHighLight_F: String,
                          var value: String,
                          var CanClose: Boolean) {
    /**
     * Returns the stored value when the app is in Vietnamese or ParamsMessage_F is empty;
     * otherwise returns ParamsMessage_F. The setter only writes the stored value.
     */
    var paramsMessage: String = ""
        get() {
            if (App.shared().isLangVi() || TextUtils.isEmpty(ParamsMessage_F))
                return field
            else
                return ParamsMessage_F
        }

    var paramsMessageHighLight: String = ""
        get() {
            if (App.shared().isLangVi() || TextUtils.isEmpty(ParamsMessageHighLight_F))
                return field
            else
                return ParamsMessageHighLight_F
        }
}
