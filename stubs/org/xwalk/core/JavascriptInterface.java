// Stand-in for Crosswalk's org.xwalk.core.JavascriptInterface (Crosswalk is a renderer not rebuilt
// here; the stand-ins hand on to android.webkit.WebView).
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the methods of an object given to {@link XWalkView#addJavascriptInterface} that pages may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
