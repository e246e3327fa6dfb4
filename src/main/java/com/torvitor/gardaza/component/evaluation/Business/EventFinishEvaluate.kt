/*
 * Declares an empty class with no fields, so its type alone is what carries meaning.
 */
package com.torvitor.gardaza.component.evaluation.Business

class EventFinishEvaluate {
}
