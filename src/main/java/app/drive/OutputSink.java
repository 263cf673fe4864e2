package app.drive;

import java.io.OutputStream;

/**
 * Supplies the {@link OutputStream} that downloaded file content is written to.
 */
public interface OutputSink {
	/**
	 * @return The {@link OutputStream} to write the content to.
	 */
	OutputStream getOutputStream();
}
