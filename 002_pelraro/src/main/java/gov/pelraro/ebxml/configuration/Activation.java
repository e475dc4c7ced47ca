/*
 * Builds and reads activation keys in two formats chosen by ActivationVersion. A v1 key is plain
 * colon-separated text of version, environment, id, creation and expiry times. An "a" key
 * DES-encrypts environment, id and registration id, Base64-encodes the result, swaps two
 * characters and moves the padding count into a one-digit prefix. createKey picks the generator by
 * the version field, and the static validateKey picks the parser by the key's leading text,
 * returning a new Activation or null.
 */
package gov.pelraro.ebxml.configuration;

import gov.pelraro.ebxml.util.Encryption;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;

public class Activation
{
    private String id;
    private String environment;
    private String key;
    private Long registrationId;
    private Date created;
    private Date expires;
    /**
     * Defaults to "a", so createKey needs a registration id unless setVersion(v1) is called first.
     */
    private ActivationVersion version = ActivationVersion.a;

    public Activation()
    {
    }

    public Activation(String id, String environment)
    {
        this.id = id;
        this.environment = environment;
    }

    public String createKey()
    {
        if (environment == null)
            throw new IllegalStateException("Cannot create key: 'environment' is not specified");
        if (id == null)
            throw new IllegalStateException("Cannot create key: 'id' is not specified");
        if (id == null)
            throw new IllegalStateException("Cannot create key: 'version' is not specified");
        if (version == ActivationVersion.v1) generateKey_v1();
        if (version == ActivationVersion.a) generateKey_a();
        return key;
    }

    public static Activation validateKey(String key)
    {
        if (key == null) return null;
        // The two version names differ in their first character, so at most one of these prefix
        // tests matches.
        if (key.startsWith(ActivationVersion.v1.name())) return validateKey_v1(key);
        if (key.startsWith(ActivationVersion.a.name())) return validateKey_a(key);
        return null;
     }

    private void generateKey_v1()
    {
        // Missing dates are set on this object, so later calls reuse them; the default expiry is
        // created plus 172,800,000 ms.
        if (created == null) created = new Date();
        // expires two days after creation
        if (expires == null) expires = new Date(created.getTime() + (1000l * 60 * 60 * 24 * 2));

        key = version + ":" + environment + ":" + id + ":"
                + created.getTime() + ":" + expires.getTime();
    }

    private void generateKey_a()
    {
        if (registrationId == null) throw new IllegalStateException("Cannot create key: 'registrationId' is not specified");

        // validateKey_a splits the decrypted text on ':' and needs exactly three parts, so a colon
        // inside environment or id makes the key unreadable.
        final String token = environment + ":" + id + ":" + registrationId;

        Base64 coder = new Base64();

        try
        {
            byte[] encrypted = new Encryption("DES").encrypt(token);

            // make the base64 text url friendly and move the padding count to the key prefix
            String encoded = new String(coder.encode(encrypted));
            // '+' becomes '*' and '/' becomes '-'; validateKey_a undoes both swaps in reverse
            // order before decoding.
            String trans = encoded.replaceAll("\\+", "*");
            trans = trans.replaceAll("\\/", "-");
            // For example, Base64 text ending in "==" gives padding 2 and loses those two
            // characters; text without '=' gives padding 0.
            int padding = 0;
            if (trans.endsWith("=="))
            {
                padding = 2;
                trans = trans.substring(0, trans.length() - 2);
            }
            else if (trans.endsWith("="))
            {
                padding = 1;
                trans = trans.substring(0, trans.length() - 1);
            }

            // Yields "a" plus one digit plus the body; validateKey_a relies on the version name
            // being one character and the padding count one digit.
            key = version + "" + padding + trans;
        }
        catch(Encryption.EncryptionException e)
        {
            throw new RuntimeException("Could not create key", e);
        }

    }

    private static Activation validateKey_v1(String key)
    {
        if (key == null) return null;
        String tokens[] = key.split(":");
        // A key with more or fewer than five fields gives null; non-numeric times or an unknown
        // version name throw from parseLong or valueOf.
        if ((tokens == null) || (tokens.length != 5)) return null; // invalid key pattern
        Activation act = new Activation();
        act.key = key;
        act.version = ActivationVersion.valueOf(tokens[0]);
        act.environment = tokens[1];
        act.id = tokens[2];
        act.created = new Date(Long.parseLong(tokens[3]));
        act.expires = new Date(Long.parseLong(tokens[4]));
        return act;
    }

    private static Activation validateKey_a(String candidate)
    {
        if (candidate == null) return null;
        if (!candidate.startsWith(ActivationVersion.a.name())) return null;
        // Needs at least the version letter, the padding digit and one body character.
        if (candidate.length() < 3) return null;

        try
        {
            Base64 coder = new Base64();
            // A non-digit here throws NumberFormatException uncaught; any count other than 1 or 2
            // adds no padding.
            int padding = Integer.parseInt(candidate.substring(1, 2));
            String key = candidate.substring(2);
            if (padding == 2) key += "==";
            else if (padding == 1) key += "=";
            String trans = key.replaceAll("\\-", "/");
            String encoded = trans.replaceAll("\\*", "+");
            byte[] decoded = coder.decode(encoded.getBytes());

            String decrypted = new Encryption("DES").decrypt(decoded);
            String tokens[] = decrypted.split(":");
            if ((tokens == null) || (tokens.length != 3)) return null; // invalid key pattern
            Activation act = new Activation();
            act.key = candidate;
            act.version = ActivationVersion.valueOf(candidate.substring(0, 1));
            act.environment = tokens[0];
            act.id = tokens[1];
            // Throws NumberFormatException if the third decrypted field is not a whole number.
            act.registrationId = Long.valueOf(tokens[2]);
            return act;

        }
        catch(Encryption.EncryptionException e)
        {
            // A decryption failure escapes as an unchecked exception rather than a null result.
            throw new RuntimeException("Could not create key", e);
        }
    }

    public String toString()
    {
        return "Activation{" +
                "id=" + ((id == null) ? "<none>" : id) +
                ", env=" + ((environment == null) ? "<none>" : environment) +
                ", regId=" + ((registrationId == null) ? "<none>" : registrationId) +
                ", key=" + ((key == null) ? "<none>" : key)  +
                '}';
    }

    public String getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(String environment)
    {
        this.environment = environment;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public ActivationVersion getVersion()
    {
        return version;
    }

    public void setVersion(ActivationVersion version)
    {
        this.version = version;
    }

    public String getKey()
    {
        return key;
    }

    public Date getCreated()
    {
        return created;
    }

    public void setCreated(Date created)
    {
        this.created = created;
    }

    public Date getExpires()
    {
        return expires;
    }

    public void setExpires(Date expires)
    {
        this.expires = expires;
    }

    public Long getRegistrationId()
    {
        return registrationId;
    }

    public void setRegistrationId(Long registrationId)
    {
        this.registrationId = registrationId;
    }

    public static void main(String args[])
    {
        // Only prints the current date and time.
        System.out.println("now: " + new Date());
    }
}
