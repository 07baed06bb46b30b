/*
 * Declares an empty type with no fields or behaviour.
 */
package com.zallevan.officehelper.model.customview;

public class CustomView {
}
