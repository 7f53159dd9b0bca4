/*
 * Turns the annotations of an owner into converted annotation objects. A lookup by name and a full
 * iteration both run each owner annotation through one converter that is built once at
 * construction. Both also consult kh.c_2.a for an entry the owner does not list itself.
 */
package app.annotations

internal class LazyJavaAnnotations(
  private val c: mh.g_2,
  private val annotationOwner: qh.d_2,
  private val arrayInAnnotation: Boolean = false
) : bh.g_2 {

  private val annotations = c.a().u().e(
      { annotation: qh.a_2 -> kh.c_2.e(annotation, c, arrayInAnnotation) })


  /**
   * When the owner has no annotation for fqName, the result comes from kh.c_2.a and may be null.
   */
  override fun a(fqName: zh.c_2): bh.c_2? =
      annotationOwner.a(fqName)
          ?.let { annotations.invoke(it) }
          ?: kh.c_2.a(fqName, annotationOwner, c)

  override fun isEmpty(): Boolean = annotationOwner.annotations.isEmpty() && !annotationOwner.D()

  /**
   * filterNotNull drops null conversions and a null extra entry.
   */
  override fun iterator(): Iterator<bh.c_2> =
      annotationOwner.annotations.asSequence()
          .map { annotations.invoke(it) }
          .plus(
              kh.c_2.a(xg.j_2.a_2.y, annotationOwner, c)
          )
          .filterNotNull()
          .iterator()

}
