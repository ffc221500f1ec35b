// Stand-in for the Tauri Android library's @Command (the library is not published): marks a method that the page can invoke.
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {
}
