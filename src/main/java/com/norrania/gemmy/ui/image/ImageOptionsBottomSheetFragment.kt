/*
 * Decodes the image file named by the "image_path" argument once and shows it. Save and Share both
 * insert that bitmap into MediaStore: Save reports the outcome and closes, and Share passes the
 * inserted item's URI to a chooser.
 */
package com.norrania.gemmy.ui.image

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrania.gemmy.R

/** Options for one chat image (argument "image_path"): the image, save to the gallery, share. */
class ImageOptionsBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_image_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument or an unreadable file leaves bitmap null, so the image view stays
        // empty and both buttons skip the insert.
        val bitmap = BitmapFactory.decodeFile(arguments?.getString("image_path"))
        view.findViewById<ImageView>(R.id.optionsImage).setImageBitmap(bitmap)
        view.findViewById<View>(R.id.optionSave).setOnClickListener {
            // insertImage returns the new item's URI as a string, or null when the insert fails;
            // null (or no bitmap) picks the failure toast.
            val saved = bitmap?.let { MediaStore.Images.Media.insertImage(requireContext().contentResolver, it, "image", null) }
            Toast.makeText(requireContext(), if (saved != null) R.string.saved_successfully else R.string.image_generation_failed, Toast.LENGTH_SHORT).show()
            dismiss()
        }
        view.findViewById<View>(R.id.optionShare).setOnClickListener {
            // Each Share tap adds a fresh gallery copy and streams its URI. With no bitmap or a
            // failed insert the tap returns early, so nothing is shared and the sheet stays open.
            val saved = bitmap?.let { MediaStore.Images.Media.insertImage(requireContext().contentResolver, it, "image", null) } ?: return@setOnClickListener
            val intent = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse(saved))
            startActivity(Intent.createChooser(intent, getString(R.string.str_share)))
            dismiss()
        }
    }
}
