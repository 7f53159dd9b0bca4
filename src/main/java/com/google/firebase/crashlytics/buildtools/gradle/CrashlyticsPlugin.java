package com.google.firebase.crashlytics.buildtools.gradle;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.GenerateSymbolFileTask;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.InjectMappingFileIdTask;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.UploadMappingFileTask;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.UploadSymbolFileTask;
import com.google.firebase.crashlytics.buildtools.log.CrashlyticsLogger;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.Reference;
import groovy.transform.Generated;
import groovy.transform.Internal;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ArrayUtil;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.api.GradleException;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskProvider;

public class CrashlyticsPlugin implements Plugin<Project>, GroovyObject {
  private static SoftReference $callSiteArray;
  private static ClassInfo $staticClassInfo;
  private static final String CRASHLYTICS_TASK_GROUP = "Firebase Crashlytics";
  private static final String PLUGIN_ID = "com.google.firebase.crashlytics";
  private Object project;
  private Object externalPluginsState;
  private Object pluginProperties;
  private Object deferredDependencyConfiguration;
  private static boolean suppressWarnings;
  public static transient boolean __$stMC;
  private transient MetaClass metaClass;

  private static CallSiteArray $createCallSiteArray() {
    String[] names = new String[154];
    $createCallSiteArray_1(names);
    return new CallSiteArray(CrashlyticsPlugin.class, names);
  }

