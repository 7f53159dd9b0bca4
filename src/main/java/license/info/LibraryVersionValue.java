/*
 * Holds an immutable pair of library name and version and rejects null for either. Equality,
 * hashing and text are all built from both fields.
 */
package license.info;

/** Value implementation of {@link LibraryVersion}. */
final class LibraryVersionValue extends LibraryVersion {
  private final String libraryName;
  private final String version;

  LibraryVersionValue(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    } else {
      this.libraryName = libraryName;
      if (version == null) {
        throw new NullPointerException("Null version");
      } else {
        this.version = version;
      }
    }
  }

  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof LibraryVersion) {
      LibraryVersion p = (LibraryVersion) o;
      return this.libraryName.equals(p.getLibraryName())
          && this.version.equals(p.getVersion());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so two LibraryVersionValue objects that are
    // equal share a hash code.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= this.version.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + this.libraryName
        + ", "
        + "version=" + this.version
        + "}";
  }
}
