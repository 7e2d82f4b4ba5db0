/*
 * Runs one JBI component inside a private on-disk repository, without a container. The constructor
 * generates and parses the component's jbi.xml, copies the component's classpath jbi resources and
 * the configured resources into the install root, instantiates the component class the descriptor
 * names, and runs its bootstrap and init against mock contexts. After that, start and stop drive
 * the lifecycle, installService and the uninstall methods drive service units through the
 * component's service unit manager, and messages enter and leave through queues of the
 * MockDeliveryChannel. Started state lives in a static name list that every instance shares.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.easycommons.io.FileSystemHelper;
import com.sellefen.easycommons.io.IOHelper;
import com.sellefen.easycommons.io.ZipHelper;
import com.sellefen.easycommons.lang.UncheckedException;
import com.sellefen.jbi.adaptor.impl.mock.MockComponentContext;
import com.sellefen.jbi.adaptor.impl.mock.MockDeliveryChannel;
import com.sellefen.jbi.adaptor.impl.mock.MockInstallationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.jbi.JBIException;
import javax.jbi.component.InstallationContext;
import javax.jbi.management.DeploymentException;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;

import org.apache.commons.io.FileUtils;
import org.ow2.petals.component.api.Component;
import org.ow2.petals.component.api.ComponentConfiguration;
import org.ow2.petals.component.api.Message;
import org.ow2.petals.component.api.ServiceConfiguration;
import org.ow2.petals.component.framework.AbstractComponent;
import org.ow2.petals.component.framework.JBIBootstrap;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.jbidescriptor.CDKJBIDescriptorBuilder;
import org.ow2.petals.component.framework.jbidescriptor.generated.Jbi;
import org.ow2.petals.component.framework.process.JBIProcessorManager;
import org.ow2.petals.component.framework.process.JBIProcessorManagerObserver;
import org.ow2.petals.component.framework.su.AbstractServiceUnitManager;
import org.ow2.petals.component.framework.su.ServiceUnitDataHandler;
import org.ow2.petals.jbi.descriptor.JBIDescriptorException;

/**
 * Wraps a PEtALS JBI component.
 * 
 * It uses an {@link AbstractComponent} object.
 */
public class WrappedComponent implements Component {

    /**
     * Holds the descriptor name of each component whose start returned normally. Because the list
     * is static, wrappers whose descriptors give the same name report the same isStarted. The list
     * keeps duplicates: after two starts and one stop the name is still listed once, so isStarted
     * stays true.
     */
    private static final List<String> startedComponents = new ArrayList<>();

    private static final String JBI_DIR_NAME = "jbi";

    /**
     * Parent of the "install", "work" and "service-assembliesInstall" directories; finalize
     * deletes the whole tree.
     */
    private final File componentRepositoryRoot;
    private final ComponentType componentType;
    private final ComponentConfiguration componentConfiguration;
    /**
     * Supplies the component class name, the bootstrap class name and the component name, so it
     * must be set before createComponent and initialize run.
     */
    private final Jbi jbi;
    private final AbstractComponent component;
    /**
     * Not final because the public initialize assigns a new context each time it runs.
     */
    private MockComponentContext mockComponentContext;

    public WrappedComponent(final ComponentType componentType, final ComponentConfiguration componentConfiguration,
            final File componentRootDir) {
        assert componentConfiguration != null;
        this.componentRepositoryRoot = componentRootDir;
        System.out.println(String.format("------------- Created component repository root '%s'",
                this.componentRepositoryRoot));
        this.componentType = componentType;
        this.componentConfiguration = componentConfiguration;

        // Step order matters: jbi is assigned first because later steps read class names from it,
        // and the install root is filled before the bootstrap and the component are initialized
        // against it. On return the component is initialized but not started.
        this.jbi = generateComponentJbi();
        copyOthersJbiResources();
        copyJbiResources(componentConfiguration.getResources(), getInstallRoot());
        // The class comes from the descriptor, while copyOthersJbiResources locates files through
        // componentType.getClassName().
        this.component = createComponent(this.jbi.getComponent().getComponentClassName().getContent());
        this.initialize();
    }

