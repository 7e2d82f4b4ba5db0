// Stand-in for the Petals SE EIP component, which no registry serves: a CDK 5.9 service engine
// whose service units are managed by the CDK's own service engine unit manager.
package org.ow2.petals.se.eip;

import org.ow2.petals.component.framework.se.AbstractServiceEngine;
import org.ow2.petals.component.framework.se.ServiceEngineServiceUnitManager;
import org.ow2.petals.component.framework.su.AbstractServiceUnitManager;

public class EIPComponent extends AbstractServiceEngine {

    @Override
    protected AbstractServiceUnitManager createServiceUnitManager() {
        return new ServiceEngineServiceUnitManager(this);
    }
}
