/*
 * Wraps DiskLruEngine as a Cache whose entries are looked up by a transformed form of the caller's
 * key and hold two files: index 0 is exposed as metadata and index 1 as data. edit and snapshot
 * pass the transformed key to the engine and wrap what it returns, so a null from the engine stays
 * null. An Edit turns into a Snapshot by committing, and a Snapshot turns into an Edit through the
 * engine's closeAndEdit.
 */
package app.diskcache

import fj.h0_2
import kk.a0_2
import kk.h_2
import kk.k_2

class DiskCache(
  val maxSize: Long,
  val directory: a0_2,
  override val fileSystem: k_2,
  taskDispatcher: h0_2,
) : Cache {

  companion object {
  }

  private val engine = DiskLruEngine(
    fileSystem = fileSystem,
    directory = directory,
    taskDispatcher = taskDispatcher,
    maxSize = maxSize,
    appVersion = 1,
    metadata = 2
  )

  // Entries are stored under a hash of the caller's key.
  private fun hashKey(key: String): String = h_2.d.c(key).z().k()

  override fun edit(key: String): Cache.Edit? {
    return engine.edit(hashKey(key))?.let(::EditImpl)
  }

  override fun snapshot(key: String): Cache.Snapshot? {
    return engine.get(hashKey(key))?.let(::SnapshotImpl)
  }

  override fun clear() {
    engine.removeAll()
  }

  private class EditImpl(private val editor: DiskLruEngine.EditorCore) : Cache.Edit {
    /**
     * Index 0 for metadata and 1 for data must match SnapshotImpl, or readers would see the files
     * swapped.
     */
    override val metadata: a0_2 get() = editor.file(0)
    override val data: a0_2 get() = editor.file(1)

    override fun abort() = editor.abort()
    /**
     * Commits the edit and wraps the resulting snapshot, or returns null when the engine gives
     * none.
     */
    override fun snapshot(): Cache.Snapshot? = editor.commitAndSnapshot()?.let(::SnapshotImpl)
  }

  private class SnapshotImpl(private val snapshot: DiskLruEngine.SnapshotCore) : Cache.Snapshot {
    override val metadata: a0_2 get() = snapshot.file(0)
    override val data: a0_2 get() = snapshot.file(1)

    override fun edit(): Cache.Edit? = snapshot.closeAndEdit()?.let(::EditImpl)

    override fun close() = snapshot.close()
  }
}
