/*
 * Gathers static helpers used elsewhere in the program. VariantData is a tagged value: its mType
 * picks which public field is meaningful, and that choice drives its conversions and equality.
 * Files copies, deletes and measures files, rotates sharing_content_ files, and extracts or builds
 * zip archives; zipFiles drives the recursive addToZip with one shared buffer and an optional
 * MessageDigest whose final hash becomes the archive comment. Most file helpers print the stack
 * trace and return false instead of throwing; createSharingContentFile is the exception and throws
 * IOException.
 */
package com.belrebex.framework;

import androidx.annotation.Keep;

import com.belrebex.hitmanbloodmoney_android.R;
import com.google.android.gms.common.annotation.KeepName;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Declared abstract and holding only static members and nested classes, so it is used as a
 * namespace and keeps no instance state.
 */
@KeepName
public abstract class Utilities
{
	/**
	 * Only the field chosen by mType carries the value; the other fields keep their defaults, and
	 * each getter converts from whichever field mType selects.
	 */
	@Keep
	public static class VariantData 
	{
		public static final int TYPE_UNKNOWN = -1;
		public static final int TYPE_INTEGER = 0;
		public static final int TYPE_FLOAT = 1;
		public static final int TYPE_STRING = 2;
		public static final int TYPE_BINARY = 3;

		@KeepName
		public int mType;
		@KeepName
		public int mInt;
		@KeepName
		public double mFloat;
		@KeepName
		public String mString;
		@Keep
		@KeepName
		public byte[] mBinary;

		/**
		 * Sets only the tag, so the caller must fill the matching public field afterwards;
		 * otherwise the getters see 0, 0.0 or null.
		 */
		public VariantData(int type)
		{
			this.mType = type;
		}

		@Override
		public String toString() 
		{
			// Numbers get a type suffix, so an integer 3 prints as "3 (I)" and 2.5 as "2.5 (F)",
			// while strings print bare; tags outside the five constants give "<unknown>".
			switch (this.mType)
			{
				case TYPE_UNKNOWN:
					return "<invalid>";
				case TYPE_INTEGER:
					return mInt + " (I)";
				case TYPE_FLOAT:
					return mFloat + " (F)";
				case TYPE_STRING:
					return mString;
				case TYPE_BINARY:
					return "<binary>";
			}

			return "<unknown>";
		}

		public boolean isValid()
		{
			return this.mType != TYPE_UNKNOWN;
		}

		/**
		 * Floats go through Math.round, which rounds half up, so 2.5 gives 3 and -2.5 gives -2,
		 * and the long result is then narrowed by the int cast. Strings, binary and unknown all
		 * give 0.
		 */
		public int getInteger()
		{
			switch (this.mType)
			{
				case TYPE_INTEGER:
					return mInt;
				case TYPE_FLOAT:
					return (int)Math.round(mFloat);
			}

			return 0;
		}

		/**
		 * Unlike getInteger, this parses strings, so "1.5" gives 1.5, while a non-numeric or null
		 * string throws from Double.parseDouble. Binary and unknown give 0.0.
		 */
		public double getFloat()
		{
			switch (this.mType)
			{
				case TYPE_INTEGER:
					return mInt;
				case TYPE_FLOAT:
					return mFloat;
				case TYPE_STRING:
				return Double.parseDouble(mString);
			}

			return 0.0;
		}

		/**
		 * No conversion takes place: any non-string tag yields null, an integer included.
		 */
		public String getString()
		{
			if (this.mType == TYPE_STRING)
			{
				return this.mString;
			}

			return null;
		}

		/**
		 * Any nonzero number counts as true, so 0.5 is true; strings and binary are false whatever
		 * their content.
		 */
		public boolean getBoolean()
		{
			switch (this.mType)
			{
				case TYPE_INTEGER:
					return this.mInt != 0;
				case TYPE_FLOAT:
					return this.mFloat != 0.0;
			}

			return false;
		}

