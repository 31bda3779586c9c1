/*
 * Builds one rounded, bordered TextView per tag and places them in rows that wrap to the available
 * width. setTags clears the old chips and adds new ones until the limit is reached. onMeasure
 * walks the children to find the row breaks and sum the row heights, and onLayout repeats the same
 * walk to give each chip its x and y. Both passes skip GONE children and use the same spacing
 * fields, so their wrapping rules must stay in step or chips are placed outside the measured area.
 */
package com.fensavan.chemistsolution.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavan.chemistsolution.utils.Utils;

import java.util.List;

/**
 * Shows a list of tags as small rounded text chips, left to right, starting a new line when a chip
 * no longer fits. setTagsLimitation caps how many tags are shown.
 */
public class TagGroup extends ViewGroup {

    private static final int TEXT_COLOR = Color.parseColor("#5C5C5C");
    private static final int BORDER_COLOR = Color.parseColor("#BDBDBD");
    private static final float TEXT_SIZE_SP = 12f;

    /**
     * -1 shows every tag.
     */
    private int mTagsLimitation = -1;
    /**
     * Converted from dp once in the constructor, so these pixel values follow the display density.
     */
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;
    private final int mHorizontalPadding;
    private final int mVerticalPadding;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHorizontalSpacing = dp(8);
        mVerticalSpacing = dp(6);
        mHorizontalPadding = dp(10);
        mVerticalPadding = dp(4);
    }

    /**
     * Truncates to whole pixels: 8 dp at density 2.0 gives 16, and 1 dp at density 0.75 gives 0.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Applies to the next setTags.
     */
    public void setTagsLimitation(int limit) {
        mTagsLimitation = limit;
    }

    /**
     * Replaces the chips with these tags, at most the limit set.
     */
    public void setTags(List<String> tags) {
        // A null list throws in the loop below, after the old chips are already removed.
        removeAllViews();
        for (String tag : tags) {
            // The check runs against the chips added so far: with limit 3 and five tags, three are
            // added. A limit of 0, or any negative value other than -1, adds none.
            if (mTagsLimitation != -1 && getChildCount() >= mTagsLimitation) {
                break;
            }
            addView(createTagView(tag));
        }
    }

    private TextView createTagView(String tag) {
        TextView tv = new TextView(getContext());
        tv.setText(tag);
        tv.setTextColor(TEXT_COLOR);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tv.setSingleLine(true);
        tv.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        // Math.max keeps the border at least one pixel wide where dp(1) truncates to 0.
        background.setStroke(Math.max(1, dp(1)), BORDER_COLOR);
        background.setColor(Color.TRANSPARENT);
        tv.setBackgroundDrawable(background);
        Utils.setCustomFontsForTextView(getContext(), tv, "fonts/Avenir-Roman.ttf");
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no bound, so no chip ever wraps and everything stays
        // on one line.
        int available = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each chip is limited to the row's width, so a single long tag is measured narrower
            // rather than wider than the row; Math.max guards against padding larger than the
            // given size.
            int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 test always puts the first chip of a row on that row. With 300
            // available, 16 spacing, a line of 250 and a 60-wide chip, 250 + 16 + 60 = 326 exceeds
            // 300, so the chip starts a new line.
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + childWidth > available) {
                // Wrap: close this line and start the next one with the child.
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                height += lineHeight + mVerticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Closes the last row, which the loop never closes itself.
        maxLineWidth = Math.max(maxLineWidth, lineWidth);
        // Two rows of 40 with 12 spacing give 40 + 12 + 40 = 92, plus top and bottom padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = maxLineWidth + getPaddingLeft() + getPaddingRight();

        // An EXACTLY width is kept as given; otherwise resolveSize caps the content width at an
        // AT_MOST limit.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // l and r are in the parent's coordinates, so the right edge is recomputed relative to
        // this view.
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same rule as onMeasure: x already includes the spacing after the previous chip, so x
            // + childWidth > right matches lineWidth + spacing + childWidth > available.
            if (x > left && x + childWidth > right) {
                x = left;
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Spacing is added after every chip, including the last in a row, which is why the
            // wrap test needs no separate spacing term.
            x += childWidth + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
