/*
 * Adds spans over [start, end) of a builder so that run draws with a FontStyle's look. A null
 * style adds nothing. The private span carries a Typeface object into both drawing and measuring.
 */
package spreadsheet.render;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import spreadsheet.style.FontStyle;

/**
 * Applies a FontStyle to a run of text: typeface, size (pixels times zoom), colour, bold/italic
 * and underline.
 */
public class SpanStyler {

	public static void applySpans(FontStyle style, int start, int end, SpannableStringBuilder builder, int zoom) {
		if (style == null) return;
		// Exclusive at both ends, so text inserted at the run's edges does not take its style.
		int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
		if (style.getTypeface() != null) {
			builder.setSpan(new TypefaceSpan2(style.getTypeface()), start, end, flags);
		}
		// Size is scaled by zoom, so font size 16 at zoom 2 gives a 32 px span.
		builder.setSpan(new AbsoluteSizeSpan(style.getFontSize() * zoom), start, end, flags);
		builder.setSpan(new ForegroundColorSpan(style.getColor()), start, end, flags);
		// Only bits 1 and 2 are kept, so a style of 5 gives StyleSpan 1, which is bold alone.
		if ((style.getStyle() & 3) != 0) {
			builder.setSpan(new StyleSpan(style.getStyle() & 3), start, end, flags);
		}
		if (style.isUnderline()) {
			builder.setSpan(new UnderlineSpan(), start, end, flags);
		}
	}

	/** Sets a Typeface object (android.text.style.TypefaceSpan takes one only from API 28). */
	private static class TypefaceSpan2 extends MetricAffectingSpan {
		private final Typeface typeface;

		TypefaceSpan2(Typeface typeface) {
			this.typeface = typeface;
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			paint.setTypeface(typeface);
		}

		/**
		 * Measuring sets the same typeface, so measured line widths match what is drawn.
		 */
		@Override
		public void updateMeasureState(TextPaint paint) {
			paint.setTypeface(typeface);
		}
	}
}
