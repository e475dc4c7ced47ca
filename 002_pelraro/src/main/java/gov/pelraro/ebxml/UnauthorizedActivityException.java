package gov.pelraro.ebxml;

/**
 * Thrown to indicate that an activity has been previously invoked that does not allows multiple invocations.
 * For example, attempt to send an async message using the same callback id twice.
 * <P/>
 * At this point, this exception is NOT declared by any API methods because it is meant for invocations from with a
 * transport plugin.  It may be utilized by the transport subsystem at any time however, so all client code
 * should know it can be thrown at any point and be aware of it.
 */
public class UnauthorizedActivityException extends TransportException
{
    public UnauthorizedActivityException()
    {
        super();
    }

    public UnauthorizedActivityException(String arg0)
    {
        super(arg0);
    }

    public UnauthorizedActivityException(Throwable arg0)
    {
        super(arg0);
    }

    public UnauthorizedActivityException(String arg0, Throwable arg1)
    {
        super(arg0, arg1);
    }

}
