// Stand-in for afinal's view injection annotation: the members the app uses.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field: id is looked up in the root view, click names a public method (View) to call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * afinal's annotation also has longClick, itemClick, itemLongClick and select members, which
	 * are absent here.
	 */
	int id();

	String click() default "";
}
