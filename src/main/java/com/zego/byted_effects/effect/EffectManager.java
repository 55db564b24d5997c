/*
 * Holds the listener type that effect implementations are given; it declares no methods, so it
 * serves only as a type.
 */
package com.zego.byted_effects.effect;

public class EffectManager {

    /**
     * Listener that an {@link EffectInterface} implementation is given through
     * setOnEffectListener.
     */
    public interface OnEffectListener {
    }
}
