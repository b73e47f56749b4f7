/*
 * The dialog binds a CameraX preview and capture to the lens in cameraSelector once the camera
 * provider is ready. Both a shot and a gallery pick end in onImageReady, which closes the dialog
 * after handing over the image.
 */
package com.norrania.gemmy.ui.camera

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import app.camera.ui.CameraClickListener
import app.listeners.PhotoResultListener
import com.norrania.gemmy.R

/**
 * Full-screen camera opened from home and chat. CameraClickListener handles its buttons; a shot
 * (through ImageSavedCallback) or a gallery pick is handed to the screen that opened the camera,
 * and from home, where no screen takes a photo, to a new chat with the image attached.
 */
class CustomCameraFragment : DialogFragment() {

    /**
     * Public and mutable so code outside this class can change the lens. The new lens applies the
     * next time startCamera binds.
     */
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Stays null until startCamera has bound the camera, so a capture before then has nothing to
     * use.
     */
    var imageCapture: ImageCapture? = null
    /**
     * The camera bound by the latest startCamera call. It stays null before the first bind.
     */
    var camera: Camera? = null
    /**
     * Starts off, and nothing in this class turns it on.
     */
    var isFlashOn = false
    private lateinit var previewView: PreviewView

    /**
     * Registered while the fragment is being constructed, since an activity-result launcher has to
     * exist before the fragment starts. A cancelled pick returns null and changes nothing.
     */
    val getContent: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) onImageReady(uri)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the dialog is created, so the dialog shows full screen with no frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_custom_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        previewView = view.findViewById(R.id.previewView)
        // The second argument picks what the shared click listener does: 0 capture, 1 flip, 2
        // flash, 3 gallery, 4 close.
        view.findViewById<View>(R.id.captureButton).setOnClickListener(CameraClickListener(this, 0))
        view.findViewById<View>(R.id.flipButton).setOnClickListener(CameraClickListener(this, 1))
        view.findViewById<ImageButton>(R.id.flashButton).setOnClickListener(CameraClickListener(this, 2))
        view.findViewById<View>(R.id.galleryButton).setOnClickListener(CameraClickListener(this, 3))
        view.findViewById<View>(R.id.closeButton).setOnClickListener(CameraClickListener(this, 4))
        // The listener runs on the main thread once the provider future completes. Only then can
        // startCamera read it without blocking.
        ProcessCameraProvider.getInstance(requireContext()).addListener({
            startCamera()
        }, requireContext().mainExecutor)
    }

    /** Binds the preview and the capture to the selected lens; runs once the provider is ready. */
    fun startCamera() {
        // The future has already completed when this is reached from the listener above, so get()
        // returns at once.
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        imageCapture = ImageCapture.Builder().build()
        // Unbinding first lets a later call rebind with a different lens without use cases already
        // being bound.
        cameraProvider.unbindAll()
        // Bound to the view's lifecycle, so CameraX stops the camera when the view is destroyed.
        camera = cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector, preview, imageCapture)
    }

    /** Hands the image to the screen that opened the camera, then closes it. */
    fun onImageReady(uri: Uri) {
        // Takes the first fragment in the manager that showed this dialog that implements
        // PhotoResultListener.
        val opener = parentFragmentManager.fragments.firstOrNull { it is PhotoResultListener }
        if (opener is PhotoResultListener) {
            // The second argument is always null here.
            opener.onPhotoResult(uri, null)
        } else {
            val args = Bundle()
            args.putString("Image", uri.toString())
            // Reached when no listener is found. A new chat screen opens with the URI string under
            // "Image".
            NavHostFragment.findNavController(this).navigate(R.id.navigation_chat, args)
        }
        // Runs after either branch, so the dialog is dismissed only once the image has been
        // delivered.
        close()
    }

    fun close() {
        dismiss()
    }
}
