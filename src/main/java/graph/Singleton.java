/*
 * Declares an enum with the single constant INSTANCE and no state.
 */
package graph;

public enum Singleton {
  INSTANCE;
}
