/*
 * Delegates to a cubic Bézier path from (0,0) to (1,1) with control points (0.3,0) and (0.1,1);
 * input and output both run from 0 to 1.
 */
package anim

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** The soft ease-out curve of the dial animations. */
class SmoothInterpolator : Interpolator {
    private val curve = PathInterpolator(0.3f, 0f, 0.1f, 1f)

    override fun getInterpolation(input: Float): Float = curve.getInterpolation(input)
}
