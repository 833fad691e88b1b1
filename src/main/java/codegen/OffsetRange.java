/*
 * Resolves and caches the span between two label keys, plus an optional fallback position, all
 * looked up through the layout. The offsets start at -1 as an unset marker. computeRange fills
 * them once and returns early on later calls.
 */
package codegen;

import app.key.Label;

public final class OffsetRange {
	public final Integer lower;
	public final Integer upper;
	public final Label anchor;
	public final Object fallback;
	public final SectionLayout context;
	public int minOffset;
	public int maxOffset;
	public int extraOffset;
	public OffsetRange (SectionLayout context, Integer lower, Integer upper, Label anchor, Object fallback) {
		this.context = context;
		this.minOffset = -1;
		this.maxOffset = -1;
		this.extraOffset = -1;
		this.lower = lower;
		this.upper = upper;
		this.fallback = fallback;
		this.anchor = anchor;
	}

	public void computeRange () {
		boolean fallbackDefined = this.fallback != null;
		// When fallback is null, extraOffset stays -1, so only the two span offsets are checked.
		if (this.minOffset >= 0 && this.maxOffset >= 0 && (!fallbackDefined || this.extraOffset >= 0)) {
			return;
		}
		int lowerPosition = this.context.labelFor(this.lower).position;
		int upperPosition = this.context.labelFor(this.upper).position;
		// The positions are ordered so minOffset never exceeds maxOffset; lower at 30 and upper at
		// 12 give 12 and 30.
		if (lowerPosition < upperPosition) {
			this.minOffset = lowerPosition;
			this.maxOffset = upperPosition;
		} else {
			this.minOffset = upperPosition;
			this.maxOffset = lowerPosition;
		}
		this.extraOffset = fallbackDefined ? this.context.labelFor(this.fallback).position : -1;
	}
}
