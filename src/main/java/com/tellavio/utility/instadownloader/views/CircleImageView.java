/*
 * Subclasses the circleimageview library's CircleImageView without adding behaviour. Each
 * constructor passes its arguments straight to the matching super constructor, so inflating from
 * XML and creating in code both work.
 */
package com.tellavio.utility.instadownloader.views;

import android.content.Context;
import android.util.AttributeSet;

/** The round profile picture: hands on to de.hdodenhof's CircleImageView. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
