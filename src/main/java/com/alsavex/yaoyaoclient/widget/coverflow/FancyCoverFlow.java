/*
 * Gallery with cover-flow styling. For each child it computes effect: the child's signed offset
 * from the center as a share of the action distance, clamped to -1..1.
 * getChildStaticTransformation turns effect into rotation, scale and alpha, and drawChild turns it
 * into desaturation. A child at the center (effect 0) is drawn unchanged, and one at |effect| 1
 * gets the full unselected values. Defaults come from the FancyCoverFlow styleable attributes.
 */
package com.alsavex.yaoyaoclient.widget.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.alsavex.yaoyaoclient.R;

/**
 * 封面流：离中间越远的项旋转越大、越小、越透明、越灰。
 * actionDistance 为 Integer.MAX_VALUE 时，效果距离取控件宽度一半加项宽度一半。
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha;
	private float unselectedSaturation;
	private float unselectedScale;
	private int maxRotation;
	private float scaleDownGravity;
	private int actionDistance;

	private Camera camera = new Camera();
	private ColorMatrix colorMatrix = new ColorMatrix();
	private Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this flag the Gallery would never call getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
		unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 0f);
		unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
		maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, 75);
		scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 0.5f);
		// Integer.MAX_VALUE is the marker that makes getEffect compute the distance from the
		// widths.
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, Integer.MAX_VALUE);
		a.recycle();
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/**
	 * 项中心到控件中心的距离与效果距离之比，-1 到 1。
	 */
	private float getEffect(View child) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Example: a control 600 wide and a child 200 wide give a distance of 400, so a child
		// centered 200 px right of center gets effect 0.5.
		int distance = actionDistance == Integer.MAX_VALUE ? (getWidth() + child.getWidth()) / 2 : actionDistance;
		float effect = (childCenter - center) / (float) distance;
		// Clamping gives children beyond the distance the full unselected look instead of
		// overshooting it.
		return Math.max(-1f, Math.min(1f, effect));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = getEffect(child);
		float abs = Math.abs(effect);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// Alpha falls linearly from 1 at the center to unselectedAlpha at |effect| 1. With the
		// default 0.3 and effect 0.5 it is 0.65.
		t.setAlpha(1 - (1 - unselectedAlpha) * abs);

		float halfWidth = child.getWidth() / 2f;
		float halfHeight = child.getHeight() / 2f;
		Matrix matrix = t.getMatrix();
		camera.save();
		// The angle is -maxRotation * effect, so the default 75 and effect 0.5 give -37.5 degrees,
		// and the sign flips between the two sides.
		camera.rotateY(-maxRotation * effect);
		camera.getMatrix(matrix);
		camera.restore();
		// Camera rotates about the origin, so the matrix moves the child's center to the origin
		// before the rotation and back after it.
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		float scale = 1 - (1 - unselectedScale) * abs;
		// Scaling pivots at the horizontal center and at scaleDownGravity of the height: 0.5
		// shrinks toward the middle and 1 keeps the bottom edge fixed. The default 0.75 with
		// effect 0.5 gives a scale of 0.875.
		matrix.postScale(scale, scale, halfWidth, child.getHeight() * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - (1 - unselectedSaturation) * Math.abs(getEffect(child));
		// A child at full saturation is drawn directly, skipping the offscreen layer.
		if (saturation >= 1) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The layer is limited to the child's bounds and is drawn back through the saturation
		// filter when restoreToCount runs.
		int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), saturationPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}
}
