package gov.pelraro.mustang.message;

import gov.pelraro.ebxml.MustangClientResponse;
import gov.pelraro.mustang.platform.FileAdapter;

import java.io.File;

/**
 * An update sent by the viewer: an archive and the script that installs it. The response has
 * already decoded both into temporary files; executing the update moves them into a directory
 * of their own under the autoupdate directory, named after the version.
 */
public class AutoUpdate {

	public static final String ARCHIVE_FILE = "update.zip";

	public static final String SCRIPT_FILE = "update-script";

	private String version;

	private byte[] archive;

	private byte[] script;

	public void execute(MustangClientResponse response, FileAdapter fa) {
		String name = version != null ? version : String.valueOf(System.currentTimeMillis());
		File dir = fa.getAutoupdateDir(name);
		dir.mkdirs();
		response.renameArchiveFile(new File(dir, ARCHIVE_FILE));
		response.renameScriptFile(new File(dir, SCRIPT_FILE));
	}
}