    /**
     * Deletes the component repository.
     */
    @Override
    protected void finalize() {
        // Files.walk yields each directory before its contents, so reverse order puts every path
        // after its descendants, e.g. root/work/x, root/work, root, and each directory is already
        // empty when File.delete reaches it.
        try (Stream<Path> paths = Files.walk(this.componentRepositoryRoot.toPath())) {
            paths.sorted(Comparator.reverseOrder())
                    .map(Path::toFile).forEach(File::delete);
        } catch (final IOException e) {
            throw new UncheckedException("Impossible to delete component directory: "
                    + this.componentRepositoryRoot.getAbsolutePath(), e);
        }
    }

    private final File getInstallRoot() {
        return new File(this.componentRepositoryRoot, "install");
    }

    private final File getWorkspaceRoot() {
        return new File(this.componentRepositoryRoot, "work");
    }

    /**
     * ComponentJbiGenerator writes the descriptor under the install root, and this method parses
     * it with the CDK builder. The stream is closed in finally whether parsing succeeds or not,
     * and a missing file or a descriptor error both surface as UncheckedException.
     */
    private Jbi generateComponentJbi() {
        final ComponentJbiGenerator componentJbiGenerator = new ComponentJbiGenerator(this.componentType,
                this.componentConfiguration, getInstallRoot());
        componentJbiGenerator.generate();

        final File generatedJbiFile = new File(getInstallRoot() + File.separator + "META-INF"
                + File.separator, "jbi.xml");
        assert generatedJbiFile.exists();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(generatedJbiFile);
        } catch (final FileNotFoundException fnfe) {
            throw new UncheckedException(fnfe);
        }
        try {
            return CDKJBIDescriptorBuilder.getInstance().buildJavaJBIDescriptor(fis);
        } catch (final JBIDescriptorException cjde) {
            throw new UncheckedException(cjde);
        } finally {
            IOHelper.close(fis);
        }
    }

    private final String getComponentName() {
        return this.jbi.getComponent().getIdentification().getName();
    }

    /**
     * Finds the component type's class file on the classpath and keeps the URL part before the
     * class path as the component's base. It then copies the contents of the last "jbi" directory
     * found under that base. For a.b.C at "file:/p/classes/a/b/C.class" the prefix is
     * "file:/p/classes/", which selects "file:/p/classes/jbi" and not a jbi directory from another
     * jar.
     */
    private void copyOthersJbiResources() {
        final String componentClassName = this.componentType.getClassName();
        final String componentClassFilePath = componentClassName.replaceAll("\\.", "/") + ".class";
        final URL componentClassFileUrl = getClass().getClassLoader().getResource(componentClassFilePath);
        assert componentClassFileUrl != null;
        final String componentClassFileUrlStr = componentClassFileUrl.toString();
        final String componentBasePathPrefix = componentClassFileUrlStr.substring(0,
                componentClassFileUrlStr.indexOf(componentClassFilePath));

        URL executionDirUrl = null;
        try {
            // getResources returns every "jbi" resource the class loader can see, across all jars
            // and directories; the prefix check is the only thing that restricts the choice to the
            // component's own location.
            final Enumeration<URL> jbiFolderUrls = getClass().getClassLoader().getResources(JBI_DIR_NAME);
            while (jbiFolderUrls.hasMoreElements()) {
                final URL jbiFolderUrl = jbiFolderUrls.nextElement();
                if (jbiFolderUrl.toString().startsWith(componentBasePathPrefix)) {
                    // keeping the last found.
                    executionDirUrl = jbiFolderUrl;
                }
            }
        } catch (final IOException ioe) {
            throw new UncheckedException(ioe);
        }
        assert executionDirUrl != null;

        try {
            // Keeps everything between "jar:" and ".jar", for example
            // "jar:file:/x/c.jar!/jbi" gives the URI "file:/x/c.jar", which File decodes. The jbi
            // entries are extracted into a temporary directory, which yields tempDir/jbi.
            if (executionDirUrl.getProtocol().equals("jar")) {
                final String executionDirStr = executionDirUrl.toString();
                // Adding the length of ".jar" makes the substring end right after the extension,
                // before the "!" separator.
                final int executionJarEndIndex = executionDirStr.indexOf(".jar!") + ".jar".length();
                assert executionJarEndIndex != -1;
                final String executionJarStr = executionDirStr.substring("jar:".length(), executionJarEndIndex);
                final JarFile executionJar = new JarFile(new File(URI.create(executionJarStr)));
                final File jbiDirExtractedFromComponentJar = FileSystemHelper
                        .createTempDir("jbiDirExtractedFromComponentJar");
                ZipHelper.extractEntriesFromArchive(executionJar, JBI_DIR_NAME + "/",
                        jbiDirExtractedFromComponentJar);
                executionJar.close();
                copyAllJbiDirContentExceptJbiXmlFile(new File(jbiDirExtractedFromComponentJar, JBI_DIR_NAME));
            } else {
                // A URI whose scheme is not "file" makes this constructor throw
                // IllegalArgumentException, which the catch below wraps.
                final File executionDir = new File(executionDirUrl.toURI());
                copyAllJbiDirContentExceptJbiXmlFile(executionDir);
            }
        } catch (final Exception e) {
            throw new UncheckedException(e);
        }
    }

    /**
     * Copies each top-level entry except jbi.xml into the install root, and a subdirectory keeps
     * its name, so jbi/wsdl/x.wsdl becomes install/wsdl/x.wsdl. A jbi.xml nested deeper is copied
     * too.
     */
    private void copyAllJbiDirContentExceptJbiXmlFile(final File jbiDir) throws IOException {
        for (final File fileInJbiDir : jbiDir.listFiles()) {
            if (!"jbi.xml".equals(fileInJbiDir.getName())) {
                if (fileInJbiDir.isDirectory()) {
                    FileUtils.copyDirectoryToDirectory(fileInJbiDir, getInstallRoot());
                } else {
                    FileUtils.copyFileToDirectory(fileInJbiDir, getInstallRoot());
                }
            }
        }
    }

    /**
     * Unlike copyAllJbiDirContentExceptJbiXmlFile, copyDirectory merges a directory's contents
     * into the target: a directory r holding a.xsd gives installationRoot/a.xsd. The first failure
     * ends the loop and leaves the earlier copies in place.
     */
    private void copyJbiResources(final URL[] resourceUrls, final File installationRoot) {
        for (final URL resourceUrl : resourceUrls) {
            try {
                if (!resourceUrl.getProtocol().equals("jar")) {
                    // resources within a jar are not imported
                    final File resourceFile = new File(resourceUrl.toURI());
                    if (resourceFile.isDirectory()) {
                        FileUtils.copyDirectory(resourceFile, installationRoot);
                    } else {
                        FileUtils.copyFileToDirectory(resourceFile, installationRoot);
                    }
                }
            } catch (final Exception e) {
                throw new UncheckedException(e);
            }
        }
    }

    /**
     * Loads the class through the caller's class loader and calls its public no-argument
     * constructor. A missing class, a failing constructor or a class that is not an
     * AbstractComponent all come back as UncheckedException.
     */
    private AbstractComponent createComponent(final String componentClassName) {
        try {
            return (AbstractComponent) Class.forName(componentClassName).newInstance();
        } catch (final Exception e) {
            throw new UncheckedException(e);
        }
    }

    /**
     * Initializes the component.
     */
    public void initialize() {
        // The bootstrap's init runs before the component's init, and both get contexts that point
        // at the install and work directories. Calling initialize again builds new contexts and
        // repeats both inits on the same component instance.
        this.mockComponentContext = new MockComponentContext(this.jbi.getComponent().getIdentification().getName(),
                this.component, getInstallRoot().getAbsolutePath(),
                getWorkspaceRoot().getAbsolutePath(), this.componentConfiguration
                        .getLogger());

        final InstallationContext mockInstallationContext = new MockInstallationContext(getInstallRoot(), this.jbi,
                this.mockComponentContext, true);

        try {
            // Any failure while loading, building or initializing the bootstrap is wrapped in
            // UncheckedException, and component init is then not reached.
            final Class<? extends JBIBootstrap> jbiBootstrapClass = (Class<? extends JBIBootstrap>) Class
                    .forName(this.jbi.getComponent().getBootstrapClassName());
            final JBIBootstrap jbiBootstrap = jbiBootstrapClass.newInstance();
            jbiBootstrap.init(mockInstallationContext);
        } catch (final Exception e) {
            throw new UncheckedException(e);
        }

        try {
            this.component.init(mockInstallationContext.getContext());
        } catch (final JBIException jbie) {
            throw new UncheckedException(jbie);
        }
    }

    /**
     * The name is recorded only after component.start returns, so a failed start leaves isStarted
     * false.
     */
    public void start() {
        try {
            this.component.start();
            startedComponents.add(getComponentName());
        } catch (final JBIException e) {
            throw new UncheckedException("Impossible to start the wrapped component", e);
        }
    }

    public boolean isStarted() {
        return startedComponents.contains(getComponentName());
    }

    /**
     * The component is stopped first. If it has a service unit manager, every deployed unit is
     * then stopped, shut down and undeployed, and only after that is the component shut down. An
     * exception at any step skips the rest and leaves the name listed.
     */
    public void stop() {
        try {
            this.component.stop();
            final AbstractServiceUnitManager serviceUnitManager = this.component
                    .getServiceUnitManager();
            if (serviceUnitManager != null) {
                uninstallAllServices();
            }
            this.component.shutDown();
            startedComponents.remove(getComponentName());
        } catch (final JBIException e) {
            throw new UncheckedException("Impossible to stop the wrapped component", e);
        }
    }

    public boolean isStopped() {
        return !isStarted();
    }

    public void installService(final ServiceConfiguration serviceConfiguration) {
        try {
            final AbstractServiceUnitManager serviceUnitManager = this.component
                    .getServiceUnitManager();
            assert serviceUnitManager != null;
            // Each unit gets <root>/service-assembliesInstall/<configuration name>, so two
            // configurations with the same name share one directory.
            final File serviceAssembliesInstallRoot = new File(this.componentRepositoryRoot, "service-assembliesInstall");
            final String suName = serviceConfiguration.getConfigurationName();

            final File serviceUnitDir = new File(serviceAssembliesInstallRoot, suName);
            copyJbiResources(serviceConfiguration.getResources(), serviceUnitDir);
            final ServiceUnitJbiGenerator serviceUnitJbiGenerator = new ServiceUnitJbiGenerator(serviceConfiguration,
                    serviceUnitDir);
            // EIP service units are generated as multi-service
            boolean multiservice = false;
            if (ComponentType.SE_EIP.equals(this.componentType)) {
                multiservice = true;
            }
            serviceUnitJbiGenerator.generate(multiservice);
            // The unit goes through deploy, init and start in that order. A DeploymentException at
            // any step leaves the earlier steps done.
            serviceUnitManager.deploy(suName, serviceUnitDir.getAbsolutePath());
            serviceUnitManager.init(suName, serviceUnitDir.getAbsolutePath());
            serviceUnitManager.start(suName);
        } catch (final DeploymentException e) {
            throw new UncheckedException("Impossible to install the specified service", e);
        }
    }

    public void uninstallService(final ServiceConfiguration serviceConfiguration) {
        try {
            final AbstractServiceUnitManager serviceUnitManager = this.component
                    .getServiceUnitManager();
            assert (serviceUnitManager != null);
            final String suName = serviceConfiguration.getConfigurationName();
            // The handler is fetched before stop and shutDown, so its install root is at hand for
            // undeploy.
            final ServiceUnitDataHandler serviceUnitDataHandler = serviceUnitManager.getSUDataHandler(suName);
            serviceUnitManager.stop(suName);
            serviceUnitManager.shutDown(suName);
            serviceUnitManager.undeploy(suName, serviceUnitDataHandler.getInstallRoot());
        } catch (final DeploymentException e) {
            throw new UncheckedException("Impossible to uninstall the specified service", e);
        }
    }

    public void uninstallAllServices() {
        try {
            final AbstractServiceUnitManager serviceUnitManager = this.component
                    .getServiceUnitManager();
            assert serviceUnitManager != null;
            // The first DeploymentException ends the loop, so the units after it stay deployed.
            for (final ServiceUnitDataHandler serviceUnitDataHandler : serviceUnitManager.getServiceUnitDataHandlers()) {
                final String suName = serviceUnitDataHandler.getName();
                serviceUnitManager.stop(suName);
                serviceUnitManager.shutDown(suName);
                serviceUnitManager.undeploy(suName, serviceUnitDataHandler.getInstallRoot());
            }
        } catch (final DeploymentException e) {
            throw new UncheckedException("Impossible to uninstall all the services", e);
        }
    }

    public boolean isServiceInstalled(final ServiceConfiguration serviceConfiguration) {
        final AbstractServiceUnitManager serviceUnitManager = this.component
                .getServiceUnitManager();
        assert serviceUnitManager != null;
        final String suName = serviceConfiguration.getConfigurationName();
        return serviceUnitManager.getSUDataHandler(suName) != null;
    }

    public void processMessageFromServiceBus(final Message message) {
        assert (message instanceof AbstractWrappedToComponentMessage);
        final AbstractWrappedToComponentMessage wrappedMessage = (AbstractWrappedToComponentMessage) message;

        try {
            final MessageExchange msgExchange = wrappedMessage.getMessageExchange();
            // The semaphore starts with no permits, so acquire waits for the observer's release.
            // The observer is registered before enqueuing and a permit is stored even if release
            // comes first, so a fast completion is not missed. Only an exchange with the same id
            // releases it, so other exchanges processed meanwhile do not wake the caller.
            final Semaphore sem = new Semaphore(0);
            final JBIProcessorManager processorManager = this.component
                    .getProcessorManager();
            final JBIProcessorManagerObserver jbiProcessorManagerObserver = new JBIProcessorManagerObserver() {
                public void beforeProcessingMessage(final Exchange exchange) {
                }

                public void afterProcessingMessage(final Exchange exchange) {
                    if (exchange.getExchangeId().equals(msgExchange.getExchangeId())) {
                        sem.release();
                    }
                }
            };
            processorManager.addObserver(jbiProcessorManagerObserver);
            try {
                ((MockDeliveryChannel) this.component.getContext().getDeliveryChannel())
                        .enqueueIncomingMessage(msgExchange);
                sem.acquire();
            } finally {
                // Removed in finally, even when acquire is interrupted, so observers do not build
                // up on the processor manager.
                processorManager.deleteObserver(jbiProcessorManagerObserver);
            }
        } catch (final InterruptedException e) {
            throw new UncheckedException("Impossible to send a message from kernel", e);
        } catch (final MessagingException e) {
            throw new UncheckedException("Impossible to send a message from kernel", e);
        }
    }

    /**
     * Enqueues and returns at once, without waiting for processing as processMessageFromServiceBus
     * does.
     */
    private final void pushMessageInDeliveryChannel(final Message message) {
        final AbstractWrappedToComponentMessage wrappedMessage = (AbstractWrappedToComponentMessage) message;
        try {
            final MessageExchange msgExchange = wrappedMessage.getMessageExchange();
            ((MockDeliveryChannel) this.component.getContext().getDeliveryChannel())
                    .enqueueIncomingMessage(msgExchange);
        } catch (final MessagingException e) {
            throw new UncheckedException("Impossible to push a message", e);
        }
    }

    /**
     * Requests to the component as provider and responses to it as consumer go into the same
     * incoming queue.
     */
    @Override
    public void pushRequestToProvider(final Message message) {
        pushMessageInDeliveryChannel(message);
    }

    @Override
    public void pushResponseToConsumer(final Message message) {
        pushMessageInDeliveryChannel(message);
    }

    @Override
    public Message pollResponseFromProvider() {
        try {
            // Takes the next exchange from the channel's response queue and wraps it so its out or
            // fault payload can be read.
            final MessageExchange msgExchange = ((MockDeliveryChannel) this.component.getContext()
                    .getDeliveryChannel()).dequeueResponseToClient();
            assert (!org.ow2.petals.component.framework.api.Message.MEPConstants.IN_ONLY_PATTERN.equals(msgExchange.getPattern())) : "Polling response from provider while processing an in only exchange is meaningless.";
            return new WrappedResponseFromProviderMessage(msgExchange);
        } catch (final MessagingException e) {
            throw new UncheckedException("Impossible to poll response to consumer message", e);
        }
    }

    @Override
    public Message pollRequestFromConsumer() {
        try {
            final MessageExchange msgExchange = ((MockDeliveryChannel) this.component.getContext()
                    .getDeliveryChannel()).dequeueRequestToServer();
            return new WrappedRequestFromConsumerMessage(msgExchange);
        } catch (final MessagingException e) {
            throw new UncheckedException("Impossible to poll request to provider message", e);
        }
    }

}
