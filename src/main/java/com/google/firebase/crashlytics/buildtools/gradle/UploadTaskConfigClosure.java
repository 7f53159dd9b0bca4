/*
 * Groovy closure that configureUploadTask passes to the UploadMappingFileTask provider's
 * configure, so it runs with the upload task as it. It wires the task's inputs from three
 * references shared with configureUploadTask, the inject task, the resolved mapping file provider
 * and the variant, and also fills in the Google app id resource file, the application id and a
 * per-variant Crashlytics build directory. project is looked up as a property through the
 * closure's owner, the plugin.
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
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskProvider;

public final class UploadTaskConfigClosure extends Closure implements GeneratedClosure {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    /**
     * All three references are read with get() inside doCall, so they must hold their final values
     * by the time Gradle configures the task.
     */
    private Reference injectTask;
    private Reference mappingFileProvider;
    private Reference variant;

    private static CallSiteArray $createCallSiteArray() {
        String[] arr = new String[13];
        $createCallSiteArray_1(arr);
        return new CallSiteArray(UploadTaskConfigClosure.class, arr);
    }

    /**
     * Slots pair with doCall: 0 to 2 set the mapping file id, 3 to 6 the google services file, 7
     * the application id, and 8 to 12 the build directory.
     */
    private static void $createCallSiteArray_1(String[] arr) {
        arr[0] = "value";
        arr[1] = "mappingFileId";
        arr[2] = "flatMap";
        arr[3] = "value";
        arr[4] = "googleServicesFile";
        arr[5] = "getGoogleAppIdResourceFile";
        arr[6] = "project";
        arr[7] = "applicationId";
        arr[8] = "value";
        arr[9] = "crashlyticsBuildDir";
        arr[10] = "getCrashlyticsBuildDir";
        arr[11] = "project";
        arr[12] = "dirName";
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

    public UploadTaskConfigClosure(Object _outerInstance, Object _thisObject, Reference injectTask, Reference mappingFileProvider, Reference variant) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.injectTask = injectTask;
        this.mappingFileProvider = mappingFileProvider;
        this.variant = variant;
    }

    public Object doCall(Object it) throws Throwable {
        CallSite[] sites = $getCallSiteArray();
        // Feeds the id from the inject task through flatMap with MappingFileIdClosure, which
        // returns that task's mappingFileId, so the upload task's value is derived from the inject
        // task instead of being read now.
        sites[0].call(sites[1].callGetProperty(it), sites[2].call(injectTask.get(), new MappingFileIdClosure(this, getThisObject())));
        // Assigns the provider itself, not the file it resolves to, to the task's
        // mappingFileProvider property.
        ScriptBytecodeAdapter.setProperty(mappingFileProvider.get(), null, it, "mappingFileProvider");
        sites[3].call(sites[4].callGetProperty(it), sites[5].call(ProjectVariantState.class, sites[6].callGroovyObjectGetProperty(this), variant.get()));
        ScriptBytecodeAdapter.setProperty(sites[7].callGetProperty(variant.get()), null, it, "applicationId");
        // getCrashlyticsBuildDir appends crashlytics plus File.separator plus dirName to the
        // project build directory; a variant whose dirName is debug gives
        // <buildDir>/crashlytics/debug on Unix-like systems.
        return sites[8].call(sites[9].callGetProperty(it), sites[10].callStatic(CrashlyticsPlugin.class, sites[11].callGroovyObjectGetProperty(this), sites[12].callGetProperty(variant.get())));
    }

    public TaskProvider getInjectTask() throws Throwable {
        $getCallSiteArray();
        return (TaskProvider) ScriptBytecodeAdapter.castToType(injectTask.get(), TaskProvider.class);
    }

    public Object getVariant() {
        $getCallSiteArray();
        return variant.get();
    }

    protected MetaClass $getStaticMetaClass() {
        if (getClass() != UploadTaskConfigClosure.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo classInfo = $staticClassInfo;
        if (classInfo == null) {
            classInfo = ClassInfo.getClassInfo(getClass());
            $staticClassInfo = classInfo;
        }
        return classInfo.getMetaClass();
    }

    public Provider getMappingFileProvider() throws Throwable {
        $getCallSiteArray();
        return (Provider) ScriptBytecodeAdapter.castToType(mappingFileProvider.get(), Provider.class);
    }
}
