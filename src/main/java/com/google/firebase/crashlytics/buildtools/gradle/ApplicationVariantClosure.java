/*
 * Groovy closure that CrashlyticsPlugin.apply passes to the Android extension's
 * applicationVariants.all, so it runs for each application variant. For each variant it builds a
 * ProjectVariantState.Provider from the shared project and that variant, then hands both to
 * registerCrashlyticsTasks, whose name is resolved at run time.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.gradle.api.Project;

public final class ApplicationVariantClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    /**
     * Holder shared with the project reference made in apply; doCall and getProject read it with
     * get() when they run instead of keeping their own copy.
     */
    private Reference project;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[2];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(ApplicationVariantClosure.class, arr);
    }

    /**
     * Slot order matters: sites[0] builds the provider and sites[1] calls
     * registerCrashlyticsTasks, so reordering these names changes which call each step of doCall
     * makes.
     */
    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "<$constructor$>";
        arr[1] = "registerCrashlyticsTasks";
    }

    /**
     * Builds the call-site array lazily and keeps it behind a SoftReference, so it is rebuilt here
     * if the garbage collector has cleared it.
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

    public ApplicationVariantClosure(Object _outerInstance, Object _thisObject, Reference project) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.project = project;
    }

    public Object doCall(Object it) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        ProjectVariantState.Provider state = (ProjectVariantState.Provider) ScriptBytecodeAdapter.castToType(sites[0]
                .callConstructor(ProjectVariantState.Provider.class, project.get(), it), ProjectVariantState.Provider.class);
        // callCurrent looks the name up starting from the closure, which falls through to its
        // owner, the plugin instance passed as the first constructor argument.
        return sites[1].callCurrent(this, project.get(), state);
    }

    public Project getProject() throws Throwable {
        $getCallSiteArray();
        return (Project) ScriptBytecodeAdapter.castToType(project.get(), Project.class);
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != ApplicationVariantClosure.class) {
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