  private static void $createCallSiteArray_1(String[] names) {
    names[0] = "capitalize";
    names[1] = "name";
    names[2] = "configureBuildtools";
    names[3] = "deriveFrom";
    names[4] = "create";
    names[5] = "extensions";
    names[6] = "EXTENSION_NAME";
    names[7] = "getProperty";
    names[8] = "EXTENSION_NAME";
    names[9] = "<$constructor$>";
    names[10] = "create";
    names[11] = "extensions";
    names[12] = "defaultConfig";
    names[13] = "android";
    names[14] = "EXTENSION_NAME";
    names[15] = "all";
    names[16] = "buildTypes";
    names[17] = "android";
    names[18] = "all";
    names[19] = "productFlavors";
    names[20] = "android";
    names[21] = "hasProperty";
    names[22] = "android";
    names[23] = "<$constructor$>";
    names[24] = "plus";
    names[25] = "plus";
    names[26] = "plus";
    names[27] = "plus";
    names[28] = "all";
    names[29] = "applicationVariants";
    names[30] = "android";
    names[31] = "findProperty";
    names[32] = "setLogger";
    names[33] = "<$constructor$>";
    names[34] = "valueOf";
    names[35] = "logD";
    names[36] = "displayName";
    names[37] = "getPackage";
    names[38] = "getClass";
    names[39] = "setBuildtoolsClientInfo";
    names[40] = "getInstance";
    names[41] = "getImplementationTitle";
    names[42] = "getImplementationVersion";
    names[43] = "parseBoolean";
    names[44] = "findProperty";
    names[45] = "taskAffixForVariant";
    names[46] = "providedVariant";
    names[47] = "<$constructor$>";
    names[48] = "getDisplayName";
    names[49] = "each";
    names[50] = "EXTENSION_PROPERTIES";
    names[51] = "logD";
    names[52] = "toString";
    names[53] = "registerMappingFileTasks";
    names[54] = "registerNdkTasks";
    names[55] = "mappingFileUploadEnabled";
    names[56] = "providedExtension";
    names[57] = "isObfuscating";
    names[58] = "valueOf";
    names[59] = "mappingFileUploadEnabled";
    names[60] = "providedExtension";
    names[61] = "providedProject";
    names[62] = "generateMappingFileId";
    names[63] = "getInstance";
    names[64] = "DUMMY_MAPPING_ID";
    names[65] = "logD";
    names[66] = "registerAndConfigure";
    names[67] = "providedVariant";
    names[68] = "configureUploadTask";
    names[69] = "providedVariant";
    names[70] = "getTaskName";
    names[71] = "taskAffixForVariant";
    names[72] = "mappingFile";
    names[73] = "providedExtension";
    names[74] = "provider";
    names[75] = "respondsTo";
    names[76] = "metaClass";
    names[77] = "getMappingFileProvider";
    names[78] = "respondsTo";
    names[79] = "metaClass";
    names[80] = "getMetaProperty";
    names[81] = "metaClass";
    names[82] = "provider";
    names[83] = "logW";
    names[84] = "name";
    names[85] = "class";
    names[86] = "register";
    names[87] = "tasks";
    names[88] = "configure";
    names[89] = "configureTaskDependencies";
    names[90] = "hasProperty";
    names[91] = "variantData";
    names[92] = "taskContainer";
    names[93] = "scope";
    names[94] = "variantData";
    names[95] = "each";
    names[96] = "<$constructor$>";
    names[97] = "plus";
    names[98] = "plus";
    names[99] = "register";
    names[100] = "nativeSymbolUploadEnabled";
    names[101] = "providedExtension";
    names[102] = "logD";
    names[103] = "getTaskName";
    names[104] = "getNdkDependencyOrNull";
    names[105] = "providedVariant";
    names[106] = "logW";
    names[107] = "plus";
    names[108] = "plus";
    names[109] = "unstrippedNativeLibsDir";
    names[110] = "providedExtension";
    names[111] = "unstrippedNativeLibsDir";
    names[112] = "providedExtension";
    names[113] = "<$constructor$>";
    names[114] = "plus";
    names[115] = "plus";
    names[116] = "plus";
    names[117] = "plus";
    names[118] = "plus";
    names[119] = "getDisplayName";
    names[120] = "EXT_UNSTRIPPED_NATIVE_LIBS_DIR";
    names[121] = "EXTENSION_NAME";
    names[122] = "registerAndConfigure";
    names[123] = "providedVariant";
    names[124] = "unstrippedNativeLibsDir";
    names[125] = "providedExtension";
    names[126] = "getTaskName";
    names[127] = "register";
    names[128] = "tasks";
    names[129] = "configure";
    names[130] = "dexguardPresent";
    names[131] = "agpObfuscationEnabled";
    names[132] = "get";
    names[133] = "dir";
    names[134] = "buildDirectory";
    names[135] = "layout";
    names[136] = "plus";
    names[137] = "plus";
    names[138] = "separator";
    names[139] = "value";
    names[140] = "directoryProperty";
    names[141] = "objects";
    names[142] = "getAt";
    names[143] = "externalNativeBuildProviders";
    names[144] = "logD";
    names[145] = "plus";
    names[146] = "getDisplayName";
    names[147] = "named";
    names[148] = "getTasks";
    names[149] = "named";
    names[150] = "getTasks";
    names[151] = "logD";
    names[152] = "plus";
    names[153] = "getDisplayName";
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

  @Override
  public void apply(final Project project) {
    try {
      Reference projectRef = new Reference(project);
      CallSite[] sites = $getCallSiteArray();
      this.project = projectRef.get();
      configureBuildtools();

      externalPluginsState = sites[3].call(ExternalPluginsState.class, projectRef.get());
      sites[4].call(
          sites[5].callGetProperty(projectRef.get()),
          sites[6].callGetProperty(CrashlyticsExtension.class),
          CrashlyticsExtension.class);
      Object crashlytics =
          sites[7].call(projectRef.get(), sites[8].callGetProperty(CrashlyticsExtension.class));
      pluginProperties =
          !DefaultTypeTransformation.booleanUnbox(crashlytics)
              ? sites[9].callConstructor(CrashlyticsExtension.class)
              : crashlytics;
      sites[10].call(
          sites[11].callGetProperty(
              sites[12].callGetProperty(sites[13].callGetProperty(projectRef.get()))),
          sites[14].callGetProperty(CrashlyticsExtension.class),
          CrashlyticsExtension.class);

      sites[15].call(
          sites[16].callGetProperty(sites[17].callGetProperty(projectRef.get())),
          new BuildTypeExtensionClosure(this, this));
      sites[18].call(
          sites[19].callGetProperty(sites[20].callGetProperty(projectRef.get())),
          new ProductFlavorExtensionClosure(this, this));

      if (DefaultTypeTransformation.booleanUnbox(
          sites[21].call(sites[22].callGetProperty(projectRef.get()), "libraryVariants"))) {
        throw (Throwable)
            sites[23].callConstructor(
                GradleException.class,
                sites[24].call(
                    sites[25].call(
                        sites[26].call(
                            sites[27].call(
                                "Applying the Firebase Crashlytics plugin ",
                                "to a library project is unsupported. It should only be "),
                            "applied to the application module of your project to "),
                        "enable automatic upload of obfuscation mapping files for "),
                    "your application."));
      }
      sites[28].call(
          sites[29].callGetProperty(sites[30].callGetProperty(projectRef.get())),
          new ApplicationVariantClosure(this, this, projectRef));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public CrashlyticsPlugin() {
    $getCallSiteArray();
    deferredDependencyConfiguration = ScriptBytecodeAdapter.createList(new Object[0]);
    this.metaClass = $getStaticMetaClass();
  }

  public void configureBuildtools() {
    try {
      CallSite[] sites = $getCallSiteArray();
      Object logDebug = sites[31].call(project, "com.google.firebase.crashlytics.logDebug");
      String logLevel = Boolean.parseBoolean(String.valueOf(logDebug)) ? "DEBUG" : "INFO";
      sites[32].call(
          Buildtools.class,
          sites[33].callConstructor(
              CrashlyticsGradleLogger.class,
              sites[34].call(CrashlyticsLogger.Level.class, logLevel)));
      sites[35].call(
          Buildtools.class,
          new GStringImpl(
              new Object[] {PLUGIN_ID, sites[36].callGetProperty(project)},
              new String[] {"Configuring ", " for ", ""}));
      Package pluginPackage =
          (Package) ScriptBytecodeAdapter.castToType(
              sites[37].call(sites[38].callCurrent(this)), Package.class);
      sites[39].call(
          sites[40].call(Buildtools.class),
          sites[41].call(pluginPackage),
          sites[42].call(pluginPackage));
      Object suppressWarningsProperty =
          sites[44].call(project, "com.google.firebase.crashlytics.suppressWarnings");
      Object suppressWarningsValue =
          !DefaultTypeTransformation.booleanUnbox(suppressWarningsProperty)
              ? "false"
              : suppressWarningsProperty;
      suppressWarnings =
          DefaultTypeTransformation.booleanUnbox(sites[43].call(Boolean.class, suppressWarningsValue));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public void registerMappingFileTasks(
      String variantName, final ProjectVariantState.Provider state) {
    try {
      CallSite[] sites = $getCallSiteArray();
      boolean mappingFileUpload;
      if (ScriptBytecodeAdapter.compareEqual(
          sites[55].callGetProperty(sites[56].callGetProperty(state)), null)) {
        mappingFileUpload = DefaultTypeTransformation.booleanUnbox(sites[57].callCurrent(this, state));
      } else {
        mappingFileUpload =
            DefaultTypeTransformation.booleanUnbox(
                sites[58].call(
                    Boolean.class, sites[59].callGetProperty(sites[60].callGetProperty(state))));
      }
      Object project = sites[61].callGetProperty(state);
      String mappingFileId =
          ShortTypeHandling.castToString(
              mappingFileUpload
                  ? sites[62].call(sites[63].call(Buildtools.class))
                  : sites[64].callGetProperty(Buildtools.class));
      sites[65].call(
          Buildtools.class,
          new GStringImpl(
              new Object[] {mappingFileUpload, mappingFileId},
              new String[] {"Mapping File Upload Enabled: ", "; id: ", ""}));
      Provider injectTask =
          (Provider)
              ScriptBytecodeAdapter.castToType(
                  sites[66].call(
                      InjectMappingFileIdTask.class,
                      project,
                      sites[67].callGetProperty(state),
                      mappingFileId),
                  Provider.class);
      if (mappingFileUpload) {
        sites[68].callCurrent(this, state, injectTask);
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  private void configureUploadTask(
      final ProjectVariantState.Provider state,
      final TaskProvider<InjectMappingFileIdTask> injectTask) {
    try {
      Reference injectTaskRef = new Reference(injectTask);
      CallSite[] sites = $getCallSiteArray();
      Reference variant = new Reference(sites[69].callGetProperty(state));
      Object uploadTaskName =
          sites[70].call(
              UploadMappingFileTask.class,
              sites[71].callStatic(CrashlyticsPlugin.class, variant.get()));
      Reference artifactTypeClass = new Reference(null);
      Reference mappingFileProvider = new Reference(null);
      Reference declaredMappingFile =
          new Reference(
              ShortTypeHandling.castToString(
                  sites[72].callGetProperty(sites[73].callGetProperty(state))));
      boolean hasInferredDependency;
      if (!DefaultTypeTransformation.booleanUnbox(declaredMappingFile.get())) {
        if (DefaultTypeTransformation.booleanUnbox(
            sites[75].call(
                sites[76].callGetProperty(variant.get()), variant.get(), "getMappingFileProvider"))) {
          mappingFileProvider.set(
              (Provider) ScriptBytecodeAdapter.castToType(sites[77].call(variant.get()), Provider.class));
          hasInferredDependency = true;
        } else {
          Class internalArtifactType =
              Class.forName("com.android.build.gradle.internal.scope.InternalArtifactType");
          artifactTypeClass.set(internalArtifactType);
          if (!DefaultTypeTransformation.booleanUnbox(internalArtifactType)
              || !DefaultTypeTransformation.booleanUnbox(
                  sites[78].call(
                      sites[79].callGetProperty(variant.get()),
                      variant.get(),
                      "getFinalArtifact",
                      artifactTypeClass.get()))
              || !DefaultTypeTransformation.booleanUnbox(
                  sites[80].call(sites[81].callGetProperty(artifactTypeClass.get()), "APK_MAPPING"))) {
            hasInferredDependency = false;
          } else {
            mappingFileProvider.set(
                (Provider)
                    ScriptBytecodeAdapter.castToType(
                        sites[82].call(
                            project,
                            new ApkMappingArtifactClosure(this, this, variant, artifactTypeClass)),
                        Provider.class));
            hasInferredDependency = true;
          }
        }
      } else {
        mappingFileProvider.set(
            (Provider)
                ScriptBytecodeAdapter.castToType(
                    sites[74].call(
                        project, new DeclaredMappingFileClosure(this, this, declaredMappingFile)),
                    Provider.class));
        hasInferredDependency = false;
      }
      if (!DefaultTypeTransformation.booleanUnbox(mappingFileProvider.get())) {
        sites[83].call(
            Buildtools.class,
            new GStringImpl(
                new Object[] {sites[84].callGetProperty(sites[85].callGroovyObjectGetProperty(this))},
                new String[] {"", " could not resolve mapping file provider"}),
            null);
        return;
      }
      TaskProvider uploadTaskProvider =
          (TaskProvider)
              ScriptBytecodeAdapter.castToType(
                  sites[86].call(
                      sites[87].callGetProperty(project), uploadTaskName, UploadMappingFileTask.class),
                  TaskProvider.class);
      sites[88].call(
          uploadTaskProvider,
          new UploadTaskConfigClosure(this, this, injectTaskRef, mappingFileProvider, variant));
      sites[89].callStatic(
          CrashlyticsPlugin.class,
          ArrayUtil.createArray(
              project,
              variant.get(),
              uploadTaskProvider,
              Boolean.valueOf(hasInferredDependency),
              uploadTaskName));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  // Hooks the upload task into the variant's assemble/bundle tasks.
  private static void configureTaskDependencies(
      Object project,
      Object variant,
      Object uploadTaskProvider,
      Object hasInferredDependency,
      Object uploadTaskName) {
    try {
      Reference taskProviderRef = new Reference(uploadTaskProvider);
      Reference hasInferredDependencyRef = new Reference(hasInferredDependency);
      CallSite[] sites = $getCallSiteArray();
      List taskNames =
          ScriptBytecodeAdapter.createList(
              new Object[] {"assembleTask", "bundleTask", "bundleLibraryTask"});
      if (DefaultTypeTransformation.booleanUnbox(
          sites[90].call(sites[91].callGetProperty(variant), "scope"))) {
        Reference taskContainer =
            new Reference(
                sites[92].callGetProperty(
                    sites[93].callGetProperty(sites[94].callGetProperty(variant))));

        final class TaskDependencyClosure extends Closure implements GeneratedClosure {
          private static SoftReference $callSiteArray;
          private static ClassInfo $staticClassInfo;
          public static transient boolean __$stMC;
          private Reference taskContainer;
          private Reference hasInferredDependency;
          private Reference taskProvider;

          private static CallSiteArray $createCallSiteArray() {
            String[] names = new String[2];
            $createCallSiteArray_1(names);
            return new CallSiteArray(TaskDependencyClosure.class, names);
          }

          private static void $createCallSiteArray_1(String[] names) {
            names[0] = "getAt";
            names[1] = "configure";
          }

          private static CallSite[] $getCallSiteArray() {
            SoftReference softReference = $callSiteArray;
            CallSiteArray callSiteArray;
            if (softReference == null
                || (callSiteArray = (CallSiteArray) softReference.get()) == null) {
              callSiteArray = $createCallSiteArray();
              $callSiteArray = new SoftReference<>(callSiteArray);
            }
            return callSiteArray.array;
          }

          public TaskDependencyClosure(
              Object owner,
              Object thisObject,
              Reference taskContainer,
              Reference hasInferredDependency,
              Reference taskProvider) {
            super(owner, thisObject);
            $getCallSiteArray();
            this.taskContainer = taskContainer;
            this.hasInferredDependency = hasInferredDependency;
            this.taskProvider = taskProvider;
          }

          protected MetaClass $getStaticMetaClass() {
            if (getClass() != TaskDependencyClosure.class) {
              return ScriptBytecodeAdapter.initMetaClass(this);
            }
            ClassInfo classInfo = $staticClassInfo;
            if (classInfo == null) {
              classInfo = ClassInfo.getClassInfo(TaskDependencyClosure.class);
              $staticClassInfo = classInfo;
            }
            return classInfo.getMetaClass();
          }

          @Generated
          public Object doCall() throws Throwable {
            $getCallSiteArray();
            return doCall(null);
          }

          public Object getHasInferredDependency() {
            $getCallSiteArray();
            return hasInferredDependency.get();
          }

          public Object getTaskContainer() {
            $getCallSiteArray();
            return taskContainer.get();
          }

          public Object getTaskProvider() {
            $getCallSiteArray();
            return taskProvider.get();
          }

          public Object doCall(Object taskName) throws Throwable {
            CallSite[] sites = $getCallSiteArray();
            Object taskRef = sites[0].call(taskContainer.get(), taskName);
            if (DefaultTypeTransformation.booleanUnbox(taskRef)) {
              return sites[1].call(
                  taskRef,
                  new DependsOnOrFinalizedByClosure(
                      this, getThisObject(), hasInferredDependency, taskProvider));
            }
            return null;
          }
        }

        sites[95].call(
            taskNames,
            new TaskDependencyClosure(
                CrashlyticsPlugin.class,
                CrashlyticsPlugin.class,
                taskContainer,
                hasInferredDependencyRef,
                taskProviderRef));
      } else {
        if (!DefaultTypeTransformation.booleanUnbox(hasInferredDependencyRef.get())) {
          throw (Throwable)
              sites[96].callConstructor(
                  GradleException.class,
                  sites[97].call(
                      sites[98].call(
                          "The Firebase Crashlytics mappingFile parameter is incompatible with the Android Gradle Plugin 4.1+\n",
                          "and will be removed in future versions of the Firebase Crashlytics Gradle plugin.\n"),
                      "Please contact https://firebase.google.com/support/troubleshooter/contact if you have additional questions."),
                  null);
        }
        sites[99].call(
            variant,
            ScriptBytecodeAdapter.getProperty(
                CrashlyticsPlugin.class,
                project,
                ShortTypeHandling.castToString(
                    new GStringImpl(new Object[] {uploadTaskName}, new String[] {"", ""}))));
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public static String taskAffixForVariant(Object variant) {
    try {
      CallSite[] sites = $getCallSiteArray();
      return ShortTypeHandling.castToString(sites[0].call(sites[1].callGetProperty(variant)));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public void registerCrashlyticsTasks(
      final Project project, final ProjectVariantState.Provider state) {
    try {
      Reference stateRef = new Reference(state);
      CallSite[] sites = $getCallSiteArray();
      Object variantName =
          sites[45].callStatic(CrashlyticsPlugin.class, sites[46].callGetProperty(stateRef.get()));
      final Reference registerMsg =
          new Reference(
              (StringBuilder)
                  ScriptBytecodeAdapter.castToType(
                      sites[47].callConstructor(
                          StringBuilder.class,
                          new GStringImpl(
                              new Object[] {sites[48].call(project), variantName},
                              new String[] {
                                "Registering Crashlytics tasks for ", ", variant ", ": "
                              })),
                      StringBuilder.class));
      sites[49].call(
          sites[50].callGetProperty(CrashlyticsExtension.class),
          new VariantLogClosure(this, this, registerMsg, stateRef));
      sites[51].call(Buildtools.class, sites[52].call(registerMsg.get()));
      sites[53].callCurrent(this, variantName, stateRef.get());
      sites[54].callCurrent(this, variantName, stateRef.get());
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public void registerNdkTasks(
      final String variantName, final ProjectVariantState.Provider state) {
    try {
      Reference stateRef = new Reference(state);
      CallSite[] sites = $getCallSiteArray();
      boolean ndkFilesRequired =
          DefaultTypeTransformation.booleanUnbox(
              sites[100].callGetProperty(sites[101].callGetProperty(stateRef.get())));
      sites[102].call(
          Buildtools.class,
          new GStringImpl(
              new Object[] {ndkFilesRequired},
              new String[] {"Crashlytics native symbol uploading enabled: ", ""}));
      if (!ndkFilesRequired) {
        return;
      }
      String generateSymbolsTaskName =
          ShortTypeHandling.castToString(sites[103].call(GenerateSymbolFileTask.class, variantName));
      if (!DefaultTypeTransformation.booleanUnbox(
          (TaskProvider)
              ScriptBytecodeAdapter.castToType(
                  sites[104].callStatic(
                      CrashlyticsPlugin.class,
                      project,
                      sites[105].callGetProperty(stateRef.get()),
                      variantName),
                  TaskProvider.class))) {
        Object warning =
            sites[108].call(
                "Crashlytics could not find NDK build tasks on which to depend. You ",
                "many need to manually enforce task dependencies for ");
        sites[106].call(
            Buildtools.class,
            sites[107].call(
                warning,
                new GStringImpl(new Object[] {generateSymbolsTaskName}, new String[] {"", ""})));
        if (!ScriptBytecodeAdapter.compareNotEqual(
            sites[109].callGetProperty(sites[110].callGetProperty(stateRef.get())), null)) {
          Object message =
              sites[118].call(
                  "Crashlytics could not determine unstripped ",
                  new GStringImpl(
                      new Object[] {sites[119].call(project)},
                      new String[] {"native library directories for ", ", "}));
          message =
              sites[116].call(
                  sites[117].call(
                      message,
                      new GStringImpl(
                          new Object[] {variantName},
                          new String[] {
                            "variant ", ". These are required for generating symbol files "
                          })),
                  "when NDK build tasks cannot be automatically inferred. Please specify ");
          message =
              sites[115].call(
                  message,
                  new GStringImpl(
                      new Object[] {sites[120].callGetProperty(CrashlyticsExtension.class)},
                      new String[] {"", " in the "}));
          throw (Throwable)
              sites[113].callConstructor(
                  GradleException.class,
                  sites[114].call(
                      message,
                      new GStringImpl(
                          new Object[] {sites[121].callGetProperty(CrashlyticsExtension.class)},
                          new String[] {"", " extension."})));
        }
      }
      final Reference generateSymbolsTaskProvider =
          new Reference(
              (TaskProvider)
                  ScriptBytecodeAdapter.castToType(
                      sites[122].call(
                          GenerateSymbolFileTask.class,
                          project,
                          sites[123].callGetProperty(stateRef.get()),
                          sites[124].callGetProperty(sites[125].callGetProperty(stateRef.get()))),
                      TaskProvider.class));
      String uploadSymbolsTaskName =
          ShortTypeHandling.castToString(sites[126].call(UploadSymbolFileTask.class, variantName));
      TaskProvider uploadSymbolsTaskProvider =
          (TaskProvider)
              ScriptBytecodeAdapter.castToType(
                  sites[127].call(
                      sites[128].callGetProperty(project),
                      uploadSymbolsTaskName,
                      UploadSymbolFileTask.class),
                  TaskProvider.class);
      sites[129].call(
          uploadSymbolsTaskProvider,
          new NdkTasksClosure(this, this, generateSymbolsTaskProvider, stateRef));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public static DirectoryProperty getCrashlyticsBuildDir(Object project, Object pathPartsObj) {
    try {
      CallSite[] sites = $getCallSiteArray();
      Provider buildDirectory =
          (Provider)
              ScriptBytecodeAdapter.castToType(
                  sites[133].call(
                      sites[134].callGetProperty(sites[135].callGetProperty(project)),
                      sites[136].call(
                          sites[137].call("crashlytics", sites[138].callGetProperty(File.class)),
                          pathPartsObj)),
                  Provider.class);
      return (DirectoryProperty)
          ScriptBytecodeAdapter.castToType(
              sites[139].call(sites[140].call(sites[141].callGetProperty(project)), buildDirectory),
              DirectoryProperty.class);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public static TaskProvider getNdkDependencyOrNull(
      Object project, Object variant, Object variantName) {
    try {
      CallSite[] sites = $getCallSiteArray();
      if (!DefaultTypeTransformation.booleanUnbox(
          sites[142].call(sites[143].callGetProperty(variant), Integer.valueOf(0)))) {
        sites[144].call(
            Buildtools.class,
            sites[145].call(
                "No ExternalNativeBuildTasks found for project ",
                new GStringImpl(
                    new Object[] {sites[146].call(project), variantName},
                    new String[] {"", ", variant ", ""})));
        return (TaskProvider) ScriptBytecodeAdapter.castToType(null, TaskProvider.class);
      }
      GStringImpl stripTaskName =
          new GStringImpl(new Object[] {variantName}, new String[] {"strip", "DebugSymbols"});
      Object stripTask;
      try {
        stripTask = sites[147].call(sites[148].call(project), stripTaskName);
      } catch (Exception e) {
        stripTaskName =
            new GStringImpl(
                new Object[] {variantName},
                new String[] {"transformNativeLibsWithStripDebugSymbolFor", ""});
        stripTask = sites[149].call(sites[150].call(project), stripTaskName);
      }
      sites[151].call(
          Buildtools.class,
          sites[152].call(
              "Found strip debug symbols task for project ",
              new GStringImpl(
                  new Object[] {sites[153].call(project), variantName, stripTaskName},
                  new String[] {"", ", variant ", ": '", "'"})));
      return (TaskProvider) ScriptBytecodeAdapter.castToType(stripTask, TaskProvider.class);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Generated
  public static String getCRASHLYTICS_TASK_GROUP() {
    return CRASHLYTICS_TASK_GROUP;
  }

  @Generated
  public static boolean getSuppressWarnings() {
    return suppressWarnings;
  }

  private boolean isObfuscating(ProjectVariantState.Provider stateProvider) {
    try {
      CallSite[] sites = $getCallSiteArray();
      return DefaultTypeTransformation.booleanUnbox(sites[130].callGetProperty(externalPluginsState))
          || DefaultTypeTransformation.booleanUnbox(
              sites[131].callGetProperty(sites[132].call(stateProvider)));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Generated
  public static boolean isSuppressWarnings() {
    return suppressWarnings;
  }

  @Generated
  public static void setSuppressWarnings(boolean suppressWarnings) {
    CrashlyticsPlugin.suppressWarnings = suppressWarnings;
  }

  protected MetaClass $getStaticMetaClass() {
    if (getClass() != CrashlyticsPlugin.class) {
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
  @Internal
  public MetaClass getMetaClass() {
    MetaClass metaClass = this.metaClass;
    if (metaClass != null) {
      return metaClass;
    }
    this.metaClass = $getStaticMetaClass();
    return this.metaClass;
  }

  @Generated
  @Internal
  public void setMetaClass(MetaClass metaClass) {
    this.metaClass = metaClass;
  }

  @Generated
  @Internal
  public Object invokeMethod(String str, Object obj) {
    return getMetaClass().invokeMethod(this, str, obj);
  }

  @Generated
  @Internal
  public Object getProperty(String str) {
    return getMetaClass().getProperty(this, str);
  }

  @Generated
  @Internal
  public void setProperty(String str, Object obj) {
    getMetaClass().setProperty(this, str, obj);
  }

  @Generated
  public Object getPluginProperties() {
    return pluginProperties;
  }

  @Generated
  public void setPluginProperties(Object pluginProperties) {
    this.pluginProperties = pluginProperties;
  }

  @Generated
  public Object getProject() {
    return this.project;
  }

  @Generated
  public void setProject(Object project) {
    this.project = project;
  }

  @Generated
  public Object getExternalPluginsState() {
    return externalPluginsState;
  }

  @Generated
  public void setExternalPluginsState(Object externalPluginsState) {
    this.externalPluginsState = externalPluginsState;
  }

  @Generated
  public Object getDeferredDependencyConfiguration() {
    return deferredDependencyConfiguration;
  }

  @Generated
  public void setDeferredDependencyConfiguration(Object deferredDependencyConfiguration) {
    this.deferredDependencyConfiguration = deferredDependencyConfiguration;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
