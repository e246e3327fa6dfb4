/*
 * Serializable pair of diagnosis and disposal-advice texts carried by advice messages.
 */
package com.torvitor.gardaza.support.im.extension.Advice

import java.io.Serializable

class AdviceImBean(val primary_diagnosis: String,val disposal_advice: String): Serializable {
}
