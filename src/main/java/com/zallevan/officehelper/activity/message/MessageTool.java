/*
 * Declares an empty class with no fields or methods.
 */
package com.zallevan.officehelper.activity.message;

public class MessageTool {
}
