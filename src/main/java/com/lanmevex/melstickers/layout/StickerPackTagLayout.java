/*
 * Draws a selectable tag chip whose frame background and text colour switch between an on style
 * and an off style, and alreadySelected records which one was applied last. Inflating from XML
 * reads the text and the initial selection from styled attributes. A chip created in code gets
 * neither and keeps the inflated layout's look until setTagText or a select call. A StickerPackTag
 * can be attached so callers can read it back.
 */
package com.lanmevex.melstickers.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmevex.melstickers.R;
import com.lanmevex.melstickers.model.StickerPackTag;

public class StickerPackTagLayout extends FrameLayout {

    private FrameLayout stickTagFrameLayout;
    private TextView stickTagTextView;
    /**
     * Only tagSelected and tagUnSelected write this flag, which keeps it in step with the drawn
     * style. It starts false even before any style is applied.
     */
    private boolean alreadySelected = false;
    private StickerPackTag stickerPackTag;

    public StickerPackTagLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_sticker_pack_tag, this);
        initialViews();
    }

    public StickerPackTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_sticker_pack_tag, this);
        initialViews();
        // Only this constructor reads styled attributes, because only it has an AttributeSet to
        // read them from.
        initialTagText(context, attrs);
    }

    private void initialViews() {
        stickTagFrameLayout = findViewById(R.id.stickTagFrameLayout);
        stickTagTextView = findViewById(R.id.stickTagTextView);
    }

    private void initialTagText(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StickerPackTagLayout);
        // A missing tagText attribute yields null, which setText shows as empty text.
        stickTagTextView.setText(array.getString(R.styleable.StickerPackTagLayout_tagText));
        if (array.getBoolean(R.styleable.StickerPackTagLayout_tagSelected, false)) {
            tagSelected();
        } else {
            tagUnSelected();
        }
        // A TypedArray is a pooled object and must be recycled once it has been read.
        array.recycle();
    }

    public void tagSelected() {
        alreadySelected = true;
        stickTagFrameLayout.setBackgroundResource(R.drawable.label_tag_on);
        // The colour names cross over: selected draws color_tag_off text on label_tag_on, and
        // unselected draws color_tag_on text on label_tag_off.
        stickTagTextView.setTextColor(getResources().getColor(R.color.color_tag_off, null));
    }

    public void tagUnSelected() {
        alreadySelected = false;
        stickTagFrameLayout.setBackgroundResource(R.drawable.label_tag_off);
        stickTagTextView.setTextColor(getResources().getColor(R.color.color_tag_on, null));
    }

    public boolean isAlreadySelected() {
        return alreadySelected;
    }

    public StickerPackTag getStickerPackTag() {
        return stickerPackTag;
    }

    public void setStickerPackTag(final StickerPackTag stickerPackTag) {
        this.stickerPackTag = stickerPackTag;
    }

    /**
     * Sets the text and the selection in one call, with the same effect as the two XML attributes.
     */
    public void setTagText(final String tagText, final boolean isSelected) {
        stickTagTextView.setText(tagText);
        if (isSelected) {
            tagSelected();
        } else {
            tagUnSelected();
        }
    }
}
