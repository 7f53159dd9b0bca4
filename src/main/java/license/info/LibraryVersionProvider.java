/*
 * Builds a user-agent string from library versions. The injection component gathers every
 * registered LibraryVersion, the constructor joins them once, and getUserAgent appends whatever
 * LibrarySource holds at the time of the call.
 */
package license.info;

import inject.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionProvider implements UserAgentProvider {
  private final String libraryVersions;
  private final LibrarySource librarySource;

  LibraryVersionProvider(Set<LibraryVersion> libraryVersions, LibrarySource librarySource) {
    this.libraryVersions = joinLibraries(libraryVersions);
    this.librarySource = librarySource;
  }

  public static inject.Component component() {
    return inject.Component.builder(UserAgentProvider.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(container -> createFromContainer(container))
        .build();
  }

  private static UserAgentProvider createFromContainer(inject.ComponentContainer container) {
    return new LibraryVersionProvider(container.setOf(LibraryVersion.class), LibrarySource.getInstance());
  }

  // Joins the versions as "name/version" entries separated by spaces.
  private static String joinLibraries(Set<LibraryVersion> libraryVersions) {
    // With entries a/1 and b/2 the loop yields "a/1 b/2". An empty set gives an empty string, and
    // the order follows the set's iteration order.
    StringBuilder stringBuilder = new StringBuilder();

    for (Iterator<LibraryVersion> iterator = libraryVersions.iterator(); iterator.hasNext(); ) {
      LibraryVersion libraryVersion = iterator.next();
      stringBuilder.append(libraryVersion.getLibraryName());
      stringBuilder.append('/');
      stringBuilder.append(libraryVersion.getVersion());

      if (iterator.hasNext()) {
        stringBuilder.append(' ');
      }
    }

    return stringBuilder.toString();
  }

  @Override
  public String getUserAgent() {
    // The source's set is read anew on each call, so versions added after construction still
    // appear, joined after a single space.
    if (librarySource.getLibraryVersions().isEmpty()) {
      return libraryVersions;
    }

    return libraryVersions + " " + joinLibraries(librarySource.getLibraryVersions());
  }
}
