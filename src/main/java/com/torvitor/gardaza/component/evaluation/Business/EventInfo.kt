/*
 * Declares an empty class with no body or fields.
 */
package com.torvitor.gardaza.component.evaluation.Business

class EventInfo
