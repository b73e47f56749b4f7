/*
 * Turns a reply's export text into a shareable file. Table text is split into rows by tableRows,
 * exportFileBytes builds PDF, DOCX, XLSX or PPTX bytes with Android's PdfDocument or Apache POI,
 * and shareUriFor publishes a copy other apps can read. The run*Export functions pass their text
 * to uiState.createShareIntent and open a chooser on the intent it returns.
 */
package com.norrania.gemmy.ui.chat

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import app.latex.MathParser
import app.latex.ReferenceParser
import app.latex.TableParser
import app.latex.TableRow
import com.norrania.gemmy.R
import java.io.ByteArrayOutputStream
import java.io.File
import latex.markdownToSpannable
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xslf.usermodel.SlideLayout
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument

// Files made from a reply's export blocks (document, table, presentation) and shared.

/** A copy of [file] in the device's Downloads, under a content: Uri that another app may read. */
fun shareUriFor(context: Context, file: File): Uri {
    val values = ContentValues()
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
    values.put(MediaStore.MediaColumns.MIME_TYPE,
        android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream")
    // From API 29 the file goes to the Downloads collection. Older versions insert into the
    // general external Files collection.
    val collection = if (Build.VERSION.SDK_INT >= 29) MediaStore.Downloads.EXTERNAL_CONTENT_URI else MediaStore.Files.getContentUri("external")
    // If MediaStore refuses the insert, the function falls back to a file: Uri for the original
    // file.
    val uri = context.contentResolver.insert(collection, values) ?: return Uri.fromFile(file)
    // The whole file is read into memory and copied. If no stream can be opened, the Uri is
    // returned with nothing written to it.
    context.contentResolver.openOutputStream(uri)?.use { it.write(file.readBytes()) }
    return uri
}

/** Builds the file's text with [build], writes it as [title].[ext] and opens the share sheet. */
fun shareBlockAsFile(fragment: ChatFragment, title: String, ext: String, mime: String, build: () -> String) {
    // build() runs before sharing starts. The chooser's intent carries the given MIME type.
    fragment.shareFileFromBlock(title, ext, build()) { intent ->
        fragment.startActivity(Intent.createChooser(intent.setType(mime), fragment.getString(R.string.str_share)))
    }
}

/**
 * Uses the document block's content when there is one, otherwise the reply's whole text.
 */
fun buildPdfShare(fragment: ChatFragment, blocks: ReferenceParser.Result): String = blocks.document?.content ?: blocks.text

/**
 * Without a table block, the file content is an empty string.
 */
fun buildXlsxShare(fragment: ChatFragment, blocks: MathParser.Result): String = blocks.table?.csv ?: ""

fun buildPptxShare(fragment: ChatFragment, blocks: TableParser.Result): String = blocks.presentation?.body ?: ""

suspend fun runDocxExport(fragment: ChatFragment, title: String, bodyText: String) =
    shareExport(fragment, title, "docx", bodyText)

/**
 * Elements that are not TableRow are dropped. Each slide becomes a title line and bulleted lines,
 * and slides are joined by blank lines. For example, ("Intro", "a\nb") becomes "SLIDE: Intro\n-
 * a\n- b".
 */
suspend fun runPresentationExport(fragment: ChatFragment, title: String, slides: ArrayList<*>) =
    shareExport(fragment, title, "pptx", slides.filterIsInstance<TableRow>().joinToString("\n\n") { slide ->
        "SLIDE: ${slide.first}\n" + slide.second.lines().joinToString("\n") { "- $it" }
    })

suspend fun runExcelExport(fragment: ChatFragment, title: String, tableText: String) =
    shareExport(fragment, title, "xlsx", tableText)

/**
 * A cell containing a comma or a quote is wrapped in quotes with its quotes doubled, so say "hi"
 * becomes "say ""hi""". Other cells are written as they are.
 */
suspend fun runCsvExport(fragment: ChatFragment, title: String, tableText: String) =
    shareExport(fragment, title, "csv", tableRows(tableText).joinToString("\n") { row ->
        row.joinToString(",") { if (it.contains(',') || it.contains('"')) "\"" + it.replace("\"", "\"\"") + "\"" else it }
    })

private suspend fun shareExport(fragment: ChatFragment, title: String, ext: String, raw: String) {
    // Nothing is shared when no intent comes back.
    val intent = fragment.uiState.createShareIntent(title, ext, raw) ?: return
    fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.str_share)))
}

