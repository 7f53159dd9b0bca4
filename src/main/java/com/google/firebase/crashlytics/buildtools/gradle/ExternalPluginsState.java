package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;
import groovy.transform.Generated;
import groovy.transform.Internal;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.gradle.api.GradleException;
import org.gradle.api.Project;

public class ExternalPluginsState implements groovy.lang.GroovyObject {
    private static SoftReference $callSiteArray;
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;
    private boolean dexguardPresent;
    private boolean libraryProject;
    private transient MetaClass metaClass;

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[4];
        $createCallSiteArray_1(names);
        return new CallSiteArray(ExternalPluginsState.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        names[0] = "hasProperty";
        names[1] = "<$constructor$>";
        names[2] = "with";
        names[3] = "<$constructor$>";
    }

    private static CallSite[] $getCallSiteArray() {
        SoftReference reference = $callSiteArray;
        CallSiteArray array;
        if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
            array = $createCallSiteArray();
            $callSiteArray = new SoftReference<>(array);
        }
        return array.array;
    }

    public ExternalPluginsState() {
        $getCallSiteArray();
        metaClass = $getStaticMetaClass();
    }

    public static ExternalPluginsState deriveFrom(final Project baseProject) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] callSites = $getCallSiteArray();
            groovy.lang.Reference project = new Reference(baseProject);
            if (!org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(callSites[0].call(project.get(), "android"))) {
                throw (Throwable)callSites[1].callConstructor(GradleException.class, "Crashlytics was applied to a project without an Android plugin. Please make sure the Crashlytics plugin is applied after the appropriate Android plugin for your project.");
            }

            return (ExternalPluginsState) ScriptBytecodeAdapter.castToType(callSites[2].call(callSites[3].callConstructor(ExternalPluginsState.class), new ConfigureClosure(ExternalPluginsState.class,ExternalPluginsState.class, project)), ExternalPluginsState.class);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != ExternalPluginsState.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info = $staticClassInfo;
        if (info == null) {
            info = ClassInfo.getClassInfo(this.getClass());
            $staticClassInfo = info;
        }
        return info.getMetaClass();
    }

    @Generated
    public boolean getDexguardPresent() {
        return dexguardPresent;
    }

    @Generated
    public boolean getLibraryProject() {
        return libraryProject;
    }

    @Generated
    @Internal
    public MetaClass getMetaClass() {
        MetaClass current = this.metaClass;
        if (current != null) {
            return current;
        }
        return this.metaClass = $getStaticMetaClass();
    }

    @Generated
    @Internal
    public Object getProperty(String name) {
        return getMetaClass().getProperty(this, name);
    }

    @Generated
    @Internal
    public Object invokeMethod(String name, Object args) {
        return getMetaClass().invokeMethod(this, name, args);
    }

    @Generated
    public boolean isDexguardPresent() {
        return dexguardPresent;
    }

    @Generated
    public boolean isLibraryProject() {
        return libraryProject;
    }

    @Generated
    public void setDexguardPresent(boolean dexguardPresent) {
        this.dexguardPresent = dexguardPresent;
    }

    @Generated
    public void setLibraryProject(boolean libraryProject) {
        this.libraryProject = libraryProject;
    }

    @Generated
    @Internal
    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    @Generated
    @Internal
    public void setProperty(String name, Object value) {
        getMetaClass().setProperty(this, name, value);
    }

    // Lets checked exceptions escape without being declared.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Run through "with", so its property reads and writes resolve against the new state object.
    static class ConfigureClosure extends Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
        private static SoftReference $callSiteArray;
        private static ClassInfo $staticClassInfo;
        public static transient boolean __$stMC;
        private groovy.lang.Reference projectRef;

        private static CallSiteArray $createCallSiteArray() {
            String[] names = new String[7];
            $createCallSiteArray_1(names);
            return new CallSiteArray(ConfigureClosure.class, names);
        }

        private static void $createCallSiteArray_1(String[] names) {
            names[0] = "hasPlugin";
            names[1] = "getPlugins";
            names[2] = "hasPlugin";
            names[3] = "getPlugins";
            names[4] = "libraryProject";
            names[5] = "warn";
            names[6] = "logger";
        }

        private static CallSite[] $getCallSiteArray() {
            SoftReference reference = $callSiteArray;
            CallSiteArray array;
            if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
                array = $createCallSiteArray();
                $callSiteArray = new SoftReference<>(array);
            }
            return array.array;
        }

        public ConfigureClosure(final Object _outerInstance, final Object _thisObject, final groovy.lang.Reference projectRef) {
            super(_outerInstance, _thisObject);
            $getCallSiteArray();
            this.projectRef = projectRef;
        }

        protected MetaClass $getStaticMetaClass() {
            if (this.getClass() != ConfigureClosure.class) {
                return ScriptBytecodeAdapter.initMetaClass(this);
            }
            ClassInfo info = $staticClassInfo;
            if (info == null) {
                info = ClassInfo.getClassInfo(ConfigureClosure.class);
                $staticClassInfo = info;
            }
            return info.getMetaClass();
        }

        @groovy.transform.Generated
        public Object doCall() {
            $getCallSiteArray();
            return doCall(null);
        }

        public  Project getProject() {
            $getCallSiteArray();
            return (Project) ScriptBytecodeAdapter.castToType(this.projectRef.get(), Project.class);
        }

        public  Object doCall(Object it) {
            final org.codehaus.groovy.runtime.callsite.CallSite[] $callSiteArray = $getCallSiteArray();
            ScriptBytecodeAdapter.setGroovyObjectProperty($callSiteArray[0].call($callSiteArray[1].call(this.projectRef.get()), "dexguard"), ConfigureClosure.class, this, "dexguardPresent");
            ScriptBytecodeAdapter.setGroovyObjectProperty($callSiteArray[2].call($callSiteArray[3].call(this.projectRef.get()), "android-library"), ConfigureClosure.class, this, "libraryProject");
            if (org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox($callSiteArray[4].callGroovyObjectGetProperty(this))) {
                $callSiteArray[5].call($callSiteArray[6].callGetProperty(this.projectRef.get()), "Crashlytics was applied to an android-library project. \nAndroid-library support is currently an incubating feature. \nContact us at https://firebase.google.com/support/troubleshooter/contact with any issues.");
            }

            return it;
        }
    }
}
