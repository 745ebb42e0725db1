// Stand-in for afinal's FinalActivity: only the static view injection the app calls.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

import android.app.Activity;
import android.view.View;

/**
 * Unlike afinal's FinalActivity, which is an Activity that injects views in setContentView, this
 * class is no Activity, so callers must call initInjectedView themselves.
 */
public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Sets every @ViewInject field declared by the object's class to root.findViewById(id), and
	 * binds click to the named public method taking a View.
	 */
	public static void initInjectedView(Object source, View root) {
		Field[] fields = source.getClass().getDeclaredFields();
		for (Field field : fields) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = root.findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(source, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (view != null && inject.click().length() > 0) {
				view.setOnClickListener(new InvokeClickListener(source, inject.click()));
			}
		}
	}

	/** Calls source.methodName(View) on click. */
	private static class InvokeClickListener implements View.OnClickListener {
		private Object source;
		private String methodName;

		InvokeClickListener(Object source, String methodName) {
			this.source = source;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			try {
				Method method = source.getClass().getMethod(methodName, View.class);
				method.invoke(source, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
