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
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public final class DependsOnOrFinalizedByClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    private Reference hasInferredDependency;
    private Reference taskProvider;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[2];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(DependsOnOrFinalizedByClosure.class, arr);
    }

    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "dependsOn";
        arr[1] = "finalizedBy";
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

    public DependsOnOrFinalizedByClosure(Object _outerInstance, Object _thisObject, Reference hasInferredDependency, Reference taskProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.hasInferredDependency = hasInferredDependency;
        this.taskProvider = taskProvider;
    }

    public Object doCall(Object taskRef) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        if (DefaultTypeTransformation.booleanUnbox(hasInferredDependency.get())) {
            return sites[0].call(taskRef, taskProvider.get());
        }
        return sites[1].call(taskRef, taskProvider.get());
    }

    public Object getTaskProvider() {
        $getCallSiteArray();
        return taskProvider.get();
    }

    public Object getHasInferredDependency() {
        $getCallSiteArray();
        return hasInferredDependency.get();
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != DependsOnOrFinalizedByClosure.class) {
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
