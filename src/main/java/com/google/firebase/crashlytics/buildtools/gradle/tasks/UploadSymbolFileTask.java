package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.buildtools.gradle.ProjectVariantState;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.transform.Generated;
import groovy.transform.Internal;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.api.DefaultTask;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.file.RegularFileProperty;
import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.InputFile;
import org.gradle.api.tasks.TaskAction;

/** Uploads symbol files that Crashlytics uses to symbolicate native (NDK) stack traces. */
public class UploadSymbolFileTask extends DefaultTask implements GroovyObject {
  private static SoftReference $callSiteArray;
  private static ClassInfo $staticClassInfo;
  public static transient boolean __$stMC;
  private transient MetaClass metaClass;

  @Generated
  public final DirectoryProperty getSymbolFileDir() {
    return symbolFileDir;
  }

  @InputDirectory
  private final DirectoryProperty symbolFileDir;

  @Generated
  public final RegularFileProperty getGoogleServicesFile() {
    return googleServicesFile;
  }

  @InputFile
  private final RegularFileProperty googleServicesFile;

  public UploadSymbolFileTask() {
    CallSite[] callSites = UploadSymbolFileTask.$getCallSiteArray();
    this.symbolFileDir = (DirectoryProperty) ScriptBytecodeAdapter.castToType((Object) callSites[0].call(callSites[1].callGetProperty(callSites[2].callGroovyObjectGetProperty((Object) this))), DirectoryProperty.class);
    this.googleServicesFile = (RegularFileProperty) ScriptBytecodeAdapter.castToType((Object) callSites[3].call(callSites[4].callGetProperty(callSites[5].callGroovyObjectGetProperty((Object) this))), RegularFileProperty.class);
    this.metaClass = this.$getStaticMetaClass();
    ScriptBytecodeAdapter.setGroovyObjectProperty(callSites[6].callGetProperty(CrashlyticsPlugin.class), UploadSymbolFileTask.class, (Object) this, "group");
    ScriptBytecodeAdapter.setGroovyObjectProperty((Object) "Upload native (NDK) symbol files to Crashlytics to symbolicate stack traces", UploadSymbolFileTask.class, (Object) this, "description");
  }

  public static String getTaskName(String variantName) {
    UploadSymbolFileTask.$getCallSiteArray();
    return ShortTypeHandling.castToString((Object) new GStringImpl(new Object[]{variantName}, new String[]{"uploadCrashlyticsSymbolFile", ""}));
  }

  @TaskAction
  public Object uploadSymbolFile() {
    CallSite[] callSites = UploadSymbolFileTask.$getCallSiteArray();
    String appId = ShortTypeHandling.castToString(callSites[7].call(ProjectVariantState.class, callSites[8].call(callSites[9].callGetProperty(googleServicesFile))));
    return callSites[10].call(callSites[11].call(Buildtools.class), callSites[12].call(callSites[13].call(symbolFileDir)), appId);
  }

  private static CallSiteArray $createCallSiteArray() {
    String[] names = new String[14];
    UploadSymbolFileTask.$createCallSiteArray_1(names);
    return new CallSiteArray(UploadSymbolFileTask.class, names);
  }

  private static void $createCallSiteArray_1(String[] names) {
    names[0] = "directoryProperty";
    names[1] = "objects";
    names[2] = "project";
    names[3] = "fileProperty";
    names[4] = "objects";
    names[5] = "project";
    names[6] = "CRASHLYTICS_TASK_GROUP";
    names[7] = "getGoogleAppId";
    names[8] = "get";
    names[9] = "asFile";
    names[10] = "uploadNativeSymbolFiles";
    names[11] = "getInstance";
    names[12] = "getAsFile";
    names[13] = "get";
  }

  private static CallSite[] $getCallSiteArray() {
    CallSiteArray callSiteArray;
    SoftReference reference = UploadSymbolFileTask.$callSiteArray;
    if (reference == null || (callSiteArray = (CallSiteArray) reference.get()) == null) {
      callSiteArray = UploadSymbolFileTask.$createCallSiteArray();
      $callSiteArray = new SoftReference<>(callSiteArray);
    }
    return callSiteArray.array;
  }

  @Internal
  @Generated
  @Override
  public Object getProperty(String string) {
    MetaClass metaClass = this.getMetaClass();
    return metaClass.getProperty((Object) this, string);
  }

  @Internal
  @Generated
  @Override
  public Object invokeMethod(String string, Object object) {
    MetaClass metaClass = this.getMetaClass();
    return metaClass.invokeMethod((Object) this, string, object);
  }

  @Internal
  @Generated
  @Override
  public MetaClass getMetaClass() {
    MetaClass metaClass = this.metaClass;
    if (metaClass != null) {
      return metaClass;
    }
    return this.metaClass = this.$getStaticMetaClass();
  }

  @Internal
  @Generated
  @Override
  public void setMetaClass(MetaClass metaClass) {
    this.metaClass = metaClass;
  }

  protected MetaClass $getStaticMetaClass() {
    if (this.getClass() != UploadSymbolFileTask.class) {
      return ScriptBytecodeAdapter.initMetaClass((Object) this);
    }
    ClassInfo classInfo = $staticClassInfo;
    if (classInfo == null) {
      $staticClassInfo = classInfo = ClassInfo.getClassInfo(this.getClass());
    }
    return classInfo.getMetaClass();
  }
}
