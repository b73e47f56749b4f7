/*
 * A ContentProvider that serves two files from the app's cache directory, a one-page PDF and a 40
 * by 30 PNG, in the way a file picker hands out documents. install registers the provider under
 * AUTHORITY and writes both files, so it must run before any Uri from uri(name) is resolved. The
 * last path segment of a Uri picks the file, and getType, query and openFile all answer from that
 * file. The write methods do nothing.
 */
package com.norrania.gemmy.ui.chat

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Test-only: a document provider (as a file picker hands out) serving a small PDF and a photo. */
class TestFiles : ContentProvider() {
    override fun onCreate() = true
    /**
     * The type follows the extension: a name ending in .pdf is application/pdf, and every other
     * name is image/png.
     */
    override fun getType(uri: Uri) = if (uri.lastPathSegment!!.endsWith(".pdf")) "application/pdf" else "image/png"
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(uri.lastPathSegment!!, file(uri.lastPathSegment!!).length()))
        }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private const val AUTHORITY = "com.norrania.gemmy.test.files"
        fun uri(name: String): Uri = Uri.parse("content://$AUTHORITY/$name")
        /**
         * Files are stored as picked_ plus the name in the app's cache directory.
         */
        private fun file(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, "picked_$name")

        fun install() {
            // setupContentProvider creates the provider and registers it under AUTHORITY, so the
            // content resolver answers content Uris for that authority.
            Robolectric.setupContentProvider(TestFiles::class.java, AUTHORITY)
            PDDocument().use { pdf ->
                val page = PDPage().also { pdf.addPage(it) }
                PDPageContentStream(pdf, page).use {
                    it.beginText()
                    it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                    // PDF coordinates start at the lower-left corner in points of 1/72 inch, so
                    // the text starts one inch from the left edge.
                    it.newLineAtOffset(72f, 700f)
                    // The chat tests look for this sentence in the reply to a summarize request.
                    it.showText("Owls hunt at night and sleep by day.")
                    it.endText()
                }
                pdf.save(file("owls.pdf"))
            }
            // PNG is lossless, so the quality argument of 100 does not change the output.
            file("photo.png").outputStream().use {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }
}
