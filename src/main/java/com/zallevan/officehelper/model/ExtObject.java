/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

public class ExtObject implements Serializable {

}
