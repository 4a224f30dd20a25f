// Stand-in for com.google.firebase.storage.StorageReference: a file kept on disk by the storage of this process.
package com.google.firebase.storage

import android.app.ActivityThread
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.FileNotFoundException

class StorageReference internal constructor(private val storage: FirebaseStorage, private val relative: String) {
    /** The full path with a leading slash, e.g. "/floor/yeoju/a.jpg" ("/" at the root). */
    val path: String get() = "/$relative"

    /** The last path segment. */
    val name: String get() = relative.substringAfterLast('/')

    fun child(path: String): StorageReference = storage.getReference("$relative/$path")

    /** Copies a file: or content: uri to this path, replacing any file there. */
    fun putFile(uri: Uri): Task<StorageReference> = settle {
        val source = when (uri.scheme) {
            "file" -> java.io.File(checkNotNull(uri.path)).inputStream()
            "content" -> ActivityThread.currentApplication().contentResolver.openInputStream(uri)
            else -> null
        } ?: throw FileNotFoundException("Can't read $uri")
        val target = storage.fileOf(relative)
        target.parentFile?.mkdirs()
        source.use { input -> target.outputStream().use { input.copyTo(it) } }
        this
    }

    /** http://127.0.0.1:<port>/<url-encoded path>; fails if nothing is stored here. */
    val downloadUrl: Task<Uri> get() = settle { Uri.parse(storage.urlOf(existing())) }

    /** Deletes the file; fails if nothing is stored here. */
    fun delete() = settle<Void> {
        if (!storage.fileOf(existing()).delete()) throw FileNotFoundException("Could not delete $path")
        null
    }

    override fun equals(other: Any?) = other is StorageReference && other.relative == relative
    override fun hashCode() = relative.hashCode()
    override fun toString() = "gs://stand-in$path"

    private fun existing(): String {
        if (!storage.fileOf(relative).isFile) throw FileNotFoundException("Object does not exist at location $path")
        return relative
    }

    /** A task finished with work()'s result or its exception; listeners still run on the main thread. */
    private fun <T> settle(work: () -> T?) = TaskCompletionSource<T>().apply {
        try {
            // This stub runs the work synchronously, whereas Firebase runs uploads and deletes in
            // the background.
            setResult(work())
        } catch (e: Exception) {
            setException(e)
        }
    }.task
}
