// Stand-in for the JBI descriptor generation library, which no registry serves: the message
// exchange patterns of a CDK 5 consumes.
package com.sellefen.petals.services.generation.cdk5;

public class CdkConsumes5BeanDelegate {

    public enum MEP {
        InOnly, RobustInOnly, InOptionalOut, InOut
    }
}
