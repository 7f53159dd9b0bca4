package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.Reference;
import groovy.transform.Generated;
import groovy.transform.Internal;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.BytecodeInterface8;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

public class CrashlyticsExtension implements GroovyObject {
    private static final String EXTENSION_NAME;
    private static final String[] EXTENSION_PROPERTIES;
    private static final Object EXT_STRIPPED_NATIVE_LIBS_DIR;
    private static final Object EXT_UNSTRIPPED_NATIVE_LIBS_DIR;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    private Boolean mappingFileUploadEnabled;
    private Boolean nativeSymbolUploadEnabled;
    private transient MetaClass metaClass;

    private String mappingFile;
    private String strippedNativeLibsDir;
    private String unstrippedNativeLibsDir;

    static {
        EXTENSION_NAME = "firebaseCrashlytics";
        EXT_STRIPPED_NATIVE_LIBS_DIR = "strippedNativeLibsDir";
        EXT_UNSTRIPPED_NATIVE_LIBS_DIR = "unstrippedNativeLibsDir";
        EXTENSION_PROPERTIES = new String[]{"mappingFile", "mappingFileUploadEnabled", "nativeSymbolUploadEnabled", ShortTypeHandling.castToString(EXT_UNSTRIPPED_NATIVE_LIBS_DIR), ShortTypeHandling.castToString(EXT_STRIPPED_NATIVE_LIBS_DIR)};
    }

    private void applyExtension(final Object other) {
        final Reference<Object> reference = new Reference<Object>(other);
        CallSite[] $getCallSiteArray = $getCallSiteArray();
        if (DefaultTypeTransformation.booleanUnbox(reference.get())) {
            $getCallSiteArray[16].call(CrashlyticsExtension.EXTENSION_PROPERTIES, new CrashlyticsExtension$_applyExtension_closure2(this, this, reference));
        }
    }


    /**
     * Used to merge a build type with the corresponding build variant.
     *
     * @param buildType The build type used as the base
     * @param variant Information about the build variant
     * @return An extension containing information inherited from the build type
     * and build variant
     */
    public static CrashlyticsExtension createMergedVariantExtension(final Object buildType, final Object variant) {
        CallSite[] $getCallSiteArray = $getCallSiteArray();
        final Reference<CrashlyticsExtension> mergedExt = new Reference<CrashlyticsExtension>(null);
        if (__$stMC || BytecodeInterface8.disabledStandardMetaClass()) {
            mergedExt.set((CrashlyticsExtension) ScriptBytecodeAdapter.castToType($getCallSiteArray[1].callStatic(CrashlyticsExtension.class), CrashlyticsExtension.class));
        } else {
            mergedExt.set(createDefaultExtension());
        }

        if (DefaultTypeTransformation.booleanUnbox(buildType) && DefaultTypeTransformation.booleanUnbox($getCallSiteArray[2].callGetProperty($getCallSiteArray[3].callGetProperty(buildType)))) {
            $getCallSiteArray[4].call(mergedExt.get(), $getCallSiteArray[5].callGetProperty($getCallSiteArray[6].callGetProperty(buildType)));
        }

        if (DefaultTypeTransformation.booleanUnbox($getCallSiteArray[7].callGetProperty($getCallSiteArray[8].callGetProperty($getCallSiteArray[9].callGetProperty(variant))))) {
            $getCallSiteArray[10].call(mergedExt.get(), $getCallSiteArray[11].callGetProperty($getCallSiteArray[12].callGetProperty($getCallSiteArray[13].callGetProperty(variant))));
        }

        // Applies each product flavor's extension on top of the merged extension.
        final class MergeFlavorClosure extends Closure implements GeneratedClosure {
            private static SoftReference $callSiteArray;
            private static ClassInfo $staticClassInfo;
            public static transient boolean __$stMC;
            private Reference<CrashlyticsExtension> merged;

            public MergeFlavorClosure(final Object _outerInstance, final Object _thisObject, final Reference<CrashlyticsExtension> merged) {
                super(_outerInstance, _thisObject);
                final CallSite[] $getCallSiteArray = $getCallSiteArray();
                this.merged = merged;
            }

            private static CallSiteArray $createCallSiteArray() {
                final String[] names = new String[3];
                $createCallSiteArray_1(names);
                return new CallSiteArray(MergeFlavorClosure.class, names);
            }

            private static void $createCallSiteArray_1(final String[] array) {
                array[0] = "applyExtension";
                array[1] = "getProperty";
                array[2] = "EXTENSION_NAME";
            }

            private static CallSite[] $getCallSiteArray() {
                final SoftReference reference = $callSiteArray;
                CallSiteArray array;
                if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
                    array = $createCallSiteArray();
                    $callSiteArray = new SoftReference<>(array);
                }
                return array.array;
            }

            protected MetaClass $getStaticMetaClass() {
                if (this.getClass() != MergeFlavorClosure.class) {
                    return ScriptBytecodeAdapter.initMetaClass(this);
                }
                ClassInfo $staticClassInfo = MergeFlavorClosure.$staticClassInfo;

                if ($staticClassInfo == null) {
                    final ClassInfo $staticClassInfo2 = ClassInfo.getClassInfo(MergeFlavorClosure.class);
                    MergeFlavorClosure.$staticClassInfo = $staticClassInfo2;
                    $staticClassInfo = $staticClassInfo2;
                }
                return $staticClassInfo.getMetaClass();
            }

            public Object doCall(final Object flavor) {
                CallSite[] $getCallSiteArray = $getCallSiteArray();
                return $getCallSiteArray[0].call(merged.get(), $getCallSiteArray[1].call(flavor, $getCallSiteArray[2].callGetProperty(CrashlyticsExtension.class)));
            }

            public CrashlyticsExtension getMerged() {
                final CallSite[] $getCallSiteArray = $getCallSiteArray();
                return (CrashlyticsExtension) ScriptBytecodeAdapter.castToType(merged.get(), CrashlyticsExtension.class);
            }
        }

