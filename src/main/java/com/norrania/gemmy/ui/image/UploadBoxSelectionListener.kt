/*
 * Shows or hides an upload box inside a container, depending on which radio button in the group is
 * checked. A button whose text contains "Change" shows the box; the box is inflated once, labelled
 * from the shared background option (or fallback texts), given a gallery-mode click listener and
 * added. Any other choice only hides the container.
 */
package com.norrania.gemmy.ui.image

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.BackgroundOption
import kotlin.jvm.internal.Ref

class UploadBoxSelectionListener(
    private val container: FrameLayout,
    private val inflater: LayoutInflater,
    private val backgroundOption: Ref.ObjectRef<BackgroundOption?>,
    private val fragment: ShortcutDetailBottomSheetFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val radioButton = group.findViewById<android.widget.RadioButton>(checkedId)
        // The match is on the button's visible text, ignoring case, so a label without "Change"
        // (for example a translated one) never shows the box.
        val showUpload = radioButton.text.contains("Change", ignoreCase = true)
        if (showUpload) {
            // Inflating only into an empty container stops repeated checks from stacking duplicate
            // boxes, but it also means the labels are set on the first show only.
            if (container.childCount == 0) {
                val uploadView = inflater.inflate(R.layout.view_upload_box, container, false)
                val uploadTextView = uploadView.findViewById<TextView>(R.id.upload_text)
                val stepTextView = uploadView.findViewById<TextView>(R.id.step_instruction)
                val imageView = uploadView.findViewById<ImageView>(R.id.upload_icon)
                val uploadText = backgroundOption.element?.uploadHeader ?: "Upload Background"
                uploadTextView.setText(uploadText)
                val stepInstruction = backgroundOption.element?.uploadInstructions ?: "Select background image"
                stepTextView.setText(stepInstruction)
                // An option that supplies empty instructions hides the step line instead of
                // leaving a blank gap.
                stepTextView.visibility = if (stepTextView.text.isNotEmpty()) View.VISIBLE else View.GONE
                // Mode 0 takes the gallery branch of UploadBoxClickListener.
                uploadView.setOnClickListener(UploadBoxClickListener(fragment, uploadView, imageView, 0))
                container.addView(uploadView)
            }
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }
}
