package ir.lanririx.lanririx.model;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.util.DecayingWaveInterpolator;

/**
 * AnimationProvider
 * <p>
 * Provides reusable animation objects.
 *
 * Each animation is loaded from XML resources; the bounce animations
 * additionally get a BounceInterpolator.
 */
public class AnimationProvider {

    /**
     * Context used to load animation resources.
     */
    private Context context;

    /**
     * Constructs an AnimationProvider with the required context.
     *
     * @param context Android Context used for loading animations.
     */
    public AnimationProvider(Context context) {
        // The context is held for the life of this provider, and a new Animation is loaded on
        // every call.
        this.context = context;
    }

    /**
     * Returns the big bounce animation with a BounceInterpolator applied.
     *
     * @return A configured bounce animation instance.
     */
    public Animation getBigBounceAnimation() {
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.big_bounce);
        // A new interpolator is created for each animation, so each returned instance can be
        // changed on its own.
        DecayingWaveInterpolator interpolator = new DecayingWaveInterpolator(0.2, 20.0);
        bounce.setInterpolator(interpolator);
        return bounce;
    }

    /**
     * Returns the standard bounce animation with a BounceInterpolator applied.
     *
     * @return A configured bounce animation instance.
     */
    public Animation getBounceAnimation() {
        // Uses the same interpolator settings as the big bounce; only the XML resource differs.
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        DecayingWaveInterpolator interpolator = new DecayingWaveInterpolator(0.2, 20.0);
        bounce.setInterpolator(interpolator);
        return bounce;
    }

    /**
     * Returns the one-time rotation animation.
     *
     * @return A rotation animation instance.
     */
    public Animation getRotationOneTimeAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.rotation_one_time);
    }

    /**
     * Returns the bottom-to-top rotation animation.
     *
     * @return A directional rotation animation instance.
     */
    public Animation getRotationBottomToTopAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.rotation_bottom_to_top);
    }

    /**
     * Returns the top-to-bottom rotation animation.
     *
     * @return A directional rotation animation instance.
     */
    public Animation getRotationTopToBottomAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.rotation_top_to_bottom);
    }
}
