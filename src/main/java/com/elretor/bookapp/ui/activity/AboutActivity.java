/*
 * Shows a static about screen whose title is drawn with the typeface from FontUtils; BaseActivity
 * drives it through the layout, init and listener hooks, and the back button closes the screen and
 * then calls pageSwitch.
 */
package com.elretor.bookapp.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.FontUtils;

public class AboutActivity extends BaseActivity {

    private TextView title;
    private ImageButton ib_back;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        title = (TextView) findViewById(R.id.about_tv_title);
        //设置字体
        title.setTypeface(FontUtils.getTypeface(this));
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same finish-then-pageSwitch order as back() in BindPhoneActivity.
                finish();
                pageSwitch();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processLogic() {

    }
}
