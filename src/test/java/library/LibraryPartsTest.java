/*
 * Plain JUnit checks of small helpers: a file tree walker, XMLBeans schema and config adapters,
 * document type lookups, a LaTeX segment splitter, file keys, tokens, serializer providers and
 * exception helpers. Each test builds its own input, with files created in the TemporaryFolder
 * rule.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.impl.xb.xmlconfig.ConfigDocument;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ConfigDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.dispatch2.ConfigArraySizer;
import app.dispatch2.ConfigIndexedFunction;
import app.filewalk.FileTree;
import app.latex.SegmentFlag;
import app.latex.SegmentSplitter;
import filekey.FileKeyer;
import kotlin.io.FileWalkDirection;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlin.jvm.internal.StringCompanionObject;
import ooxml.props.PropertiesDocument;
import ooxml.timestamp.TimestampValidationDataDocument;
import schema.adapters.SchemaChildCounter;
import schema.adapters.SchemaChildFunction;
import schema.adapters.SchemaChildRemover;
import serialization.ConstantSerializerProvider;
import serialization.FunctionSerializerProvider;
import serialization.SerializersDefaults;
import token.Token;
import xmlsignature.SignatureTimeDocument;

public class LibraryPartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects paths relative to root, so root itself appears as an empty string.
     */
    private List<String> walk(File root, FileWalkDirection direction) {
        List<String> names = new ArrayList<>();
        for (Iterator it = new FileTree(root, direction).iterator(); it.hasNext(); ) {
            names.add(root.toPath().relativize(((File) it.next()).toPath()).toString());
        }
        return names;
    }

    @Test
    public void fileTreeWalksTopDownAndBottomUp() throws IOException {
        File root = tmp.newFolder("r");
        new File(root, "a").mkdir();
        Files.writeString(new File(root, "a/x.txt").toPath(), "x");
        assertEquals(List.of("", "a", "a/x.txt"), walk(root, FileWalkDirection.TOP_DOWN));
        // Bottom-up gives the exact reverse, with children before their parent. A missing root
        // gives nothing and does not fail.
        assertEquals(List.of("a/x.txt", "a", ""), walk(root, FileWalkDirection.BOTTOM_UP));
        assertEquals(List.of(), walk(new File(root, "missing"), FileWalkDirection.TOP_DOWN));
    }

    @Test
    public void schemaAdaptersInsertCountReadAndRemoveChildren() throws Exception {
        SchemaDocument doc = SchemaDocument.Factory.parse(
                "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'/></xs:schema>");
        SchemaDocumentImpl.SchemaImpl schema = (SchemaDocumentImpl.SchemaImpl) doc.getSchema();
        // Counts one element, the single declared a. The integer selector passed to each adapter
        // is used exactly as given.
        SchemaChildCounter elements = new SchemaChildCounter(schema, 3);
        assertEquals(1, elements.get());
        ((org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement) new SchemaChildFunction(schema, 8).apply(1)).setName("b");
        // The function adapter inserted a child at index 1 and it was named b, so the count rises
        // to 2. The adapter with another selector reads it back at the same index.
        assertEquals(2, elements.get());
        assertEquals("b", ((org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement) new SchemaChildFunction(schema, 7).apply(1)).getName());
        // Removing index 0 drops a, which leaves b as the only element at index 0.
        new SchemaChildRemover(schema, 3).accept(0);
        assertEquals(1, elements.get());
        assertEquals("b", schema.getElementArray(0).getName());
    }

    @Test
    public void configAdaptersInsertAndCount() throws Exception {
        ConfigDocumentImpl.ConfigImpl config = (ConfigDocumentImpl.ConfigImpl) ConfigDocument.Factory.newInstance().addNewConfig();
        // An insert at index 0 through selector 2 is counted by the sizer with selector 0 but not
        // by the one with 3, so the two sizers count different children.
        new ConfigIndexedFunction(config, 2).apply(0);
        assertEquals(1, new ConfigArraySizer(config, 0).get());
        assertEquals(0, new ConfigArraySizer(config, 3).get());
    }

    @Test
    public void ooxmlDocumentTypesResolve() throws Exception {
        assertEquals("Properties", PropertiesDocument.documentType.getDocumentElementName().getLocalPart());
        assertEquals("TimeStampValidationData", TimestampValidationDataDocument.documentType.getDocumentElementName().getLocalPart());
        assertEquals("SignatureTime", SignatureTimeDocument.Mv.getDocumentElementName().getLocalPart());
        // Parsing with setDocumentType makes the parsed object's schema type the Properties
        // document type.
        assertEquals(PropertiesDocument.documentType,
                org.apache.xmlbeans.XmlObject.Factory.parse("<Properties xmlns='http://schemas.openxmlformats.org/officeDocument/2006/extended-properties'/>",
                        new org.apache.xmlbeans.XmlOptions().setDocumentType(PropertiesDocument.documentType)).schemaType());
    }

    @Test
    public void segmentSplitterSplitsMathAndSpeaks() {
        // Single dollars give inline math and double dollars give block math. The five parts are
        // "Area ", a^2 inline, " then ", b as a block, and " end", with spaces kept.
        String text = "Area $a^2$ then $$b$$ end";
        List<SegmentFlag> parts = SegmentSplitter.splitSegments(text);
        assertEquals(5, parts.size());
        assertEquals("Area ", parts.get(0).text);
        assertEquals("a^2", parts.get(1).text);
        assertFalse(parts.get(1).block);
        assertEquals("b", parts.get(3).text);
        assertTrue(parts.get(3).block);
        assertEquals(" end", parts.get(4).text);
        assertTrue(SegmentSplitter.containsLatex(text));
        assertFalse(SegmentSplitter.containsLatex("plain"));
        // The speech text drops the heading mark, the bold markers and the math dollars but keeps
        // the words between them.
        assertEquals("Title and x plus y", SegmentSplitter.toSpeechText("# **Title** and $x plus y$"));
        assertEquals("x=1", SegmentSplitter.extractMathBody("\\begin{align}x=1\\end{align}"));
    }

    @Test
    public void keysTokensAndSerializers() throws IOException {
        File file = tmp.newFile("k.png");
        assertEquals(file.getPath(), new FileKeyer(false).key(file, null));
        // With the flag set, the key adds lastModified, so a changed file gets a new key.
        assertEquals(file.getPath() + ":" + file.lastModified(), new FileKeyer(true).key(file, null));
        Token a = new Token(), b = new Token();
        a.token = "t";
        b.token = "t";
        // Token equality and toString depend on the token field alone.
        assertEquals(a, b);
        b.token = "u";
        assertNotEquals(a, b);
        assertEquals("Token{token=t}", a.toString());
        KSerializer string = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
        assertSame(string, new ConstantSerializerProvider(string).serializerFor(List.of()));
        // The constant provider ignores its argument list. The function provider passes the list
        // to the lambda, which here returns the first entry.
        assertSame(string, new FunctionSerializerProvider(args -> ((List) args).get(0)).serializerFor(List.of(string)));
        assertTrue(SerializersDefaults.defaultModule.polyBase2Serializers.isEmpty());
    }

    @Test
    public void exceptionsHelperThrows() {
        assertThrows(IOException.class, () -> okhttp3.Exceptions.throwIo("io"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> okhttp3.Exceptions.throwIllegalArgumentWithValue(65, "v=", 1));
        // The assertion fixes the exact message produced for these arguments.
        assertEquals("v=1A", e.getMessage());
    }
}
