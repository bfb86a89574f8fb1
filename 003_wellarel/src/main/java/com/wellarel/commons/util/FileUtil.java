package com.wellarel.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers. A file is locked by a lock file beside it (name + ".lck") holding the user and
 * machine that opened it.
 */
public class FileUtil {

   /** Copies a file, or a folder with all it holds. */
   public static void copy(File from, File to) throws IOException {
      if (from.isDirectory()) {
         to.mkdirs();
         // Copies depth-first; files already in the target are replaced, and other files there are
         // kept.
         for (File f : from.listFiles())
            copy(f, new File(to, f.getName()));
      } else
         Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }

   public static void delete(File file) {
      // Children go first because File.delete removes only empty folders; failed deletes are
      // ignored.
      if (file.isDirectory())
         for (File f : file.listFiles())
            delete(f);
      file.delete();
   }

   private static File getLockFile(File file) {
      return new File(file.getPath() + ".lck");
   }

   /** Whether someone else holds the file's lock. */
   public static boolean checkLockFile(File file) {
      File lock = getLockFile(file);
      try {
         // The lock is held by someone else when its text differs from user@host; the same user on
         // the same machine may reopen its own lock. An unreadable lock counts as held.
         return lock.exists() && !new String(Files.readAllBytes(lock.toPath()), "UTF-8").equals(owner());
      } catch (IOException e) {
         return true;
      }
   }

   /** Takes the file's lock; false when someone else holds it or it cannot be written. */
   public static boolean lockFile(File file) throws IOException {
      if (checkLockFile(file))
         return false;
      // The lock text is user@host in UTF-8, the same form checkLockFile compares against.
      Files.write(getLockFile(file).toPath(), owner().getBytes("UTF-8"));
      return true;
   }

   public static boolean unlockFile(File file) {
      File lock = getLockFile(file);
      // True also when there was no lock.
      return !lock.exists() || lock.delete();
   }

   private static String owner() {
      String host;
      try {
         host = java.net.InetAddress.getLocalHost().getHostName();
      } catch (IOException e) {
         // With an unknown host, the owner becomes "user@localhost".
         host = "localhost";
      }
      return System.getProperty("user.name") + "@" + host;
   }

   /**
    * Unpacks the zip file into destDir; a file it replaces is first copied to the same place under
    * backupDir.
    */
   public static void unpack(String zipFile, String destDir, String backupDir) throws IOException {
      // The trailing separator keeps "/x/dest2" from counting as inside "/x/dest".
      String dest = new File(destDir).getCanonicalPath() + File.separator;
      try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
         for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
            File target = new File(destDir, entry.getName());
            // Entries that resolve outside destDir, such as "../a", are skipped without notice.
            if (!target.getCanonicalPath().startsWith(dest))
               continue;
            if (entry.isDirectory())
               target.mkdirs();
            else {
               if (target.exists()) {
                  // The backup mirrors the entry's path, so a later unpack overwrites an earlier
                  // backup of the same file.
                  File backup = new File(backupDir, entry.getName());
                  backup.getParentFile().mkdirs();
                  copy(target, backup);
               }
               target.getParentFile().mkdirs();
               // Reads only the current entry, because the zip stream ends each entry's data at
               // its end.
               copy(zip, target);
            }
         }
      }
   }

   private static void copy(InputStream in, File to) throws IOException {
      try (FileOutputStream out = new FileOutputStream(to)) {
         byte[] buffer = new byte[8192];
         // A zip entry's read returns -1 at its end, which ends the loop.
         for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
      }
   }
}
