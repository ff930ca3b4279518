/*
 * Mutable 2D float vector whose arithmetic methods return new instances and leave the receiver
 * unchanged; TouchEventManager uses scale and sub to turn a pinch vector into a translation
 * offset.
 */
package net.welvenex.typedrawing.utils;

import android.annotation.SuppressLint;

@SuppressLint("FloatMath")
@SuppressWarnings("all")
public class Vector2F {
	public float x = 0.0f, y = 0.0f;

	public Vector2F() {}

	public Vector2F(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2F(Vector2F src) {
		this.x = src.x;
		this.y = src.y;
	}

	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public Vector2F add(Vector2F v1) {
		return new Vector2F(this.x + v1.x, this.y + v1.y);
	}

	public Vector2F sub(Vector2F v1) {
		return new Vector2F(this.x - v1.x, this.y - v1.y);
	}

	public Vector2F scale(float scaleFactor) {
		return new Vector2F(this.x * scaleFactor, this.y * scaleFactor);
	}

	public Vector2F normalize() {
		Vector2F v2 = new Vector2F();

		float length = (float) Math.sqrt(this.x * this.x + this.y * this.y);
		// A zero-length vector returns (0, 0) instead of dividing by zero.
		if (length != 0) {
			v2.x = this.x / length;
			v2.y = this.y / length;
		}
		
		return v2;
	}

	public double dotProduct(Vector2F v1) {
		// The sum is computed in float and then widened to double.
		return (this.x * v1.x + this.y * v1.y);
	}
}
