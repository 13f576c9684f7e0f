package vn.talritix.veltania.helper.support

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.DialogFragment
import java.io.File
import java.io.FileOutputStream
import vn.talritix.veltania.R

/**
 * Lets the user take a photo or pick one from the gallery, then hands the picture on as a file
 * path.
 */
class PhotoPickerDialog : DialogFragment() {

    companion object {
        const val REQUEST_CAMERA = 201
        const val REQUEST_GALLERY = 202

        fun getInstance(showCamera: Boolean, picked: (String) -> Unit): PhotoPickerDialog {
            val instance = PhotoPickerDialog()
            instance.showCamera = showCamera
            instance.picked = picked
            return instance
        }
    }

    private var showCamera = true
    private var picked: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sources = if (showCamera) arrayOf(getString(R.string.take_photo), getString(R.string.choose_photo))
        else arrayOf(getString(R.string.choose_photo))
        val dialog = AlertDialog.Builder(requireContext()).setItems(sources, null).create()
        // The dialog only hides while the picker runs, so that this fragment gets its result.
        dialog.setOnShowListener {
            dialog.listView.setOnItemClickListener { _, _, which, _ ->
                dialog.hide()
                if (showCamera && which == 0) {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
                } else {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
                }
            }
        }
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            dismissAllowingStateLoss()
            return
        }
        val file = File(requireContext().cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
        when (requestCode) {
            REQUEST_CAMERA -> (data.extras?.get("data") as? Bitmap)?.let { bitmap ->
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            REQUEST_GALLERY -> data.data?.let { uri ->
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(file).use { input.copyTo(it) }
                }
            }
        }
        if (file.exists()) picked?.invoke(file.absolutePath)
        dismissAllowingStateLoss()
    }
}
