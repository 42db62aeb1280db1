/*
 * Maps animation progress t to 1 - e^(-t/decay)·cos(frequency·t), a damped wave that starts at 0,
 * swings around 1 and settles toward it.
 */
package ir.lanririx.lanririx.util;

import android.view.animation.Interpolator;

public class DecayingWaveInterpolator implements Interpolator {

    private double decay;
    private double frequency;

    public DecayingWaveInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 this is -1·1·1+1 = 0; a larger decay makes the swings die out more slowly.
        return (float) (-1.0 * Math.pow(Math.E, -input / decay) * Math.cos(frequency * input) + 1.0);
    }
}
