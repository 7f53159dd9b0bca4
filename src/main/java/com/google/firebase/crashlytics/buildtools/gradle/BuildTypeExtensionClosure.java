/*
 * Groovy closure passed to android.buildTypes.all in CrashlyticsPlugin.apply; for each build type
 * it creates a CrashlyticsExtension under CrashlyticsExtension.EXTENSION_NAME in that build type's
 * extensions container.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.MetaClass;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

public final class BuildTypeExtensionClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[3];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(BuildTypeExtensionClosure.class, arr);
    }

    /**
     * Index i names the call made by sites[i] in doCall: 0 is create, 1 reads extensions from the
     * build type, 2 reads the static name from the extension class, so the order must match
     * doCall.
     */
    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "create";
        arr[1] = "extensions";
        arr[2] = "EXTENSION_NAME";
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

    public BuildTypeExtensionClosure(Object _outerInstance, Object _thisObject) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
    }

    /**
     * it is the build type being configured; Gradle's ExtensionContainer.create rejects a name
     * already registered, so the closure must run at most once per build type.
     */
    public Object doCall(Object it) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        return sites[0].call(sites[1].callGetProperty(it), sites[2].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
    }

    /**
     * Subclasses get a metaclass set up by the runtime, while the exact class caches its ClassInfo
     * in a static field on first use.
     */
    protected MetaClass $getStaticMetaClass() {
        if (getClass() != BuildTypeExtensionClosure.class) {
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
