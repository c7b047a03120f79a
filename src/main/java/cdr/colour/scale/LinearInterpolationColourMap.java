package cdr.colour.scale;

import cdr.colour.Colour;

/**
 * Maps values from minValue to maxValue linearly onto minOutput to maxOutput, clamped at both
 * ends, and hands the result to createColour.
 */
public abstract class LinearInterpolationColourMap<T extends Number> implements ColourMap<T> {
	private final float minValue, maxValue, minOutput, maxOutput;

	protected LinearInterpolationColourMap(float minValue, float maxValue, float minOutput, float maxOutput) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minOutput = minOutput;
		this.maxOutput = maxOutput;
	}

	@Override
	public Colour get(T value) {
		float t = maxValue == minValue ? 0 : (value.floatValue() - minValue) / (maxValue - minValue);
		t = Math.max(0, Math.min(1, t));
		return createColour(minOutput + t * (maxOutput - minOutput));
	}

	protected abstract Colour createColour(float value);

	public abstract static class SimpleFloat extends LinearInterpolationColourMap<Float> {

		protected SimpleFloat(float minValue, float maxValue, float minOutput, float maxOutput) {
			super(minValue, maxValue, minOutput, maxOutput);
		}
	}
}
