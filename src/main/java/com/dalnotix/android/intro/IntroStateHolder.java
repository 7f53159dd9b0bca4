/*
 * Holds one Compose snapshot state for the current SceneTarget, starting at null; structural
 * equality means assigning an equal value triggers no recomposition.
 */
package com.dalnotix.android.intro;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class IntroStateHolder {
   private MutableState<SceneTarget> state;

   public IntroStateHolder() {
      this.state = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   }

   public final MutableState<SceneTarget> getState() {
      return this.state;
   }
}
