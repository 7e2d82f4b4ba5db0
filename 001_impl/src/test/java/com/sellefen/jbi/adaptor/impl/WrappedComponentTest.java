/*
 * Tests WrappedComponent around the real EIP engine, each component on its own temporary root. The
 * tests cover descriptor generation and lifecycle, loading from a path with a space, service
 * install and uninstall, requests pushed to a provides service, messages given as if from the bus,
 * and a request carried from one wrapped component to another. The helpers build components,
 * provides configurations whose interface, service and endpoint names derive from one word, and
 * requests whose payload is REQUEST. Answers are compared to REQUEST, so the provides services are
 * expected to send the request back unchanged.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.jbi.adaptor.impl.transport.RequestResponseTransporter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.jbi.messaging.ExchangeStatus;
import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.ow2.petals.commons.log.FlowAttributes;
import org.ow2.petals.component.api.ComponentConfiguration;
import org.ow2.petals.component.api.ServiceConfiguration;
import org.ow2.petals.component.framework.api.Message.MEPConstants;
import org.ow2.petals.se.eip.EIPComponent;

public class WrappedComponentTest {

    private static final String NS = "http://sellefen.com/test";
    private static final QName OPERATION = new QName(NS, "echo");
    private static final String REQUEST = "<hello>world</hello>";

    /** The polls block: a broken job fails instead of hanging. */
    @Rule
    public final Timeout timeout = Timeout.seconds(60);

    /**
     * A new folder on each call, so components never share install or workspace files.
     */
    private static File rootDir() throws IOException {
        return Files.createTempDirectory("wrapped").toFile();
    }

    private static WrappedComponent wrap(final String name, final File root) {
        return new WrappedComponent(ComponentType.SE_EIP,
                new ComponentConfiguration(name, Logger.getLogger(name)), root);
    }

    private static ServiceConfiguration provides(final String name) {
        // Example: provides("echo") names interface {NS}echoInterface, service {NS}echoService and
        // endpoint echoEndpoint.
        return new ServiceConfiguration(name, new QName(NS, name + "Interface"), new QName(NS, name + "Service"),
                name + "Endpoint", ServiceConfiguration.ServiceType.PROVIDE);
    }

    private static WrappedRequestToProviderMessage request(final ServiceConfiguration service) {
        return request(service, MEPConstants.IN_OUT_PATTERN.value());
    }

    private static WrappedRequestToProviderMessage request(final ServiceConfiguration service, final URI mep) {
        return new WrappedRequestToProviderMessage(service, OPERATION, mep,
                new ByteArrayInputStream(REQUEST.getBytes(StandardCharsets.UTF_8)), new FlowAttributes("flow", "step"));
    }

    @Test
    public void lifecycle() throws Exception {
        final File root = rootDir();
        final WrappedComponent component = wrap("eip-lifecycle", root);
        // The descriptor is already written by the constructor, before start, under the root's
        // install folder.
        final String jbiXml = FileUtils.readFileToString(new File(root, "install/META-INF/jbi.xml"),
                StandardCharsets.UTF_8);
        Assert.assertTrue(jbiXml.contains("<jbi:name>eip-lifecycle</jbi:name>"));

        component.start();
        Assert.assertTrue(component.isStarted());
        component.stop();
        Assert.assertTrue(component.isStopped());
    }

    @Test
    public void componentJarUnderDirectoryWithSpace() throws Exception {
        // The adaptor loaded afresh, with the component's classpath entry copied under a directory
        // whose name has a space.
        final File componentEntry = new File(EIPComponent.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // File.toURI percent-encodes the space, so the loader receives the escaped URL. The test
        // passes when construction finishes without an exception.
        final File spaced = new File(rootDir(), "with space");
        FileUtils.copyToDirectory(componentEntry, spaced);
        final List<URL> urls = new ArrayList<URL>();
        for (final String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Every class path entry is kept, in order; only the component's own entry points at
            // the copy.
            urls.add((componentEntry.equals(new File(entry)) ? new File(spaced, componentEntry.getName()) : new File(entry)).toURI().toURL());
        }
        // With the platform loader as parent, the test's own copies of the adaptor and component
        // classes are not visible, so everything loads again from these URLs.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // JAXB looks in the context loader; the timeout rule gives each test its own thread.
            Thread.currentThread().setContextClassLoader(loader);
            // Reflection is needed because the classes loaded here differ from those the test was
            // compiled against, so a cast would fail.
            final Class<?> type = loader.loadClass(ComponentType.class.getName());
            final Class<?> configuration = loader.loadClass(ComponentConfiguration.class.getName());
            loader.loadClass(WrappedComponent.class.getName()).getConstructor(type, configuration, File.class).newInstance(
                    type.getField("SE_EIP").get(null),
                    configuration.getConstructor(String.class, Logger.class).newInstance("eip-space", Logger.getLogger("eip-space")),
                    rootDir());
        }
    }

    @Test
    public void installAndUninstallServices() throws Exception {
        final WrappedComponent component = wrap("eip-services", rootDir());
        component.start();
        final ServiceConfiguration first = provides("first");
        final ServiceConfiguration second = provides("second");
        final ServiceConfiguration third = provides("third");
        component.installService(first);
        component.installService(second);
        Assert.assertTrue(component.isServiceInstalled(first));
        component.uninstallService(first);
        Assert.assertFalse(component.isServiceInstalled(first));
        Assert.assertTrue(component.isServiceInstalled(second));
        component.uninstallAllServices();
        Assert.assertFalse(component.isServiceInstalled(second));
        component.installService(third);
        // Stopping also uninstalls any service still installed, as the last assertion checks.
        component.stop();
        Assert.assertFalse(component.isServiceInstalled(third));
    }

    @Test
    public void requestToProvider() throws Exception {
        final WrappedComponent component = wrap("eip-provider", rootDir());
        component.start();
        final ServiceConfiguration service = provides("echo");
        component.installService(service);
        component.pushRequestToProvider(request(service));
        Assert.assertEquals(REQUEST, component.pollResponseFromProvider().getPayload());

        // An in-only exchange has no response to poll.
        component.pushRequestToProvider(request(service, MEPConstants.IN_ONLY_PATTERN.value()));
        try {
            // The poll is expected to raise an AssertionError naming in only. Assert.fail's
            // message does not contain "in only", so a poll that returns normally still fails the
            // test.
            component.pollResponseFromProvider();
            Assert.fail("polled a response of an in-only exchange");
        } catch (final AssertionError e) {
            Assert.assertTrue(e.getMessage().contains("in only"));
        }
        component.stop();
    }

    @Test
    public void messagesFromServiceBus() throws Exception {
        final WrappedComponent component = wrap("eip-bus", rootDir());
        component.start();
        final ServiceConfiguration service = provides("bus");
        component.installService(service);
        // A request from the bus is answered like a pushed one, and its response is read with
        // pollResponseFromProvider.
        component.processMessageFromServiceBus(request(service));
        Assert.assertEquals(REQUEST, component.pollResponseFromProvider().getPayload());
        // A DONE status from the consumer ends the InOut exchange, so nothing is polled
        // afterwards.
        component.processMessageFromServiceBus(new WrappedStatusFromConsumerMessage(service, OPERATION,
                MEPConstants.IN_OUT_PATTERN.value(), new ByteArrayInputStream(REQUEST.getBytes(StandardCharsets.UTF_8)),
                new FlowAttributes("flow", "step"), ExchangeStatus.DONE));
        component.stop();
    }

    @Test
    public void consumerRequestTransportedToRecipient() throws Exception {
        final WrappedComponent sender = wrap("eip-sender", rootDir());
        final WrappedComponent recipient = wrap("eip-recipient", rootDir());
        sender.start();
        recipient.start();
        final ServiceConfiguration target = provides("target");
        final ServiceConfiguration router = provides("router");
        // The sender installs only router and the recipient only target, so a request needing
        // target has to cross between the two components.
        router.addServiceConfigurationDependency(target);
        recipient.installService(target);
        sender.installService(router);

        // By hand: the request that the sender's consumes sends, answered by the recipient.
        sender.pushRequestToProvider(request(router));
        // Blocks until the sender, acting as consumer, sends its own request; its payload is still
        // REQUEST.
        final AbstractWrappedMessage consumerRequest = (AbstractWrappedMessage) sender.pollRequestFromConsumer();
        Assert.assertEquals(REQUEST, consumerRequest.getPayload());
        // Both wrappers share the one exchange object: the recipient answers in it, and that same
        // exchange is then handed back to the sender as the consumer's response.
        recipient.pushRequestToProvider(new WrappedRequestToProviderMessage(consumerRequest.getMessageExchange()));
        // Takes the recipient's answer off its queue; the shared exchange now carries the out
        // message back to the sender.
        recipient.pollResponseFromProvider();
        sender.pushResponseToConsumer(new WrappedResponseToConsumerMessage(consumerRequest.getMessageExchange()));
        Assert.assertEquals(REQUEST, sender.pollResponseFromProvider().getPayload());

        // The same, through the transporter.
        sender.pushRequestToProvider(request(router));
        new RequestResponseTransporter(sender, recipient).transport();
        Assert.assertEquals(REQUEST, sender.pollResponseFromProvider().getPayload());
        sender.stop();
        recipient.stop();
    }
}
