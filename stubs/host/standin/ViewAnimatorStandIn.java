package standin;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for a device's ViewAnimator (ViewFlipper): Robolectric's own shadow keeps a child index
 * of its own that does not wrap as the device does (setDisplayedChild(-1) shows the last child).
 * This shadow implements nothing, so the framework's ViewAnimator code runs. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorStandIn extends ShadowViewGroup {
}
