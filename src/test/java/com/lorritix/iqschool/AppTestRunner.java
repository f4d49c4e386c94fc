/*
 * A Robolectric runner for the app's tests that changes only the class-loader setup, starting from
 * the default configuration for each test method.
 */
package com.lorritix.iqschool;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in server's classes left to the JVM's own class loader, so that every
 * test sees the one running server and its state, whichever sandbox started it.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes in packages that begin with standin. are loaded once by the JVM instead of per
		// sandbox, so their static fields are the same objects in every test.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin.").build();
	}
}
