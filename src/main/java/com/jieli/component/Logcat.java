package com.jieli.component;

import com.jieli.jlAI.util.Debug;

/**
 * Log output of the bundled libraries, written to the Android log as Debug does.
 */
public class Logcat extends Debug {
}
