/*
 * Writes uploaded byte arrays, either zip archives or single files, into a temporary folder under
 * the web application's real path, unpacks zip entries into a subfolder named after the upload,
 * and removes such folders again; it can also pack the plain files of one folder into a new
 * archive. Each write first checks free disk space through isFreeSpaceAvalaible, which itself
 * resolves the temporary folder. That folder comes from the current JSF request unless
 * setDeployementPathForlderForPostEvent has stored a path, so code running outside a faces request
 * must set that path first. Entry paths are checked with isInsideFolder so that extracted files
 * stay inside their target folder.
 */
package ValdeDex.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.log.Log;

public class ZipFileStructure {
	/**
	 * Written on every call to getServerTemporaryFolder and only read there, so it never holds a
	 * value that call has not just recomputed.
	 */
	private static String serverTemporaryFolder;
	/**
	 * When non-null it replaces the request-derived folder for every later call, because the field
	 * is static and shared by all users of the class.
	 */
	private static String deployementPathForlderForPostEvent = null;

	@Logger
	private static Log log;

	/**
	 * For example, a real path of "/srv/app" gives "/srv/app/tmp"; there is no trailing slash, so
	 * callers append "/" and a name themselves.
	 */
	public static String getServerTemporaryFolder() {
		if (deployementPathForlderForPostEvent != null) {
			serverTemporaryFolder = deployementPathForlderForPostEvent;
		} else {
			ExternalContext externalContext = FacesContext
					.getCurrentInstance().getExternalContext();
			HttpServletRequest httpServletRequest = (HttpServletRequest) externalContext
					.getRequest();
			serverTemporaryFolder = httpServletRequest.getRealPath("")
					+ "/tmp";
		}
		return serverTemporaryFolder;
	}

