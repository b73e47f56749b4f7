// Stand-in for iText 5's PdfTextExtractor (iText is AGPL, so it is not used): a page's text comes
// from Apache PDFBox's PDFTextStripper.
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;
import java.io.IOException;
import org.apache.pdfbox.text.PDFTextStripper;

public final class PdfTextExtractor {
    private PdfTextExtractor() {
    }

    /** The text of page [page], counted from 1. */
    public static String getTextFromPage(PdfReader reader, int page) throws IOException {
        // Line breaks and spacing follow PDFBox and can differ from iText's output.
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(reader.document);
    }
}
