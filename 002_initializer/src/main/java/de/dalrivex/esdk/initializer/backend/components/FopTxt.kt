/*
 * Builds event-handler registrations and writes them into fop.json as a pretty-printed JSON array.
 * validate turns English editor modes, events and field positions into their German codes. It also
 * wraps database and group names in parentheses and then applies the shared regex check.
 * buildRegex builds the patterns for the translated keys, so they accept both spellings. Reading
 * value adds fixed key and isContinue pairs to every row and serializes the rows.
 */
package de.dalrivex.esdk.initializer.backend.components

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject

import de.dalrivex.esdk.initializer.backend.properties.AppProperty

class FopTxt : JsonAppComponent(
        "event-registration",
        "EventHandler registration",
        "_FOP_TXT_"
) {
    private val editorModes = mapOf(
            "new" to "neu",
            "edit" to "ändern",
            "view" to "zeigen"
    )
    private val events = mapOf(
            "ScreenEnter" to "maskein",
            "ScreenValidation" to "maskpruef",
            "ScreenEnd" to "maskend",
            "ScreenExit" to "maskaus",
            "ButtonBefore" to "buttonvor",
            "ButtonAfter" to "buttonnach",
            "FieldEnter" to "feldein",
            "FieldValidation" to "feldpruef",
            "FieldExit" to "feldaus",
            "RowInsertBefore" to "zeileeinvor",
            "RowInsertAfter" to "zeileeinnach",
            "RowMoveBefore" to "zeilebewvor",
            "RowMoveAfter" to "zeilebewnach",
            "RowDeleteBefore" to "zeileloevor",
            "RowDeleteAfter" to "zeileloenach"
    )
    private val fieldPosition = mapOf(
            "Head" to "K",
            "Table" to "T"
    )
    /**
     * Keyed by TypeExpression key, so validate can look up which translation table, if any,
     * applies to a value.
     */
    private val maps = mapOf(
            "editorMode" to editorModes,
            "event" to events,
            "headOrTable" to fieldPosition
    )

    override fun validate(
            property: AppProperty,
            value: String,
            typeExpression: TypeExpression
    ): String {
        var newValue = value
        val map = maps[typeExpression.key]
        // Values already in German, or keys without a table, pass through unchanged; e.g.
        // "ScreenEnter" becomes "maskein".
        if (map != null && map.containsKey(value)) {
            newValue = map[value].toString()
        }
        // Only a value with neither an opening nor a closing parenthesis is wrapped; "Customer"
        // becomes "(Customer)" and then matches the name pattern.
        if ((typeExpression.key == "databaseName" || typeExpression.key == "groupName") && !value.startsWith("(") && !value.endsWith(")")) {
            newValue = "($value)"
        }
        return super.validate(property, newValue, typeExpression)
    }

    /**
     * Builds a whole-string alternation of every key and value; Head/K and Table/T give
     * "(Head|K|Table|T)" once the trailing pipe is dropped.
     */
    private fun buildRegex(map: Map<String, String>): Regex {
        var regexString = "("
        map.forEach { key, value ->
            regexString += "$key|$value|"
        }
        regexString = regexString.dropLast(1)
        regexString += ")"
        return regexString.toRegex()
    }

    /**
     * Property initializers run in textual order, so this list must stay below the maps it passes
     * to buildRegex. Its order also fixes the column order for addPairs.
     */
    override var typeExpressions = listOf(
            TypeExpression("databaseName", String::class, "\\([A-Z][A-Za-z0-9]*\\)".toRegex()),
            TypeExpression("groupName", String::class, "\\([A-Z][A-Za-z0-9]*\\)".toRegex()),
            TypeExpression("editorMode", String::class, buildRegex(editorModes)),
            TypeExpression("event", String::class, buildRegex(events)),
            TypeExpression("field", String::class,
                    "(\\*|[a-z][a-z0-9]*)".toRegex()),
            TypeExpression("headOrTable", String::class, buildRegex(fieldPosition)),
            TypeExpression("handler", String::class,
                    "java:[a-z][a-zA-Z0-9.]*@[a-z][a-zA-Z0-9]*".toRegex())
    )
    override var file = "fop.json"
    override var content = "[]"
    override var value: String = "[]"
        get() {
            val entries = pairsList.map {
                // The cast holds because addPairs stores each row as a mutable list. Rows are
                // changed in place on every read, but toMap keeps one entry per key.
                @Suppress("UNCHECKED_CAST") val pairMutableList = it as MutableList<Pair<String, Any>>
                pairMutableList.add("key" to "*")
                pairMutableList.add("isContinue" to "[C]")
                JsonObject(it.toMap())
            }

            val fopTxt = JsonArray(entries)
            if (fopTxt.isNotEmpty()) {
                content = fopTxt.toJsonString(prettyPrint = true)
            }
            // Once content holds entries, value names the file, e.g. [ "fop.json" ]; otherwise it
            // yields the backing "[]".
            return if (content != "[]") "[ \"$file\" ]" else field
        }
}
