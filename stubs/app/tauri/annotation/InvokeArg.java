// Stand-in for the Tauri Android library's @InvokeArg (the library is not published): marks a class as the arguments of a command.
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InvokeArg {
}
