/*
 * Declares an empty class with no members or behavior.
 */
package com.zallevan.officehelper.webapp.webinterface;

public class VoiceInterface {
}