		/**
		 * Matches plain Java values by rules that depend on this value's tag, so a.equals(b) and
		 * b.equals(a) can differ.
		 */
		public boolean equals(Object object)
		{
			if (object == null)
			{
				return false;
			}

			switch (this.mType)
			{
				case TYPE_INTEGER:
				{
					if (object instanceof Boolean)
					{
						// A Boolean is compared with the truth of mInt, so 5 equals true and 0
						// equals false.
						return (Boolean)object == (this.mInt != 0);
					}
					else if (object instanceof Number)
					{
						// intValue truncates, so the double 3.9 equals a stored integer 3.
						return this.mInt == ((Number)object).intValue();
					}
					else if (object instanceof String)
					{
						// A non-numeric string equals nothing.
						try
						{
							// parseInt accepts digits with an optional sign only, so "3.0" throws
							// and the result is false.
							return this.mInt == Integer.parseInt(object.toString());
						}
						catch (NumberFormatException e)
						{
							return false;
						}
					}
					else
					{
						// Any other kind of object is no number.
						return false;
					}
				}
				case TYPE_FLOAT:
				{
					if (object instanceof Number)
					{
						// Compared at double precision, so a double such as 0.1 equals the stored
						// double 0.1.
						return this.mFloat == ((Number)object).doubleValue();
					}
					else
					{
						return false;
					}
				}
				case TYPE_STRING:
				{
					// Whatever the object is, its toString is what gets compared, so the Integer 7
					// equals a stored string "7".
					return object.toString().equals(this.mString);
				}
				case TYPE_BINARY:
				{
					// Only the bracketed text that Arrays.toString builds can match, for example
					// "[1, 2]" for bytes 1 and 2; a byte[] argument's own toString does not have
					// that form.
					return Arrays.toString(this.mBinary).equals(object.toString());
				}
				case TYPE_UNKNOWN:
					// Through toString, the Integer 0 and Boolean false also match here, as do the
					// texts "0", "false" and an empty string.
					if (object.toString().equals("0") || object.toString().equals("") || object.toString().equals("false"))
					{
						return true;
					}
					return false;
			}

			return false;
		}
	}

	final static public class Files
	{
		/**
		 * transferTo copies from offset 0 for the size read at the start, and FileOutputStream
		 * creates outFile or truncates it first. Any IOException gives false.
		 */
		public static boolean copyFile(File inFile, File outFile)
		{
			boolean success = false;
			try (FileInputStream fromStream = new FileInputStream(inFile);
				FileOutputStream toStream = new FileOutputStream(outFile))
			{
				FileChannel fromChannel = fromStream.getChannel();
				FileChannel toChannel = toStream.getChannel();

				fromChannel.transferTo(0, fromChannel.size(), toChannel);

				fromStream.close();
				toStream.close();

				success = true;
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}

			return success;
		}

		// return sharing_content file (try to keep 3 previous)
		public static File createSharingContentFile(File directory) throws IOException
		{
			// list returns null for a missing or unreadable directory; then nothing is pruned and
			// createTempFile below throws IOException.
			String[] backupFiles = directory.list();
			if (backupFiles != null)
			{
				ArrayList<File> fileList = new ArrayList<File>(backupFiles.length);
				for (String name : backupFiles)
				{
					// Only names shaped like those createTempFile makes below count as earlier
					// copies.
					if (name.startsWith("sharing_content_") && name.endsWith(".bin"))
					{
						fileList.add(new File(directory, name));
					}
				}

				Collections.sort(fileList, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						// Sorts oldest first.
						return Long.compare(o1.lastModified(), o2.lastModified());
					}
				});

				final int toKeep = 3;
				// Deletes the oldest entries so that at most toKeep - 1 = 2 remain before the new
				// file is created, leaving 3 in all; with 5 old files, indices 0..2 (the three
				// oldest) are deleted.
				for (int i = 0; i < fileList.size() - toKeep + 1; ++i)
				{
					File file = fileList.get(i);

					// A failed delete is ignored
					file.delete();
				}
			}

