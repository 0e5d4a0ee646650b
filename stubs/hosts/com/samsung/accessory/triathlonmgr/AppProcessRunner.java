// Host stand-in: runs each test in a fresh app process, as a phone starts the app anew: every
// test gets its own Robolectric sandbox, so the app's static state does not carry over.
package com.samsung.accessory.triathlonmgr;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppProcessRunner extends RobolectricTestRunner {
    private static int sProcess;

    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("app.process.P" + (sProcess++))
                .build();
    }
}
