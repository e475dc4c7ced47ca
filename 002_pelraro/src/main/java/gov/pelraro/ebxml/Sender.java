package gov.pelraro.ebxml;

/**
 * A sender of messages to a receiving host.
 */
public class Sender
{
}
