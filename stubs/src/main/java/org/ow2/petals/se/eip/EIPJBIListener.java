// Stand-in for the JBI listener of the Petals SE EIP component, which no registry serves. As
// provider, it sends the "in" content to the consumes of the same service unit and answers with
// the reply's out or fault; a service unit without consumes gets the "in" content back as out.
package org.ow2.petals.se.eip;

import java.util.List;

import javax.jbi.messaging.MessagingException;

import org.ow2.easywsdl.wsdl.api.abstractItf.AbsItfOperation.MEPPatternConstants;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.jbidescriptor.generated.Consumes;
import org.ow2.petals.component.framework.listener.AbstractJBIListener;

public class EIPJBIListener extends AbstractJBIListener {

    @Override
    public boolean onJBIMessage(final Exchange exchange) {
        // An exchange that is no longer active needs no answer.
        if (!exchange.isActiveStatus()) {
            return true;
        }
        try {
            final List<Consumes> consumes = getComponent().getServiceUnitManager().getSUDataHandler(getProvides())
                    .getDescriptor().getServices().getConsumes();
            if (consumes.isEmpty()) {
                exchange.setOutMessageContent(exchange.getInMessageContentAsSource());
                return true;
            }
            final Exchange request = createExchange(consumes.get(0), MEPPatternConstants.fromURI(exchange.getPattern()));
            request.setOperation(exchange.getOperation());
            request.getInMessage().setContent(exchange.getInMessageContentAsSource());
            if (sendSync(request)) {
                if (request.isFaultMessage()) {
                    exchange.setFault(request.getFault());
                } else if (request.isOutMessage()) {
                    exchange.setOutMessageContent(request.getOutMessageContentAsSource());
                }
                request.setDoneStatus();
                send(request);
            }
        } catch (final MessagingException e) {
            exchange.setError(e);
        }
        return true;
    }
}
