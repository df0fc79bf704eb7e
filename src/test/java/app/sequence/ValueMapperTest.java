/*
 * Channel: an installed APK with no signing block but a channel in its zip comment gives
 * that channel.
 */
package app.sequence;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ValueMapperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void channelFallsBackToTheZipComment() throws Exception {
		File apk = folder.newFile("base.apk");
		// The archive has one entry and no signing block, so the archive comment set below is the
		// only place a channel can come from.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[] {1, 2, 3});
			zip.closeEntry();
			zip.setComment("huawei");
		}
		Context context = RuntimeEnvironment.getApplication();
		// Pointing sourceDir at the temporary file makes the mapper read this archive as the
		// installed APK.
		context.getApplicationInfo().sourceDir = apk.getPath();
		// Branch 6 is the channel read that StartupTask runs; it must return the comment text
		// unchanged.
		assertEquals("huawei", new ValueMapper(6).invoke(context));
	}
}
