// Stand-in for MPAndroidChart 2.x (PieChart): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws the data set's entries as slices, clockwise from the rotation angle (0 = three o'clock), as a ring
 * when the hole is on. A tap on a slice highlights it and calls onValueSelected; a tap outside the
 * circle, or on the highlighted slice again, calls onNothingSelected.
 */
public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private final float density;
	private PieData data;
	private OnChartValueSelectedListener listener;
	private Highlight highlight;
	private boolean drawHole = true, holeTransparent;
	private float holeRadius = 50f, transparentRadius = 55f, rotationAngle = 270f, phase = 1f;
	private int transparentColor = Color.WHITE, transparentAlpha = 100;
	private float downX, downY;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	// Settings of the real chart's text, rotation and drag that this plain chart does not use.
	public void setUsePercentValues(boolean enabled) {
	}

	public void setDescription(String desc) {
	}

	public void setDrawSliceText(boolean enabled) {
	}

	public void setDrawCenterText(boolean enabled) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	public void setDragDecelerationFrictionCoef(float coef) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
	}

	/** Percent of the radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	/** Percent of the radius: a translucent ring drawn from the hole out to this. */
	public void setTransparentCircleRadius(float percent) {
		transparentRadius = percent;
	}

	public void setTransparentCircleColor(int color) {
		transparentColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		transparentAlpha = alpha;
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		listener = l;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(PieData data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public void highlightValues(Highlight[] highs) {
		highlight = highs == null || highs.length == 0 ? null : highs[0];
		invalidate();
	}

	/** Grows the slices from nothing over durationMillis. */
	public void animateY(int durationMillis, final Easing.EasingOption easing) {
		ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
		a.setDuration(durationMillis);
		a.setInterpolator(easing::apply);
		a.addUpdateListener(anim -> {
			phase = (Float) anim.getAnimatedValue();
			invalidate();
		});
		a.start();
	}

	private float radius() {
		float shift = data == null ? 0 : data.getDataSet().getSelectionShift() * density;
		int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0f, Math.min(w, h) / 2f - shift);
	}

	private float sum(List<Entry> entries) {
		float sum = 0;
		for (Entry e : entries) sum += Math.abs(e.getVal());
		return sum;
	}

	/**
	 * Draws only the arcs and the hole, with no value text, slice labels or legend, while
	 * MPAndroidChart's PieChart writes each slice's value on it by default.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) return;
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		float total = sum(entries), r = radius(), inner = drawHole ? r * holeRadius / 100f : 0;
		if (total <= 0 || r <= 0) return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float angle = rotationAngle;
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < entries.size(); i++) {
			float sweep = Math.abs(entries.get(i).getVal()) / total * 360f * phase;
			float outer = highlight != null && highlight.getXIndex() == entries.get(i).getXIndex() ? r + set.getSelectionShift() * density : r;
			if (sweep > 0) {
				float mid = (outer + inner) / 2f;
				paint.setColor(set.getColor(i));
				paint.setStrokeWidth(outer - inner);
				canvas.drawArc(new RectF(cx - mid, cy - mid, cx + mid, cy + mid), angle + set.getSliceSpace() / 2f,
						Math.max(0f, sweep - set.getSliceSpace() / 2f), false, paint);
			}
			angle += sweep;
		}
		if (!drawHole) return;
		float ring = r * transparentRadius / 100f;
		if (ring > inner) {
			paint.setColor(transparentColor);
			paint.setAlpha(transparentAlpha);
			paint.setStrokeWidth(ring - inner);
			canvas.drawCircle(cx, cy, (ring + inner) / 2f, paint);
		}
		if (!holeTransparent) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, inner, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			return true;
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (ev.getActionMasked() != MotionEvent.ACTION_UP || Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
			return true;
		}
		tap(ev.getX(), ev.getY());
		performClick();
		return true;
	}

	private void tap(float x, float y) {
		float dx = x - getPaddingLeft() - (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float dy = y - getPaddingTop() - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		Entry hit = null;
		if (data != null && Math.sqrt(dx * dx + dy * dy) <= radius()) {
			List<Entry> entries = data.getDataSet().getYVals();
			float total = sum(entries);
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
			angle = ((angle % 360f) + 360f) % 360f;
			for (int i = 0; i < entries.size() && hit == null && total > 0; i++) {
				angle -= Math.abs(entries.get(i).getVal()) / total * 360f;
				if (angle < 0) hit = entries.get(i);
			}
		}
		Highlight h = hit == null ? null : new Highlight(hit.getXIndex(), 0);
		if (h != null && h.equalTo(highlight)) h = null;
		highlight = h;
		invalidate();
		if (listener == null) return;
		if (h == null) listener.onNothingSelected();
		else listener.onValueSelected(hit, 0, h);
	}
}
