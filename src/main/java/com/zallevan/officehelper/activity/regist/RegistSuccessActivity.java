/*
 * Shows the last registration screen, choosing its tips and button label from the isNewDomain
 * extra. The back key is swallowed and the toolbar's left button hidden, so the finish button is
 * the only exit the code provides. That button returns RESULT_OK with an Intent that carries
 * ACTION_AUTO_LOGIN only when isNewDomain is true, and RegistPasswordActivity passes this Intent
 * on to its own caller.
 */
package com.zallevan.officehelper.activity.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.widget.ToolBar;

public class RegistSuccessActivity extends BaseActivity {
	
	public static final String ACTION_AUTO_LOGIN = "action_auto_login";
	
	public static void start(Activity activity, boolean isNewDomain, int requestCode){
		activity.startActivityForResult(
				new Intent(activity, RegistSuccessActivity.class).putExtra("isNewDomain", isNewDomain),
				requestCode
		);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regist_success);
		
		findViews();
		initToolbar();
		
		// If the extra is missing, this defaults to true, the new-domain layout.
		isNewDomain = getIntent().getBooleanExtra("isNewDomain", true);
        initByIsNewDomain();
	}
	
	private void initToolbar(){
		
		ToolBar toolBar = new ToolBar(this);

		toolBar.hideLeftButton();
		
		toolBar.setToolbarCentreText(
				getString(R.string.regist_success_activity_title)
				);
	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen cannot be dismissed that way.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
    private TextView tip1,tip2,tip3;
    private Button finishBt;
    private boolean isNewDomain = false;
    
    private void findViews() {
        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);
        tip3 = (TextView) findViewById(R.id.tip3);
        finishBt = (Button) findViewById(R.id.finish_button);
    }
    
    private void initByIsNewDomain() {

        // A new domain shows tip1 and tip2 and hides tip3; otherwise only tip3 is shown.
        tip1.setVisibility(isNewDomain?View.VISIBLE:View.GONE);
        tip2.setVisibility(isNewDomain?View.VISIBLE:View.GONE);
        tip3.setVisibility(isNewDomain?View.GONE:View.VISIBLE);
        
        finishBt.setText(isNewDomain? R.string.regist_password_success_bt : R.string.regist_password_success_bt2);
        
        finishBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The result Intent is never null; only its action depends on isNewDomain.
            	Intent data = new Intent(); 
            	if(isNewDomain){
            		data.setAction(ACTION_AUTO_LOGIN);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        
    }
}
