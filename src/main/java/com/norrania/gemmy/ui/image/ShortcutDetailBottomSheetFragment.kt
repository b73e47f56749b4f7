/*
 * Builds an edit form from the first step of the EditShortcuts argument: title, header,
 * instructions, a prompt field, a carousel of all steps, up to two upload boxes and a radio list
 * of background options. The gallery and camera launchers report back to onPicked, which fills
 * whichever box selectedView points to. selectedView and selectedImageView are public fields that
 * this class reads but never sets. The chosen background sits in a shared Ref, so the radio
 * buttons, the group listener and Continue all see one value. Continue joins the texts and
 * navigates to the image chat with the picked URIs.
 */
package com.norrania.gemmy.ui.image

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dispatch.ActionDispatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.CarouselAdapter
import com.norrania.gemmy.data.BackgroundOption
import com.norrania.gemmy.data.EditShortcuts
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * One edit shortcut (argument "shortcut_object"): its steps, the pictures to upload, a background
 * choice and a prompt; Continue opens the image chat with them, which starts the edit.
 */
class ShortcutDetailBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * The box that the next picked picture belongs to; onPicked stores the URI under this view.
     */
    var selectedView: View? = null
    var selectedImageView: ImageView? = null
    var carouselAdapter: CarouselAdapter? = null
    /**
     * Keyed by box view, so picking again for a box replaces its URI. Insertion order is kept, so
     * Continue sends URIs in the order boxes were first filled: filling the second box and then
     * the first gives [second, first].
     */
    private val pickedUris = LinkedHashMap<View, Uri>()

    val galleryLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) onPicked(uri) }

    /**
     * The capture intent carries no output location, so the camera returns only a small bitmap in
     * the "data" extra. It is written as a JPEG at quality 95 to a timestamp-named cache file,
     * whose file URI then goes through onPicked like a gallery pick.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val photo = result.data?.extras?.get("data") as? Bitmap
        // A cancelled capture or a missing bitmap stores nothing.
        if (result.resultCode == Activity.RESULT_OK && photo != null) {
            val file = File(requireContext().cacheDir, "shortcut_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            onPicked(Uri.fromFile(file))
        }
    }

    /**
     * Only a granted permission opens the camera; a denial does nothing.
     */
    val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) openCamera() }

    fun openCamera() = cameraLauncher.launch(android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE))

    /** The picture fills the box that asked for it. */
    private fun onPicked(uri: Uri) {
        // With no box selected, the picked URI is dropped.
        val box = selectedView ?: return
        pickedUris[box] = uri
        selectedImageView?.setImageURI(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_shortcut_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the Parcelable argument the sheet closes at once and builds nothing.
        val shortcut = arguments?.getParcelable<EditShortcuts>("shortcut_object") ?: return dismiss()
        val steps = shortcut.steps.orEmpty()
        // Only the first step drives the texts, uploads and backgrounds. An empty list leaves
        // these texts null and falls back to the default hint string.
        val step = steps.firstOrNull()
        view.findViewById<TextView>(R.id.shortcutTitle).text = shortcut.title
        view.findViewById<TextView>(R.id.shortcutHeader).text = step?.stepHeader
        view.findViewById<TextView>(R.id.shortcutInstructions).text = step?.stepInstructions
        val prompt = view.findViewById<EditText>(R.id.shortcutPrompt)
        prompt.hint = step?.promptHint ?: getString(R.string.shortcut_prompt_hint)

        val carousel = view.findViewById<RecyclerView>(R.id.shortcutCarousel)
        carousel.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Every step goes into the horizontal carousel; a tapped item is passed to an
        // ActionDispatcher built with this sheet and code 14.
        carouselAdapter = CarouselAdapter(steps) { ActionDispatcher(this, 14).invoke(it) }
        carousel.adapter = carouselAdapter

        val uploads = view.findViewById<LinearLayout>(R.id.shortcutUploads)
        // One box per non-null upload title, so there are zero, one or two boxes.
        for (title in listOfNotNull(step?.uploadTitle1, step?.uploadTitle2)) {
            val box = layoutInflater.inflate(R.layout.view_upload_box, uploads, false)
            box.findViewById<TextView>(R.id.upload_text).text = title
            box.findViewById<View>(R.id.step_instruction).visibility = View.GONE
            // The whole box uses mode 0 and its camera icon uses mode 2; both target the same box
            // and its upload icon.
            box.setOnClickListener(UploadBoxClickListener(this, box, box.findViewById(R.id.upload_icon), 0))
            box.findViewById<View>(R.id.upload_camera).setOnClickListener(UploadBoxClickListener(this, box, box.findViewById(R.id.upload_icon), 2))
            uploads.addView(box)
        }

        val backgrounds = view.findViewById<RadioGroup>(R.id.backgroundOptions)
        // Starts empty, meaning no background; Continue then leaves the background title out of
        // the text.
        val chosen = Ref.ObjectRef<BackgroundOption?>()
        for (option in step?.backgroundOptions.orEmpty()) {
            // Generated ids let the RadioGroup keep a single button checked. Only a check writes
            // the holder, so it keeps the last checked option.
            backgrounds.addView(RadioButton(requireContext()).apply { id = View.generateViewId(); text = option.title; setOnCheckedChangeListener { _, checked -> if (checked) chosen.element = option } })
        }
        // The group-level listener gets the background upload frame, the inflater and the same
        // holder.
        backgrounds.setOnCheckedChangeListener(UploadBoxSelectionListener(view.findViewById<FrameLayout>(R.id.backgroundUpload), layoutInflater, chosen, this))

        view.findViewById<View>(R.id.shortcutContinue).setOnClickListener {
            // Null or blank parts are dropped before joining. Header "Remove background", option
            // "Beach" and a prompt of spaces give "Remove background. Beach".
            val text = listOfNotNull(step?.stepHeader, chosen.element?.title, prompt.text.toString().takeIf { it.isNotBlank() }).joinToString(". ")
            val directions = NavImageChat(text, pickedUris.values.map { it.toString() }.toTypedArray(), -1L)
            // The nav controller is looked up from the parent fragment, so this sheet must be
            // shown with one; requireParentFragment throws otherwise.
            RemoteConfigLoader.navigateTo(NavHostFragment.findNavController(requireParentFragment()), directions.actionId, directions.arguments)
            dismiss()
        }
    }
}
