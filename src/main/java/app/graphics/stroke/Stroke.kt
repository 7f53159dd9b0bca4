/*
 * Holds the settings for drawing a stroke as an immutable value: width, miter limit, cap, join and
 * an optional path effect. Equality and hashing both cover all five properties, so two strokes
 * with the same settings behave as one value in sets and maps.
 */
package app.graphics.stroke

import j1.PathEffect
import j1.StrokeCap
import j1.StrokeJoin

class Stroke(
    val width: Float = 0.0f,
    val miter: Float = 4.0f,
    val cap: StrokeCap = defaultCap,
    val join: StrokeJoin = defaultJoin,
    val pathEffect: PathEffect? = null
) : StrokeBase() {

    /**
     * Two strokes are equal only when all five properties match, and pathEffect is compared with
     * ==, so two null effects count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Stroke) return false
        if (width != other.width) return false
        if (miter != other.miter) return false
        if (cap != other.cap) return false
        if (join != other.join) return false
        if (pathEffect != other.pathEffect) return false
        return true
    }

    /**
     * Combines the same five properties that equals compares, using the usual multiply-by-31
     * steps, so equal strokes hash alike; a null pathEffect contributes 0.
     */
    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + miter.hashCode()
        result = 31 * result + cap.hashCode()
        result = 31 * result + join.hashCode()
        result = 31 * result + (pathEffect?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Stroke(width=$width, miter=$miter, cap=$cap, join=$join, pathEffect=$pathEffect)"

    /**
     * These defaults are used whenever a Stroke is built without an explicit cap or join.
     */
    companion object {
        val defaultCap: StrokeCap = StrokeCap.a.a()
        val defaultJoin: StrokeJoin = StrokeJoin.a.b()
    }
}
