/*
 * Groovy closure that registerCrashlyticsTasks runs with each over
 * CrashlyticsExtension.EXTENSION_PROPERTIES. For each property name it looks the value up on the
 * variant state's provided extension and appends a bracketed name : value pair to a StringBuilder
 * shared through a Reference. registerCrashlyticsTasks then logs the finished message at debug
 * level.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

public final class VariantLogClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    /**
     * Same StringBuilder object that registerCrashlyticsTasks started with the project and variant
     * prefix, so appends made here show up in the message it logs afterwards.
     */
    private Reference registerMsg;
    private Reference variantStateProvider;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[3];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(VariantLogClosure.class, arr);
    }

    /**
     * sites[0] appends, sites[1] calls getProperty on the extension and sites[2] reads
     * providedExtension from the state; doCall relies on this order.
     */
    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "append";
        arr[1] = "getProperty";
        arr[2] = "providedExtension";
    }

    private static CallSite[] $getCallSiteArray() {
        SoftReference softReference = $callSiteArray;
        CallSiteArray callSiteArray;
        if (softReference == null || (callSiteArray = (CallSiteArray) softReference.get()) == null) {
            callSiteArray = $createCallSiteArray();
            $callSiteArray = new SoftReference<>(callSiteArray);
        }
        return callSiteArray.array;
    }

    public VariantLogClosure(Object _outerInstance, Object _thisObject, Reference registerMsg, Reference variantStateProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.registerMsg = registerMsg;
        this.variantStateProvider = variantStateProvider;
    }

    public Object doCall(Object extensionName) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        // Example: for the name mappingFileUploadEnabled with value true this appends
        // "[mappingFileUploadEnabled : true] ", and a null value prints as null; the trailing
        // space separates entries. Returns the builder from append.
        return sites[0].call(registerMsg.get(), new GStringImpl(new Object[]{extensionName, sites[1].call(sites[2]
                .callGetProperty(variantStateProvider.get()), extensionName)}, new String[]{"[", " : ", "] "}));
    }

    public StringBuilder getRegisterMsg() throws Throwable {
        $getCallSiteArray();
        return (StringBuilder) ScriptBytecodeAdapter.castToType(registerMsg.get(), StringBuilder.class);
    }

    public ProjectVariantState.Provider getVariantStateProvider() throws Throwable {
        $getCallSiteArray();
        return (ProjectVariantState.Provider) ScriptBytecodeAdapter.castToType(variantStateProvider.get(),
                ProjectVariantState.Provider.class);
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != VariantLogClosure.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo classInfo = $staticClassInfo;
        if (classInfo == null) {
            classInfo = ClassInfo.getClassInfo(getClass());
            $staticClassInfo = classInfo;
        }
        return classInfo.getMetaClass();
    }
}
