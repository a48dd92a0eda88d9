/*
 * Sets the text size and a system-default regular or bold typeface on text views according to a
 * text role. A lazily created singleton reads four pixel sizes from dimension resources once, in
 * its constructor, and getTextSizePx maps a size bucket to one of them. applyTextStyle handles
 * every role directly, while the three shorthand methods route through applyLargeStyle or
 * applyMediumStyle.
 */
package com.zalsabex.font;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

public class LPFontUtils {
    /**
     * Text roles; applyTextStyle maps each one to a typeface style and a size bucket, for example
     * Text_Caption to regular at the S size.
     */
    public enum LP_Enum_Text_Type {
        Text_Special_Regular,
        Text_Special_Bold,
        Text_Title,
        Text_Body_Title,
        Text_Tab,
        Text_Button,
        Text_Body_Normal,
        Text_Caption,
        Text_Song_Note
    }

    /**
     * Size buckets, which getTextSizePx matches to the font_18, font_16, font_14 and font_12
     * dimensions read in the constructor.
     */
    enum LP_Enum_Text_Size {
        Text_Size_XL,
        Text_Size_L,
        Text_Size_M,
        Text_Size_S
    }

    /**
     * Pixel sizes fixed at construction; getDimensionPixelSize has already converted each
     * dimension to whole pixels for the current display density.
     */
    private int sizeXL,sizeL,sizeM,sizeS;
    private static LPFontUtils instance;
    private LPFontUtils() {
        // WAApplication.appResources must be set before the first getInstance call, because the
        // constructor reads it without a check.
        Resources resources = WAApplication.appResources;
        sizeXL = resources.getDimensionPixelSize(R.dimen.font_18);
        sizeL = resources.getDimensionPixelSize(R.dimen.font_16);
        sizeM = resources.getDimensionPixelSize(R.dimen.font_14);
        sizeS = resources.getDimensionPixelSize(R.dimen.font_12);
    }

    public static LPFontUtils getInstance() {
        if (null == instance) {
            synchronized (LPFontUtils.class) {
                if (null == instance) {
                    instance = new LPFontUtils();
                }
            }
        }
        return instance;
    }

    public void applyBodyTitleStyle(View view) {
        applyLargeStyle(view, LP_Enum_Text_Type.Text_Body_Title);
    }

    /**
     * Sets the M size, while applyTextStyle with Text_Button sets L, so the two routes give a
     * button different sizes.
     */
    public void applyButtonStyle(View view) {
        applyMediumStyle(view, LP_Enum_Text_Type.Text_Button);
    }

    public void applyTitleStyle(View view) {
        applyLargeStyle(view, LP_Enum_Text_Type.Text_Title);
    }
    ////////功能方法/////////////

    private int getTextSizePx(LP_Enum_Text_Size size) {
        // Any other value, including null, falls through to the L size.
        if (size == LP_Enum_Text_Size.Text_Size_XL) {
            return this.sizeXL;
        } else if (size == LP_Enum_Text_Size.Text_Size_L) {
            return this.sizeL;
        } else if (size == LP_Enum_Text_Size.Text_Size_M) {
            return this.sizeM;
        } else if (size == LP_Enum_Text_Size.Text_Size_S) {
            return this.sizeS;
        }
        return this.sizeL;
    }

    /**
     * A null view matches no instanceof test, so nothing happens even without the null check the
     * other helpers have.
     */
    private void setBoldTypeface(View view) {
        // defaultFromStyle gives the system default family, so this replaces any custom typeface
        // set earlier, such as one applied by FontManager.
        Typeface bfont = Typeface.defaultFromStyle(Typeface.BOLD);
        if(view instanceof TextView) {
            TextView textView = ((TextView)view);
            textView.setTypeface(bfont);
        }else if(view instanceof Button) {
            Button buttonView = ((Button)view);
            buttonView.setTypeface(bfont);
        }else if(view instanceof EditText) {
            EditText editTextView = ((EditText)view);
            editTextView.setTypeface(bfont);
        }else if(view instanceof RadioButton) {
            RadioButton radioButtonView = ((RadioButton)view);
            radioButtonView.setTypeface(bfont);
        }
    }

