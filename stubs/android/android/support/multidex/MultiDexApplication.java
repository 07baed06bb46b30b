package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the multidex support library's MultiDexApplication: a plain Application, since
 * the JVM has no dex method limit.
 */
public class MultiDexApplication extends Application {
}
