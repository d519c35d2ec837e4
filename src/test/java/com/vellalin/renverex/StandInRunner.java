/*
 * Runs each test class under Robolectric with StandInServer already running and reset. The server
 * stays one shared instance across the sandboxed class loaders of all test methods.
 */
package com.vellalin.renverex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Robolectric with the stand-in server of stubs/: the server starts once per JVM and each test
 * class begins with its data file's state; the server class stays outside Robolectric's sandboxes
 * so that every test class sees the same server.
 */
public class StandInRunner extends RobolectricTestRunner {

	/**
	 * JUnit builds one runner per test class, so reset runs before each class's tests. A start or
	 * reset failure becomes an InitializationError, and the class is reported as failed instead of
	 * its tests running without a server.
	 */
	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StandInServer.start().reset();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Keeps Robolectric's own configuration for each method and adds only the exclusion of
		// StandInServer.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(StandInServer.class.getName())
				.build();
	}
}
