// Stand-in for FrontiaApplication of the Baidu Frontia SDK (its jar is not on Maven Central):
// a plain Application, as the push service it would start is not here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
