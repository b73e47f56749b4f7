/*
 * Turns thirty calls that need nothing but the target into a raw Supplier: the constructor stores
 * a target and a kind code, and get casts the target to the type that kind expects and returns the
 * result. Cases 0 to 4 read array sizes from XMLBeans objects, cases 5 to 11 pass the target as
 * the only argument to static methods, and the rest call instance methods on POI objects. Nothing
 * is cached, so each get repeats the call against the target's current state.
 */
package app.dispatch2;

import java.lang.reflect.TypeVariable;
import java.util.function.Supplier;

import org.apache.commons.io.input.CharSequenceInputStream;
import org.apache.commons.io.input.ReaderInputStream;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.SystemProperties;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableSupplier;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.commons.lang3.reflect.TypeUtils;
import org.apache.poi.hpsf.ClassID;
import org.apache.poi.hslf.record.CString;
import org.apache.poi.hslf.record.DocumentEncryptionAtom;
import org.apache.poi.hslf.record.ExControlAtom;
import org.apache.poi.hslf.record.ExHyperlinkAtom;
import org.apache.poi.hslf.record.ExObjListAtom;
import org.apache.poi.hslf.record.ExObjRefAtom;
import org.apache.poi.hslf.record.FontEmbeddedData;
import org.apache.poi.hslf.record.MasterTextPropAtom;
import org.apache.poi.hslf.record.OutlineTextRefAtom;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.PPDrawingGroup;
import org.apache.poi.hslf.record.PersistPtrHolder;
import org.apache.poi.hslf.record.RoundTripHFPlaceholder12;
import org.apache.poi.hslf.record.SoundData;
import org.apache.poi.hslf.record.StyleTextProp9Atom;
import org.apache.poi.hslf.record.TextBytesAtom;
import org.apache.poi.hslf.record.TextCharsAtom;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;

/**
 * Calls one of several methods with the target, selected by kind.
 * @see ExtensionconfigImpl#sizeOfInterfaceArray()
 * @see DownloadedSchemaEntryImpl#sizeOfSchemaLocationArray()
 * @see DownloadedSchemasDocumentImpl.DownloadedSchemasImpl#sizeOfEntryArray()
 * @see KeybaseImpl#sizeOfFieldArray()
 * @see UnionDocumentImpl.UnionImpl#sizeOfSimpleTypeArray()
 * @see CharSequenceInputStream.Builder#c(CharSequenceInputStream.Builder)
 * @see ReaderInputStream.Builder#b(ReaderInputStream.Builder)
 * @see Functions#a(Functions.FailableSupplier)
 * @see SystemProperties#a(String)
 * @see Failable#b(FailableSupplier)
 * @see MethodUtils#c(Class[])
 * @see TypeUtils#b(TypeVariable)
 * @see ClassID#toString()
 * @see CString#getText()
 * @see DocumentEncryptionAtom#getEncryptionInfo()
 * @see ExControlAtom#getSlideId()
 * @see ExHyperlinkAtom#getNumber()
 * @see ExObjListAtom#getObjectIDSeed()
 * @see ExObjRefAtom#getExObjIdRef()
 * @see FontEmbeddedData#getFontHeader()
 * @see MasterTextPropAtom#getIndents()
 * @see OutlineTextRefAtom#getTextIndex()
 * @see PPDrawing#getEscherRecords()
 * @see PPDrawingGroup#getDggContainer()
 * @see PersistPtrHolder#getSlideLocationsLookup()
 * @see RoundTripHFPlaceholder12#getPlaceholderId()
 * @see SoundData#getData()
 * @see StyleTextProp9Atom#getAutoNumberTypes()
 * @see TextBytesAtom#getText()
 * @see TextCharsAtom#getText()
 */
public final class MultiGetterDispatch implements Supplier {
    /**
     * Selects the call in get, where the whole mapping is held in the switch, so changing a number
     * changes which type target must hold.
     */
    public final int kind;
    /**
     * Held as Object because the cases need unrelated types, including a String and a Class array.
     * The constructor checks nothing, so a target that does not match kind fails with
     * ClassCastException only when get runs.
     */
    public final Object target;

    public MultiGetterDispatch(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        // Primitive results, such as the int sizes of cases 0 to 4, are boxed because get returns
        // Object; for example, kind 3 on a KeybaseImpl holding two fields returns Integer 2.
        switch (kind) {
            case 0: return ((ExtensionconfigImpl)target).sizeOfInterfaceArray();
            case 1: return ((DownloadedSchemaEntryImpl)target).sizeOfSchemaLocationArray();
            case 2: return ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl)target).sizeOfEntryArray();
            case 3: return ((KeybaseImpl)target).sizeOfFieldArray();
            case 4: return ((UnionDocumentImpl.UnionImpl)target).sizeOfSimpleTypeArray();
            // In cases 5 to 11 target is the argument, not the receiver, so it must be an instance
            // of the type in the cast and not of the class that owns the static method.
            case 5: return CharSequenceInputStream.Builder.c((CharSequenceInputStream.Builder) target);
            case 6: return ReaderInputStream.Builder.b((ReaderInputStream.Builder) target);
            case 7: return Functions.a((Functions.FailableSupplier) target);
            // Here target is a String and is passed through unchanged; a null target casts without
            // error and reaches the call as null.
            case 8: return SystemProperties.a((String) target);
            case 9: return Failable.b((FailableSupplier) target);
            case 10: return MethodUtils.c((Class[]) target);
            case 11: return TypeUtils.b((TypeVariable) target);
            // From here on, each case invokes a method on target itself, so a null target throws
            // NullPointerException rather than ClassCastException.
            case 12: return ((ClassID)target).toString();
            case 13: return ((CString)target).getText();
            case 14: return ((DocumentEncryptionAtom)target).getEncryptionInfo();
            case 15: return ((ExControlAtom)target).getSlideId();
            case 16: return ((ExHyperlinkAtom)target).getNumber();
            case 17: return ((ExObjListAtom)target).getObjectIDSeed();
            case 18: return ((ExObjRefAtom)target).getExObjIdRef();
            case 19: return ((FontEmbeddedData)target).getFontHeader();
            case 20: return ((MasterTextPropAtom)target).getIndents();
            case 21: return ((OutlineTextRefAtom)target).getTextIndex();
            case 22: return ((PPDrawing)target).getEscherRecords();
            case 23: return ((PPDrawingGroup)target).getDggContainer();
            case 24: return ((PersistPtrHolder)target).getSlideLocationsLookup();
            case 25: return ((RoundTripHFPlaceholder12)target).getPlaceholderId();
            case 26: return ((SoundData)target).getData();
            case 27: return ((StyleTextProp9Atom)target).getAutoNumberTypes();
            case 28: return ((TextBytesAtom)target).getText();
        }
        // Kind 29 and every value outside 0 to 28, negatives included, land here and need a
        // TextCharsAtom target.
        return ((TextCharsAtom)target).getText();
    }
}
