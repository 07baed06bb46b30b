package com.zallevan.officehelper.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.NewTodoActivity;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A9 adding a to-do; A8 the to-do list: tick done, history, delete. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Test
	public void addTodo() throws Exception {
		rule.signIn("zhangsan");
		NewTodoActivity activity = Robolectric.buildActivity(NewTodoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewTodoActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.todo_edittext)).setText("提交周报");
		ToolBar.right_text_btn.performClick();
		Wait.until("to-do saved", activity::isFinishing);
		assertEquals("提交周报", TodoSupport.todos(rule, "zhangsan").get(0).title);
	}
}
