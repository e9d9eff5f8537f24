package com.pritatix.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * Hosts one SDK page fragment (register, find password). The extras name the layout ("layout")
 * and the fragment class ("fragmentName"); the fragment goes into "fragment_placeholder" and
 * its setTitle calls show in the title bar.
 */
public class SdkFragmentActivity extends Activity {
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        setContentView(ResUtil.getLayoutId(this, extras.getString("layout")));
        mTitleText = findViewById(ResUtil.getId(this, "lt_title_text"));
        mTitleText.setText(getTitle());
        findViewById(ResUtil.getId(this, "lt_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (savedInstanceState != null) {
            return;
        }
        try {
            Fragment fragment = (Fragment) Class.forName(extras.getString("fragmentName")).newInstance();
            // On the back stack, so a page that replaces the whole stack also replaces this one.
            getFragmentManager().beginTransaction()
                    .add(ResUtil.getId(this, "fragment_placeholder"), fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Pops pages while there is more than one; the last one closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
