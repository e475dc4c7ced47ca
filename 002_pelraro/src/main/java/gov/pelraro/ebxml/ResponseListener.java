package gov.pelraro.ebxml;

import java.util.EventListener;

/**
 * Receives event notification of the completion of an asynchronous request.
 */
public interface ResponseListener extends EventListener
{
    public void complete(String messageId);
}