    private void setRegularTypeface(View view) {
        if(null == view)
            return;
        Typeface rfont = Typeface.defaultFromStyle(Typeface.NORMAL);
        if(view instanceof TextView) {
            TextView textView = ((TextView)view);
            textView.setTypeface(rfont);
        }else if(view instanceof Button) {
            Button buttonView = ((Button)view);
            buttonView.setTypeface(rfont);
        }else if(view instanceof EditText) {
            EditText editTextView = ((EditText)view);
            editTextView.setTypeface(rfont);
        }else if(view instanceof RadioButton) {
            RadioButton radioButtonView = ((RadioButton)view);
            radioButtonView.setTypeface(rfont);
        }
    }

    private void setTextSize2(View view, LP_Enum_Text_Size size)
    {
        if(null == view)
            return;
        int textSize = getTextSizePx(size);
        if(view instanceof TextView) {
            TextView textView = ((TextView)view);
            // COMPLEX_UNIT_PX makes the already scaled pixel count be used as is; the plain
            // setTextSize overload would read it as sp and scale it again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }else if(view instanceof Button) {
            Button buttonView = ((Button)view);
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }else if(view instanceof EditText) {
            EditText editTextView = ((EditText)view);
            editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }else if(view instanceof RadioButton) {
            RadioButton radioButtonView = ((RadioButton)view);
            radioButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }
    }

    private void applyLargeStyle(View view, LP_Enum_Text_Type type) {
        // The size is set for every type; only Title, Tab and Body_Title also change the typeface,
        // so any other type keeps its current one.
        setTextSize2(view, LP_Enum_Text_Size.Text_Size_L);
        if(type == LP_Enum_Text_Type.Text_Title) {
            setRegularTypeface(view);
        }else if(type == LP_Enum_Text_Type.Text_Tab) {
            setRegularTypeface(view);
        }else if(type == LP_Enum_Text_Type.Text_Body_Title) {
            setBoldTypeface(view);
        }
    }

    private void applyMediumStyle(View view, LP_Enum_Text_Type type) {
        setTextSize2(view, LP_Enum_Text_Size.Text_Size_M);
        // Only Button and Body_Normal change the typeface here; other types get just the M size.
        if(type == LP_Enum_Text_Type.Text_Button) {
            setRegularTypeface(view);
        } else if(type == LP_Enum_Text_Type.Text_Body_Normal) {
            setRegularTypeface(view);
        }
    }

    public void applyTextStyle(View view, LP_Enum_Text_Type type){
        // Each branch sets the typeface and then the size; a null type matches no branch and
        // leaves the view unchanged. Example: Text_Special_Bold gives a bold system font at
        // sizeXL, read from font_18.
        if(type == LP_Enum_Text_Type.Text_Special_Regular) {
            setRegularTypeface(view);
            setTextSize2(view,LP_Enum_Text_Size.Text_Size_XL);
        } else if(type == LP_Enum_Text_Type.Text_Special_Bold) {
            setBoldTypeface(view);
            setTextSize2(view,LP_Enum_Text_Size.Text_Size_XL);
        } else if(type == LP_Enum_Text_Type.Text_Title) {
            setRegularTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_L);
        } else if(type == LP_Enum_Text_Type.Text_Body_Title) {
            setBoldTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_L);
        } else if(type == LP_Enum_Text_Type.Text_Tab) {
            setRegularTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_L);
        } else if(type == LP_Enum_Text_Type.Text_Button) {
            setRegularTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_L);
        } else if(type == LP_Enum_Text_Type.Text_Body_Normal) {
            setRegularTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_M);
        } else if(type == LP_Enum_Text_Type.Text_Caption) {
            setRegularTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_S);
        } else if(type == LP_Enum_Text_Type.Text_Song_Note) {
            setRegularTypeface(view);
            setTextSize2(view, LP_Enum_Text_Size.Text_Size_S);
        }
    }
}
