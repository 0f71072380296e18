/*
 * Stand-in for the Firestore client (com.google.firebase:firebase-firestore is not served here):
 * one in-process database for the whole app that does the server's work for the members the app
 * calls. It starts empty; when the system property "firestore.data" names a JSON file
 * (collection -> document id -> fields), its documents are loaded first. Results reach the caller
 * on the main thread, as the real client delivers them.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import org.json.JSONObject
import java.io.File

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = ArrayList<Pair<Query, EventListener<QuerySnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun documents(collection: String) = collections[collection].orEmpty()

    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val entry = query to listener
        listeners.add(entry)
        deliver(entry, query.allAdded())
        return ListenerRegistration { listeners.remove(entry) }
    }

    /** Stores the document, then sends each live query whose results it changes just that change. */
    internal fun write(collection: String, id: String, data: Map<String, Any?>) {
        val docs = collections.getOrPut(collection) { LinkedHashMap() }
        val before = docs[id]?.let { QueryDocumentSnapshot(id, it) }
        val after = QueryDocumentSnapshot(id, HashMap(data))
        docs[id] = after.data
        for (entry in listeners) {
            val query = entry.first
            val was = before != null && query.matches(collection, before)
            val now = query.matches(collection, after)
            val change = when {
                now && !was -> DocumentChange(DocumentChange.Type.ADDED, after)
                now && before!!.data != after.data -> DocumentChange(DocumentChange.Type.MODIFIED, after)
                was && !now -> DocumentChange(DocumentChange.Type.REMOVED, before!!)
                else -> continue
            }
            deliver(entry, QuerySnapshot(query.results(), listOf(change)))
        }
    }

    /** On the main thread, unless the listener has been removed by then. */
    private fun deliver(entry: Pair<Query, EventListener<QuerySnapshot>>, snapshot: QuerySnapshot) {
        Handler(Looper.getMainLooper()).post { if (entry in listeners) entry.second.onEvent(snapshot, null) }
    }

    private fun load(path: String) {
        val root = JSONObject(File(path).readText())
        for (collection in root.keys()) {
            val docs = root.getJSONObject(collection)
            val stored = collections.getOrPut(collection) { LinkedHashMap() }
            for (id in docs.keys()) {
                val fields = docs.getJSONObject(id)
                stored[id] =
                    fields.keys().asSequence().associateWith { fields.get(it).takeIf { v -> v != JSONObject.NULL } }
            }
        }
    }

    /** Tests set it to make reads fail, as the real client's do when the server refuses them. */
    internal var unreachable = false

    internal fun <T> read(result: () -> T): Task<T> =
        if (unreachable) Tasks.forException(FirebaseFirestoreException("UNAVAILABLE")) else Tasks.forResult(result())

    companion object {
        /** Tests set it to null to start from a fresh database. */
        internal var instance: FirebaseFirestore? = null

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also { db ->
            System.getProperty("firestore.data")?.let { db.load(it) }
            instance = db
        }
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val conditions: List<Pair<String, Any?>> = emptyList()
) {
    /** Every condition must hold. */
    fun whereEqualTo(field: String, value: Any?) = Query(firestore, path, conditions + (field to value))

    internal fun matches(collection: String, doc: DocumentSnapshot) =
        collection == path && conditions.all { (field, value) -> doc.data?.get(field) == value }

    internal fun results() = firestore.documents(path).map { QueryDocumentSnapshot(it.key, it.value) }
        .filter { matches(path, it) }

    /** The results, each one a change of type ADDED, as a first snapshot gives them. */
    internal fun allAdded() = results().let { docs ->
        QuerySnapshot(docs, docs.map { DocumentChange(DocumentChange.Type.ADDED, it) })
    }

    fun get(): Task<QuerySnapshot> = firestore.read { allAdded() }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = firestore.listen(this, listener)
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path) {
    /** A new document with an automatic id. */
    fun document(): DocumentReference =
        document((1..20).map { ID_CHARS.random() }.joinToString(""))

    fun document(documentPath: String) = DocumentReference(firestore, path, documentPath)

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    val id: String
) {
    fun get(): Task<DocumentSnapshot> = firestore.read { DocumentSnapshot(id, firestore.documents(collection)[id]) }

    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.write(collection, id, data)
        return Tasks.forResult(null)
    }
}

open class DocumentSnapshot internal constructor(val id: String, open val data: Map<String, Any?>?) {
    fun exists() = data != null

    /** Sets each field onto the class's property of the same name; unknown fields are skipped. */
    open fun <T> toObject(valueType: Class<T>): T? {
        val fields = data ?: return null
        val result = valueType.getDeclaredConstructor().newInstance()
        for (setter in valueType.methods) {
            if (!setter.name.startsWith("set") || setter.parameterCount != 1) continue
            val field = setter.name.substring(3).replaceFirstChar { it.lowercase() }
            if (fields.containsKey(field)) setter.invoke(result, fields[field])
        }
        return result
    }
}

class QueryDocumentSnapshot internal constructor(id: String, override val data: Map<String, Any?>) :
    DocumentSnapshot(id, data) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}

class QuerySnapshot internal constructor(
    private val documents: List<QueryDocumentSnapshot>,
    val documentChanges: List<DocumentChange>
) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

fun interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

class FirebaseFirestoreException(detailMessage: String) : FirebaseException(detailMessage)
