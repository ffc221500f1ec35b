// Stand-in for the Tauri Android library's @TauriPlugin (the library is not published): marks a class as a Tauri plug-in.
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TauriPlugin {
}