/** The rows of a Markdown table (| a | b |) or of CSV text. */
fun tableRows(text: String): List<List<String>> = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    .filterNot { Regex("^\\|[\\s:\\-|]+\\|$").matches(it) }
    .map { line ->
        if (line.startsWith("|")) line.removePrefix("|").removeSuffix("|").split("|").map { it.trim() }
        else Regex(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)").split(line).map { it.trim().removeSurrounding("\"").replace("\"\"", "\"") }
    }

/** The bytes of a file of type [ext] made from [raw]: Markdown for pdf/docx, table text for xlsx, slides for pptx. */
fun exportFileBytes(context: Context, title: String, ext: String, raw: String): ByteArray {
    val out = ByteArrayOutputStream()
    when (ext) {
        "pdf" -> {
            val pdf = PdfDocument()
            val paint = TextPaint().apply { textSize = 12f; isAntiAlias = true }
            val text = markdownToSpannable(null, raw)
            // 515 pt is the A4 width of 595 pt less two 40 pt margins, so lines wrap to the
            // printable width.
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, 515).setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
            var line = 0
            var page = 1
            // page == 1 forces at least one page, so empty text still gives a one-page PDF.
            while (line < layout.lineCount || page == 1) {
                // 595 x 842 pt is an A4 page.
                val p = pdf.startPage(PdfDocument.PageInfo.Builder(595, 842, page).create())
                val top = layout.getLineTop(line.coerceAtMost(layout.lineCount))
                var last = line
                while (last < layout.lineCount && layout.getLineBottom(last) - top <= 762) last++
                p.canvas.save()
                // Shifts the layout up so that the first line of this page sits at the top margin.
                // The clip then keeps later lines off the page.
                p.canvas.translate(40f, 40f - top)
                p.canvas.clipRect(0, top, 515, top + 762)
                layout.draw(p.canvas)
                p.canvas.restore()
                pdf.finishPage(p)
                // If not even one line fits, the loop jumps to the end rather than repeating the
                // same page forever.
                line = if (last == line) layout.lineCount else last
                page++
            }
            pdf.writeTo(out)
            pdf.close()
        }
        "docx" -> XWPFDocument().use { doc ->
            for (line in raw.lines()) {
                // Each line becomes its own paragraph. A line starting with one to six # and a
                // space becomes a bold heading.
                val heading = Regex("^(#{1,6})\\s+").find(line)
                val run = doc.createParagraph().createRun()
                run.setText(markdownToSpannable(null, line).toString())
                if (heading != null) {
                    run.isBold = true
                    // Deeper headings get smaller text: # gives 18 pt and ###### gives 8 pt.
                    run.fontSize = 20 - 2 * heading.groupValues[1].length
                }
            }
            doc.write(out)
        }
        "xlsx" -> XSSFWorkbook().use { book ->
            val sheet = book.createSheet(WorkbookUtil.createSafeSheetName(title))
            // Separator lines are already gone, so rows are numbered with no gaps.
            tableRows(raw).forEachIndexed { i, cells ->
                val row = sheet.createRow(i)
                cells.forEachIndexed { j, cell ->
                    val number = cell.toDoubleOrNull()
                    // A cell that parses as a double is stored as a number, so 3.5 is numeric
                    // while 1,000 stays text.
                    if (number != null) row.createCell(j).setCellValue(number) else row.createCell(j).setCellValue(cell)
                }
            }
            book.write(out)
        }
        "pptx" -> XMLSlideShow().use { show ->
            val layout = show.slideMasters[0].getLayout(SlideLayout.TITLE_AND_CONTENT)
            for (slide in TableParser.slides(raw)) {
                val s = show.createSlide(layout)
                // Placeholder 0 takes the slide title and placeholder 1 takes its body text.
                s.getPlaceholder(0).text = slide.first
                s.getPlaceholder(1).text = slide.second
            }
            show.write(out)
        }
        else -> out.write(raw.toByteArray())
    }
    // Any other extension, csv included, gets the raw text as UTF-8 bytes.
    return out.toByteArray()
}
