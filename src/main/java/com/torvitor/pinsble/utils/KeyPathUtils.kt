package com.torvitor.pinsble.utils

object KeyPathUtils {
    /// Gets the value within a given object according to the provided key path.
    fun getValue(container: Any?, keyPath: String): Any? {
        val components = keyPath.split('.').toMutableList()
        return getValueRecursive(container, components)
    }

    /// Sets the value specified by the keyPath to the given value within the target object.
    /// Returns a boolean value indicating whether the operation was successful.
    fun setValue(
        container: Any,
        keyPath: String,
        value: Any
    ): Boolean {
        val components = keyPath.split('.').toMutableList()
        return setValueRecursive(value, container, components)
    }

    /// Gets the container at the specified path
    /// Returns the container at the given index path, or `null` if not found.
    private fun getValueRecursive(container: Any?, components: MutableList<String>): Any? {
        if (components.isEmpty()) return container

        val key = components.removeFirst()

        return when (container) {
            is Map<*, *> -> container[key]?.let { getValueRecursive(it, components) }

            is List<*> -> key
                .toIntOrNull()
                ?.takeIf { it >= 0 && it < container.size }
                ?.let { getValueRecursive(container[it], components) }

            else -> null
        }
    }

    /// Recursive function to insert the value at the specified path within the target object.
    /// Returns a boolean value indicating the success of the operation.
    private fun setValueRecursive(
        value: Any,
        container: Any?,
        components: MutableList<String>
    ): Boolean {

        if (components.isEmpty()) return false

        // Retrieve and remove the first key (or index) from the `components` list.
        val key = components.removeFirst()
        val isLastComponent = components.isEmpty()

        return when (container) {
            // container is a map, key is a key path component.
            is MutableMap<*, *> -> {
                val mapContainer = container as MutableMap<String, Any>

                if (!isLastComponent) {
                    val nextContainer = mapContainer.getOrPut(key) {
                        createContainer(components.first())
                    }

                    setValueRecursive(value, nextContainer, components)
                } else {
                    mapContainer[key] = value
                    true
                }
            }

            // container is a list, key is an index path component
            is MutableList<*> -> {
                val listContainer = container as MutableList<Any>
                val index = key.toIntOrNull() ?: return false

                // Extend the list if necessary to include the specified index.
                while (index >= listContainer.size) {
                    listContainer.add(createContainer(components.firstOrNull() ?: ""))
                }

                if (!isLastComponent) {
                    setValueRecursive(value, listContainer[index], components)
                } else {
                    listContainer[index] = value
                    true
                }
            }

            else -> false
        }
    }

    /// create a new container
    /// Returns a mutable container of the appropriate type for the specified path index.
    private fun createContainer(nextComponent: String): Any {
        return if (nextComponent.toIntOrNull() != null) {
            mutableListOf<Any>()
        } else {
            mutableMapOf<String, Any>()
        }
    }
}
