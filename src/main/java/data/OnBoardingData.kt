/*
 * A process-wide static holder. pdfPath stays null until something sets it, and @JvmField exposes
 * it to Java as a plain field.
 */
package data

/** What onboarding was handed: the document the app was opened with. */
object OnBoardingData {
    @JvmField
    var pdfPath: String? = null
}
