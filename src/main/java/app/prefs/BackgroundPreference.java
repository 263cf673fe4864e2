/*
 * Preference base class that gives every bound row a background drawable read from its styled
 * attributes. When no drawable is set, it falls back to a solid colour from the dialog background
 * resource. The drawable is resolved once in the constructor, and the same instance is applied to
 * each view passed to onBindView.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.belrebex.framework.R;
import com.belrebex.framework.StyleableAttributes;

public abstract class BackgroundPreference extends Preference
{
    /**
     * Resolved in the constructor and never null after it finishes.
     */
    private Drawable mBackgroundDrawable;
    
    public BackgroundPreference(Context context, AttributeSet attrs)
    {
        // The two-argument form uses the platform preference style as the default style.
        this(context, attrs, android.R.attr.preferenceStyle);
    }
    
    public BackgroundPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // try-with-resources closes the TypedArray, which recycles it. Index 0 is the first entry
        // of BACKGROUND_PREFERENCE.
        try(TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.BACKGROUND_PREFERENCE, defStyle, 0))
        {
            mBackgroundDrawable = a.getDrawable(0);
        }
        
        // Covers both a missing attribute and a style that defines no background.
        if(mBackgroundDrawable == null)
        {
            // Passing a null theme resolves the colour without theme attributes.
            mBackgroundDrawable = new ColorDrawable(context.getResources().getColor(R.color.dialog_bg, null));
        }
    }
    
    @SuppressLint("DefaultLocale")
    @Override
    final public void onBindView(View view)
    {
        // The default binding runs first, and the background is applied afterwards.
        super.onBindView(view);
        view.setBackground(mBackgroundDrawable);
    }
}
