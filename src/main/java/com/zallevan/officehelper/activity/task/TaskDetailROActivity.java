/*
 * Task detail screen with showEditBt overridden to do nothing.
 */
package com.zallevan.officehelper.activity.task;

/**
 * 只读的任务详情：给既不是创建人也不是接收人的用户看，不提供编辑
 */
public class TaskDetailROActivity extends TaskDetailActivity {

    @Override
    protected void showEditBt() {
    }
}
