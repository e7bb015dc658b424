/*
 * Collects data-object selections as rows of key/value pairs and writes them into data.json as a
 * JSON object whose "roots" entry holds one object per row. Rows come in through the inherited
 * addPairs, which labels each value with the typeExpressions key at the same position. Reading
 * value rebuilds content and reports the file name once at least one row was added.
 */
package de.dalrivex.esdk.initializer.backend.components

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject

import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithDirectory

class Data : JsonAppComponent(
        "data",
        "Data Objects",
        "_DATA_"
), AppPropertyWithDirectory {
    /**
     * The order sets the column order for addPairs. The list patterns accept optional brackets and
     * quotes, e.g. [a, "b"], and tablefields also accepts an empty list such as [].
     */
    override var typeExpressions: List<TypeExpression> = listOf(
            TypeExpression("dbnr", Int::class, "\\d+".toRegex()),
            TypeExpression("grnr", Int::class, "\\d+".toRegex()),
            TypeExpression("identifier", String::class, "[a-z]+".toRegex()),
            TypeExpression("headfields", List::class, "(\\[)?(\")?[a-z]+(\")?(,( )?(\")?[a-z]+(\")?)*(])?".toRegex()),
            TypeExpression("tablefields", List::class, "(\\[)?(\")?([a-z]+(\")?(,( )?(\")?[a-z]+(\")?)*)?(])?".toRegex()),
            TypeExpression("criteria", String::class, ".*".toRegex())
    )
    override var file = "data.json"
    override var content = "{}"
    override var directory = "data"

    override var value: String = "[]"
        get() {
            // Each row becomes one JSON object through the inherited toMap.
            val rootSelections = pairsList.map { JsonObject(it.toMap()) }
            val jsonArray = JsonArray(rootSelections)
            val roots = JsonObject(mapOf("roots" to jsonArray))
            if (jsonArray.isNotEmpty()) {
                content = roots.toJsonString(prettyPrint = true)
            }
            // Once content has been filled, value yields a JSON array naming the file, e.g. [
            // "data.json" ]; otherwise it yields the backing "[]".
            return if (content != "{}") "[ \"$file\" ]" else field
        }
}
