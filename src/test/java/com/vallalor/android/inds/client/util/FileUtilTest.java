/*
 * Tests FileExploreActivity's listing of files that FileUtil creates under its RootPath. With
 * files shown, folders come before files and each file gets the icon of its extension. A second
 * tap clears a selection, so OK does not finish the screen. With files hidden, only the folder is
 * listed.
 */
package com.vallalor.android.inds.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.fileexplore.FileExploreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	/** The file browser lists folders first, then files by name with the icon of their kind. */
	@Test
	public void browserListsFoldersFirstAndFileKinds() throws Exception {
		String root = FileExploreActivity.RootPath + "/";
		// The folder is named to sort last by name, so its first place in the list proves that
		// folders come first.
		FileUtil.mkDirs(root + "z_dir");
		// The upper-case extension of a.JPG must still get the image icon.
		String[] names = { "a.JPG", "b.mp3", "c.mp4", "d.apk", "e.txt" };
		for (String name : names) {
			FileUtil.newFile(root + name, new byte[] { 1 });
		}

		ListAdapter files = open(true);
		String[] expected = { "z_dir", "a.JPG", "b.mp3", "c.mp4", "d.apk", "e.txt" };
		int[] icons = { R.drawable.folder, R.drawable.image, R.drawable.audio, R.drawable.video,
				R.drawable.apk, R.drawable.text };
		assertEquals(expected.length, files.getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = files.getView(i, null, null);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.fileName)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.imageFolder);
			// Compares resource ids, with the file name as the message when one fails.
			assertEquals(expected[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// A file tapped twice is deselected, so OK has nothing to return.
		FileExploreActivity browser = Robolectric.buildActivity(FileExploreActivity.class).setup().get();
		// Position 5 is e.txt in the listed order; the second tap on it undoes the first.
		browser.getListView().performItemClick(null, 5, 5);
		browser.getListView().performItemClick(null, 5, 5);
		browser.findViewById(R.id.fileOk).performClick();
		assertFalse(browser.isFinishing());

		// Choosing a folder lists the folders only.
		ListAdapter folders = open(false);
		// Only z_dir is left once the five files are hidden.
		assertEquals(1, folders.getCount());
		assertEquals("z_dir", ((TextView) folders.getView(0, null, null).findViewById(R.id.fileName)).getText().toString());
	}

	private ListAdapter open(boolean showFiles) {
		Intent intent = new Intent().putExtra(FileExploreActivity.INTENTPARAMS_SHOWFILE, showFiles);
		return Robolectric.buildActivity(FileExploreActivity.class, intent).setup().get().getListAdapter();
	}
}
