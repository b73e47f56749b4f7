// Stand-in for iText 5's PdfReader (iText is AGPL, so it is not used): the PDF is read with
// Apache PDFBox.
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfReader {
    /** The PDFBox document that the text extractor reads. */
    public final PDDocument document;

    public PdfReader(InputStream input) throws IOException {
        document = Loader.loadPDF(input.readAllBytes());
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