	/**
	 * Depth-first walk that adds each folder before descending into it, so parents always precede
	 * their children in allFolders. root must be an existing directory, because listFiles returns
	 * null otherwise.
	 */
	private static void getFilesRec(ArrayList allFiles, ArrayList allFolders,
			String root) {
		File f = new File(root);
		File[] listFiles = f.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].isDirectory()) {
				String cheminDossier = listFiles[i].toString();
				// The test is made on the whole path string, not the folder name, so it only skips
				// a folder when the full path itself begins with a dot; the files of a skipped
				// folder are not collected either.
				if (!cheminDossier.startsWith("."))
				{
					allFolders.add(cheminDossier);
					getFilesRec(allFiles, allFolders, cheminDossier);
				}
			} else {
				allFiles.add(listFiles[i].toString());
			}
		}
	}

	/**
	 * Removes the folder tmp/folderName and everything beneath it, but leaves the matching
	 * folderName.zip in place.
	 */
	public static void removeZipFile(String folderName) {
		ArrayList allFiles = new ArrayList();
		ArrayList allFolders = new ArrayList();
		String tmpFolderToDeployContent = getServerTemporaryFolder();
		getFilesRec(allFiles, allFolders, tmpFolderToDeployContent + "/"
				+ folderName);

		// Files go first because File.delete only removes empty directories; folders are listed
		// parent first, so they are deleted in reverse order.
		for (int i = 0; i < allFiles.size(); i++) {
			File fichier = new File(allFiles.get(i).toString());
			fichier.delete();
		}
		for (int i = allFolders.size() - 1; i >= 0; i--) {
			File dossier = new File(allFolders.get(i).toString());
			dossier.delete();
		}
		// getFilesRec only collects children, so the root folder itself is deleted here, once it
		// has been emptied.
		File dossierParent = new File(tmpFolderToDeployContent + "/" + folderName);
		dossierParent.delete();

	}

	/**
	 * Post-order delete that stops at the first failure and returns false, leaving the remaining
	 * siblings on disk.
	 */
	private static boolean deleteDir(File dossier) {
		if (dossier.isDirectory()) {
			String[] sousDossiers = dossier.list();
			for (int i = 0; i < sousDossiers.length; i++) {
				boolean success = deleteDir(new File(dossier, sousDossiers[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dossier.delete();
	}

	/**
	 * Empties the folder but keeps the folder itself; failures reported by deleteDir are ignored,
	 * so some content may remain. Nothing happens if the path is not a directory.
	 */
	private static void effacerToutDans(String chemin) {
		File dossier = new File(chemin);
		if (dossier.isDirectory()) {
			String[] sousDossiers = dossier.list();
			for (int i = 0; i < sousDossiers.length; i++) {
				deleteDir(new File(dossier, sousDossiers[i]));
			}
		}
	}

	/**
	 * Only top-level regular files whose name ends in ".zip" (case-sensitive) are deleted;
	 * subfolders and their contents are left alone.
	 */
	public static void effacerToutZipDans(String chemin) {
		File dossier = new File(chemin);
		if (dossier.isDirectory()) {
			File[] fs = dossier.listFiles();
			for (int i = 0; i < fs.length; i++) {
				File fichier = fs[i];
				if (!fichier.isDirectory()) {
					String filename = fichier.getName();
					if (filename.endsWith(".zip")) {
						fichier.delete();
					}
				}
			}
		}
	}

	/**
	 * Writes the bytes to tmp/folderName.zip, creates the archive's directory entries, then
	 * extracts the files through getMainFileName and returns that page's path relative to tmp. It
	 * returns "" when space is lacking, on an IOException or when the directory pass fails. The
	 * space check uses the compressed size only.
	 */
	public static String createZipFileAndGetMainFileName(
			final byte[] streamZipFile, String folderName) {
		String returnMainFileName = "";

		if (isFreeSpaceAvalaible(streamZipFile.length)) {

			String tmpFolderToDeployContent = getServerTemporaryFolder();
			// Clearing first keeps files left by an earlier upload with the same name from mixing
			// with the new content.
			effacerToutDans(tmpFolderToDeployContent + "/" + folderName);

			try {
				FileOutputStream fileOutputStream;

				fileOutputStream = new FileOutputStream(tmpFolderToDeployContent + "/" + folderName
						+ ".zip");
				fileOutputStream.write(streamZipFile);
				fileOutputStream.close();
				fileOutputStream = null;

				File zipFile = new File(
						tmpFolderToDeployContent + "/" + folderName + ".zip");

				if (!zipFile.exists()) {
					return returnMainFileName;
				}
				
				File dossier;
		
				dossier = new File(tmpFolderToDeployContent+"/"+folderName);
				// If the folder already exists, which is the case after it was emptied above,
				// mkdir returns false and the method carries on.
				dossier.mkdir();
				// Directory entries are created first; getMainFileName then writes the files and
				// also creates any missing parent folders.
				if (createZipFileStructure(zipFile, folderName)){
					returnMainFileName = getMainFileName(zipFile, folderName);
					dossier=null;
				}
				else
				{
					return "";
				}

			} catch (IOException ex) {
				ex.printStackTrace();
				return "";
			}
 		}
		else
		{
			return "";			
		}
		return (returnMainFileName);
	}

	/**
	 * @return le dossier du contenu du zip
	 */
	public static String createZipFileAndGetFolderName(
			final byte[] streamZipFile, String folderName) {
		// Returns the absolute folder path with a trailing slash on success. It returns null when
		// space is lacking or reading fails, and "" if the written zip file cannot be found.
		String returnMainFolderName = "";
		ZipFile zipFile = null;

		if (isFreeSpaceAvalaible(streamZipFile.length)) {

			String tmpFolderToDeployContent = getServerTemporaryFolder();
			effacerToutDans(tmpFolderToDeployContent + "/" + folderName);

			try {
				FileOutputStream fileOutputStream;

				fileOutputStream = new FileOutputStream(tmpFolderToDeployContent + "/" + folderName
						+ ".zip");
				fileOutputStream.write(streamZipFile);
				fileOutputStream.close();

				File fichierZip = new File(
						tmpFolderToDeployContent + "/" + folderName + ".zip");

				if (fichierZip.exists()) {

					File dossier = new File(tmpFolderToDeployContent+"/"+folderName);
					dossier.mkdir();
					returnMainFolderName = tmpFolderToDeployContent + "/"
							+ folderName + "/";
					zipFile = new ZipFile(fichierZip);

					// Directory entries are skipped and parent folders are created from each
					// file's path, so empty directories in the archive are not reproduced.
					for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
						ZipEntry zipEntry = (ZipEntry) e.nextElement();
						if (!zipEntry.isDirectory()) {
							File cible = new File(tmpFolderToDeployContent + "/" + folderName + "/" + zipEntry.getName());
							// An entry whose canonical path lies outside the folder, such as
							// "../x", is skipped without notice.
							if (!isInsideFolder(dossier, cible)) {
								continue;
							}
							cible.getParentFile().mkdirs();
							FileOutputStream outputFile = new FileOutputStream(cible);
							// copyInputStream closes both the entry stream and the file stream.
							copyInputStream(zipFile.getInputStream(zipEntry),
									new BufferedOutputStream(outputFile));
						}
					}
				}

			} catch (ZipException ex) {
				ex.printStackTrace();
				return null;
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			} finally {
				IOUtils.closeQuietly(zipFile);
			}
		}
		else
		{
			return null;			
		}
		
		return (returnMainFolderName);
	}

	/**
	 * Writes the bytes directly into tmp/fileName and returns that absolute path. It returns "" on
	 * an IOException and also when space is lacking.
	 */
	public static String createFileFromDatabaseBlob(final byte[] streamFile,
			String fileName) {
		String returnMainFileName = "";
		OutputStream fichier;

		if (isFreeSpaceAvalaible(streamFile.length)) {

			String tmpFolderToDeployContent = getServerTemporaryFolder();

			try {
				FileOutputStream fileOutputStream;
				fileOutputStream = new FileOutputStream(tmpFolderToDeployContent + "/" + fileName);
				fichier = new BufferedOutputStream(fileOutputStream);
				fichier.write(streamFile);
				fichier.close();

				returnMainFileName = tmpFolderToDeployContent + "/" + fileName;
			} catch (IOException ex) {
				ex.printStackTrace();
				return "";
			}

		}

		return (returnMainFileName);
	}

	/**
	 * Makes one directory per directory entry with mkdir, which creates only a single level, so
	 * nested entries depend on their parent entry coming first. It returns false only when the
	 * archive cannot be opened or read.
	 */
	private static boolean createZipFileStructure(File fichierZip,
			String folderName) {
		ZipFile zipFile = null;
		if (!fichierZip.exists()) {
			return false;
		}

		try {
			zipFile = new ZipFile(fichierZip);
			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				if (zipEntry.isDirectory()) {
					File dossier = new File(getServerTemporaryFolder()+"/"+ folderName
							+ "/" + zipEntry.getName());
					if (!isInsideFolder(new File(getServerTemporaryFolder()+"/"+ folderName), dossier)) {
						continue;
					}
					if (!dossier.mkdir())
					{
						new IOException("Impossible de creer le dossier : "+dossier.getAbsolutePath()+"  "+dossier.getAbsoluteFile());
					}
				}
			}
		} catch (ZipException ex) {
			ex.printStackTrace();
			return false;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(zipFile);
		}

		return true;
	}

	/**
	 * Extracts every file entry into tmp/folderName and chooses a main page. An entry whose name
	 * starts with "index" and ends in .htm or .html wins, and the last such entry is kept;
	 * otherwise the first .htm or .html entry is chosen. Any exception yields "".
	 */
	private static String getMainFileName(File fichierZip, String folderName) {
		String returnMainFileName;
		FileOutputStream outputFile;
		returnMainFileName = "";

		String tmpFolderToDeployContent = getServerTemporaryFolder();

		if (!fichierZip.exists()) {
			return "";
		}

		ZipFile zipFile = null;

		try {

			zipFile = new ZipFile(fichierZip);
			boolean detectionIndexDotHtm = false;

			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				if (zipEntry.isDirectory()) {

				} else {
					File cible = new File(
							 tmpFolderToDeployContent+ "/"+folderName + "/"
									+ zipEntry.getName());
					if (!isInsideFolder(new File(tmpFolderToDeployContent + "/" + folderName), cible)) {
						continue;
					}
					cible.getParentFile().mkdirs();
					outputFile = new FileOutputStream(cible);
					copyInputStream(zipFile.getInputStream(zipEntry),
							new BufferedOutputStream(outputFile));

					// Entry names are full paths inside the archive, so "docs/index.html" does not
					// match and is treated like any other page.
					if ((zipEntry.getName().startsWith("index"))
							&& ((zipEntry.getName().endsWith(".htm")) || zipEntry
									.getName().endsWith(".html"))) {
						returnMainFileName = folderName + "/"
								+ zipEntry.getName();
						detectionIndexDotHtm = true;
					} else if ("".equals(returnMainFileName)
							&& ((zipEntry.getName().endsWith(".htm")) || zipEntry
									.getName().endsWith(".html"))) {
						returnMainFileName = folderName + "/"
								+ zipEntry.getName();
						detectionIndexDotHtm = false;
					}

				}
			}

			// When only a non-index page was found, it is renamed to index.htm inside the folder,
			// and that is the path returned.
			if ((!detectionIndexDotHtm) && (!"".equals(returnMainFileName))) {
				File f = new File(
						tmpFolderToDeployContent + "/"+returnMainFileName);
				f.renameTo(new File(
						tmpFolderToDeployContent + "/" + folderName + "/index.htm"));
				returnMainFileName = folderName + "/index.htm";
			}

		} catch (Exception ex) {

			return "";
		} finally {
			IOUtils.closeQuietly(zipFile);
		}
		return (returnMainFileName);

	}

	/**
	 * Appending the separator stops a sibling such as "tmp/foo2" from matching the base "tmp/foo".
	 * Canonical paths resolve ".." and symbolic links. A target equal to the base itself returns
	 * false.
	 */
	private static boolean isInsideFolder(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, then closes both streams; if an exception is
	 * thrown first, they are left open.
	 */
	private static void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);

		in.close();
		out.close();
	}

	public static String getDeployementPathForlderForPostEvent() {
		return deployementPathForlderForPostEvent;
	}

	/**
	 * Setting null restores the request-based lookup in getServerTemporaryFolder.
	 */
	public static void setDeployementPathForlderForPostEvent(
			String aDeployementPathForlderForPostEvent) {
		deployementPathForlderForPostEvent = aDeployementPathForlderForPostEvent;
	}

	/**
	 * The pattern gives 17 digits, so calls within the same millisecond return the same value.
	 */
	public static String getUniqueFilenName() {
		// The time is formatted in the zone Java resolves for the ID "PST", not in the server's
		// default zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("PST"));
		return dateFormat.format(new Date());
	}

	/**
	 * Returns folder/filename on success, or null for null or empty content, lacking space or a
	 * failed write. Free space is measured on the temporary folder, not on the given folder.
	 */
	public static String writeAFile(byte[] content, String folder,
			String filename) {
		FileOutputStream localFileOutputStream;
		String returnTextFileName;
		if (content != null) {
			if (isFreeSpaceAvalaible(content.length)){
				if (content != null) {
					if (content.length != 0) {
						returnTextFileName = folder + "/" + filename;
						try {
							localFileOutputStream = new FileOutputStream(
									returnTextFileName);
							localFileOutputStream.write(content);
							localFileOutputStream.close();
							return returnTextFileName;
						} catch (IOException ex) {

						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sizes are summed before archiving to check disk space. The source files are deleted once
	 * createZipArchive has succeeded, and kept otherwise.
	 */
	public static boolean createZipFielfromFolderToZip(String folderToZip,
			String zipFilename) {
		// folderToZip must be a directory, because listOfFilesFromDirectory returns null
		// otherwise. Subfolders are included in the size sum and the delete loop, but
		// createZipArchive skips them.
		boolean returnBoolean = false;
		int i;
		long tailleTotaleDesFichiers = 0;
		
		/** existe t'il assez d'espace disque pour effectuer le zip des fichiers */
		File fichiers[] = listOfFilesFromDirectory(folderToZip);
		File zipFile = new File(zipFilename);
		
		for (i = 0; i < fichiers.length; i++) {
			tailleTotaleDesFichiers = tailleTotaleDesFichiers + fichiers[i].length();
		}
		if (isFreeSpaceAvalaible(tailleTotaleDesFichiers)){
			returnBoolean = createZipArchive(zipFile, fichiers);	
			try {
				for (i = 0; returnBoolean && i < fichiers.length; i++) {
					fichiers[i].delete();
				}
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}		
		}
		return returnBoolean;
	}

	/**
	 * Writes a flat archive in which each entry is named by the file name alone; null entries,
	 * missing files and directories are skipped. Any exception yields false and may leave a
	 * partial archive file.
	 */
	private static boolean createZipArchive(File archiveFile,
			File[] tobeZippedFiles) {
		try {
			byte[] buffer = new byte[10 * 1024];
			// Open archive file
			FileOutputStream stream = new FileOutputStream(archiveFile);
			ZipOutputStream out = new ZipOutputStream(stream);
			for (int i = 0; i < tobeZippedFiles.length; i++) {
				if (tobeZippedFiles[i] == null
						|| !tobeZippedFiles[i].exists()
						|| tobeZippedFiles[i].isDirectory())
					continue;

				// Add ZIP entry to output stream.
				ZipEntry zipAdd = new ZipEntry(tobeZippedFiles[i].getName());
				zipAdd.setTime(tobeZippedFiles[i].lastModified());
				out.putNextEntry(zipAdd);
				// Transfer bytes from the file to the ZIP file
				FileInputStream in = new FileInputStream(tobeZippedFiles[i]);
				int nRead;
				while (true) {
					nRead = in.read(buffer, 0, buffer.length);
					// read returns -1 at end of file; it cannot return 0 here because the buffer
					// is never empty.
					if (nRead <= 0)
						break;
					out.write(buffer, 0, nRead);
				}
				in.close();
			}

			// Complete the ZIP file
			out.close();
			// out.close already closes the underlying stream, so this second close has no further
			// effect.
			stream.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	private static File[] listOfFilesFromDirectory(String folderWhereFileAreStore) {
		// File: un dossier à lister
		File folder = new File(folderWhereFileAreStore);
		if (folder.isDirectory()) {
			// Je récupère le contenu du dossier dans un tableau
			return folder.listFiles();
		}
		return null;
	}

	/**
	 * Requires free space of at least 1.5 times the size, compared in kilobytes; for example,
	 * 2,048,000 bytes needs more than 3000 KB free on the temporary folder's file system. A failed
	 * query is treated as no space.
	 */
	private static boolean isFreeSpaceAvalaible(long sizeMinimal) {
		try {
			return (FileSystemUtils.freeSpaceKb(ZipFileStructure.getServerTemporaryFolder()) > (sizeMinimal*1.5/1024));
		} catch (IOException ex) {
			log.info("isFreeSpaceAvalaible error Exception #0 ", new Object[] {ex.getMessage()});
			return false;
		}
	}
}
