package vn.talritix.veltania.helper.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment

/** A dialog that shows one screen (and the screens it opens) above the current one. */
class PopupFragment : DialogFragment() {

    companion object {
        fun getInstance(fragment: BaseFragment): PopupFragment {
            val instance = PopupFragment()
            instance.content = fragment
            return instance
        }
    }

    private var content: BaseFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.popupContent }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.let {
            if (childFragmentManager.findFragmentById(R.id.popupContent) == null) {
                childFragmentManager.beginTransaction().add(R.id.popupContent, it).commit()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun showPopup(fragmentManager: FragmentManager) {
        show(fragmentManager, "Popup")
    }

    /** Steps back within the popup; with nothing to step back to, it closes. */
    fun back() {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            dismissAllowingStateLoss()
        }
    }
}
