package spring.dynamic.animation;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

public class AnimationProperties {
    /** The property the spring lists move: translationY. */
    public static final FloatPropertyCompat<View> SPRING_PROPERTY = DynamicAnimation.TRANSLATION_Y;
}
