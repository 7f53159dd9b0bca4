/*
 * A Groovy closure that takes a property name, reads that property from the object held in
 * toApply, and writes a non-null value back under the same name through this closure. Its two call
 * sites are built from names on first use and cached behind a soft reference. In
 * CrashlyticsExtension, applyExtension passes one of these to each over EXTENSION_PROPERTIES.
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

public final class CrashlyticsExtension$_applyExtension_closure2 extends Closure implements GeneratedClosure {
  
  private static ClassInfo $staticClassInfo;
  public static transient boolean __$stMC;
  /**
   * Holds a shared Reference, so doCall reads whatever object it points to at call time.
   */
  private Reference<Object> toApply;

  public CrashlyticsExtension$_applyExtension_closure2(final Object _outerInstance, final Object _thisObject, final Reference<Object> toApply) {
    super(_outerInstance, _thisObject);
    final CallSite[] $getCallSiteArray = $getCallSiteArray();
    this.toApply = toApply;
  }

  // Copies the named property from toApply onto the owner when it is set.
  public Object doCall(final Object name) {
    final CallSite[] $getCallSiteArray = $getCallSiteArray();
    final Object value = $getCallSiteArray[0].call(this.toApply.get(), name);
    // A null value is skipped and the method returns null, so a target property is never cleared
    // by a missing source value.
    if (ScriptBytecodeAdapter.compareNotEqual(value, null)) {
      return $getCallSiteArray[1].callCurrent(this, name, value);
    }
    return null;
  }

  private static CallSite[] $getCallSiteArray() {
    final SoftReference reference = $callSiteArray;
    CallSiteArray array;
    // The cache is rebuilt when it was never made or the garbage collector cleared the soft
    // reference.
    if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
      array = $createCallSiteArray();
      $callSiteArray = new SoftReference<>(array);
    }
    return array.array;
  }

  private static SoftReference $callSiteArray;

  protected MetaClass $getStaticMetaClass() {
    // A subclass gets its own metaclass, so the cached ClassInfo serves only this exact class.
    if (this.getClass() != CrashlyticsExtension$_applyExtension_closure2.class ) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    }
    ClassInfo $staticClassInfo = CrashlyticsExtension$_applyExtension_closure2.$staticClassInfo;

    if ($staticClassInfo == null) {
      final ClassInfo $staticClassInfo2 = ClassInfo.getClassInfo(CrashlyticsExtension$_applyExtension_closure2.class);
      CrashlyticsExtension$_applyExtension_closure2.$staticClassInfo = $staticClassInfo2;
      $staticClassInfo = $staticClassInfo2;
    }
    return $staticClassInfo.getMetaClass();
  }

  private static CallSiteArray $createCallSiteArray() {
    final String[] names = new String[2];
    $createCallSiteArray_1(names);
    return new CallSiteArray(CrashlyticsExtension$_applyExtension_closure2.class, names);
  }

  private static void $createCallSiteArray_1(final String[] array) {
    // These indices must match the slots used in doCall: 0 reads the source value, 1 writes it.
    array[0] = "getProperty";
    array[1] = "setProperty";
  }

  public Object getToApply() {
    final CallSite[] $getCallSiteArray = $getCallSiteArray();
    return this.toApply.get();
  }

}
