package com.dalnotix.android.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import java.util.Formatter;
import java.util.Locale;

public abstract class HtmlUtils2 {
	static final StringBuilder builder = new StringBuilder();
	static final Formatter formatter = new Formatter(builder, Locale.getDefault());

	/**
	 * A replacement for Html.fromHtml that changes sub/superscripts into smaller text
	 * @see Html#fromHtml(String)
	 */
	public static Spanned fromHtml(String source) {
		// Null input gives null, not an empty Spanned.
		if (source == null) {
			return null;
		}

		Spanned spanned = Html.fromHtml(source);

		// Non-Spannable results are returned without the size change.
		if (spanned instanceof Spannable) {
			Spannable ssb = (Spannable)spanned;

			shrinkSpans(ssb, SubscriptSpan.class);
			shrinkSpans(ssb, SuperscriptSpan.class);
		}

		return spanned;
	}


	private static void shrinkSpans(Spannable spannable, Class clazz) {
		Object[] spans = spannable.getSpans(0, spannable.length(), clazz);

		for (Object span : spans) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);

			// The sub/superscript span is kept, and a 0.6 relative size is added over the same
			// range.
			spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);
		}
	}
}
