package ValdeDex.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileSystemUtils;

/**
 * Classe utilitaire pour verifier l'espace disque disponible avant de
 * deployer une archive ZIP et extraire les fichiers
 */
public class FileDeploiement {

    private String serverTemporaryFolder;

    public FileDeploiement(String serverTemporaryFolder, byte[] streamZipFile,
            String pFolderName) {
        this.serverTemporaryFolder = serverTemporaryFolder;
        createZipFile(streamZipFile, pFolderName);
    }

    private boolean isFreeSpaceAvalaible(long pSizeMinimal) {
        try {
            // freeSpaceKb reports kilobytes, so the archive size in bytes is scaled by 1.5 and
            // divided by 1024. For example, a 2,048,000 byte archive needs strictly more than
            // 3,000 KB free.
            return FileSystemUtils
                    .freeSpaceKb(serverTemporaryFolder) > ((pSizeMinimal * 1.5) / 1024);
        } catch (IOException ex) {
            // If free space cannot be read, the archive is treated as not fitting and nothing is
            // deployed.
            return false;
        }
    }

    /*
     * Methode qui efface tout ce qui se trouve dans un dossier
     */
    private void effacerToutDans(String chemin) {
        File dossier = new File(chemin);
        if (dossier.isDirectory()) {
            String[] sousDossiers = dossier.list();
            for (int i = 0; i < sousDossiers.length; i++) {
                deleteDir(new File(dossier, sousDossiers[i]));
            }
        }
    }

    /*
     * Methode permettant d'effacer un dossier et tout ce qui est a l'interieur
     */
    private boolean deleteDir(File dossier) {
        if (dossier.isDirectory()) {
            String[] sousDossiers = dossier.list();
            for (int i = 0; i < sousDossiers.length; i++) {
                boolean success = deleteDir(
                        new File(dossier, sousDossiers[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Stops at the first child that cannot be deleted and leaves the remaining siblings in
        // place.
        return dossier.delete();
    }

    /*
     * Verifie que le fichier cible reste a l'interieur du dossier de destination
     */
    private boolean estDansDossier(File fichier, String fullPath) {
        try {
            // The trailing separator stops a sibling such as "dest2" from passing the prefix test
            // for "dest". Canonical paths resolve ".." and links before the comparison.
            String dossierCanonique = new File(fullPath).getCanonicalPath() + File.separator;
            return fichier.getCanonicalPath().startsWith(dossierCanonique);
        } catch (IOException ex) {
            // A path that cannot be resolved counts as outside the folder, so its entry is
            // skipped.
            return false;
        }
    }

    /**
     * Construction d'un zip a partir des bytes
     */
    private void createZipFile(byte[] streamZipFile, String folderName) {
        // When space is short, nothing is deleted or written and the constructor returns without
        // signalling it.
        if (isFreeSpaceAvalaible(streamZipFile.length)) {
            String tmpFolderToDeployContent = serverTemporaryFolder;
            // On efface le contenu du dossier de destination
            effacerToutDans(tmpFolderToDeployContent + "/" + folderName);
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(
                        tmpFolderToDeployContent + "/" + folderName + ".zip");
                fileOutputStream.write(streamZipFile);
                fileOutputStream.close();
                fileOutputStream = null;
                File fichierZip = new File(
                        tmpFolderToDeployContent + "/" + folderName + ".zip");
                if (fichierZip.exists()) {
                    File dossier = new File(
                            tmpFolderToDeployContent + "/" + folderName);
                    if (fichierZip.exists()) {
                        dossier.mkdir();
                        ZipFile zipFile = new ZipFile(fichierZip);
                        // Directories are created in a first pass, even empty ones; the second
                        // pass also creates the parent folders of each file it writes.
                        createZipFileStructure(zipFile,
                                tmpFolderToDeployContent + "/" + folderName);
                        unzipFiles(zipFile,
                                tmpFolderToDeployContent + "/" + folderName);
                        zipFile.close();
                    }
                    dossier = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creation de chaque dossier qui etaient presents dans le zip d'origine
     */
    private void createZipFileStructure(ZipFile zipFile, String fullPath) {
        ZipEntry zipEntry;
        // Pour chaque fichiers contenu dans l'archive zip
        Enumeration e = zipFile.entries();
        while (e.hasMoreElements()) {
            zipEntry = (ZipEntry) e.nextElement();
            // si c'est un dossier (on cree le dossier au meme endroit qu'il etait
            if (zipEntry.isDirectory()) {
                File dossier = new File(fullPath + "/" + zipEntry.getName());
                // Directory entries that resolve outside fullPath are skipped silently.
                if (!estDansDossier(dossier, fullPath)) {
                    continue;
                }
                if (!dossier.mkdir()) {
                    new IOException(
                            "Impossible de creer le dossier : " + dossier.getAbsolutePath()
                                    + "  " + dossier.getAbsoluteFile());
                }
            }
        }
        zipFile = null;
    }

    /**
     * Ecriture de chaque fichier contenu dans le zip d'origine
     */
    private void unzipFiles(ZipFile zipFile, String fullPath) {
        ZipEntry zipEntry;
        // On ecrit chaque fichiers contenu dans le fichier zip
        Enumeration e = zipFile.entries();
        boolean detectionIndexDotHtm = false;
        String fichierHtml = "";
        while (e.hasMoreElements()) {
            zipEntry = (ZipEntry) e.nextElement();
            // si ce n'est pas un dossier
            if (!zipEntry.isDirectory()) {
                try {
                    if (!estDansDossier(new File(fullPath + "/" + zipEntry.getName()), fullPath)) {
                        continue;
                    }
                    new File(fullPath + "/" + zipEntry.getName()).getParentFile().mkdirs();
                    FileOutputStream outputFile = new FileOutputStream(
                            fullPath + "/" + zipEntry.getName());
                    copyInputStream(zipFile.getInputStream(zipEntry),
                            (new BufferedOutputStream(outputFile)));
                    // A name with no "/" is at the archive root, so an index*.htm(l) found here
                    // means the archive already has an entry page.
                    if (zipEntry.getName().startsWith("index")
                            && (zipEntry.getName().endsWith(".htm")
                            || zipEntry.getName().endsWith(".html"))) {
                        detectionIndexDotHtm = true;
                    } else if (!detectionIndexDotHtm && (zipEntry.getName()
                            .endsWith(".htm")
                            || zipEntry.getName().endsWith(".html"))
                            && !zipEntry.getName().contains("/")) {
                        fichierHtml = zipEntry.getName();
                        detectionIndexDotHtm = false;
                    }
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(FileDeploiement.class.getName()).log(
                            Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(FileDeploiement.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
            }
        }
        // On renomme en index.htm un fichier html a la racine qui ne s'appelle pas deja index*.htm(l)
        if (!detectionIndexDotHtm && !"".equals(fichierHtml)) {
            File f = new File(fullPath + "/" + fichierHtml);
            f.renameTo(new File(fullPath + "/" + "index.htm"));
        }
    }

    private void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        // Ends only when read returns -1 at end of stream.
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
        // Closing the buffered stream flushes it and closes the FileOutputStream under it.
        in.close();
        out.close();
    }
}