			// createTempFile puts a generated unique part between the prefix and the suffix, so
			// the new name never clashes with a copy that was kept.
			return File.createTempFile("sharing_content_", ".bin", directory);
		}

		/**
		 * Children are removed before their directory because File.delete fails on a non-empty
		 * directory. A plain file or a missing path goes straight to the final delete, and every
		 * delete result is ignored.
		 */
		public static void deleteRecursively(File fileOrDirectory)
		{
			if (fileOrDirectory.isDirectory())
			{
				String[] files = fileOrDirectory.list();
				if (files != null)
				{
					for (String s : files)
					{
						File childFile = new File(fileOrDirectory, s);
						if (childFile.isDirectory())
						{
							deleteRecursively(childFile);
						}
						else
						{
							childFile.delete();
						}
					}
				}
			}

			fileOrDirectory.delete();
		}

		/**
		 * Sums file lengths depth first. Directories add nothing of their own, so an empty
		 * directory gives 0.
		 */
		public static long getTotalSize(File file)
		{
			if (file.isFile())
			{
				return file.length();
			}

			long size = 0;
			// listFiles returns null for a path that is neither a readable directory nor a file,
			// which then counts 0.
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					size += getTotalSize(child);
				}
			}

			return size;
		}

		/**
		 * Streams each entry into outputDirectory, creating folders, replacing existing files and
		 * stamping each file with the entry's time. Returns true only if the whole loop finishes;
		 * the first bad path or IOException ends it and leaves the files already written.
		 */
		public static boolean extractZip(File outputDirectory, FileInputStream inputStream)
		{
			boolean success = false;

			try
			{
				BufferedInputStream bufferedInStream = new BufferedInputStream(inputStream);
				ZipInputStream zipStream = new ZipInputStream(bufferedInStream);

				// Computed once for the containment test below. Appending File.separator there
				// means a sibling such as /data/out2 does not pass as inside /data/out.
				String canonicalDirPath = outputDirectory.getCanonicalPath();
				ZipEntry zipEntry;
				final int unzipBufferSize = 1024;
				byte[] unzipBuffer = new byte[unzipBufferSize];

				try
				{
					while ((zipEntry = zipStream.getNextEntry()) != null)
					{
						File outputFile = new File(outputDirectory, zipEntry.getName());

						// Protect against malformed or intentionally malicious zip path name/cd issues
						if (!outputFile.getCanonicalPath().startsWith(canonicalDirPath + File.separator))
						{
							throw new IOException("Invalid zip file path");
						}

						if (zipEntry.isDirectory())
						{
							outputFile.mkdirs();
							continue;
						}

						File parent = outputFile.getParentFile();
						if (parent != null && !parent.exists())
						{
							parent.mkdirs();
						}

						if (outputFile.exists())
						{
							outputFile.delete();
						}

						try (FileOutputStream fileOutStream = new FileOutputStream(outputFile))
						{
							int byteCount;
							// read returns -1 at the end of the current entry, so this loop copies
							// one entry, and the next getNextEntry moves on.
							while ((byteCount = zipStream.read(unzipBuffer)) > 0)
							{
								fileOutStream.write(unzipBuffer, 0, byteCount);
							}
						}
						zipStream.closeEntry();

						// Runs after the output stream has closed, so no later write changes the
						// modification time again.
						outputFile.setLastModified(zipEntry.getTime());
					}
					success = true;
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
				finally
				{
					zipStream.close();
					bufferedInStream.close();
				}
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}

			return success;
		}

		/**
		 * getBytes encodes with the platform default charset, and the stream replaces any earlier
		 * contents of file.
		 */
		public static boolean writeString(File file, String string)
		{
			try (FileOutputStream outputStream = new FileOutputStream(file))
			{
				byte[] data = string.getBytes();
				outputStream.write(data);
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Writes file under name; for a directory, name gets a trailing "/" and each child is
		 * added recursively, so dir/a.txt becomes entry "dir/a.txt". When digest is given, file
		 * bytes are read through it, so one hash builds up across every file in zip order. An
		 * unreadable file is skipped yet counts as success, and the first failing child stops the
		 * rest.
		 */
		public static boolean addToZip(File file, String name, MessageDigest digest, ZipOutputStream zipStream, byte[] buffer)
		{
			try
			{
				if (file.canRead())
				{
					if (file.isDirectory())
					{
						name += "/";
					}

					ZipEntry zipEntry = new ZipEntry(name);
					zipEntry.setTime(file.lastModified());
					zipStream.putNextEntry(zipEntry);

					if (file.isFile())
					{
						InputStream inputStream = new FileInputStream(file);
						try
						{
							if (digest != null)
							{
								inputStream = new DigestInputStream(inputStream, digest);
							}
	
							int readCount;
							while ((readCount = inputStream.read(buffer)) > 0)
							{
								zipStream.write(buffer, 0, readCount);
							}
						}
						finally
						{
							inputStream.close();
						}
					}
					zipStream.closeEntry();

					// listFiles gives null for a plain file, which ends the recursion.
					File[] files = file.listFiles();
					if (files != null)
					{
						for (File child : files)
						{
							String childFileName = name + child.getName();
							if (!addToZip(child, childFileName, digest, zipStream, buffer))
							{
								return false;
							}
						}
					}
				}
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Gives an empty string when the archive cannot be opened, but null when it opens and has
		 * no comment, since ZipFile.getComment returns null then.
		 */
		public static String getZipComment(File file)
		{
			String comment = "";

			try (ZipFile zipFile = new ZipFile(file))
			{
				comment = zipFile.getComment();
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}

			return comment;
		}

		/**
		 * Each readable name, resolved against root when root is given, becomes a top-level entry
		 * under its own last path part. Returns false for an empty list, on IOException, when no
		 * name was readable, or after addToZip fails; in that last case the remaining names are
		 * skipped, but the archive is still finished with its comment.
		 */
		@Keep
		public static boolean zipFiles(File file, String[] files, File root, String comment, MessageDigest digestFilter)
		{
			int fileCount = files.length;
			if (fileCount == 0)
			{
				return false;
			}

			try (FileOutputStream outputStream = new FileOutputStream(file);
				OutputStream bufferedOutputStream = new BufferedOutputStream( outputStream );
				ZipOutputStream zipStream = new ZipOutputStream(bufferedOutputStream))
			{
				boolean success = false;

				final int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				for (String filename : files)
				{
					File inputFile;
					if (root != null)
					{
						inputFile = new File(root, filename);
					}
					else
					{
						inputFile = new File(filename);
					}

					if (inputFile.canRead())
					{
						success = addToZip(inputFile, inputFile.getName(), digestFilter, zipStream, buffer);
						if (!success)
						{
							break;
						}
					}
				}

				if (digestFilter != null)
				{
					// digest completes and resets the MessageDigest, so the hash covers every byte
					// fed into it, including all the bytes read by addToZip during this call.
					byte[] hash = digestFilter.digest();

					StringBuilder sb = new StringBuilder(2 * hash.length);
					for (byte b : hash)
					{
						// %02x shows each byte as two lowercase hex digits, negative bytes
						// included (-1 gives ff), so a 32-byte hash becomes 64 characters.
						sb.append(String.format("%02x", b));
					}

					String sha = sb.toString().toLowerCase();
					if (comment != null && !comment.isEmpty())
					{
						// Three newlines sit between hash and caller text, so the stored comment
						// reads as the hash line, two blank lines, then the caller's comment.
						sha += "\n";
						sha += "\n";
						sha += "\n";
						sha += comment;
					}
					zipStream.setComment(sha);
				}
				else if (comment != null && !comment.isEmpty())
				{
					zipStream.setComment(comment);
				}

				zipStream.close();
				bufferedOutputStream.close();
				outputStream.close();

				return success;
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * A shared, unsynchronized global; the pre-increment in nextCounter makes the first call
	 * return 1.
	 */
	public static int counter = 0;
	public static int nextCounter() {
		return ++counter;
	}
	/**
	 * For /dl/pack.zip this gives /dl/.pack.zip.etag, a dot-prefixed file in the same folder.
	 */
	public static File getEtagFile(File downloadFile) {
		return new File(downloadFile.getParentFile(), "."+ downloadFile.getName() +".etag");
	}

	/*
	 * Format a byte size string, formatting it to the nearest bucket containing
	 * the value. For example, 1049 is shown as 1.049 in the kilobytes string.
	 */
	public static String formatByteSize(FeralGameActivity activity, Long byteSize) {
		/* How many values are in the string resources? */
		final int sBucketCount = 4;

		final int[] sBucketNames = new int[]{
				R.string.Startup_Bytes,
				R.string.Startup_KiloBytes,
				R.string.Startup_MegaBytes,
				R.string.Startup_GigaBytes
		};

		// Each resource string holds one of these placeholders, indexed in step with sBucketNames,
		// and the formatted number replaces it.
		final String[] sFormatters = new String[]{
				"#{bytes}",
				"#{kilobytes}",
				"#{megabytes}",
				"#{gigabytes}"
		};

		int selectedBucket = 0;
		double czValue = (double) byteSize;

		// Divides by 1000, as decimal units, until another step would fall below 1 or gigabytes is
		// reached. For 1,500,000 the value goes to 1500, then 1.5, and stops at megabytes; 5e12
		// stops at 5000 gigabytes.
		while (selectedBucket < sBucketCount-1) {
			double val = (czValue / 1000.0);
			if (val < 1.0)
				break;
			czValue = val;
			selectedBucket++;
		}

		// Always three decimals in the first configured locale, so 1.5 prints as "1.500", or
		// "1,500" where a comma is the decimal separator.
		String formatted = String.format(activity.getResources().getConfiguration().getLocales().get(0), "%.3f", czValue);

		return activity.getResources().getString(sBucketNames[selectedBucket]).replace(sFormatters[selectedBucket], formatted);
	}

	/*
	 * Matches an optionally negative decimal integer.
	 */
	public final static Pattern integerPattern = Pattern.compile("^-?[0-9]+$");
}
