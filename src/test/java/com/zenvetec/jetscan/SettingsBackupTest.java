/*
 * Drives the settings screen, the data-folder chooser, the promo-code listener, and SD and Dropbox
 * backup and restore through a live MainActivity under Robolectric, then checks the preferences,
 * files, toasts and dialogs that result. setUp starts from a fresh state and waits for the licence
 * refusal dialog, so the getLatestDialog calls in each test see the dialog that test opened. The
 * backup tests build documents with makeDocuments and record every file's MD5 with snapshot. They
 * then empty the projects folder and call waitForSnapshot, which polls until the restore brings
 * the same map back.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.freshStart;
import static com.zenvetec.jetscan.TestSupport.idle;
import static com.zenvetec.jetscan.TestSupport.pageImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The settings screen, the folder picker, promo code, and backup and restore (SD and the Dropbox
 * stand-in), each started from the start screen as the program does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

	/**
	 * Kept as a field so the Dropbox test can pause and resume the same start screen that setUp
	 * built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		freshStart(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The licence check refuses with a dialog; it is waited for so it comes before the jobs.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Application not licensed"
				.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
	}

	@Test
	public void settingsShowAndKeepValuesAndThemeRestartsCaller() {
		SettingsActivity settings = openSettings();
		// A fresh start shows the entry label Grey as the theme summary, not the stored value.
		ListPreference theme = (ListPreference) settings.findPreference("ui_theme");
		assertEquals("Grey", String.valueOf(theme.getSummary()));
		// The data-folder preference summarises the current folder path that Preferences reports
		// for this context.
		assertEquals(Preferences.getMdScanDir(main), String.valueOf(settings.findPreference("mdscandir").getSummary()));

		// The user picks "Black" from the theme list.
		clickPreference(settings, "ui_theme");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 3 of the theme list is Black, and the preference stores "3" rather than the label,
		// as the next assertions check.
		shadowOf(dialog.getListView()).performItemClick(3);
		idle();
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString("ui_theme", ""));
		assertEquals("Black", String.valueOf(theme.getSummary()));

		// Back on the start screen the theme change restarts it; opened again, the screen shows the
		// kept value.
		shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_CANCELED, null);
		// Returning from settings after a theme change finishes this MainActivity and starts a new
		// one, even though the result code is RESULT_CANCELED.
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// A SettingsActivity built from scratch reads the saved value back, which shows the choice
		// persisted beyond the first settings screen.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Black", String.valueOf(settings.findPreference("ui_theme").getSummary()));
	}

	@Test
	public void pickedDataFolderMovesSetting() {
		// The folder must exist under external storage before the chooser opens, or it would not
		// be listed as a row.
		File target = new File(Environment.getExternalStorageDirectory(), "OtherData");
		assertTrue(target.mkdirs());
		SettingsActivity settings = openSettings();

		clickPreference(settings, "mdscandir");
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = chooser.findViewById(R.id.fileList);
		// row stays -1 if no listed entry is named OtherData.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.galdatec.FileSelector.FileData) list.getAdapter().getItem(i)).getFileName().equals("OtherData"))
				row = i;
		}
		shadowOf(list).performItemClick(row);
		// fileSaveLoad confirms the selected folder, and idle lets the resulting preference update
		// run before the checks.
		chooser.findViewById(R.id.fileSaveLoad).performClick();
		idle();

		assertEquals(target.getAbsolutePath(), Preferences.getMdScanDir(main));
		assertEquals(target.getAbsolutePath(), String.valueOf(settings.findPreference("mdscandir").getSummary()));
	}

	@Test
	public void backupToSdThenRestoreIntoEmptiedDataFolder() throws Exception {
		makeDocuments();
		// before is taken while all three documents exist; it is the exact map the restore must
		// reproduce.
		Map<String, String> before = snapshot();

		backup(R.id.backup_store_onsd);
		// Only the start of the toast is checked: it must begin with the backup_store_as text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.backup_store_as)));
		// The SD backup is a single archive, MDScan3Backup.zip, at the root of external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MDScan3Backup.zip").isFile());

		emptyProjects();
		shadowOf(main).clickMenuItem(R.id.backup_restore_fromsd);
		// The map itself is compared rather than a boolean, so a failure shows which files differ.
		assertEquals(before, waitForSnapshot(before));
	}

	@Test
	public void backupToDropboxThenRestoreFromIt() throws Exception {
		// A fresh temp directory is named in the dropbox.stub.dir system property before any
		// backup runs, so the test starts with an empty Dropbox location.
		File store = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.stub.dir", store.getPath());
		makeDocuments();
		Map<String, String> before = snapshot();

		// The zip is made, then sign-in starts; the upload runs once the start screen is back.
		backup(R.id.backup_store_dropbox);
		// The pause and resume pair triggers the upload; the dialog taken right after it is
		// treated as the upload progress dialog.
		controller.pause().resume();
		Dialog upload = ShadowDialog.getLatestDialog();
		waitFor(() -> !upload.isShowing());
		assertEquals(main.getString(R.string.backup_uploaded), ShadowToast.getTextOfLatestToast());

		emptyProjects();
		shadowOf(main).clickMenuItem(R.id.backup_restore_dropbox);
		assertEquals(before, waitForSnapshot(before));
	}

	@Test
	public void wrongPromoCodeShowsWrongCodeDialog() {
		EditText code = new EditText(main);
		code.setText("not-a-code");
		// The listener is called directly with a throwaway dialog and the positive button, so no
		// activation dialog is opened first; an unknown code must lead to a new dialog titled
		// activation_code_wrong.
		new ActivationClickListener(code, main).onClick(new AlertDialog.Builder(main).create(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.activation_code_wrong), String.valueOf(shadowOf(shown).getTitle()));
	}

	@Test
	public void restoreKeepsNewerDocumentAndAddsOtherLabelsAsNewFolders() throws Exception {
		String[] docs = makeDocuments();
		backup(R.id.backup_store_onsd);
		// All paths below are built from the projects directory string that DeviceInfo reports.
		String projects = DeviceInfo.getProjectsDir(main);

		// Home/docs[0] is changed locally but older than the backup; Home/docs[1] is changed and
		// newer; Receipts gets another label.
		File older = new File(projects + "/Home/" + docs[0]);
		File newer = new File(projects + "/Home/" + docs[1]);
		assertTrue(new File(older, "local.txt").createNewFile());
		assertTrue(new File(newer, "local.txt").createNewFile());
		// The document.dat timestamps, one hour either side of now, decide the outcome: the
		// document older than the backup is replaced wholesale, and the newer one is left as it
		// is.
		long now = System.currentTimeMillis();
		assertTrue(new File(older, "document.dat").setLastModified(now - 3600000));
		assertTrue(new File(newer, "document.dat").setLastModified(now + 3600000));
		// Relabelling Receipts as Bills makes the backup's Receipts label clash with the local
		// one.
		FolderStore.writeFolderLabel(main, "Receipts", "Bills");

		shadowOf(main).clickMenuItem(R.id.backup_restore_fromsd);
		Dialog restore = ShadowDialog.getLatestDialog();
		waitFor(() -> !restore.isShowing());

		// local.txt vanishing shows the older document was replaced by the backup copy rather than
		// merged with it.
		assertFalse(new File(older, "local.txt").exists());
		assertTrue(new File(older, "document.dat").isFile());
		assertTrue(new File(newer, "local.txt").exists());
		assertEquals("Bills", FolderStore.readFolderLabel(main, "Receipts"));
		// The backup's Receipts folder comes back as a new directory, Folder 1, labelled Receipts
		// and holding docs[2], while the local folder keeps its Bills label.
		assertEquals("Receipts", FolderStore.readFolderLabel(main, "Folder 1"));
		assertTrue(new File(projects + "/Folder 1/" + docs[2] + "/document.dat").isFile());
	}

	// Two documents in Home and one in a new folder Receipts, made as the program makes them.
	private String[] makeDocuments() throws Exception {
		// Directory name and label are both Receipts, so the label key in a snapshot is Receipts
		// as well.
		FolderStore.createFolder(main, "Receipts", "Receipts");
		String[] names = new String[3];
		String[] folders = { "Home", "Home", "Receipts" };
		for (int i = 0; i < 3; i++) {
			String text = "P" + i;
			// Each page shows its own text (P0, P1, P2), so the three JPEGs differ and their
			// digests in a snapshot are distinct.
			File jpeg = pageImage(60, 80, Color.WHITE, g -> g.drawString(text, 10, 40));
			AppSession.startNewDocument(main, jpeg.getPath(), true, folders[i]);
			// dirName is read straight after each startNewDocument, before the next call starts
			// another document in the shared session.
			names[i] = AppSession.getInstance().dirName;
		}
		return names;
	}

	private void emptyProjects() {
		// Deletes what is inside the projects folder but keeps the folder itself; the folder must
		// exist, since listFiles is iterated directly.
		File projects = new File(DeviceInfo.getProjectsDir(main));
		for (File f : projects.listFiles())
			AppUtils.deleteRecursive(f);
	}

	// Every file under the projects folder, keyed by folder label, document title and path.
	private Map<String, String> snapshot() throws Exception {
		// A TreeMap keeps the keys sorted, so a failing comparison lists entries in a stable
		// order.
		Map<String, String> result = new TreeMap<String, String>();
		File projects = new File(DeviceInfo.getProjectsDir(main));
		for (File folder : projects.listFiles()) {
			// Loose files at the top level of the projects folder are not part of any folder and
			// are skipped.
			if (!folder.isDirectory())
				continue;
			String label = FolderStore.readFolderLabel(main, folder.getName());
			for (File doc : folder.listFiles()) {
				// Keys use the folder label and the document title instead of directory names, so
				// two snapshots match whenever labels, titles and file contents agree, for example
				// Receipts/<title>/document.dat.
				String key = label + "/" + (doc.isDirectory()
						? AppSession.getDocumentTitle(main, folder.getName(), doc.getName()) : doc.getName());
				addFiles(result, key, doc);
			}
		}
		return result;
	}

	/**
	 * Walks directories depth first, adding each name to the key, and stores each file's MD5 as
	 * lowercase hex without leading zeros, a format used the same way on both sides of a
	 * comparison.
	 */
	private void addFiles(Map<String, String> result, String key, File file) throws Exception {
		if (file.isDirectory()) {
			for (File f : file.listFiles())
				addFiles(result, key + "/" + f.getName(), f);
		} else if (!file.getName().endsWith("_dt")) {
			// "_dt" files are the backup's timestamps, left in place by a restore
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			result.put(key, new java.math.BigInteger(1, digest).toString(16));
		}
	}

	/**
	 * Polls for up to 20 seconds, idling and sleeping 20 ms between snapshots. It returns the last
	 * snapshot whether or not it matched, so the caller's assertEquals can report the difference.
	 */
	private Map<String, String> waitForSnapshot(Map<String, String> expected) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		Map<String, String> now = snapshot();
		while (!now.equals(expected) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
			now = snapshot();
		}
		return now;
	}

	// Runs a backup job from the start screen's menu and waits until its progress dialog is gone.
	private void backup(int menuItem) throws InterruptedException {
		shadowOf(main).clickMenuItem(menuItem);
		// The latest dialog right after the click is taken as the job's progress dialog, and only
		// that dialog is watched until it hides.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	private SettingsActivity openSettings() {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// The menu starts SettingsActivity for a result; Robolectric only records the intent, so
		// the test builds the activity itself from that intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static void clickPreference(SettingsActivity settings, String key) {
		// Finds the preference's row by identity in the settings list, and throws AssertionError
		// if the key is unknown or the preference is not in the list.
		ListView list = settings.getListView();
		Preference pref = settings.findPreference(key);
		assertNotNull(key, pref);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pref) {
				shadowOf(list).performItemClick(i);
				// lets the dialog that opens lay out its views
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
		}
		throw new AssertionError(key + " is not in the list");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 20 seconds, checking every 20 ms.
		TestSupport.waitFor(20000, 20, condition);
	}
}

