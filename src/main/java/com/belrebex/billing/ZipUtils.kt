package com.belrebex.billing

import E0.t_2
import E0.u_2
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
import androidx.emoji2.text.m_2
import androidx.emoji2.text.n
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService

import h0.P_2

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
    @JvmStatic
    fun createChannel(capacity: Int, onBufferOverflow: Int, flags: Int): D1.e_2 {
        var onBufferOverflow: Int = onBufferOverflow
        val b: Any?
        if ((flags and 2) != 0) {
            onBufferOverflow = 1
        }
        when (capacity) {
            -2 -> {
                // With mode 1, capacity -2 is replaced by D1.h_2.b rather than used as given.
                if (onBufferOverflow == 1) {
                    b = D1.e_2.b
                    val b2: Int = D1.h_2.b
                    return D1.e_2(b2)
                }
                return D1.p_2(1, onBufferOverflow)
            }

            -1 -> {
                // -1 accepts only overflow mode 1 and always builds p_2(1, 2), so a caller cannot
                // pick its own mode here.
                if (onBufferOverflow != 1) throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                return D1.p_2(1, 2)
            }

            0 -> {
                if (onBufferOverflow == 1) return D1.e_2(0)
                return D1.p_2(1, onBufferOverflow)
            }

            // MAX_VALUE ignores onBufferOverflow entirely.
            Int.Companion.MAX_VALUE -> return D1.e_2(Int.Companion.MAX_VALUE)
            else -> {
                // Mode 1 selects e_2 with the given capacity. Any other mode goes to p_2 with both
                // values passed through, for example capacity 8 and mode 3 give p_2(8, 3).
                return if (onBufferOverflow == 1) D1.e_2(capacity)
                else D1.p_2(capacity, onBufferOverflow)
            }
        }
    }

    @JvmStatic
    @Throws(N.a_2::class)
    fun wrapException(error: L.a_2, s: String, e: Exception): Exception {
        if (e is M.a_2) return M.a_2(error, s)
        // Only M.a_2 and M.b_2 are rewrapped with the new error and message. Any other exception
        // type throws N.a_2 instead of returning.
        if (e !is M.b_2) throw N.a_2()
        return M.b_2(error, s)
    }

    /**
     * Begins a trace section. Names longer than 127 characters are cut to 127.
     */
    @JvmStatic
    fun beginTrace(sectionName: String) {
        // Trace.beginSection rejects names longer than 127 characters, so the cut keeps long names
        // from throwing.
        Trace.beginSection(if (sectionName.length > 127) sectionName.substring(0, 127) else sectionName)
    }

    @JvmStatic
    fun checkArgument(s: String, b: Boolean) {
        if (!b) throw IllegalArgumentException(s)
    }

    @JvmStatic
    fun copyFile(fromFile: File, toFile: File): Boolean {
        // Stays true unless an IOException is caught. The whole source is transferred from offset
        // 0.
        var methodResult = true
        try {
            val inputStream: FileInputStream = FileInputStream(fromFile)
            val outputStream: FileOutputStream = FileOutputStream(toFile)
            val source: FileChannel = inputStream.getChannel()
            val destination: FileChannel = outputStream.getChannel()
            source.transferTo(0, source.size(), destination)
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            fromFile.absolutePath
            toFile.absolutePath
            e.printStackTrace()
            methodResult = false
        }

        return methodResult
    }

    private const val LOG_TAG: String = "emoji2.text.DefaultEmojiConfig"

    @JvmStatic
    fun loadEmojiConfig(applicationContext: Context): n? {
        var result: n? = null

        val request: D.f_2? = findDefaultEmojiFontRequest(applicationContext)

        if (request != null) {
            val metadataRepoLoader = m_2(applicationContext, request)

            result = n(metadataRepoLoader)
        }

        return result
    }

    private fun findDefaultEmojiFontRequest(applicationContext: Context): D.f_2? {
        val packageManager = applicationContext.getPackageManager()
        a.a_2.e(
            packageManager,
            "Package manager required to locate emoji font provider"
        )

        val emojiProviderIntent: Intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")

        // Look for packages that deliver the emoji font.
        val resolveInfos: MutableList<ResolveInfo> =
            packageManager.queryIntentContentProviders(emojiProviderIntent, 0)
        // Only providers from system-image packages qualify. The first one in query order is used
        // and any later ones are ignored.
        val providerInfo: ProviderInfo? = resolveInfos.stream()
            .map<ProviderInfo?> { info: ResolveInfo? -> info!!.providerInfo }
            .filter { info: ProviderInfo? ->
                (info != null && info.applicationInfo != null
                        // only consider packages that ship on the system image.
                        && ((info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM))
            }
            .findFirst()
            .orElse(null)

        val result: D.f_2?
        if (providerInfo != null) {
            val providerAuthority = providerInfo.authority
            val providerPackage = providerInfo.packageName
            var query: String = "emojicompat-emoji-font"
            try {
                val packageInfo =
                    packageManager.getPackageInfo(providerPackage, PackageManager.GET_SIGNATURES)
                val signatures: Array<out Signature> = packageInfo.signatures

                val signatureList = mutableListOf<ByteArray?>()
                for (signature: Signature in signatures) signatureList.add(signature.toByteArray())

                // The signature bytes of every certificate of the package go into one inner list,
                // so the request carries exactly one list of signatures.
                val signatureListList = Collections.singletonList<MutableList<ByteArray?>?>(signatureList)

                result = D.f_2(
                    providerAuthority, providerPackage, query, signatureListList
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // A provider package that cannot be looked up yields no request rather than an
                // exception.
                Log.wtf(LOG_TAG, e)
                result = null
            }
        } else result = null

        return result
    }

    @JvmStatic
    @Throws(IOException::class)
    fun createSharingFile(extension: String, cacheDir: File): File {
        val cachedFiles = cacheDir.list()
        // list() returns null when cacheDir is not a readable directory, and then nothing is
        // deleted.
        val files = if (cachedFiles != null) {
            val list = ArrayList<File>(cachedFiles.size)
            for (fileName in cachedFiles) {
                if (fileName.startsWith("sharing_content_") && fileName.endsWith(extension)) {
                    list.add(File(cacheDir, fileName))
                }
            }
            list.sortWith(D.c_2(1))
            list
        } else {
            emptyList()
        }

        // Keep only the two last sharing files.
        for (currentIndex in 0 until files.size - 2) {
            val cachedFile = files[currentIndex]
            if (cachedFile.delete().not()) {
                cachedFile.name
                cacheDir.absolutePath
            }
        }

        return File.createTempFile("sharing_content_", extension, cacheDir)
    }

    @JvmStatic
    fun createWorkDatabase(context: Context, configuration: androidx.work.a_2): t_2 {
        val executor = configuration.b
        val schedulersCreator = M0.n(executor)
        val context1 = context.getApplicationContext()
        val encryptionKeyHandler = schedulersCreator.a as N0.m_2
        // A boolean resource decides between an in-memory database and one named
        // androidx.work.workdb.
        val isInMemoryDatabase = context.getResources().getBoolean(2131034118)
        val clock = configuration.c
        val builder: i0.j_2

        if (isInMemoryDatabase) {
            builder = i0.j_2(context1, null)
            // In-memory mode sets builder.i, which is later passed on as allowMainThreadQueries.
            builder.i = true
        } else {
            val name = "androidx.work.workdb"
            require(! A1.k_2.C(name) ) { "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder" }
            builder = i0.j_2(context1, name)
            builder.h = E0.p_2(context1, 0)
        }

        builder.f = encryptionKeyHandler
        val callbacks = builder.c as ArrayList<Any?>
        callbacks.add(E0.b_2(clock))
        builder.a(E0.d_2.h)
        builder.a(E0.i_2(context1, 2, 3))
        builder.a(E0.d_2.i)
        builder.a(E0.d_2.j)
        builder.a(E0.i_2(context1, 5, 6))
        builder.a(E0.d_2.k)
        builder.a(E0.d_2.l)
        builder.a(E0.d_2.m)
        builder.a(E0.i_2(context1))
        builder.a(E0.i_2(context1, 10, 11))
        builder.a(E0.d_2.d)
        builder.a(E0.d_2.e)
        builder.a(E0.d_2.f)
        builder.a(E0.d_2.g)
        builder.k = false
        builder.l = true

        // Executors fall back to each other, or to the shared IO executor.
        val queryExecutor = builder.f
        // The four cases are: both null, so both take l.a_2.d; only f set, so g copies it; only g
        // set, so f copies it; both set, so both are kept. The null checks before the config is
        // built rely on this.
        if (queryExecutor == null && builder.g == null) {
            builder.g = l.a_2.d
            builder.f = builder.g
        } else if (queryExecutor != null && builder.g == null) {
            builder.g = queryExecutor
        } else if (queryExecutor == null) {
            builder.f = builder.g
        }

        val migrationStartAndEndVersions = builder.p as Set<Any?>?
        val migrationsNotRequiredFrom = builder.o as Set<Any?>
        // A version that appears both among the migrations and in builder.o is rejected as
        // inconsistent.
        if (migrationStartAndEndVersions != null) {
            for (version in migrationStartAndEndVersions) {
                val intValue = (version as Number).toInt()
                if (migrationsNotRequiredFrom.contains(intValue)) {
                    throw IllegalArgumentException(
                        D1.a_2.k(
                            intValue,
                            "Inconsistency detected. A Migration was supplied to addMigration(Migration... migrations) that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(int... startVersions). Start version: "
                        ).toString()
                    )
                }
            }
        }

        val openHelperFactory = builder.h
        val factory: m0.b_2 = openHelperFactory ?: P_2()
        // Any positive builder.m is rejected. The two branches differ only in the message.
        if (builder.m > 0L) {
            if (builder.b != null) {
                throw IllegalArgumentException("Required value was null.")
            }
            throw IllegalArgumentException("Cannot create auto-closing database for an in-memory database.")
        }
        val allowMainThreadQueries = builder.i
        var journalMode = builder.j
        // A journal mode of 0 is not allowed and fails with NullPointerException.
        if (journalMode == 0) {
            throw NullPointerException()
        }
        val databaseContext = builder.a
        // Mode 1 is resolved by device: low-RAM devices get 2 and others get 3. Only 3 later turns
        // on write-ahead logging.
        if (journalMode == 1) {
            val activityManager = databaseContext.getSystemService("activity") as ActivityManager
            journalMode = if (!activityManager.isLowRamDevice()) 3 else 2
        }
        val configQueryExecutor = builder.f ?: throw IllegalArgumentException("Required value was null.")
        val transactionExecutor = builder.g ?: throw IllegalArgumentException("Required value was null.")
        val config = i0.b_2(
            databaseContext, builder.b, factory, builder.n, callbacks, allowMainThreadQueries,
            journalMode, configQueryExecutor, transactionExecutor, builder.k, builder.l,
            builder.o, builder.d, builder.e
        )

        // Load the generated Room implementation of WorkDatabase.
        val roomDatabase: WorkDatabase
        val jsonPackage = WorkDatabase::class.java.getPackage()
        val packageName = jsonPackage.getName()
        val jsonClass = WorkDatabase::class.java.getCanonicalName()
        // The class name is derived as package, then the simple name with nested-class dots turned
        // into underscores, then "_Impl". For example, class Outer.Inner in package p resolves to
        // p.Outer_Inner_Impl.
        val roomKeyword = if (packageName.isEmpty()) jsonClass else jsonClass.substring(packageName.length + 1)
        val schemaNameSeparator = roomKeyword.replace('.', '_')
        val levelSeparator = "_Impl"
        val fullyQualifiedName = if (packageName.isEmpty()) {
            "$schemaNameSeparator$levelSeparator"
        } else {
            packageName + "." + schemaNameSeparator + levelSeparator
        }
        try {
            val aClass = Class.forName(
                fullyQualifiedName, true,
                WorkDatabase::class.java.getClassLoader()
            )
            // This needs an accessible no-argument constructor. Each reflection failure is
            // rethrown as a RuntimeException naming WorkDatabase.
            roomDatabase = aClass.newInstance() as WorkDatabase
        } catch (e1: ClassNotFoundException) {
            throw RuntimeException(
                "Cannot find implementation for ${WorkDatabase::class.java.getCanonicalName()}" +
                        ". $schemaNameSeparator$levelSeparator does not exist"
            )
        } catch (e2: IllegalAccessException) {
            throw RuntimeException(
                "Cannot access the constructor " + WorkDatabase::class.java + ".canonicalName"
            )
        } catch (e3: InstantiationException) {
            throw RuntimeException(
                "Failed to create an instance of " + WorkDatabase::class.java + ".canonicalName"
            )
        }
        roomDatabase.c = roomDatabase.e(config)

        // auto-migrations
        val requiredAutoMigrationSpecs = roomDatabase.i() as Set<Class<*>>
        val usedIndices = BitSet()
        val mAutoMigrationSpecs = roomDatabase.g as MutableMap<Any?, Any?>
        for (requiredSpec: Class<*> in requiredAutoMigrationSpecs) {
            val providedSpecs = config.n as List<Any>
            var foundProvidedSpecIndex = -1
            // The search runs from the end, so the last provided instance assignable to the
            // required type wins. For example, with provided [A1, A2] both matching A, A2 is
            // chosen, A1 stays unused, and the check below then throws.
            loop@ for (i in providedSpecs.size - 1 downTo 0) {
                if (requiredSpec.isAssignableFrom(providedSpecs[i].javaClass)) {
                    foundProvidedSpecIndex = i
                    usedIndices.set(i)
                    break@loop
                }
            }
            require(foundProvidedSpecIndex >= 0) {
                "A required auto migration spec (${requiredSpec.getCanonicalName()}) is missing in" +
                        " the database configuration."
            }
            mAutoMigrationSpecs[requiredSpec] = providedSpecs[foundProvidedSpecIndex]
        }
        // Every provided spec must have been matched by some required spec. An unused one fails
        // the build.
        for (i in (config.n as List<Any>).size - 1 downTo 0) {
            require(usedIndices[i]) {
                // Every provided spec must be required by the database.
                ("Unexpected auto migration specs found. "
                        + "Annotate AutoMigrationSpec implementation with "
                        + """@ProvidedAutoMigrationSpec annotation """ +
                        "or remove this spec from the builder.")
            }
        }

        // An auto migration is added only when no manual migration is registered for the same
        // start and end versions, so a manual one takes precedence.
        for (autoMigrationSpec in roomDatabase.g(mAutoMigrationSpecs) as List<j0.a_2>) {
            val currentVersion = autoMigrationSpec.a
            val manual_migrations = config.d
            val migrationsByStartVersion = manual_migrations.a as LinkedHashMap<Any?, Any?>
            val hasMigration: Boolean
            if (migrationsByStartVersion.containsKey(currentVersion)) {
                var migrationsForStartVersions = migrationsByStartVersion[currentVersion] as Map<Any?, Any?>?
                if (migrationsForStartVersions == null) {
                    migrationsForStartVersions = k1.o_2.a as Map<Any?, Any?>
                }
                hasMigration = migrationsForStartVersions.containsKey(autoMigrationSpec.b)
            } else {
                hasMigration = false
            }
            if (!hasMigration) {
                manual_migrations.k(autoMigrationSpec)
            }
        }

        val copyOpenHelper = WorkDatabase.q(i0.l_2::class.java, roomDatabase.h()) as i0.l_2?
        val autoClosingOpenHelper = WorkDatabase.q(i0.a_2::class.java, roomDatabase.h()) as i0.a_2?

        val verifyMigration = config.g == 3
        roomDatabase.h().setWriteAheadLoggingEnabled(verifyMigration)
        roomDatabase.f = config.e
        roomDatabase.b = config.h
        ArrayDeque<Any>()
        roomDatabase.e = config.f

        // type converters
        val requiredConverters = roomDatabase.j() as Map<Class<*>, List<Class<*>>>
        val usedConverterIndices = BitSet()
        val mTypeConverters = roomDatabase.k as MutableMap<Any?, Any?>
        val suppliedConverters = config.m as List<Any>
        // Converters follow the same rule as the auto migration specs: the last assignable
        // supplied instance is used, and any supplied converter left unused is rejected.
        for (entry in requiredConverters.entries) {
            val daoName = entry.key
            for (converter: Class<*> in entry.value) {
                var foundProvidedConverterIndex = -1
                loop2@ for (index in suppliedConverters.size - 1 downTo 0) {
                    if (converter.isAssignableFrom(suppliedConverters[index].javaClass)) {
                        foundProvidedConverterIndex = index
                        usedConverterIndices.set(index)
                        break@loop2
                    }
                }
                require(foundProvidedConverterIndex >= 0) {
                    "A required type converter ($converter) for" +
                            " ${daoName.getCanonicalName()} is missing in the database" +
                            " configuration."
                }
                mTypeConverters[converter] = suppliedConverters[foundProvidedConverterIndex]
            }
        }

        for (i in suppliedConverters.size - 1 downTo 0) {
            require(usedConverterIndices[i]) {
                ("Unexpected type converter ${suppliedConverters[i]}. "
                        + "Annotate TypeConverter class with @ProvidedTypeConverter annotation "
                        + "or remove this converter from the builder.")
            }
        }

        val serialExecutor = M0.i_2(context.applicationContext, schedulersCreator)
        val greedyScheduler = E0.h_2(context.applicationContext, configuration, schedulersCreator, roomDatabase)
        val queue = u_2.c
        val mChainedMerger = E0.m_2.a

        val wrapper = H0.b_2(context, roomDatabase, configuration)
        N0.k_2.a(context, SystemJobService::class.java, true)
        androidx.work.p_2.a()

        // prepare array of schedulers
        val schedulers = F0.c_2(
            context,
            configuration,
            serialExecutor,
            greedyScheduler,
            M0.s_2(greedyScheduler, schedulersCreator),
            schedulersCreator
        )

        //Create WorkManager object
        return t_2(
            context.applicationContext, configuration, schedulersCreator,
            roomDatabase, k1.g.y(arrayOf<E0.j_2>(wrapper, schedulers)), greedyScheduler, serialExecutor
        )
    }

    /** Deletes a file, or a directory with everything inside it. */
    @JvmStatic
    fun deleteRecursively(file: File) {
        if (file.isDirectory()) {
            val files = file.list()
            if (files != null) {
                for (fileName in files) {
                    val filePath: File = File(file, fileName)
                    if (filePath.isDirectory()) {
                        deleteRecursively(filePath)
                    } else {
                        if (filePath.delete().not()) {
                            filePath.absolutePath
                        }
                    }
                }
            }
        }
        // This runs after the children are removed, since a non-empty directory cannot be deleted.
        // A failure is not reported.
        if (file.delete().not()) {
            file.absolutePath
        }
    }

    @JvmStatic
    fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
        var index: Int = c.getColumnIndex(name)
        if (index < 0) {
            // A column not found by its plain name is tried again in backtick-quoted form.
            index = c.getColumnIndex("`$name`")
            if (index < 0) {
                index = -1
            }
        }
        if (index >= 0) return index
        var resultColumnNames: String
        try {
            val columnNames = c.getColumnNames()
            val sb = StringBuilder()
            sb.append("")
            val size = columnNames.size
            var i = 0
            for (j in 0..<size) {
                val name = columnNames[j]
                i = i + 1
                if (i > 1) sb.append(", ")
                Z1.d_2.c(sb, name, null)
            }
            sb.append("")
            resultColumnNames = sb.toString()
        } catch (e: Exception) {
            // If listing the columns itself fails, the message says "unknown" instead of hiding
            // the original missing-column error.
            resultColumnNames = "unknown"
        }
        throw IllegalArgumentException("column '$name' does not exist. Available columns: $resultColumnNames")
    }


    @JvmStatic
    fun toBoxedClass(jClass: y1.c_2): Class<*> {
        val result: Class<*>
        val javaClass = (jClass as kotlin.jvm.internal.d_2).a()
        if (javaClass.isPrimitive()) {
            when (javaClass.name) {
                "double" -> result = Double::class.javaObjectType
                "int" -> result = Int::class.javaObjectType
                "byte" -> result = Byte::class.javaObjectType
                "char" -> result = Character::class.javaObjectType
                "long" -> result = Long::class.javaObjectType
                "void" -> result = Void::class.java
                "boolean" -> result = Boolean::class.javaObjectType
                "float" -> result = Float::class.javaObjectType
                "short" -> result = Short::class.javaObjectType
                else -> result = javaClass
            }
        } else result = javaClass

        return result
    }

    /**Fetch directory size in recursive way*/
    @JvmStatic
    fun getDirectorySize(dir: File): Long {
        var size: Long = 0
        // Only regular files add their length. Directories contribute only the sum of their
        // contents.
        if (dir.isFile()) size = dir.length()
        else {
            for (file: File in dir.listFiles()) size = size + getDirectorySize(file)
        }
        return size
    }

    @JvmStatic
    fun getTriggerName(tableName: String, triggerType: String): String {
        // Example: ("WorkSpec", "INSERT") gives `room_table_modification_trigger_WorkSpec_INSERT`,
        // with the backticks kept so the name can be used as a quoted SQL identifier.
        return "`room_table_modification_trigger_$tableName" +
                "_$triggerType`"
    }

    @JvmStatic
    public fun isBlank(charSequence: CharSequence?): Boolean {
        // Null, empty and all-whitespace input all count as blank.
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
            contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
                if (descriptor == null) return null // Return null immediately if descriptor is null.

                val inputStream: FileInputStream = FileInputStream(descriptor.getFileDescriptor())
                inputStream.use { stream ->
                    val channel: FileChannel = stream.getChannel()
                    // The mapping stays valid after the stream and channel are closed. An
                    // IOException or a missing descriptor yields null.
                    result = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size())
                }
            }
        } catch (ex: IOException) {
            return null
        }
        return result
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun checkNotNegative(value: Int, name: String) {
        require(value >= 0) { name + " may not be negative" }
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun checkNotNull(obj: Any?, name: String) {
        require(obj != null) { name + " may not be null" }
    }

    @JvmStatic
    fun m1.i_2.foldContext(context: m1.i_2): m1.i_2 =
            if (context === m1.j_2.a) this
            else context.m(this, m1.b_2.d) as m1.i_2

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun checkPositive(value: Int, name: String) {
        // Zero is rejected as well as negative values.
        require(value > 0) { name + " may not be negative or zero" }
    }

    // Resolves an attribute against the activity animation style.
    @JvmStatic
    fun Context.getResourceIdFromAttr(@AttrRes attributeResId: Int): Int {
        val typedValue: TypedArray =
            obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attributeResId))
        // Returns -1 when the style does not define the attribute. The array is recycled only
        // after the value is read.
        val value = typedValue.getResourceId(0, -1)
        typedValue.recycle()
        return value
    }

    @JvmStatic
    fun createCredentialException(type: String, cause: CharSequence?): K.f_2 =
        when (type) {
            android.credentials.GetCredentialException.TYPE_USER_CANCELED ->
                K.d_2(cause)

            android.credentials.GetCredentialException.TYPE_INTERRUPTED ->
                K.e_2(cause, 1)

            android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL ->
                K.e_2(cause, 4)

            "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION" ->
                K.e_2(cause, 2)

            "androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION" ->
                K.g(cause)

            android.credentials.GetCredentialException.TYPE_UNKNOWN ->
                K.e_2(cause, 3)

            else -> {
                // DOM exceptions have a predefined format.
                if (type.startsWith("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION")) {
                    val domErrorCode = M.b_2.c
                    val message = cause?.toString()
                    try {
                        if (!type.startsWith("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION")) {
                            throw N.a_2()
                        }
                        val parsedErrorCode = M.b_2.c
                        Z1.d_2.j(type, message)
                    } catch (e: N.a_2) {
                        K.e_2(type, message)
                    }
                } else {
                    // unknown exception type
                    K.e_2(type, cause)
                }
            }
        }

    /**
     * Zip Expand Function
     */
    @JvmStatic
    fun unzip(fileZip: FileInputStream, targetDirectory: File): Boolean {
        var success: Boolean = false

        try {
            val bufferedInputStream = BufferedInputStream(fileZip)
            val innerStream = ZipInputStream(bufferedInputStream)
            try {
                val targetDirPath: String = targetDirectory.getCanonicalPath()
                var ze: ZipEntry? = null
                val buffer = ByteArray(1024) //size buffer
                var count: Int

                while ((innerStream.getNextEntry().also { ze = it }) != null) {
                    // prevent Zip Path Traversal vulnerability
                    val filePath: String = ze!!.getName()
                    val file: File = File(targetDirectory, filePath)
                    val canonicalFilePath: String = file.getCanonicalPath()
                    // The canonical path must equal the target or start with the target plus a
                    // separator, so an entry such as "../x" under /data/t, which resolves to
                    // /data/x, is rejected. The separator also stops /data/tmp from passing as a
                    // child of /data/t. A rejected entry aborts the whole extraction and the
                    // method returns false, but files already written stay on disk.
                    if (canonicalFilePath != targetDirPath && !canonicalFilePath.startsWith(targetDirPath + File.separator)) throw IOException("Invalid zip file path")
                    if (ze!!.isDirectory) {
                        val directorySuccess: Boolean = file.mkdirs()
                        if (directorySuccess.not()) ze!!.getName()
                    } else {
                        val parentFile: File? = file.getParentFile()
                        if (parentFile != null && parentFile.exists().not()) {
                            val directorySuccess: Boolean = parentFile.mkdirs()
                            if (directorySuccess.not()) ze!!.getName()
                        }
                        // An existing file at the entry path is deleted first, then rewritten from
                        // the entry's bytes.
                        if (file.exists()) {
                            val deletionSuccess: Boolean = file.delete()
                            if (deletionSuccess.not()) file.path
                        }
                        ze!!.getName()
                        val unCompressedSize: Long = ze!!.getSize()
                        val compressedSize: Double =
                            Math.ceil(unCompressedSize.toDouble() / 1024.0)
                        val fout = FileOutputStream(file)

                        while ((innerStream.read(buffer).also { count = it }) > 0) {
                            fout.write(buffer, 0, count)
                        }
                        fout.close()
                        innerStream.closeEntry()
                        // Runs after the output stream is closed, so the last write does not
                        // overwrite the restored modification time.
                        file.setLastModified(ze!!.getTime())
                    }
                }
                // Reached only after every entry has been written, so true means the whole archive
                // was processed.
                success = true
                innerStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                innerStream.close()
            } finally {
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
        try {
            // An unreadable file or directory is skipped and still counts as success.
            if (fileToAdd.canRead()) {
                var fileName: String = fileName
                // The trailing '/' marks a directory entry. Children are then named under it, so a
                // directory "logs" holding "a.txt" gives "logs/" and "logs/a.txt".
                if (fileToAdd.isDirectory()) fileName = fileName + '/'
                val zipEntry: ZipEntry = ZipEntry(fileName)
                zipEntry.setTime(fileToAdd.lastModified())
                zip.putNextEntry(zipEntry)

                if (fileToAdd.isFile()) {
                    var innerStream: InputStream = Files.newInputStream(fileToAdd.toPath())
                    // The digest is updated with file contents in traversal order, so the same
                    // files listed in a different order give a different digest.
                    if (digest != null) innerStream = DigestInputStream(innerStream, digest)
                    innerStream.use { stream ->
                        var count: Int
                        while ((stream.read(buffer).also { count = it }) > 0)
                            zip.write(buffer, 0, count)
                    }
                }
                zip.closeEntry()

                // Children are added only after the directory's own entry is closed. The first
                // failing child stops the walk and returns false.
                if (fileToAdd.isDirectory()) {
                    val innerFileList: Array<File>? = fileToAdd.listFiles()
                    if (innerFileList != null) {
                        for (file: File in innerFileList) {
                            val success: Boolean =
                                addToZip(file, fileName + file.getName(), digest, zip, buffer)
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

        // An empty list returns false without creating the target file.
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
                    if (baseDir != null) file = File(baseDir, targetFileName)
                    else {
                        file = File(fileName)
                        // Without a base directory, only the last path component becomes the entry
                        // name, so the stored name drops its parent folders.
                        fileName = file.name
                    }
                    if (file.canRead()) {
                        val totalCompressionSize: Double = getDirectorySize(file).toDouble()
                        val totalCompressionSizeKiB: Double =
                            Math.ceil(totalCompressionSize / 1024.0)
                        // Unreadable files are skipped, so the result reflects the last readable
                        // file. If none is readable, the result stays false. The first failure
                        // stops the loop, but the archive is still closed with its comment.
                        success = addToZip(file, fileName, messageDigest, zip, buffer)
                        if (success.not()) break
                    }
                }
                if (messageDigest != null) {
                    val mdbytes: ByteArray = messageDigest.digest()
                    val sb: StringBuilder = StringBuilder(2 * mdbytes.size)
                    // "%02x" on a Byte prints its unsigned value as two digits, so -1 becomes "ff"
                    // and 10 becomes "0a". The string has twice as many characters as the digest
                    // has bytes.
                    for (b: Byte in mdbytes)
                        sb.append(String.format("%02x", b))

                    val digestString: String = sb.toString().lowercase()

                    // A non-empty comment is appended after the digest and three newlines. An
                    // empty or null comment leaves the digest alone.
                    if (comment != null && comment.isNotEmpty()) zip.setComment(
                        digestString + "\n\n\n" + comment)
                    else zip.setComment(digestString)
                } else {
                    if (comment != null && comment.isNotEmpty()) zip.setComment(comment)
                }

                zip.close()
                bufferedInnerStream.close()
                innerStream.close()

                if (success) {
                    val progress: Double = targetFile.length().toDouble()
                    val progressSizeKiB: Double = Math.ceil(progress / 1024.0)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                success = false
            }
        }
        return success
    }

}
