/*
 * Groups the request parameter types for locking and unlocking a bundle history. The private
 * constructors keep the outer and CreateParam classes from being instantiated.
 */
package com.dalnotix.s9object;

/**
 * BundleHistoryLock
 */
public class BundleHistoryLock {
  private BundleHistoryLock() {}

  public static class CreateParam {
    private CreateParam() {}

    public static class Unlock {
      public String bundleHistoryId;
      /**
       * Final and initialized to true, so every Unlock carries expire set and it cannot be
       * changed.
       */
      public final boolean expire = true;

      public Unlock(String bundleHistoryId) {
        this.bundleHistoryId = bundleHistoryId;
      }
    }

    public static class Lock {
      public String bundleHistoryId;

      public Lock(String bundleHistoryId) {
        this.bundleHistoryId = bundleHistoryId;
      }
    }
  }
}
