/*
 * Shows message text full screen, with smileys replaced by SmileyParser, in a scrollable view.
 * Tapping the surrounding layout closes the screen.
 */
package com.zallevan.officehelper.activity.message;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.util.SmileyParser;

public class TextContentActivity extends BaseActivityWithPattern {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_content);
		// The text is carried in the Intent's action string rather than in an extra, so callers
		// must launch it that way.
		String content = getIntent().getAction();
		SmileyParser sp = new SmileyParser(this);
		CharSequence word = sp.replace(content);
		((TextView)findViewById(R.id.message_text_content_view)).setMovementMethod(ScrollingMovementMethod.getInstance());  
		((TextView)findViewById(R.id.message_text_content_view)).setText(word);	
		((RelativeLayout)findViewById(R.id.message_text_layout)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
