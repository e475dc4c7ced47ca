/*
 * Represents an application version of four numbers (major, minor, update and build), parsed from
 * text such as 1.2.3-45 and ordered mainly by build. introspect reads the version and timestamp
 * from the version.properties resource, parses them into this object and publishes it as the
 * instance that getVersion returns. All four numbers at zero mean no version is set; parse(null)
 * produces that state, and a string that parses successfully never does.
 */
package gov.pelraro.mustang.platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Version implements Comparable<Version> {

	protected static Log log = LogFactory.getLog(Version.class);

	private static String VERSION_PROPERTIES = "version.properties";

	private static Version version;

	private int major;
	private int minor;
	private int update;
	private int build;
	private String releaseDate;

	public Version() {
		super();
	}
	public Version(String version) {
		parse(version);
	}
	
	
	/**
	 * Compares build numbers only. If either side is missing or unset the answer is false, so
	 * isBefore and isAfter can both be false.
	 */
	public boolean isBefore(Version that) {
		if (that == null || isNull() || that.isNull()) return false;
		return this.build < that.build;
	}

	public boolean isAfter(Version that) {
		if (that == null || isNull() || that.isNull()) return false;
		return this.build > that.build;
	}
	
	/**
	 * Build decides first, then major, minor and update, so 2.0.0-5 sorts before 1.9.9-7 (5 - 7 =
	 * -2).
	 */
	public int compareTo(Version that) {
		int diff = this.build - that.build;
		if (diff != 0) return diff;
		diff = this.major - that.major;
		if (diff != 0) return diff;
		diff = this.minor - that.minor;
		if (diff != 0) return diff;
		diff = this.update - that.update;
		if (diff != 0) return diff;
		return 0;
	
	}

	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof Version)) return false;
		Version that = (Version) obj;
		return that.build == this.build && that.major == this.major && that.minor == this.minor && that.update == this.update;
	}
	
	public Version parse(String version) {
		if (version == null) setNull();
		else {
			String[] v = version.split("[\\.-]");
			if (v.length != 4) {
				throw new PlatformException("Impropertly formated version string '"+version+"'");
			}
			parse(v[0],v[1],v[2],v[3]);  
		}
		return this;
	}
	
	/**
	 * Fields are assigned one at a time, so a bad later part leaves the earlier fields already
	 * changed when the exception is thrown.
	 */
	public Version parse(final String ma, final String mi, final String u, final String b) {
		try {
			major = Integer.parseInt(ma);
		} catch (NumberFormatException nfe) {
			throw new PlatformException("Major part of version ('"+ma+"') is not a number");
		}
		try {
			minor = Integer.parseInt(mi);
		} catch (NumberFormatException nfe) {
			throw new PlatformException("Minor part of version ('"+mi+"') is not a number");
		}
		try {
			update = Integer.parseInt(u);
		} catch (NumberFormatException nfe) {
			throw new PlatformException("Update part of version ('"+u+"') is not a number");
		}
		try {
			build = Integer.parseInt(b);
		} catch (NumberFormatException nfe) {
			throw new PlatformException("Build part of version ('"+b+"') is not a number");
		}
		assertOk();
		return this;
	}
	
	/**
	 * Major and build must be at least 1, which is why a parsed version is never the all-zero
	 * unset state.
	 */
	private void assertOk() {
		if (major <= 0) throw new PlatformException("Major part of version must be greater than 0");
		if (minor < 0) throw new PlatformException("Minor part of version must be 0 or greater");
		if (update < 0) throw new PlatformException("Update part of version must be 0 or greater");
		if (build <= 0) throw new PlatformException("Build part of version must be breater than 0");
	}
		
	/**
	 * A missing or unreadable resource is only logged. A value starting with '@' counts as
	 * unfilled: the version fields stay as they were and the date becomes {unknown}. A malformed
	 * version throws from parse before this object is published.
	 */
	public void introspect() {
		String releaseVersion = null;
		String date = null;
		try {
			Properties props = new Properties();
			InputStream is = Version.class.getClassLoader().getResourceAsStream(VERSION_PROPERTIES);
			if (is == null) {
				log.error("Could not locate resource '"+VERSION_PROPERTIES+"'");				
			} else {
				try {
					props.load(is);
				} finally {
					is.close();
				}
				releaseVersion = props.getProperty("version");			
				date = props.getProperty("timestamp");
			}
			
		} catch (IOException ioe) {
			log.error("Could not load resource '"+VERSION_PROPERTIES+"'", ioe);
		}
		if (releaseVersion == null || releaseVersion.startsWith("@")) {
			releaseVersion = null;
			log.error("The version of the application is unknown");
		} else {
			parse(releaseVersion);
		}
		if (date == null || date.startsWith("@")) {
			date = "{unknown}";
			log.error("The release date of the application is unknown");
		}
		this.releaseDate = date;
		
		Version.version = this;
	}
	
	public int getMajor() {
		return major;
	}
	public int getMinor() {
		return minor;
	}
	public int getUpdate() {
		return update;
	}
	public int getBuild() {
		return build;
	}
	void setBuild(int b) {
		
	}
	public static Version getVersion() {
		return version;
	}
	public String getReleaseDate() {
		return releaseDate;
	}

	public boolean isNull() {
		return major == 0 && minor == 0 && update == 0 && build == 0;
	}
	/**
	 * Returns true for null. Any other string is parsed, so a well-formed one gives false and a
	 * malformed one throws PlatformException.
	 */
	public static boolean isNull(final String version) {
		return version == null ? true : new Version(version).isNull();			
	}

	private void setNull() {
		major = 0;
		minor = 0;
		update = 0;
		build= 0;
	}

	/**
	 * Leaves out the build, giving 1.2.3 for 1.2.3-45.
	 */
	public String getReleaseNumber() {
		return isNull() ? null : (major + "." + minor + "."+update);
	}

	public String getString() {
		return isNull() ? null : (major + "." + minor + "."+update+(build < 0 ? "" : "-"+build));
	}

	public void setString(final String version) {		
		parse(version);
	}
	
	public String toString() {
		String s = getString();
		return s == null ? "<no version set>" : s;
	}

}
