/*
 * Shows the about screen without a window title, with an action bar from the base class whose back
 * button leaves through a slide animation.
 */
package com.selrarex.gamepie.activity;

import android.os.Bundle;
import android.view.Window;

import com.selrarex.gamepie.R;

public class AboutActivity extends BaseActivity{
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		ininView();
	}

	private void ininView() {
		initActionBar(true,getString(R.string.about_title));
	}

	@Override
	protected void OnActionBarBackClick() {
		finish();
		// Called right after finish so that this screen closes with the left-in, right-out slide
		// and not the default transition.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);			
	}

}
