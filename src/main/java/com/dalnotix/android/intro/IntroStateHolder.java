package com.dalnotix.android.intro;

import q0.k1_2;
import q0.x2_2;

public final class IntroStateHolder {
   /**
    * Built once in the constructor; getState always returns that same instance.
    */
   private k1_2 state;

   public IntroStateHolder() {
      this.state = x2_2.j(null, null, 2, null);
   }

   public final k1_2 getState() {
      return this.state;
   }
}