        $getCallSiteArray[14].call($getCallSiteArray[15].callGetProperty(variant), new MergeFlavorClosure(CrashlyticsExtension.class, CrashlyticsExtension.class, mergedExt));
        return (CrashlyticsExtension) mergedExt.get();

    }

    private static CrashlyticsExtension createDefaultExtension() {
        CallSite[] $getCallSiteArray = $getCallSiteArray();

        return (CrashlyticsExtension) ScriptBytecodeAdapter.castToType($getCallSiteArray[0].callConstructor(CrashlyticsExtension.class, ScriptBytecodeAdapter.createMap(new Object[]{"mappingFileUploadEnabled", null, "mappingFile", null, "nativeSymbolUploadEnabled", Boolean.FALSE, "unstrippedNativeLibsDir", null, "strippedNativeLibsDir", null})), CrashlyticsExtension.class);

    }

    private static CallSite[] $getCallSiteArray() {
        final SoftReference reference = $callSiteArray;
        CallSiteArray array;
        if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
            array = $createCallSiteArray();
            $callSiteArray = new SoftReference<>(array);
        }
        return array.array;
    }

    private static SoftReference $callSiteArray;

    @Generated
    public static Object getEXT_STRIPPED_NATIVE_LIBS_DIR() {
        return CrashlyticsExtension.EXT_STRIPPED_NATIVE_LIBS_DIR;
    }

    @Generated
    public static Object getEXT_UNSTRIPPED_NATIVE_LIBS_DIR() {
        return CrashlyticsExtension.EXT_UNSTRIPPED_NATIVE_LIBS_DIR;
    }

    public CrashlyticsExtension() {
        CallSite[] $getCallSiteArray = $getCallSiteArray();
        this.metaClass = $getStaticMetaClass();
    }

    @Generated
    public static String getEXTENSION_NAME() {
        return CrashlyticsExtension.EXTENSION_NAME;
    }

    @Generated
    public static String[] getEXTENSION_PROPERTIES() {
        return CrashlyticsExtension.EXTENSION_PROPERTIES;
    }

    @Generated
    public String getMappingFile() {
        return this.mappingFile;
    }

    @Generated
    public Boolean getMappingFileUploadEnabled() {
        return this.mappingFileUploadEnabled;
    }

    @Generated
    @Internal
    public MetaClass getMetaClass() {
        if (this.metaClass != null) {
            return this.metaClass;
        }
        this.metaClass = $getStaticMetaClass();
        return this.metaClass;
    }

    @Generated
    public Boolean getNativeSymbolUploadEnabled() {
        return this.nativeSymbolUploadEnabled;
    }

    @Generated
    public String getStrippedNativeLibsDir() {
        return this.strippedNativeLibsDir;
    }

    @Generated
    public String getUnstrippedNativeLibsDir() {
        return this.unstrippedNativeLibsDir;
    }

    private static CallSiteArray $createCallSiteArray() {
        final String[] names = new String[17];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsExtension.class, names);
    }

    private static void $createCallSiteArray_1(final String[] array) {
        array[0] = "<$constructor$>";
        array[1] = "createDefaultExtension";
        array[2] = "firebaseCrashlytics";
        array[3] = "extensions";
        array[4] = "applyExtension";
        array[5] = "firebaseCrashlytics";
        array[6] = "extensions";
        array[7] = "firebaseCrashlytics";
        array[8] = "extensions";
        array[9] = "buildType";
        array[10] = "applyExtension";
        array[11] = "firebaseCrashlytics";
        array[12] = "extensions";
        array[13] = "buildType";
        array[14] = "each";
        array[15] = "productFlavors";
        array[16] = "each";
    }

    @Generated
    @Internal
    public Object invokeMethod(final String s, final Object o) {
        return this.getMetaClass().invokeMethod(this, s, o);
    }

    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != CrashlyticsExtension.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo $staticClassInfo = CrashlyticsExtension.$staticClassInfo;

        if ($staticClassInfo == null) {
            final ClassInfo $staticClassInfo2 = ClassInfo.getClassInfo(this.getClass());
            CrashlyticsExtension.$staticClassInfo = $staticClassInfo2;
            $staticClassInfo = $staticClassInfo2;
        }
        return $staticClassInfo.getMetaClass();
    }

    @Generated
    @Internal
    public Object getProperty(final String s) {
        return this.getMetaClass().getProperty(this, s);
    }

    @Generated
    public void setMappingFile(final String mappingFile) {
        this.mappingFile = mappingFile;
    }

    @Generated
    public void setMappingFileUploadEnabled(final Boolean mappingFileUploadEnabled) {
        this.mappingFileUploadEnabled = mappingFileUploadEnabled;
    }

    @Generated
    @Internal
    public void setMetaClass(final MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    @Generated
    public void setNativeSymbolUploadEnabled(final Boolean nativeSymbolUploadEnabled) {
        this.nativeSymbolUploadEnabled = nativeSymbolUploadEnabled;
    }

    @Generated
    @Internal
    public void setProperty(final String s, final Object o) {
        this.getMetaClass().setProperty(this, s, o);
    }

    @Generated
    public void setStrippedNativeLibsDir(final String strippedNativeLibsDir) {
        this.strippedNativeLibsDir = strippedNativeLibsDir;
    }

    @Generated
    public void setUnstrippedNativeLibsDir(final String unstrippedNativeLibsDir) {
        this.unstrippedNativeLibsDir = unstrippedNativeLibsDir;
    }

}
