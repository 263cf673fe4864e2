/*
 * Collects stateless file, archive and argument helpers in one object, each exposed as a static
 * method for Java callers. The zip methods work as a pair. createZip opens one ZipOutputStream
 * over the target file and calls addToZip for each readable requested path. addToZip writes that
 * entry and recurses into directories, feeding file bytes through an optional MessageDigest whose
 * final hex value becomes the archive comment. unzip reads an archive stream back into a directory
 * and rejects entries whose canonical path leaves it. The other helpers copy, delete, size or map
 * files, create sharing temp files in a cache directory, and throw IllegalArgumentException when a
 * check fails.
 */
package com.belrebex.billing

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.content.res.TypedArray
import android.database.Cursor
import android.net.Uri
import android.os.Trace
import android.util.Log

import androidx.annotation.AttrRes

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.ArrayDeque
import java.util.BitSet
import java.util.Collections
import java.util.LinkedHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtils {
    /**
     * Begins a trace section. Names longer than 127 characters are cut to 127.
     */
    @JvmStatic
    fun beginTrace(sectionName: String) {
        // A 127-character name passes unchanged, while a 200-character name keeps indices 0 to
        // 126. Each section must be closed by Trace.endSection on the same thread.
        Trace.beginSection(if (sectionName.length > 127) sectionName.substring(0, 127) else sectionName)
    }

    @JvmStatic
    fun checkArgument(s: String, b: Boolean) {
        // Throws with s as the message only when b is false; s is built by the caller even when
        // the check passes.
        if (!b) throw IllegalArgumentException(s)
    }

    @JvmStatic
    fun copyFile(fromFile: File, toFile: File): Boolean {
        // Stays true unless an IOException is caught, so a missing source or an unwritable
        // destination gives false instead of throwing.
        var methodResult = true
        try {
            FileInputStream(fromFile).use { inputStream ->
                FileOutputStream(toFile).use { outputStream ->
                    val source: FileChannel = inputStream.getChannel()
                    val destination: FileChannel = outputStream.getChannel()
                    // Copies from position 0 through source.size() directly from channel to
                    // channel, with no user-space buffer.
                    source.transferTo(0, source.size(), destination)
                    inputStream.close()
                    outputStream.close()
                }
            }
        } catch (e: IOException) {
            fromFile.absolutePath
            toFile.absolutePath
            e.printStackTrace()
            methodResult = false
        }

        return methodResult
    }

    @JvmStatic
    @Throws(IOException::class)
    fun createSharingFile(extension: String, cacheDir: File): File {
        // list() returns null when cacheDir is not a directory or cannot be read; that case
        // becomes an empty list, so nothing is deleted.
        val cachedFiles = cacheDir.list()
        val files = if (cachedFiles != null) {
            val list = ArrayList<File>(cachedFiles.size)
            for (fileName in cachedFiles) {
                if (fileName.startsWith("sharing_content_") && fileName.endsWith(extension)) {
                    list.add(File(cacheDir, fileName))
                }
            }
            // Sorted oldest first by modification time, so the loop below removes the oldest
            // matching files.
            list.sortWith(compareBy { it.lastModified() })
            list
        } else {
            emptyList()
        }

        // Keep only the two last sharing files.
        for (currentIndex in 0 until files.size - 2) {
            // With five matches the range is 0 until 3, which deletes indices 0 to 2 and keeps the
            // two newest. With two or fewer matches, size - 2 is at most 0 and the loop does
            // nothing. A failed delete is ignored.
            val cachedFile = files[currentIndex]
            if (cachedFile.delete().not()) {
                cachedFile.name
                cacheDir.absolutePath
            }
        }

        // createTempFile puts a generated unique part between the prefix and the extension, so the
        // new file matches the filter above on the next call. The extension is used as given, so
        // callers supply any leading dot.
        return File.createTempFile("sharing_content_", extension, cacheDir)
    }

    /** Deletes a file, or a directory with everything inside it. */
    @JvmStatic
    fun deleteRecursively(file: File) {
        // Children are removed before the directory itself, because File.delete fails on a
        // non-empty directory.
        if (file.isDirectory()) {
            val files = file.list()
            if (files != null) {
                for (fileName in files) {
                    val filePath: File = File(file, fileName)
                    if (filePath.isDirectory()) {
                        // The recursive call also deletes the subdirectory once its contents are
                        // gone.
                        deleteRecursively(filePath)
                    } else {
                        if (filePath.delete().not()) {
                            filePath.absolutePath
                        }
                    }
                }
            }
        }
        // Runs for files and directories alike; a failed delete anywhere is not reported to the
        // caller.
        if (file.delete().not()) {
            file.absolutePath
        }
    }

    /**Fetch directory size in recursive way*/
    @JvmStatic
    fun getDirectorySize(dir: File): Long {
        var size: Long = 0
        // Example: a directory holding a 300-byte file and a subdirectory with a 700-byte file
        // returns 1000. Directory entries themselves add nothing.
        if (dir.isFile()) size = dir.length()
        else {
            // listFiles is null for a missing or unreadable path, which then adds nothing.
            for (file: File in dir.listFiles() ?: arrayOf()) size = size + getDirectorySize(file)
        }
        return size
    }

    @JvmStatic
    fun getTriggerName(tableName: String, triggerType: String): String {
        // For table users and type INSERT this gives
        // `room_table_modification_trigger_users_INSERT`, wrapped in backquotes so the whole name
        // is one SQL identifier.
        return "`room_table_modification_trigger_$tableName" +
                "_$triggerType`"
    }

    @JvmStatic
    public fun isBlank(charSequence: CharSequence?): Boolean {
        // Null, empty and all-whitespace sequences count as blank. The loop returns false at the
        // first character that Char.isWhitespace rejects.
        if (charSequence == null) return true
        for (i in 0..<charSequence.length)
            if (charSequence.get(i).isWhitespace().not()) return false

        return true
    }

    @JvmStatic
    fun mapFileToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
        var result: MappedByteBuffer? = null
        val contentResolver: ContentResolver = context.getContentResolver()
        try {
            // The descriptor is opened read-only and use closes it at block end. A
            // MappedByteBuffer stays valid after its channel and descriptor are closed.
            contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
                if (descriptor == null) return null // Return null immediately if descriptor is null.

                val inputStream: FileInputStream = FileInputStream(descriptor.getFileDescriptor())
                inputStream.use { stream ->
                    val channel: FileChannel = stream.getChannel()
                    result = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size())
                }
            }
        } catch (ex: IOException) {
            // Failures to open or map the file, including FileNotFoundException for a missing
            // file, return null.
            return null
        }
        return result
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun checkNotNegative(value: Int, name: String) {
        // For value -1 and name "count" the message is "count may not be negative"; zero passes.
        require(value >= 0) { name + " may not be negative" }
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun checkNotNull(obj: Any?, name: String) {
        require(obj != null) { name + " may not be null" }
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun checkPositive(value: Int, name: String) {
        // Rejects 0 and below; checkPositive(0, "size") throws with "size may not be negative or
        // zero".
        require(value > 0) { name + " may not be negative or zero" }
    }

    // Resolves an attribute against the activity animation style.
    @JvmStatic
    fun Context.getResourceIdFromAttr(@AttrRes attributeResId: Int): Int {
        val typedValue: TypedArray =
            obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attributeResId))
        // Index 0 matches the single attribute requested. The value is -1 when the style does not
        // define that attribute.
        val value = typedValue.getResourceId(0, -1)
        // recycle comes after the read, because the TypedArray must not be used once it is
        // returned to the pool.
        typedValue.recycle()
        return value
    }

    /**
     * Zip Expand Function
     */
    @JvmStatic
    fun unzip(fileZip: FileInputStream, targetDirectory: File): Boolean {
        // Becomes true only after every entry has been written without an IOException.
        var success: Boolean = false

        try {
            val bufferedInputStream = BufferedInputStream(fileZip)
            val innerStream = ZipInputStream(bufferedInputStream)
            try {
                // The canonical form resolves .. segments and symlinks, so the containment check
                // below compares real locations.
                val targetDirPath: String = targetDirectory.getCanonicalPath()
                var ze: ZipEntry? = null
                val buffer = ByteArray(1024) //size buffer
                var count: Int

                while ((innerStream.getNextEntry().also { ze = it }) != null) {
                    // prevent Zip Path Traversal vulnerability
                    val filePath: String = ze!!.getName()
                    val file: File = File(targetDirectory, filePath)
                    val canonicalFilePath: String = file.getCanonicalPath()
                    // Example: with target /data/out, an entry named ../x resolves to /data/x,
                    // fails both tests and aborts the whole extraction. The separator suffix also
                    // rejects a sibling such as /data/out2.
                    if (canonicalFilePath != targetDirPath && !canonicalFilePath.startsWith(targetDirPath + File.separator)) throw IOException("Invalid zip file path")
                    if (ze!!.isDirectory) {
                        // mkdirs returns false when the directory already exists as well as on
                        // failure; extraction continues either way.
                        val directorySuccess: Boolean = file.mkdirs()
                        if (directorySuccess.not()) ze!!.getName()
                    } else {
                        val parentFile: File? = file.getParentFile()
                        // Parents are created here because an archive need not contain a directory
                        // entry before the files inside it.
                        if (parentFile != null && parentFile.exists().not()) {
                            val directorySuccess: Boolean = parentFile.mkdirs()
                            if (directorySuccess.not()) ze!!.getName()
                        }
                        if (file.exists()) {
                            // An existing file at the path is removed first, so extraction
                            // overwrites earlier content.
                            val deletionSuccess: Boolean = file.delete()
                            if (deletionSuccess.not()) file.path
                        }
                        ze!!.getName()
                        val unCompressedSize: Long = ze!!.getSize()
                        val compressedSize: Double =
                            Math.ceil(unCompressedSize.toDouble() / 1024.0)
                        FileOutputStream(file).use { fout ->
                            while ((innerStream.read(buffer).also { count = it }) > 0) {
                                fout.write(buffer, 0, count)
                            }
                        }
                        innerStream.closeEntry()
                        // The timestamp is applied after the use block has flushed and closed the
                        // output file.
                        file.setLastModified(ze!!.getTime())
                    }
                }
                success = true
                innerStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                innerStream.close()
            } finally {
                // Runs on both success and failure. Closing the wrappers also closes the caller's
                // fileZip.
                innerStream.close()
                bufferedInputStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return success
    }

    /**
     * Zip creation function
     */
    @JvmStatic
    fun addToZip(
        fileToAdd: File,
        fileName: String,
        digest: MessageDigest?,
        zip: ZipOutputStream,
        buffer: ByteArray
    ): Boolean {
        // Unreadable files and directories are skipped but still count as success, so the caller
        // continues with the next path.
        try {
            if (fileToAdd.canRead()) {
                var fileName: String = fileName
                // A trailing slash marks a directory entry in the zip format, and children are
                // named under it. A directory dir becomes dir/, and its file a.txt becomes
                // dir/a.txt.
                if (fileToAdd.isDirectory()) fileName = fileName + '/'
                val zipEntry: ZipEntry = ZipEntry(fileName)
                zipEntry.setTime(fileToAdd.lastModified())
                zip.putNextEntry(zipEntry)

                if (fileToAdd.isFile()) {
                    var innerStream: InputStream = Files.newInputStream(fileToAdd.toPath())
                    // DigestInputStream updates the shared digest with every byte read. The final
                    // digest therefore covers all file contents in write order; entry names are
                    // not included.
                    if (digest != null) innerStream = DigestInputStream(innerStream, digest)
                    innerStream.use { stream ->
                        var count: Int
                        while ((stream.read(buffer).also { count = it }) > 0)
                            zip.write(buffer, 0, count)
                    }
                }
                // A directory entry is closed empty before its children are added, because
                // ZipOutputStream writes one entry at a time.
                zip.closeEntry()

                if (fileToAdd.isDirectory()) {
                    val innerFileList: Array<File>? = fileToAdd.listFiles()
                    if (innerFileList != null) {
                        for (file: File in innerFileList) {
                            val success: Boolean =
                                addToZip(file, fileName + file.getName(), digest, zip, buffer)
                            // The first failing child stops the walk and passes false up through
                            // each recursion level.
                            if (success.not()) return false
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @JvmStatic
    fun createZip(
        targetFile: File,
        filesToAdd: Array<String>,
        baseDir: File?,
        comment: String?,
        messageDigest: MessageDigest?
    ): Boolean {
        var success: Boolean = false

        // An empty list returns false without creating targetFile.
        if (filesToAdd.isNotEmpty()) {
            val fileName: String = targetFile.absolutePath
            try {
                val innerStream: FileOutputStream = FileOutputStream(targetFile)
                val bufferedInnerStream: BufferedOutputStream = BufferedOutputStream(innerStream)
                val zip: ZipOutputStream = ZipOutputStream(bufferedInnerStream)
                val buffer = ByteArray(1024)

                for (targetFileName in filesToAdd) {
                    val file: File
                    var fileName = targetFileName
                    // With baseDir, paths are resolved under it and keep their relative names
                    // inside the archive. Without it, each path is used as given, and only its
                    // last name component becomes the entry name.
                    if (baseDir != null) file = File(baseDir, targetFileName)
                    else {
                        file = File(fileName)
                        fileName = file.name
                    }
                    if (file.canRead()) {
                        val totalCompressionSize: Double = getDirectorySize(file).toDouble()
                        val totalCompressionSizeKiB: Double =
                            Math.ceil(totalCompressionSize / 1024.0)
                        // success holds the result for the last readable path. If no path is
                        // readable it stays false, although an empty archive is still written.
                        success = addToZip(file, fileName, messageDigest, zip, buffer)
                        if (success.not()) break
                    }
                }
                if (messageDigest != null) {
                    // digest() completes the hash and resets the MessageDigest, so the result is
                    // one hash over all added files.
                    val mdbytes: ByteArray = messageDigest.digest()
                    val sb: StringBuilder = StringBuilder(2 * mdbytes.size)
                    for (b: Byte in mdbytes)
                        // For a byte, %02x prints two lowercase hex digits, with negative values
                        // taken as unsigned. A SHA-256 digest therefore gives 64 characters.
                        sb.append(String.format("%02x", b))

                    val digestString: String = sb.toString().lowercase()

                    // The archive comment is the hex digest, followed by three newlines and the
                    // caller's comment when one is given.
                    if (comment != null && comment.isNotEmpty()) zip.setComment(
                        digestString + "\n\n\n" + comment)
                    else zip.setComment(digestString)
                } else {
                    if (comment != null && comment.isNotEmpty()) zip.setComment(comment)
                }

                // Closing the ZipOutputStream writes the central directory and the comment, and
                // closes the streams beneath it.
                zip.close()
                bufferedInnerStream.close()
                innerStream.close()

                if (success) {
                    val progress: Double = targetFile.length().toDouble()
                    val progressSizeKiB: Double = Math.ceil(progress / 1024.0)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Any IOException, including one while creating targetFile, gives false, and a
                // partly written targetFile may remain on disk.
                success = false
            }
        }
        return success
    }

}
