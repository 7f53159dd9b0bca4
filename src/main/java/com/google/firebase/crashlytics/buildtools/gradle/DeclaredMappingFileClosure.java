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
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

public final class DeclaredMappingFileClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    private Reference declaredMappingFile;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[4];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(DeclaredMappingFileClosure.class, arr);
    }

    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "files";
        arr[1] = "project";
        arr[2] = "file";
        arr[3] = "project";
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

    public DeclaredMappingFileClosure(Object _outerInstance, Object _thisObject, Reference declaredMappingFile) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.declaredMappingFile = declaredMappingFile;
    }

    public Object doCall(Object it) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        return sites[0].call(sites[1].callGroovyObjectGetProperty(this), sites[2].call(sites[3].callGroovyObjectGetProperty(this), declaredMappingFile.get()));
    }

    public String getDeclaredMappingFile() {
        $getCallSiteArray();
        return ShortTypeHandling.castToString(declaredMappingFile.get());
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != DeclaredMappingFileClosure.class) {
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
