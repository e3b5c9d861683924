package com.jieli.ai_commonlib.ui.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jieli.ai_commonlib.R;

/**
 * A screen that holds one fragment, put into R.id.fragment_container by whoever opens it; the
 * fragment sets the title.
 */
public class FragmentContainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
    }
}
