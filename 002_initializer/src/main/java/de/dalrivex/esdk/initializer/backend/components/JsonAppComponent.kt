/*
 * Base for components that collect rows of values and serialize them to a JSON file. It forwards
 * name, description, replacement string, regex and placeholder to AppProperty. Rows are kept in
 * pairsList; addPairs fills it in typeExpressions order, and subclasses read it back through toMap
 * when building value.
 */
package de.dalrivex.esdk.initializer.backend.components

import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.AppProperty
import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithFile

abstract class JsonAppComponent(
        override val name: String,
        override val description: String,
        override val replacementString: String,
        override val regex: String = "",
        override val placeholder: String = ""
) : AppProperty(name, description, replacementString, regex, placeholder), InteractiveAppComponent, AppPropertyWithFile, AdditionalInteractivityAppComponent {

    override var pairsList: List<List<Pair<String, Any>>> = mutableListOf()

    /**
     * Judged from value, which subclasses keep at its "[]" default until content has been written.
     */
    override fun isEmpty() = AppListProperty.splitToList(value).isEmpty()

    override fun addPairs(values: List<Any>) {
        val pairs = mutableListOf<Pair<String, Any>>()
        // values needs at least as many items as typeExpressions; extra items are ignored, and too
        // few cause an index error.
        for (position in typeExpressions.indices) {
            pairs.add(typeExpressions[position].key to values[position])
        }
        (pairsList as MutableList<List<Pair<String, Any>>>).add(pairs)
    }

    /**
     * A key that repeats later in the list overwrites the earlier value.
     */
    fun List<Pair<String, Any>>.toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        forEach { map[it.first] = it.second }
        return map
    }

    /**
     * Delegates to InteractiveAppComponent's regex check; FopTxt overrides this and calls it after
     * rewriting the value.
     */
    override fun validate(property: AppProperty, value: String, typeExpression: TypeExpression) = super<InteractiveAppComponent>.validate(property, value, typeExpression)

}
