package com.sellefen.jbi.adaptor.impl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;
import org.ow2.petals.component.api.ComponentConfiguration;

public class WrappedComponentTest {

    @Test
    public void lifecycle() throws Exception {
        final File root = Files.createTempDirectory("wrapped").toFile();
        final WrappedComponent component = new WrappedComponent(ComponentType.SE_EIP,
                new ComponentConfiguration("eip-lifecycle", Logger.getLogger("eip-lifecycle")), root);
        final String jbiXml = FileUtils.readFileToString(new File(root, "install/META-INF/jbi.xml"),
                StandardCharsets.UTF_8);
        Assert.assertTrue(jbiXml.contains("<jbi:name>eip-lifecycle</jbi:name>"));

        component.start();
        Assert.assertTrue(component.isStarted());
        component.stop();
        Assert.assertTrue(component.isStopped());
    }
}
