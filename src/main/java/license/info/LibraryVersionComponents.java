package license.info;

import android.content.Context;

import inject.Dependency;

/**
 * Utility module for extracting library versions.
 *
 * <p>
 * Versions are reported in the form <code>&lt;libraryName&gt;/&lt;version&gt;</code>.
 * </p>
 */
public abstract class LibraryVersionComponents {

  /**
   * Provide a static hardcoded value for the components version.
   *
   * @param libraryName The name of the library.
   * @param version The version of the library.
   * @return A component provider to be registered with the dependency injection
   * framework.
   */
  public static inject.Component create(String libraryName, String version) {
    LibraryVersion libraryVersion = LibraryVersion.create(libraryName, version);
    // Contributes this entry to the LibraryVersion set that LibraryVersionProvider joins into
    // "name/version" pairs.
    return inject.Component.intoSet(libraryVersion, LibraryVersion.class);
  }

  /**
   * Discovers the version at runtime with the given extractor.
   *
   * @param libraryName The name of your library.
   * @param versionExtractor A {@link VersionExtractor} implementation.
   * @see LibraryVersionComponents.VersionExtractor
   * @return A {@link inject.Component} for providing and registering a new {@link LibraryVersion}
   */
  public static inject.Component createWithExtractor(String libraryName, LibraryVersionComponents.VersionExtractor versionExtractor) {
    // The extractor does not run at registration but when the container builds the component. That
    // build requires a Context to be registered.
    return inject.Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(container -> buildLibraryVersion(libraryName, versionExtractor, container))
        .build();
  }

  private static LibraryVersion buildLibraryVersion(String libraryName, LibraryVersionComponents.VersionExtractor versionExtractor, inject.ComponentContainer container) {
    Context context = container.get(Context.class);
    // The Context is handed to the extractor typed as Object, so implementations must cast it
    // themselves.
    String version = versionExtractor.extractVersion(context);
    return LibraryVersion.create(libraryName, version);
  }

  /**
   * A component to assist with the extraction of version names
   *
   */
  public interface VersionExtractor {
    /**
     * Returns the current version number at runtime.
     *
     * @param clientContext The client application context.
     */
    String extractVersion(Object clientContext);
  }
}
