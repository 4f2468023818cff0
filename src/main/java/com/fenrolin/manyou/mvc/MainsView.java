/*
 * A RelativeLayout that holds the main tab RadioGroup and its four buttons, exposed as public
 * fields. initModule must run after the children are inflated and before any setter; otherwise the
 * fields are still null. Each visibility setter shows its button only for the string "1" and hides
 * it for anything else, including null.
 */
package com.fenrolin.manyou.mvc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenrolin.manyou.R;

public class MainsView extends RelativeLayout {

    public RadioGroup mainRadioGroup;
    public RadioButton fBtn;
    public RadioButton sBtn;
    public RadioButton tBtn;
    public RadioButton foBtn;

    public MainsView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public void initModule(){
        // findViewById only finds the children once the layout has been inflated into this view.
        mainRadioGroup = findViewById(R.id.tabs_rgs);
        fBtn = findViewById(R.id.tab_rb_as);
        sBtn = findViewById(R.id.tab_rb_ms);
        tBtn = findViewById(R.id.tab_rb_cs);
        foBtn = findViewById(R.id.tab_rb_fs);

    }

    public void setText(String text) {
        // Changes the label of the third tab button only.
        tBtn.setText(text);
    }

    public void setShouViewGone(String sta) {
        // Calling equals on the literal means a null status hides the button instead of throwing.
        if ("1".equals(sta)) {
            fBtn.setVisibility(VISIBLE);
        }else {
            fBtn.setVisibility(GONE);
        }
    }

    public void setShowZhuan(String sta) {
        if ("1".equals(sta)) {
            sBtn.setVisibility(VISIBLE);
        }else {
            sBtn.setVisibility(GONE);
        }
    }

    public void setGuaViewGone(String sta) {
        if ("1".equals(sta)) {
            tBtn.setVisibility(VISIBLE);
        }else {
            tBtn.setVisibility(GONE);
        }
    }

    public void setShowMy(String sta) {
        if ("1".equals(sta)) {
            foBtn.setVisibility(VISIBLE);
        }else {
            foBtn.setVisibility(GONE);
        }
    }
}
