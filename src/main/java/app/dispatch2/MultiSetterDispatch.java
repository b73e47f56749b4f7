/*
 * Packs sixteen two-argument writes into a raw BiConsumer, fixing the target and a kind code at
 * construction and choosing the call on each accept. In the index cases p1 is an Integer position
 * and p2 the new element. In the other cases p1 and p2 are a key and a value, a pair of strings,
 * or plain arguments passed along with target to static methods.
 */
package app.dispatch2;

import java.awt.font.TextAttribute;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.AttributedString;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.collections4.map.PredicatedMap;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.stream.LangCollectors;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.model.textproperties.TextPropCollection;
import org.apache.poi.ss.util.CellUtil;
import org.apache.xmlbeans.impl.xb.ltgfmt.FileDesc;
import org.apache.xmlbeans.impl.xb.ltgfmt.TestCase;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestCaseImpl;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;
import org.apache.xmlbeans.impl.xb.xmlconfig.Extensionconfig;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.DownloadedSchemaEntry;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.FieldDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalSimpleType;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;

/**
 * Calls one of several methods with the target, selected by kind.
 * @see ExtensionconfigImpl#setInterfaceArray(int, Extensionconfig.Interface)
 * @see DownloadedSchemasDocumentImpl.DownloadedSchemasImpl#setEntryArray(int, DownloadedSchemaEntry)
 * @see KeybaseImpl#setFieldArray(int, FieldDocument.Field)
 * @see UnionDocumentImpl.UnionImpl#setSimpleTypeArray(int, LocalSimpleType)
 * @see PredicatedMap#validate(Object, Object)
 * @see TarArchiveOutputStream#a(StringWriter, String, String)
 * @see Functions#j(Functions.FailableBiConsumer, Object, Object)
 * @see Failable#o(FailableBiConsumer, Object, Object)
 * @see LangCollectors#a(Function, StringJoiner, Object)
 * @see TextPropCollection#b(TextPropCollection, String, TextProp)
 * @see TextPropCollection#c(LinkedHashMap, String, TextProp)
 * @see AttributedString#addAttribute(java.text.AttributedCharacterIterator.Attribute, Object)
 * @see HttpURLConnection#setRequestProperty(String, String)
 * @see CellUtil#a(EnumMap, String, Object)
 * @see TestCaseImpl.FilesImpl#setFileArray(int, FileDesc)
 * @see TestsDocumentImpl.TestsImpl#setTestArray(int, TestCase)
 */
public final class MultiSetterDispatch implements BiConsumer {

    /**
     * Read on every accept; all values outside 0 to 14 select the TestsImpl setter at the end.
     */
    public final int kind;
    /**
     * Kept as Object because the cases need unrelated types, from XMLBeans elements to a
     * StringWriter and an HttpURLConnection. Nothing is checked until accept casts it.
     */
    public final Object target;

    public MultiSetterDispatch(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object p1, Object p2) {
        switch (kind) {
            // Cases 0 to 3 unbox p1 to an int index, so a null p1 throws NullPointerException;
            // kind 2 with p1 of 1 replaces the field at position 1 with p2.
            case 0: ((ExtensionconfigImpl)target).setInterfaceArray((Integer) p1, (Extensionconfig.Interface) p2); return;
            case 1: ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl)target).setEntryArray((Integer) p1, (DownloadedSchemaEntry) p2); return;
            case 2: ((KeybaseImpl)target).setFieldArray((Integer) p1, (FieldDocument.Field) p2); return;
            case 3: ((UnionDocumentImpl.UnionImpl)target).setSimpleTypeArray((Integer) p1, (LocalSimpleType) p2); return;
            // The key and the value are passed on with no casts, so objects of any type reach the
            // call.
            case 4: ((PredicatedMap)target).validate(p1, p2); return;
            // Cases 5 to 10 pass target as the first argument to static methods, with p1 and p2
            // following in order.
            case 5: TarArchiveOutputStream.a((StringWriter)target, (String) p1, (String) p2); return;
            case 6: Functions.j((Functions.FailableBiConsumer) target, p1, p2); return;
            case 7: Failable.o((FailableBiConsumer) target, p1, p2); return;
            case 8: LangCollectors.a((Function) target, (StringJoiner) p1, p2); return;
            case 9: TextPropCollection.b((TextPropCollection) target, (String) p1, (TextProp) p2); return;
            case 10: TextPropCollection.c((LinkedHashMap) target, (String) p1, (TextProp) p2); return;
            // p1 must be a TextAttribute, a narrower type than the Attribute that addAttribute
            // accepts, so other Attribute subclasses fail the cast.
            case 11: ((AttributedString)target).addAttribute((TextAttribute) p1, p2); return;
            case 12: ((HttpURLConnection)target).setRequestProperty((String) p1, (String) p2); return;
            case 13: CellUtil.a((EnumMap) target, (String) p1, p2); return;
            // Case 14 and the final call unbox p1 as an index just like cases 0 to 3, so they
            // share the same null rule.
            case 14: ((TestCaseImpl.FilesImpl)target).setFileArray((Integer) p1, (FileDesc) p2); return;
        }
        ((TestsDocumentImpl.TestsImpl)target).setTestArray((Integer) p1, (TestCase) p2);
    }
}
