package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;
import groovy.transform.Generated;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

public final class ApkMappingArtifactClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    private Reference variant;
    private Reference internalArtifactType;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[3];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(ApkMappingArtifactClosure.class, arr);
    }

    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "get";
        arr[1] = "getFinalArtifact";
        arr[2] = "APK_MAPPING";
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

    public ApkMappingArtifactClosure(Object _outerInstance, Object _thisObject, Reference variant, Reference internalArtifactType) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.variant = variant;
        this.internalArtifactType = internalArtifactType;
    }

    public Object doCall(Object it) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        return sites[0].call(sites[1].call(variant.get(), sites[2].callGetProperty(internalArtifactType.get())));
    }

    public Object getInternalArtifactType() {
        $getCallSiteArray();
        return internalArtifactType.get();
    }

    public Object getVariant() {
        $getCallSiteArray();
        return variant.get();
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != ApkMappingArtifactClosure.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo classInfo = $staticClassInfo;
        if (classInfo == null) {
            classInfo = ClassInfo.getClassInfo(getClass());
            $staticClassInfo = classInfo;
        }
        return classInfo.getMetaClass();
    }

    @Generated
    public Object doCall() throws Throwable {
        $getCallSiteArray();
        return doCall(null);
    }
}
