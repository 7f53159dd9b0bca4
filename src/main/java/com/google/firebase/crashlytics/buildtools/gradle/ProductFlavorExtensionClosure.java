/*
 * Groovy closure passed to android.productFlavors.all in CrashlyticsPlugin.apply; for each product
 * flavor, including ones added later, it registers a CrashlyticsExtension under
 * CrashlyticsExtension.EXTENSION_NAME in that flavor's extensions container.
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

public final class ProductFlavorExtensionClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[3];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(ProductFlavorExtensionClosure.class, arr);
    }

    /**
     * Names must stay in this order: doCall uses sites[0] to create, sites[1] to read the flavor's
     * extensions and sites[2] to read EXTENSION_NAME from the extension class.
     */
    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "create";
        arr[1] = "extensions";
        arr[2] = "EXTENSION_NAME";
    }

    /**
     * Cached softly so memory pressure can drop it; the null checks rebuild it on the next call.
     */
    private static CallSite[] $getCallSiteArray() {
        SoftReference softReference = $callSiteArray;
        CallSiteArray callSiteArray;
        if (softReference == null || (callSiteArray = (CallSiteArray) softReference.get()) == null) {
            callSiteArray = $createCallSiteArray();
            $callSiteArray = new SoftReference<>(callSiteArray);
        }
        return callSiteArray.array;
    }

    public ProductFlavorExtensionClosure(Object _outerInstance, Object _thisObject) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
    }

    /**
     * Returns the newly created extension; a flavor that already has an extension of that name
     * makes Gradle's create throw.
     */
    public Object doCall(Object it) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        return sites[0].call(sites[1].callGetProperty(it), sites[2].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
    }

    protected MetaClass $getStaticMetaClass() {
        // Instances of exactly this class reuse a ClassInfo cached in a static field; subclasses
        // defer to ScriptBytecodeAdapter.initMetaClass.
        if (getClass() != ProductFlavorExtensionClosure.class) {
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
