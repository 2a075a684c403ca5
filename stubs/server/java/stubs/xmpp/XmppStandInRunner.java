/*
 * Test runner for tests that start the XMPP stand-in (XmppStandIn) inside a Robolectric test.
 * Robolectric loads classes through its own sandbox class loader, under which slf4j (used by Vysper and
 * MINA) fails; this runner lets the stand-in and its server libraries load from the ordinary class path.
 */
package stubs.xmpp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class XmppStandInRunner extends RobolectricTestRunner {

    public XmppStandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.xmpp")
                .doNotAcquirePackage("org.apache.vysper")
                .doNotAcquirePackage("org.apache.mina")
                .doNotAcquirePackage("org.slf4j")
                .build();
    }
}
