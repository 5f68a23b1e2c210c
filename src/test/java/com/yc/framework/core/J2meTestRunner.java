package com.yc.framework.core;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for this project's tests. Robolectric leaves every javax.* class to the system class loader,
 * but this project's own J2ME API (javax.microedition.*, except Android's khronos GL) works with Android classes and
 * the app's statics, so its sandbox must load those classes like the app's other classes.
 */
public class J2meTestRunner extends RobolectricTestRunner {
    public J2meTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        b.doNotAcquireClass(J2meTestRunner.class.getName()); // also keeps this configuration's sandbox apart from the default one
        // The configuration is rebuilt field by field from the builder, so an anonymous subclass
        // can widen shouldAcquire.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // An acquired class loads in the sandbox's loader, so its statics belong to the
                // sandbox and it sees the same Android classes as the app. Khronos GL stays with
                // the system loader.
                return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                        || super.shouldAcquire(name);
            }
        };
    }
}
