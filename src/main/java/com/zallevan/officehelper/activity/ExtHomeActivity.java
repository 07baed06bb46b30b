/*
 * Reuses the HomeActivity launch flow unchanged, under another activity class.
 */
package com.zallevan.officehelper.activity;

public class ExtHomeActivity extends HomeActivity {
}
