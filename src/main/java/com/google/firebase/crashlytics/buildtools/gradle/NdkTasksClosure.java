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
import org.gradle.api.tasks.TaskProvider;

public final class NdkTasksClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    private Reference generateSymbolsTaskProvider;
    private Reference variantStateProvider;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[8];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(NdkTasksClosure.class, arr);
    }

    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "value";
        arr[1] = "symbolFileDir";
        arr[2] = "flatMap";
        arr[3] = "value";
        arr[4] = "googleServicesFile";
        arr[5] = "getGoogleAppIdResourceFile";
        arr[6] = "project";
        arr[7] = "providedVariant";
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

    public NdkTasksClosure(Object _outerInstance, Object _thisObject, Reference generateSymbolsTaskProvider, Reference variantStateProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.generateSymbolsTaskProvider = generateSymbolsTaskProvider;
        this.variantStateProvider = variantStateProvider;
    }

    public Object doCall(Object uploadSymbolsTask) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        sites[0].call(sites[1].callGroovyObjectGetProperty(this), sites[2].call(generateSymbolsTaskProvider.get(), new SymbolFileOutputDirClosure(this, getThisObject())));
        return sites[3].call(sites[4].callGroovyObjectGetProperty(this), sites[5].call(ProjectVariantState.class, sites[6].callGroovyObjectGetProperty(this), sites[7].callGetProperty(variantStateProvider.get())));
    }

    public TaskProvider getGenerateSymbolsTaskProvider() throws Throwable {
        $getCallSiteArray();
        return (TaskProvider) ScriptBytecodeAdapter.castToType(generateSymbolsTaskProvider.get(), TaskProvider.class);
    }

    public ProjectVariantState.Provider getVariantStateProvider() throws Throwable {
        $getCallSiteArray();
        return (ProjectVariantState.Provider) ScriptBytecodeAdapter.castToType(variantStateProvider.get(),
                ProjectVariantState.Provider.class);
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != NdkTasksClosure.class) {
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
