/*
 * Exposes thirty single-argument actions as a raw Consumer: a fixed target and kind code are
 * stored, and accept casts both target and p1 to the types that kind needs before making one call.
 * Cases 0 to 4 remove an element by index from XMLBeans arrays, while the other cases add, append,
 * record, print, apply or pass p1 together with target to static methods. Any value the chosen
 * call returns is dropped, because accept is void.
 */
package app.dispatch2;

import com.zaxxer.sparsebits.SparseBitSet;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.collections4.bag.AbstractMapBag;
import org.apache.commons.compress.archivers.Lister;
import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.harmony.pack200.CPSignature;
import org.apache.commons.compress.harmony.pack200.CpBands;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.ArchUtils;
import org.apache.commons.lang3.CharSet;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.arch.Processor;
import org.apache.commons.lang3.concurrent.BackgroundInitializer;
import org.apache.commons.lang3.concurrent.MultiBackgroundInitializer;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.text.StrBuilder;
import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.ChunkGroup;
import org.apache.poi.hsmf.datatypes.NameIdChunks;
import org.apache.poi.poifs.crypt.dsig.services.RevocationData;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;

/**
 * Calls one of several methods with the target, selected by kind.
 * @see ExtensionconfigImpl#removeInterface(int)
 * @see DownloadedSchemaEntryImpl#removeSchemaLocation(int)
 * @see DownloadedSchemasDocumentImpl.DownloadedSchemasImpl#removeEntry(int)
 * @see KeybaseImpl#removeField(int)
 * @see UnionDocumentImpl.UnionImpl#removeSimpleType(int)
 * @see AbstractMapBag#add(Object)
 * @see Collection#add(Object)
 * @see Lister#a(Lister, TarArchiveEntry)
 * @see DumpArchiveInputStream#a(DumpArchiveInputStream, DumpArchiveEntry)
 * @see ZipFile#a(ZipFile, ZipArchiveEntry)
 * @see CpBands#h(CpBands, CPSignature)
 * @see AndFileFilter#addFileFilter(IOFileFilter)
 * @see OrFileFilter#addFileFilter(IOFileFilter)
 * @see FileAlterationMonitor#addObserver(FileAlterationObserver)
 * @see ArchUtils#a(Processor, String)
 * @see CharSet#add(String)
 * @see EnumUtils#a(EnumSet, Enum)
 * @see Functions#i(Functions.FailableConsumer, Object)
 * @see MultiBackgroundInitializer#b(ExecutorService, BackgroundInitializer)
 * @see PrintStream#println(String)
 * @see PrintWriter#println(String)
 * @see Function#apply(Object)
 * @see Failable#c(FailableConsumer, Object)
 * @see StrBuilder#append(Object)
 * @see NameIdChunks#a(String, String[])
 * @see NameIdChunks#b(long[], Long)
 * @see ChunkGroup#record(Chunk)
 * @see RevocationData#addCRL(byte[])
 * @see StringBuilder#append(String)
 * @see SlideShowExtractor#i(SparseBitSet, String)
 */
public final class MultiRemoverDispatch implements Consumer {

    /**
     * Chooses the branch in accept. No check is made, so an unknown value falls through to the
     * last call instead of failing early.
     */
    public final int kind;
    /**
     * Typed as Object because the cases need unrelated types, among them arrays such as String[]
     * and long[]; a mismatch shows up only as ClassCastException inside accept.
     */
    public final Object target;

    public MultiRemoverDispatch(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object p1) {
        switch (kind) {
            // In the index cases p1 must be a non-null Integer, because it is unboxed to int and
            // null throws NullPointerException. Kind 2 with p1 of 4 calls removeEntry(4).
            case 0: ((ExtensionconfigImpl)target).removeInterface((Integer) p1); return;
            case 1: ((DownloadedSchemaEntryImpl)target).removeSchemaLocation((Integer) p1); return;
            case 2: ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl)target).removeEntry((Integer) p1); return;
            case 3: ((KeybaseImpl)target).removeField((Integer) p1); return;
            case 4: ((UnionDocumentImpl.UnionImpl)target).removeSimpleType((Integer) p1); return;
            case 5: ((AbstractMapBag)target).add(p1); return;
            // The boolean that add returns is ignored, so a Collection that refuses a duplicate,
            // such as a set, gives no sign of it here.
            case 6: ((Collection)target).add(p1); return;
            // Cases 7 to 10 pass target first and p1 second to static methods of the target's own
            // class.
            case 7: Lister.a((Lister) target, (TarArchiveEntry) p1); return;
            case 8: DumpArchiveInputStream.a((DumpArchiveInputStream) target, (DumpArchiveEntry) p1); return;
            case 9: ZipFile.a((ZipFile) target, (ZipArchiveEntry) p1); return;
            case 10: CpBands.h((CpBands) target, (CPSignature) p1); return;
            case 11: ((AndFileFilter)target).addFileFilter((IOFileFilter) p1); return;
            case 12: ((OrFileFilter)target).addFileFilter((IOFileFilter) p1); return;
            case 13: ((FileAlterationMonitor)target).addObserver((FileAlterationObserver) p1); return;
            case 14: ArchUtils.a((Processor) target, (String) p1); return;
            case 15: ((CharSet)target).add((String) p1); return;
            case 16: EnumUtils.a((EnumSet) target, (Enum) p1); return;
            case 17: Functions.i((Functions.FailableConsumer) target, p1); return;
            case 18: MultiBackgroundInitializer.b((ExecutorService) target, (BackgroundInitializer) p1); return;
            // Cases 19 and 20 cast p1 to String, so a non-String object throws ClassCastException
            // instead of being printed through its toString.
            case 19: ((PrintStream)target).println((String) p1); return;
            case 20: ((PrintWriter)target).println((String) p1); return;
            // The value that apply returns is discarded, and only the side effects of the Function
            // remain.
            case 21: ((Function)target).apply(p1); return;
            case 22: Failable.c((FailableConsumer) target, p1); return;
            // StrBuilder takes p1 with no cast, unlike case 28, so any object is accepted here.
            case 23: ((StrBuilder)target).append(p1); return;
            case 24: {
                String[] names = (String[]) target;
                // The argument order is reversed compared with the cases above: p1 goes first and
                // the target array second.
                NameIdChunks.a((String) p1, names); return;
            }
            // Casting null to Long succeeds, so a null p1 reaches the call unchanged.
            case 25: NameIdChunks.b((long[]) target, (Long) p1); return;
            case 26: ((ChunkGroup)target).record((Chunk) p1); return;
            case 27: ((RevocationData)target).addCRL((byte[]) p1); return;
            // StringBuilder.append with a null String adds the four characters null, so a p1 of
            // null makes the builder 4 characters longer.
            case 28: ((StringBuilder)target).append((String) p1); return;
        }
        // Kind 29 and every value outside 0 to 28 reach this call, which needs a SparseBitSet
        // target and a String p1.
        SlideShowExtractor.i((SparseBitSet) target, (String) p1);
    }
}
